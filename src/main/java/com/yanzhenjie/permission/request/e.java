package com.yanzhenjie.permission.request;

import java.util.List;

/**
 * A runtime permission request: the permissions and callbacks are set, then start() runs it.
 */
public interface e {
    e a(String... permissions);

    e onGranted(com.yanzhenjie.permission.a_2<List<String>> callback);

    e onDenied(com.yanzhenjie.permission.a_2<List<String>> callback);

    void start();
}
