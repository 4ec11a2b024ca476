/*
 * A single-button dialog footer. A tap calls the callback's onConfirm with the content's data, or
 * an empty string when there is no content, and dismisses the dialog once if it returns true.
 */
package me.velvofen.app.uispec;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import me.velvofen.R;

public class ConfirmFooter extends DialogFooter {

    private String text;

    public ConfirmFooter(Context context, DialogCallback listener, String text) {
        super(context, R.layout.uipsecs_item_family_dialog_footer_confirm, listener);
        this.text = text;
        bindButton();
    }

    private void bindButton() {
        TextView confirm = (TextView) view.findViewById(R.id.tv);
        // The text is set here even when null or empty.
        confirm.setText(text);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && listener.onConfirm(content == null ? "" : content
                        .getData())) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            }
        });
    }
}
