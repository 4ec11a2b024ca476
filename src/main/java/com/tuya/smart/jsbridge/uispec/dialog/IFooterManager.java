/*
 * Base for dialog footers: it inflates the given layout once at construction and stores the
 * listener. It learns the owning dialog only when FamilyDialog calls getContentView(dialog).
 * Subclasses build on mContentView, mDialog and mListener.
 */
package com.tuya.smart.jsbridge.uispec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class IFooterManager {
    protected WeakReference<Context> activityWeakReference;
    protected View mContentView;
    protected Dialog mDialog;
    protected BooleanConfirmAndCancelListener mListener;

    public IFooterManager(Context context, int layout,  BooleanConfirmAndCancelListener iDialogListener) {
        activityWeakReference = new WeakReference<Context>(context);
        // Inflated with a null root, so the view has no layout params until a parent adds it.
        mContentView = LayoutInflater.from(activityWeakReference.get()).inflate(layout, null);
        mListener = iDialogListener;
    }

    public View getContentView(Dialog dialog) {
        // Each call overwrites the stored dialog, so the most recent caller is the one a subclass
        // will dismiss.
        mDialog = dialog;
        return mContentView;
    }

    public void onDestroy() {
        // Clears only the context reference; the view, dialog and listener stay held.
        if (activityWeakReference != null) {
            activityWeakReference.clear();
            activityWeakReference = null;
        }
    }

}
