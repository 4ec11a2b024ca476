package com.yanzhenjie.permission.request;

import com.yanzhenjie.permission.Action;

import java.util.List;

/**
 * A runtime permission request: the permissions and callbacks are set, then start() runs it.
 */
public interface PermissionRequest {
    PermissionRequest permission(String... permissions);

    PermissionRequest onGranted(Action<List<String>> callback);

    PermissionRequest onDenied(Action<List<String>> callback);

    void start();
}
