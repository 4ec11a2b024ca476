package com.tuya.smart.jsbridge.uispec.dialog;

/**
 * 用于弹窗的一些事件回调
 */
public interface IDialogListener {
}
