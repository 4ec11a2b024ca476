/*
 * Listener passed to Request.setCallback; onCallback carries no arguments or result.
 */
package com.yanzhenjie.permission.request.activity;

public interface Callback {
    void onCallback();
}
