package com.yanzhenjie.permission;

import android.content.Context;

/**
 * Rationale shown before permissions are asked again; it goes on through executor.execute().
 */
public interface Rationale<T> {
    void showRationale(Context context, T data, RequestExecutor executor);
}
