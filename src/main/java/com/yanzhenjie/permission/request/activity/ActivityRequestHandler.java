package com.yanzhenjie.permission.request.activity;

import com.yanzhenjie.permission.PermissionActivity;
import com.yanzhenjie.permission.Request;
import com.yanzhenjie.permission.source.Source;
import com.yanzhenjie.permission.util.DelayedPoster;

/**
 * Starts PermissionActivity with this object as its listener. When the activity calls
 * onSettingCallback(), the callback set here runs through the one poster shared by all instances.
 */
public class ActivityRequestHandler implements PermissionActivity.SettingListener, Request {

    private static final DelayedPoster handler = new DelayedPoster();

    private Source source;
    private Callback callback;

    public ActivityRequestHandler(Source source) {
        this.source = source;
    }

    @Override
    public Request setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    // Called back from PermissionActivity; the callback is notified after a short delay.
    @Override
    public void onSettingCallback() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If no callback was set, the result is dropped.
                if (callback != null) callback.onCallback();
            }
        }, 100);
    }

    @Override
    public void start() {
        PermissionActivity.openSetting(source.getContext(), this);
    }

}
