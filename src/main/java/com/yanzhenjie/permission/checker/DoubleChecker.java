package com.yanzhenjie.permission.checker;

import android.content.Context;

/**
 * Recheck after the prompt: the system must grant the permission and its test by use must pass.
 */
public class DoubleChecker implements PermissionChecker {
    @Override
    public boolean hasPermission(Context context, String permission) {
        return new StandardChecker().hasPermission(context, permission)
                && new StrictChecker().hasPermission(context, permission);
    }
}
