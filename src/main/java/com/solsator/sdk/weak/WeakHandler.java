/*
 * A Handler that can be switched off and optionally tied to an Activity. After disable, sends
 * return false and dispatches do nothing. When built with an Activity, messages are handled only
 * while that Activity has not been collected. Exceptions thrown while handling are swallowed
 * unless disableSafeDispatch is set, and each dispatched message is cleared afterwards.
 */
package com.solsator.sdk.weak;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Random;

public class WeakHandler extends Handler {

    static boolean disableSafeDispatch;
    static Random random = new Random(System.currentTimeMillis());
    private boolean enabled = true;
    private WeakReference<Activity> activityRef;

    public WeakHandler() {
        super();
    }

    public WeakHandler(Looper looper) {
        super(looper);
    }

    public WeakHandler(Callback callback) {
        super(callback);
    }

    public WeakHandler(Activity activity, Callback callback) {
        this(callback);
        activityRef = new WeakReference<Activity>(activity);
    }

    public WeakHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    public void disable() {
        enabled = false;
    }

    public void recycleMessage(Message msg) {
        msg.what = 0;
        msg.arg1 = 0;
        msg.arg2 = 0;
        msg.obj = null;
        msg.replyTo = null;
        msg.setTarget(null);
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (!enabled) {
            return;
        }

        // disableSafeDispatch is package-private and false by default, so the try/catch branch is
        // the one normally taken.
        if (disableSafeDispatch) {
            if (activityRef != null) {
                if (activityRef.get() != null)
                    super.dispatchMessage(msg);
            } else {
                super.dispatchMessage(msg);
            }
        } else {
            try {
                if (activityRef != null) {
                    if (activityRef.get() != null)
                        super.dispatchMessage(msg);
                } else {
                    super.dispatchMessage(msg);
                }
            } catch (Exception ignored) {
            }
        }
        // Runs after dispatch whether or not the message was handled, resetting what, args, obj,
        // replyTo and target.
        recycleMessage(msg);
    }

    @Override
    public boolean sendMessageAtTime(Message msg,long uptimeMillis){
        if(!enabled){
            return false;
        }
        return super.sendMessageAtTime(msg,uptimeMillis);
    }
}
