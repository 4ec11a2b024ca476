package com.yanzhenjie.permission;

/**
 * Callback of a permission request, given the granted or the denied permissions.
 */
public interface a_2<T> {
    void a(T data);
}
