package com.yanzhenjie.permission;

import android.content.Context;

/**
 * Rationale shown before permissions are asked again; it goes on through executor.b().
 */
public interface d_2<T> {
    void a(Context context, T data, e_2 executor);
}
