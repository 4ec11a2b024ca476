/*
 * Wraps an Android Dialog built from a layout resource and a theme. The constructor, or
 * CustomDialogBuilder, fixes the layout and theme. A show variant then inflates the layout,
 * creates the Dialog and stores both in fields that showKeyboardOn, bindCancelButton and
 * getContentView read. Those three need a prior show call, because dialog and contentView stay
 * null until then.
 */
package me.velvofen.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import me.velvofen.R;

public class CustomDialog2 {

    private Context context;
    private Dialog dialog;
    private int layoutId;
    private View contentView;
    /**
     * Kept whenever the constructor receives theme 0, which is also what CustomDialogBuilder
     * passes when setTheme is never called.
     */
    private int theme = R.style.Theme_CustomDialog_Animation;

    public CustomDialog2(Context context, int layoutId, int theme) {
        this.context = context;
        this.layoutId = layoutId;
        if (theme != 0) {
            this.theme = theme;
        }
    }

    public Dialog show() {
        return show(0, 0);
    }

    /**
     * Each call inflates a fresh view and creates a new Dialog, replacing the previous ones in the
     * fields. A width or height of 0 leaves that dimension of the window's layout params
     * untouched, so show() sets neither.
     */
    public Dialog show(int width, int height) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(layoutId, null);

        dialog = new Dialog(context, theme);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (width != 0) {
            lp.width = width;
        }
        if (height != 0) {
            lp.height = height;
        }

        return dialog;
    }

    /**
     * With true, width and height come from the default display's size in pixels, for example 1080
     * by 1920, and are written to the window params; with false no size is set.
     */
    public Dialog showAdaptive(boolean isCustomHeight) {
        if (isCustomHeight) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return show(size.x, size.y);
        } else {
            return show();
        }
    }

    /**
     * The keyboard is requested only when the dialog is next shown, because the request runs
     * inside an OnShowListener on the dialog from the latest show call.
     */
    public void showKeyboardOn(final View view) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public View getContentView() {
        return contentView;
    }

    public void bindCancelButton() {
        // The inflated layout must contain a view with id click_cancel; a tap dismisses the dialog
        // most recently built by show.
        contentView.findViewById(R.id.click_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public static class CustomDialogBuilder {
        private Context context;
        private int layoutId;
        private int theme;

        public CustomDialogBuilder(Context context, int layoutId) {
            this.context = context;
            this.layoutId = layoutId;
        }

        public CustomDialogBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public CustomDialog2 build() {
            return new CustomDialog2(context, layoutId, theme);
        }
    }
}
