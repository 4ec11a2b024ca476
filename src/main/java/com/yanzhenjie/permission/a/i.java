package com.yanzhenjie.permission.a;

import android.content.Context;

/**
 * Recheck after the prompt: the system must grant the permission and its test by use must pass.
 */
public class i implements l {
    @Override
    public boolean a(Context context, String permission) {
        return new s().a(context, permission) && new v().a(context, permission);
    }
}
