/*
 * Builds a standard dialog from plain strings and an optional body view, and shows it through
 * DialogFactory. Which header and footer kinds it uses depends on which strings are non-empty.
 */
package me.velvofen.app.uispec;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

public class DialogHelper {
    public static Dialog showDialog(Context context, String title, String tip,
                                    String confirm, String cancel, boolean canceledOnTouchOutside, View content,
                                    DialogCallback listener) {
        // Only an Activity or Service context gets a dialog; null and any other context return
        // null.
        if (context != null && !(context instanceof Activity || context instanceof Service)) {
            return null;
        } else if (context == null) {
            return null;
        }

        DialogHeader header = null;
        // When only one of title and tip is set, a title-only header shows whichever one is set;
        // when both are set, a title-and-tip header shows them.
        if (!TextUtils.isEmpty(tip) || !TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(tip) || TextUtils.isEmpty(title)) {
                if (TextUtils.isEmpty(title)) {
                    title = tip;
                }
                header = new TitleHeader(context, title, true);
            } else {
                header = new TitleTipHeader(context, title, tip, true);
            }

        }

        DialogFooter footer = null;
        if (!TextUtils.isEmpty(confirm) || !TextUtils.isEmpty(cancel)) {
            // When only one button text is set, a single ConfirmFooter is built with the confirm
            // text and reports taps through onConfirm.
            if (TextUtils.isEmpty(confirm) || TextUtils.isEmpty(cancel)) {
                footer = new ConfirmFooter(context, listener, confirm);
            } else {
                footer = new ConfirmCancelFooter(context, cancel, confirm, listener);
            }
        }
        // Both cancel flags take the value of canceledOnTouchOutside.
        return DialogFactory.Builder.newBuilder()
                .setHeader(header)
                .setContent(new ViewContent(context, content))
                .setFooter(footer)
                .setCancelOnTouchOutside(canceledOnTouchOutside)
                .setCancelable(canceledOnTouchOutside)
                .build().create(context);
    }
}
