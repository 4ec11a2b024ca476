/*
 * Base for dialog title sections: it inflates the layout once, keeps the context weakly, and
 * returns the same view on every getContentView call. The view can sit in one parent at a time,
 * since adding an attached view throws IllegalStateException.
 */
package com.tuya.smart.jsbridge.uispec.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class ITitleManager {
    protected WeakReference<Context> activityWeakReference;
    protected View mContentView;

    public ITitleManager(Context context, int layout) {
        activityWeakReference = new WeakReference<Context>(context);
        mContentView = LayoutInflater.from(activityWeakReference.get()).inflate(layout, null);
    }

    public View getContentView() {
        return mContentView;
    }

    public void onDestroy() {
        // Subclasses that later call activityWeakReference.get() would hit a null reference after
        // this runs.
        if (activityWeakReference != null) {
            activityWeakReference.clear();
            activityWeakReference = null;
        }
    }
}
