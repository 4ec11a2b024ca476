/*
 * A Dialog built with the given theme that also keeps the DialogContent the factory placed in it.
 */
package me.velvofen.app.uispec;

import android.app.Dialog;
import android.content.Context;

public class UiSpecDialog extends Dialog {
    private DialogContent content;

    public UiSpecDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setContent(DialogContent content) {
        this.content = content;
    }
}
