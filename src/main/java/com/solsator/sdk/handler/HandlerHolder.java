/*
 * Gives subclasses a main-looper WeakHandler that routes messages to their handleMessage override.
 * release disables it, so later messages are dropped.
 */
package com.solsator.sdk.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solsator.sdk.weak.WeakHandler;

public abstract class HandlerHolder implements Handler.Callback {
    protected WeakHandler handler = new WeakHandler(Looper.getMainLooper(),this);

    public void release(){
        handler.disable();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
