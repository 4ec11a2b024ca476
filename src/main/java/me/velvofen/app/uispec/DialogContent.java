/*
 * Base for a dialog body. It takes a ready view or inflates the given layout, and hands that view
 * to the factory through attachToDialog, which also remembers the dialog. getData, null by
 * default, is what footers pass to the callback.
 */
package me.velvofen.app.uispec;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class DialogContent {
    protected View view;
    protected Dialog dialog;
    protected WeakReference<Context> contextRef;

    public DialogContent(Context context, int contentId, View contentView) {
        contextRef = new WeakReference<Context>(context);
        if (contentView != null) {
            view = contentView;
        } else {
            view = LayoutInflater.from(contextRef.get()).inflate(contentId, null);
        }
    }

    public View attachToDialog(Dialog dialog) {
        this.dialog = dialog;
        return view;
    }

    public Object getData() {
        return null;
    }
}
