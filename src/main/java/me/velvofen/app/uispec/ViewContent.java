/*
 * Wraps a ready-made view as dialog content; the -1 layout id is never inflated while the view is
 * non-null.
 */
package me.velvofen.app.uispec;

import android.content.Context;
import android.view.View;

public class ViewContent extends DialogContent {
    public ViewContent(Context context, View contentView) {
        super(context, -1, contentView);
        view = contentView;
    }
}
