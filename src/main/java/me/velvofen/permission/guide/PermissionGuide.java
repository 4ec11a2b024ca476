/*
 * Drives a runtime request for one permission through AndPermission, with subclasses supplying the
 * permission name and the title and content strings of the rationale dialog. requestPermission
 * reports a grant to the Callback; on denial with retryOnDeny set, it shows the rationale dialog.
 * Cancelling that dialog ends with onExit, while confirming either opens the app settings, when
 * the permission is always denied, or requests again. Returning from settings calls
 * requestPermission again, so the cycle repeats until a grant or an exit.
 */
package me.velvofen.permission.guide;

import android.app.Activity;
import android.util.Log;

import com.solsator.sdk.util.DialogUtil;
import com.yanzhenjie.permission.AndPermission;

import me.velvofen.R;

public abstract class PermissionGuide {
    private Activity activity;
    private Callback callback;
    /**
     * When false, a denial goes straight to Callback.onDenied instead of showing the rationale.
     */
    private boolean retryOnDeny = true;

    public interface Callback {
        void onGranted();

        void onDenied();

        void onExit();
    }

    public abstract String getPermission();

    public abstract int getTitleRes();

    public abstract int getContentRes();

    public PermissionGuide(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void requestPermission() {
        AndPermission.with(activity)
                .runtime()
                .permission(getPermission())
                .onGranted(permissions -> {
                    Log.d("jdoe", "requestPermission " + getPermission());

                    callback.onGranted();
                })
                .onDenied(permissions -> {
                    Log.d("jdoe", "permission are not allowed " + retryOnDeny);

                    if (retryOnDeny) {
                        showRationale();
                    } else {
                        callback.onDenied();
                    }
                })
                .start();

    }

    public void showRationale() {
        DialogUtil.showCustomDialog(activity,
                activity.getResources().getString(getTitleRes()),
                activity.getResources().getString(getContentRes()),
                activity.getResources().getString(R.string.camera_error_exit),
                activity.getResources().getString(R.string.confirm), new DialogUtil.ConfirmCallback() {
                    @Override
                    public void onCancel() {
                        DialogUtil.dismiss();
                        callback.onExit();
                    }

                    @Override
                    public void onConfirm() {
                        DialogUtil.dismiss();
                        // Asking again has no effect once the system no longer shows its own
                        // prompt, so the user is sent to the settings screen instead.
                        if (AndPermission.hasAlwaysDeniedPermission(activity, getPermission())) {
                            openSettings();
                        } else {
                            requestPermission();
                        }
                    }
                }, false, false);
    }

    private void openSettings() {

        AndPermission.with(activity)
                .runtime()
                .setting()
                .setCallback(new com.yanzhenjie.permission.request.activity.Callback() {
                    @Override
                    public void onCallback() {
                        // The settings result is not read here; the permission is checked again by
                        // requesting it, which leads back to the granted or denied handler.
                        requestPermission();
                    }
                })
                .start();
    }
}
