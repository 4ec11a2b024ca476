/*
 * Adds the platform shutter-sound switch available from API 17 on top of the base shutter flag.
 */
package me.velvofen.camera2.camera;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(17)
class CameraHelperApi17 extends CameraHelperApi16
{
    public CameraHelperApi17(Context context)
    {
        super(context);
    }

    public boolean setShutterEnabled(boolean enabled)
    {
        boolean previous = super.setShutterEnabled(enabled);
        try
        {
            // If this throws, for example with no open camera, the base result is returned
            // instead, which is false.
            return getCamera().enableShutterSound(enabled);
        } catch (Exception e) {
        }
        return previous;
    }

}
