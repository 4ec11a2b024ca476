/*
 * A two-button dialog footer that passes cancel and confirm taps, with the dialog content's data,
 * to a DialogCallback and closes the dialog when the callback returns true.
 */
package me.velvofen.app.uispec;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.velvofen.R;

public class ConfirmCancelFooter extends DialogFooter {
    private String cancelText;
    private String confirmText;
    private TextView cancelButton;
    private TextView confirmButton;

    private boolean busy = false;

    public ConfirmCancelFooter(Context context, String cancelText, String confirmText, DialogCallback
            listener) {
        super(context, R.layout.uipsecs_layout_family_dialog_footer_confirm_and_cancel, listener);
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        bindButtons();
    }

    /**
     * A button is made visible and labelled only when its text is non-empty; otherwise it keeps
     * the state the layout gives it. Both click handlers send the content's data, or an empty
     * string when there is no content. After dismissing they clear dialog, so later taps still
     * reach the callback but dismiss nothing.
     */
    private void bindButtons() {
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        confirmButton = (TextView) view.findViewById(R.id.tv_confirm);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(confirmText);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && listener.onCancel(content == null ? "" : content.getData()) && dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && listener.onConfirm(content == null ? "" : content.getData()) && dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

}
