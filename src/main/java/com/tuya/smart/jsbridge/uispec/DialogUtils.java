/*
 * Static helpers that build and show FamilyDialog dialogs: a centered dialog with one footer
 * button, a bottom dialog with one footer button, and a confirm/cancel dialog. Each helper returns
 * null without showing anything when the context is null or is neither an Activity nor a Service.
 * Otherwise it picks a title manager from the title and tip strings, attaches a footer manager
 * that wraps the caller's listener, and returns the dialog from show. The short overloads fill in
 * a default color, size or localized button text and delegate to the full ones.
 */
package com.tuya.smart.jsbridge.uispec;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.text.TextUtils;

import com.tuya.smart.jsbridge.R;
import com.tuya.smart.jsbridge.uispec.dialog.BooleanConfirmAndCancelListener;
import com.tuya.smart.jsbridge.uispec.dialog.CustomDialog;
import com.tuya.smart.jsbridge.uispec.dialog.FamilyDialog;
import com.tuya.smart.jsbridge.uispec.dialog.FooterBottomManager;
import com.tuya.smart.jsbridge.uispec.dialog.FooterConfirmAndCancelManager;
import com.tuya.smart.jsbridge.uispec.dialog.ITitleManager;
import com.tuya.smart.jsbridge.uispec.dialog.TitleAndTipManager;
import com.tuya.smart.jsbridge.uispec.dialog.TitleManager;

public class DialogUtils {

    public static Dialog centerChooseDialog(Context context, String tip, String title, String[] strings, String cancel, final SingleChooseListener listener) {
        if (null == context) {
            return null;
        }
        if (!(context instanceof Activity) && (!(context instanceof Service))) {
            return null;
        }
        ITitleManager titleIT = null;
        // Title choice: with both title and tip set, a TitleAndTipManager gets both; with only one
        // set, a TitleManager gets whichever is non-empty, e.g. an empty title and the tip
        // "Delete?" show "Delete?"; with neither set, the dialog has no title manager.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(tip)) {//标题
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(tip)) {
                titleIT = new TitleAndTipManager(context, tip, title, false);
            } else {
                titleIT = new TitleManager(context, TextUtils.isEmpty(tip) ? title : tip, false);
            }
        }
        CustomDialog customeDialog = FamilyDialog.Builder.create()
                .TitleBuild(titleIT)
                .FooterBuild(new FooterBottomManager(context, cancel, new BooleanConfirmAndCancelListener() {
                    // The single footer button reports through onConfirm, which is forwarded to
                    // the caller's onCancelClick and returns true.
                    @Override
                    public boolean onConfirm(Object param) {
                        if (null != listener) {
                            listener.onCancelClick();
                        }
                        return true;
                    }

                    @Override
                    public boolean onCancel(Object param) {
                        return false;
                    }
                }))
                .CancelBuild(false)
                .build()
                .show(context);
        return customeDialog;
    }

    public static Dialog showBottomChooseDialog(Context context, String tip, String title, String[] strings, String cancel, final SingleChooseListener listener) {
        if (null == context) {
            return null;
        }
        // Delegates with the title text color resource and a 16.0f text size for the cancel
        // button.
        return showBottomChooseDialog(context, tip, title, strings, cancel,
                context.getResources().getColor(R.color.uispecs_text_color_title), 16.0f,
                listener);
    }

    /**
     * Same title and footer setup as the centered dialog, but the footer takes the cancel color
     * and size, the dialog comes up from the bottom, and CancelBuild and BackCancelBuild are both
     * on.
     */
    public static Dialog showBottomChooseDialog(Context context, String tip, String title, String[] strings, String cancel, int colorCancel, float sizeCancel, final SingleChooseListener listener) {
        if (null == context) {
            return null;
        }
        if (!(context instanceof Activity) && (!(context instanceof Service))) {
            return null;
        }
        ITitleManager titleIT = null;
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(tip)) {//标题
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(tip)) {
                titleIT = new TitleAndTipManager(context, tip, title, false);
            } else {
                titleIT = new TitleManager(context, TextUtils.isEmpty(tip) ? title : tip, false);
            }
        }
        CustomDialog customeDialog = FamilyDialog.Builder.create()
                .TitleBuild(titleIT)
                .FooterBuild(new FooterBottomManager(context, cancel, false, colorCancel, sizeCancel, new BooleanConfirmAndCancelListener() {
                    @Override
                    public boolean onConfirm(Object param) {
                        if (null != listener) {
                            listener.onCancelClick();
                        }
                        return true;
                    }

                    @Override
                    public boolean onCancel(Object param) {
                        return false;
                    }
                }))
                .isFromBottom(true)
                .CancelBuild(true)
                .BackCancelBuild(true)
                .hasSpace(false)
                .build()
                .show(context);
        return customeDialog;
    }

    public static Dialog showConfirmAndCancelDialog(Context context, String tip, String title, final ConfirmAndCancelListener listener) {
        if (null == context) {
            return null;
        }
        // Uses the localized confirm and cancel strings, passes canTouchOutside false and needtip
        // true, and wraps the plain listener so that both callbacks report to it and return true.
        return showConfirmAndCancelDialog(context, tip, title,
                context.getResources().getString(R.string.ty_confirm),
                context.getResources().getString(R.string.ty_cancel),
                false, true, new BooleanConfirmAndCancelListener() {
                    @Override
                    public boolean onConfirm(Object param) {
                        if (null != listener) {
                            listener.onConfirmClick();
                        }
                        return true;
                    }

                    @Override
                    public boolean onCancel(Object param) {
                        if (null != listener) {
                            listener.onCancelClick();
                        }
                        return true;
                    }
                });
    }

    /**
     * canTouchOutside is passed to CancelBuild; needtip reaches the title only when both title and
     * tip are present, because the single-text TitleManager takes no such flag.
     */
    public static Dialog showConfirmAndCancelDialog(Context context, String tip, String title, String textConfirm, String textCancel, boolean canTouchOutside, boolean needtip, final BooleanConfirmAndCancelListener listener) {
        if (null == context) {
            return null;
        }
        if (!(context instanceof Activity) && (!(context instanceof Service))) {
            return null;
        }
        ITitleManager titleIT = null;
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(tip)) {//标题
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(tip)) {
                titleIT = new TitleAndTipManager(context, tip, title, true, needtip);
            } else {
                titleIT = new TitleManager(context, TextUtils.isEmpty(tip) ? title : tip, true);
            }
        }
        CustomDialog customeDialog = FamilyDialog.Builder.create()
                .TitleBuild(titleIT)
                .FooterBuild(new FooterConfirmAndCancelManager(context, textConfirm, textCancel, listener))
                .CancelBuild(canTouchOutside)
                .build()
                .show(context);
        return customeDialog;
    }

    /**
     * Callback for the choose dialogs, whose footer button reports through onCancelClick.
     */
    public interface SingleChooseListener {
        void onChoose(int curr);

        void onCancelClick();
    }

    /**
     * Two-button callback for the short confirm dialog, which adapts it into a
     * BooleanConfirmAndCancelListener.
     */
    public interface ConfirmAndCancelListener {
        void onConfirmClick();

        void onCancelClick();

    }
}
