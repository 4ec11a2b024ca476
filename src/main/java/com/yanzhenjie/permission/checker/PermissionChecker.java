package com.yanzhenjie.permission.checker;

import android.content.Context;

/**
 * Tells whether a permission is granted.
 */
public interface PermissionChecker {
    boolean hasPermission(Context context, String permission);
}
