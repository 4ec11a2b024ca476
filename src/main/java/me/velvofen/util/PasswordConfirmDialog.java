/*
 * Builds a password confirmation dialog from the dialog_confirm_password layout and forwards its
 * three actions to a PasswordConfirmListener: confirm with the typed text, cancel, and forgot
 * password. The dialog itself neither checks the password nor dismisses itself. Instead, the
 * listener gets the wrong-password TextView so it can show the tip, which is hidden again on
 * typing or on the next confirm. The keyboard is requested for the password field when the dialog
 * appears.
 */
package me.velvofen.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import me.velvofen.R;

public class PasswordConfirmDialog {
    private Context context;
    private String message;
    /**
     * Read only inside the click handlers, so setListener may be called before or after
     * createDialog. It must be set before the user taps, since the handlers call it without a null
     * check.
     */
    private PasswordConfirmListener listener;


    public interface PasswordConfirmListener {
        void onConfirm(String password, TextView wrongTipShow);
        void onCancel();
        void onForgotPassword();
    }

    public PasswordConfirmDialog(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public Dialog createDialog() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_confirm_password,
                null);
        // Each call creates a new Dialog and view; the message shown is the one passed to the
        // constructor.
        Dialog customDialog = new Dialog(context, R.style.Theme_CustomDialog_Animation);
        customDialog.setContentView(layout);

        final EditText passwordEdit = (EditText) layout.findViewById(R.id.edit_password);
        final TextView cancelView = (TextView) layout.findViewById(R.id.click_cancel);
        final TextView confirmView = (TextView) layout.findViewById(R.id.click_confirm);
        final TextView refindPwdView = (TextView) layout.findViewById(R.id.refind_password);
        final TextView messageView = (TextView) layout.findViewById(R.id.tv_confirm_message);
        final TextView wrongPasswordView = (TextView) layout.findViewById(R.id.tv_wrong_password_try_again);

        refindPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onForgotPassword();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });

        messageView.setText(message);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
               // Any edit hides the tip, so an error shown by the listener stays only until the
               // user changes the text.
               wrongPasswordView.setVisibility(View.INVISIBLE);
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = passwordEdit.getText();
                // The tip is hidden before onConfirm runs, so the listener starts from a hidden
                // tip and makes it visible only on rejection. An empty field still reaches
                // onConfirm.
                if (editable != null) {
                    String password = editable.toString();
                    wrongPasswordView.setVisibility(View.INVISIBLE);
                    listener.onConfirm(password, wrongPasswordView);
                }
            }
        });

        customDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        return customDialog;
    }

    public PasswordConfirmDialog setListener(PasswordConfirmListener listener) {
        this.listener = listener;
        return this;
    }
}
