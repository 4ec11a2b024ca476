/*
 * Base for a dialog's button row. It inflates the given layout and keeps the callback. The factory
 * then calls attachToDialog, which gives it the dialog to dismiss, and setContent, so taps can
 * send the content's data.
 */
package me.velvofen.app.uispec;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class DialogFooter {
    protected View view;
    protected WeakReference<Context> contextRef;
    protected Dialog dialog;
    protected DialogContent content;
    protected DialogCallback listener;

    public DialogFooter(Context context, int footerId, DialogCallback listener) {
        contextRef = new WeakReference<Context>(context);
        view = LayoutInflater.from(contextRef.get()).inflate(footerId, null);
        this.listener = listener;
    }

    public View attachToDialog(Dialog dialog) {
        this.dialog = dialog;
        return view;
    }

    public void setContent(DialogContent content) {
        this.content = content;
    }
}
