package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Screen without a view of its own that asks for runtime permissions, or, started without
 * permissions, opens the app's settings screen; then it tells its listener and finishes.
 */
public final class PermissionActivity extends Activity {
    private static final String KEY_PERMISSIONS = "permissions";

    private static SettingListener settingListener;
    private static RequestListener requestListener;

    public static void openSetting(Context context, SettingListener listener) {
        settingListener = listener;
        start(context, null);
    }

    public static void requestPermission(Context context, String[] permissions, RequestListener listener) {
        requestListener = listener;
        start(context, permissions);
    }

    private static void start(Context context, String[] permissions) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        if (permissions == null) {
            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null)), 1);
        } else {
            requestPermissions(permissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestListener != null) requestListener.onRequestCallback();
        requestListener = null;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (settingListener != null) settingListener.onSettingCallback();
        settingListener = null;
        finish();
    }

    /** Told when the user comes back from the settings screen. */
    public interface SettingListener {
        void onSettingCallback();
    }

    /** Told when the user has answered the permission prompt. */
    public interface RequestListener {
        void onRequestCallback();
    }
}
