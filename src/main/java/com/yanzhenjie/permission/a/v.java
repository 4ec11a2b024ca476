package com.yanzhenjie.permission.a;

import android.Manifest;
import android.content.Context;

/**
 * Tests a permission by use where a test exists (location), since before API 23 the system
 * reports every declared permission as granted; other permissions get the system's answer.
 */
public class v implements l {
    @Override
    public boolean a(Context context, String permission) {
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
            return new k(context).a();
        }
        return new s().a(context, permission);
    }
}
