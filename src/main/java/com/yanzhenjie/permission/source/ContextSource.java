/*
 * Wraps a plain Context as a Source that starts intents and answers whether a permission rationale
 * should be shown. When the context is an Activity, the Activity's own methods are used. Otherwise
 * intents start in a new task, and the rationale question is asked by reflection on the
 * PackageManager, returning false on any failure.
 */
package com.yanzhenjie.permission.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

public class ContextSource extends Source {

    private Context context;

    public ContextSource(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void startIntentForResult(Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // A non-Activity context cannot deliver a result, so requestCode is dropped and the
            // new-task flag replaces any flags the intent had.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        if (context instanceof Activity)
            return ((Activity) context).shouldShowRequestPermissionRationale(permission);
        PackageManager packageManager = context.getPackageManager();
        Class clazz = packageManager.getClass();
        try {
            Method method = clazz.getMethod("shouldShowRequestPermissionRationale", String.class);
            if (!method.isAccessible()) method.setAccessible(true);
            return (Boolean) method.invoke(packageManager, permission);
        } catch (Exception e) {
            return false;
        }
    }
}
