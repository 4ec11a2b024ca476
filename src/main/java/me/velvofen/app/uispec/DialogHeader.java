/*
 * Base for a dialog header that inflates its layout once; the factory adds the view from getView
 * to the title slot.
 */
package me.velvofen.app.uispec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class DialogHeader {
    protected WeakReference<Context> contextRef;
    protected View view;

    public DialogHeader(Context context, int headerId) {
        contextRef = new WeakReference<Context>(context);
        view = LayoutInflater.from(contextRef.get()).inflate(headerId, null);
    }

    public View getView() {
        return view;
    }
}
