package com.yanzhenjie.permission.checker;

import android.Manifest;
import android.content.Context;

/**
 * Tests a permission by use where a test exists (location), since before API 23 the system
 * reports every declared permission as granted; other permissions get the system's answer.
 */
public class StrictChecker implements PermissionChecker {
    @Override
    public boolean hasPermission(Context context, String permission) {
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
            return new LocationTest(context).test();
        }
        return new StandardChecker().hasPermission(context, permission);
    }
}
