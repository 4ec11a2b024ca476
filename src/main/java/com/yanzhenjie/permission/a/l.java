package com.yanzhenjie.permission.a;

import android.content.Context;

/**
 * Tells whether a permission is granted.
 */
public interface l {
    boolean a(Context context, String permission);
}
