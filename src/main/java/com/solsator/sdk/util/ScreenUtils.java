/*
 * Screen and dialog helpers kept as static methods, with most calls passed through to
 * CoordinateValidator. The one piece of state here is the static confirm dialog, and each new
 * confirm dialog replaces the one before it. Progress calls open and close CoordinateValidator's
 * loading UI, and dismissDialog closes that loading UI along with the confirm dialog.
 */
package com.solsator.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

/**
 * Screen helpers; its progress dialog is CoordinateValidator's, and its confirm dialog is closed
 * together with it by dismissDialog.
 */
public class ScreenUtils {

    /**
     * Holds the open confirm dialog, or null. Only showConfirmDialog sets it, and only
     * dismissDialog clears it.
     */
    private static Dialog dialog;

    public static int dp2px(Context context, float dp) {
        return CoordinateValidator.dpToPx(context, dp);
    }

    /**
     * The display's rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getDisplayRotation(Activity activity) {
        // The default branch covers ROTATION_0 and any value not listed, so the result is always
        // one of the four degree values.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * True for a device whose natural orientation (rotation 0) is landscape, like most tablets.
     */
    public static boolean isNaturalLandscape(Activity activity) {
        // Compares the current shape of the display with its rotation. If the display is landscape
        // at 0 or 180 degrees, or portrait at 90 or 270, its natural orientation is landscape. A
        // phone in portrait at rotation 0 gives (true == false), which is false. A tablet held
        // wide at rotation 0 gives (true == true), which is true.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        boolean landscapeNow = metrics.widthPixels > metrics.heightPixels;
        int rotation = getDisplayRotation(activity);
        return (rotation == 0 || rotation == 180) == landscapeNow;
    }

    public static boolean isTouchInView(View view, MotionEvent event) {
        // Raw coordinates are screen-based, and the cast drops fractional pixels before the hit
        // test against the visible rectangle.
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the given view, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        // The view takes focus first because the input method is shown for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void setListViewHeight(ListView listView) {
        CoordinateValidator.adjustHeight(listView);
    }

    public static String formatPercent(long used, long total) {
        return CoordinateValidator.formatPercent(used, total);
    }

    public static String[] formatSize(long bytes) {
        return CoordinateValidator.splitSize(bytes);
    }

    public static void showConfirmDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener onConfirm,
                                         DialogInterface.OnClickListener onCancel) {
        // Closes any earlier confirm dialog and hides the loading UI, so this dialog is the only
        // one left open.
        dismissDialog();
        // The buttons use the platform's OK and Cancel strings. Either listener may be null, and
        // the button then just dismisses the dialog.
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, onCancel)
                .show();
    }

    public static void dismissDialog() {
        if (dialog != null) {
            // Clearing the field makes a second call skip this block, but hideLoading still runs
            // each time.
            dialog.dismiss();
            dialog = null;
        }
        CoordinateValidator.hideLoading();
    }

    public static void showProgress(Context context, CharSequence title, int message, boolean indeterminate) {
        CoordinateValidator.showProgress(context, title, message, indeterminate);
    }

    public static void showProgressDialog(Context context, CharSequence title, CharSequence message,
                                          boolean indeterminate, DialogInterface.OnCancelListener listener) {
        CoordinateValidator.showProgressDialog(context, title, message, indeterminate, listener);
    }

    public static void showProgressDialog(Context context, CharSequence title, int message,
                                          boolean indeterminate, boolean cancelable,
                                          DialogInterface.OnCancelListener listener) {
        // Same call as showProgressWithCancelListener below.
        CoordinateValidator.showProgressDialog(context, title, message, indeterminate, cancelable, listener);
    }

    public static void showProgressWithCancelListener(Context context, CharSequence title, int message,
                                                      boolean indeterminate, boolean cancelable,
                                                      DialogInterface.OnCancelListener listener) {
        CoordinateValidator.showProgressDialog(context, title, message, indeterminate, cancelable, listener);
    }

    public static void hideProgress() {
        CoordinateValidator.hideLoading();
    }

    public static void dismissProgress() {
        CoordinateValidator.hideLoading();
    }
}
