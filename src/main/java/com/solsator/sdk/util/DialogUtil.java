/*
 * Builds and shows dialogs from one inflated layout in three modes: a confirm/cancel pair, a
 * single-button message, and a text input. Every public show method funnels into showDialog with a
 * mode code, and showDialog stores the new dialog in the static dialog field before showing it.
 * showCustomDialog and showKeyboardOnShow then act on that field, so they depend on it already
 * pointing at the right dialog. Apart from the message mode with no callback, button clicks only
 * call the callbacks, so callers close the dialog themselves through dismiss.
 */
package com.solsator.sdk.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solsator.AppResources;

@SuppressLint("InflateParams")
public class DialogUtil {

    /**
     * Holds the most recently built dialog; each showDialog call overwrites it without closing the
     * one before, so dismiss only reaches the latest.
     */
    public static Dialog dialog;

    /**
     * 隐藏弹出层
     */
    public static void dismiss() {
        // Cancelling and then clearing the field makes a repeated dismiss call do nothing.
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    /**
     * 弹出层
     *
     * @param type
     *            弹出层样式： 0(确认框：确认/取消)1(消息框：文字/确认)2(输入框：输入/确认)
     * @param context
     *            上下文
     * @param title
     *            标题
     * @param message
     *            提示内容
     * @param cancel
     *            取消按钮显示内容
     * @param confirm
     *            确认按钮显示内容
     * @param inputContent
     *            初始化输入框内容，仅举行输入框弹出层有效
     */
    private static void showDialog(final int type, final Context context,
            String title, String message, String cancel, String confirm,
            String inputContent, final SimpleCallback simpleCallback,
            final ConfirmCallback confirmCallback,
            final InputCallback inputCallback) {

        // shown pins this particular dialog for the click listeners, because a later show call can
        // replace the static field before a click arrives.
        final Dialog shown = dialog = new Dialog(context, AppResources.style.Theme_Dialog);
        View view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                AppResources.layout.material_dialog, null);
        dialog.setContentView(view);
        TextView tv_title = ((TextView) view
                .findViewById(AppResources.id.material_dialog_title));
        TextView tv_message = ((TextView) view
                .findViewById(AppResources.id.material_dialog_message));
        TextView tv_cancel = (TextView) view
                .findViewById(AppResources.id.material_dialog_cancel);
        TextView tv_confirm = (TextView) view
                .findViewById(AppResources.id.material_dialog_confirm);
        final EditText et_input = (EditText) view
                .findViewById(AppResources.id.material_dialog_edit);

        // 更改默认值
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }

        if (!TextUtils.isEmpty(message)) {
            tv_message.setText(message);
        }

        if (!TextUtils.isEmpty(cancel)) {
            tv_cancel.setText(cancel);
        }

        if (!TextUtils.isEmpty(confirm)) {
            tv_confirm.setText(confirm);
        }

        if (!TextUtils.isEmpty(inputContent)) {
            et_input.setText(inputContent);
            // Puts the cursor after the preset text.
            et_input.setSelection(inputContent.length());
        }

