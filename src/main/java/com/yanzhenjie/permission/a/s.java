package com.yanzhenjie.permission.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Asks the system whether the permission is granted to this app.
 */
public class s implements l {
    @Override
    public boolean a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
