package com.yanzhenjie.permission;

/**
 * Callback of a permission request, given the granted or the denied permissions.
 */
public interface Action<T> {
    void onAction(T data);
}