        // 按配置显示输入框等
        switch (type) {
        case 0:
            // In mode 0 neither button closes the dialog; with a null ConfirmCallback the clicks
            // do nothing at all.
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (confirmCallback != null) {
                        confirmCallback.onCancel();
                    }
                }
            });
            tv_confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (confirmCallback != null) {
                        confirmCallback.onConfirm();
                    }
                }
            });
            break;
        case 1:
            // The message mode has only the confirm button.
            tv_cancel.setVisibility(View.GONE);
            tv_confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (simpleCallback != null) {
                        // With a callback, closing is left to it. Without one, the click cancels
                        // this dialog and clears the static field only if it still points here, so
                        // a newer dialog stays reachable by dismiss.
                        simpleCallback.onConfirm();
                    } else {
                        shown.cancel();
                        if (dialog == shown) {
                            dialog = null;
                        }
                    }
                }
            });
            break;
        case 2:
            // The input mode reveals the edit field and hides the message line when there is no
            // message text.
            et_input.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(message)) {
                tv_message.setVisibility(View.GONE);
            }
            tv_confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The text is read at click time, so the callback gets whatever the user
                    // typed, not the preset content.
                    String inputContent = et_input.getEditableText().toString();
                    if (inputCallback != null) {
                        inputCallback.onConfirm(inputContent);
                    }
                }
            });
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (inputCallback != null) {
                        inputCallback.onCancel();
                    }
                }
            });
            /**
             * 当弹出框出现时，输入框根据需求是否自动弹出输入法
             */
            showKeyboardOnShow(context, et_input);
            break;
        }
        // show runs after every listener, including the OnShowListener for the keyboard, is
        // registered, so onShow fires with it in place.
        dialog.show();
    }

    /**
     * Registers on the static dialog, so it has to run after a dialog has been assigned and before
     * show for the keyboard to open on the first show. With no dialog assigned the call throws
     * NullPointerException.
     */
    public static void showKeyboardOnShow(final Context context,
            final View view) {
        /**
         * 当弹出框出现时，输入框根据需求是否自动弹出输入法
         */
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT makes this a request that the input method may decline.
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * 提示框弹出层（只显示文字和ALERT）
     *
     * @param context
     *            上下文
     * @param content
     *            提示内容
     */
    public static void showAlert(Context context, String content) {
        // Message mode with an empty button label and a null callback, so the button keeps its
        // default label and simply closes the dialog.
        showMessage(context, content, "", null);
    }

    /**
     * 确认框弹出层（不监听返回键）
     *
     * @param context
     *            上下文
     * @param title
     *            标题
     * @param content
     *            提示内容
     * @param confirmCallback
     *            回调函数
     */
    public static void showConfirm(Context context, String title,
            String content, ConfirmCallback confirmCallback) {
        // Fixed choices: default button labels, a tap outside cancels the dialog, and the back key
        // is not intercepted.
        showCustomDialog(context, title, content, null, null,
                confirmCallback, true, false);
    }

    /**
     * 消息框弹出层
     *
     * @param context
     *            上下文
     * @param message
     *            提示内容
     * @param btnContent
     *            按钮显示内容
     * @param simpleCallback
     *            点击事件回调函数（默认直接关闭）
     */
    public static void showMessage(Context context, String message,
            String btnContent, SimpleCallback simpleCallback) {
        // No title is passed, so the title view keeps its layout text.
        showDialog(1, context, null, message, null, btnContent, null,
                simpleCallback, null, null);
    }

    /**
     * 输入框弹出层
     *
     * @param context
     *            上下文
     * @param inputContent
     *            初始化输入框内容
     * @param title
     *            标题
     * @param message
     *            提示内容
     * @param inputCallback
     *            回调函数
     */
    public static void showInput(Context context, String inputContent,
            String title, String message, InputCallback inputCallback) {
        // Both buttons keep their default labels; the preset text goes into the edit field.
        showDialog(2, context, title, message, null, null, inputContent, null,
                null, inputCallback);
    }

    /**
     * 自定义弹出层
     *
     * @param context
     *            上下文
     * @param title
     *            标题
     * @param message
     *            提示内容
     * @param cancel
     *            取消按钮显示内容
     * @param confirm
     *            确认按钮显示内容
     * @param confirmCallback
     *            回调函数
     * @param cancelOnTouchOutside
     *            点击自身以外是否消失
     * @param cancelOnKeyBack
     *            是否拦截返回键并回调取消
     */
    public static void showCustomDialog(final Context context, String title,
            String message, String cancel, String confirm,
            final ConfirmCallback confirmCallback,
            boolean cancelOnTouchOutside, boolean cancelOnKeyBack) {
        // showDialog runs first so that the static dialog refers to the new dialog. The key
        // listener and the outside-touch flag are applied to it after show has already been
        // called.
        showDialog(0, context, title, message, cancel, confirm, null, null,
                confirmCallback, null);
        if (cancelOnKeyBack) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    // The back key is consumed even when no callback exists, so back never closes
                    // this dialog by itself; any other key falls through to default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (confirmCallback != null) {
                            confirmCallback.onCancel();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        // Applied in every case, overriding the dialog's default outside-touch behaviour.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    /**
     * Used by the message mode; a non-null instance takes over the job of closing the dialog.
     */
    public interface SimpleCallback {
        public void onConfirm();
    }

    /**
     * Used by the confirm mode, both by its buttons and, when requested, by the back key.
     */
    public interface ConfirmCallback {
        public void onConfirm();

        public void onCancel();
    }

    /**
     * Used by the input mode; onConfirm receives the edit field's text at the time of the click.
     */
    public interface InputCallback {
        public void onConfirm(String input);

        public void onCancel();
    }
}
