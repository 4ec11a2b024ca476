package com.yanzhenjie.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Asks the system whether the permission is granted to this app.
 */
public class StandardChecker implements PermissionChecker {
    @Override
    public boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
