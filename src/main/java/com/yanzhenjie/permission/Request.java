package com.yanzhenjie.permission;

import com.yanzhenjie.permission.request.activity.Callback;

/**
 * A request that opens a screen and calls back when the user comes back from it.
 */
public interface Request {
    Request setCallback(Callback callback);

    void start();
}
