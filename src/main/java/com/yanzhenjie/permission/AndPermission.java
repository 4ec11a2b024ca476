package com.yanzhenjie.permission;

import android.app.Activity;

import com.yanzhenjie.permission.checker.StandardChecker;
import com.yanzhenjie.permission.source.ContextSource;
import com.yanzhenjie.permission.source.Source;

/**
 * Entry point: with(activity).runtime() asks for runtime permissions or opens the app's settings.
 */
public class AndPermission {

    public static Options with(Activity activity) {
        return new Options(new ContextSource(activity));
    }

    /**
     * True when one of the permissions is denied and the system no longer shows its prompt, so only
     * the settings screen can grant it.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, String... permissions) {
        Source source = new ContextSource(activity);
        for (String permission : permissions) {
            if (!new StandardChecker().hasPermission(activity, permission) && !source.shouldShowRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
