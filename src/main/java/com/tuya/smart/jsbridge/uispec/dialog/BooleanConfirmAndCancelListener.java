/*
 * Button callbacks for these dialogs; FooterBottomManager dismisses its dialog only when onConfirm
 * returns true.
 */
package com.tuya.smart.jsbridge.uispec.dialog;

public interface BooleanConfirmAndCancelListener extends IDialogListener {
    /**
     * 按钮点击事件
     *
     * @param data
     */
    boolean onConfirm(Object data);

    boolean onCancel(Object data);
}
