/*
 * Adds reporting of continuous autofocus movement: setAutoFocusMoveListener stores the listener
 * and registers this object as the camera's move callback, and onAutoFocusMoving relays each start
 * or stop to that listener. A listener set while no camera is open is stored, but registration
 * fails inside the try and is skipped.
 */
package me.velvofen.camera2.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;

@TargetApi(16)
class CameraHelperApi16 extends CameraHelperApi15 implements Camera.AutoFocusMoveCallback
{
    CameraController.AutoFocusMoveListener moveListener;

    public CameraHelperApi16(Context context)
    {
        super(context);
    }

    public void onAutoFocusMoving(boolean start, Camera camera)
    {
        if (this.moveListener != null)
            this.moveListener.onFocusMoving(start, this);
    }

    public void setAutoFocusMoveListener(CameraController.AutoFocusMoveListener listener)
    {
        this.moveListener = listener;
        try
        {
            // Passing null unregisters the callback on the camera as well as clearing the field.
            if (listener == null)
                getCamera().setAutoFocusMoveCallback(null);
            else
                getCamera().setAutoFocusMoveCallback(this);
        } catch (Exception e) {
        }
    }
}
