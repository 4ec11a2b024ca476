/*
 * Picks the camera helper for the running Android version: API 17 and later gets
 * CameraHelperApi17, API 16 gets CameraHelperApi16, API 15 gets CameraHelperApi15, and anything
 * older gets CameraHelperBase.
 */
package me.velvofen.camera2.camera;

import android.content.Context;
import android.os.Build;

public final class CameraFactory
{
    public static CameraController create(Context context)
    {
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return new CameraHelperApi17(context);
        if (version >= Build.VERSION_CODES.JELLY_BEAN)
            return new CameraHelperApi16(context);
        if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            return new CameraHelperApi15(context);
        return new CameraHelperBase(context);
    }
}
