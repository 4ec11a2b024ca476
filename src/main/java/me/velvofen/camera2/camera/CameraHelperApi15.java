/*
 * Inherits the base helper unchanged; the factory returns it only on API 15.
 */
package me.velvofen.camera2.camera;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(15)
class CameraHelperApi15 extends CameraHelperBase
{
    public CameraHelperApi15(Context context)
    {
        super(context);
    }
}
