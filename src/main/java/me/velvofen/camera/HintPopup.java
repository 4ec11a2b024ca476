/*
 * Shows one TextView as a separate window through the WindowManager, with white text on a
 * translucent dark background, wrap-sized and centred, all set up once in the constructor. create
 * builds the popup and sets its text. The first show adds the window and later calls only update
 * its layout. dismiss removes the window, and the shown flag lets show and dismiss be called
 * repeatedly.
 */
package me.velvofen.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A short text shown over the camera in its own window; it takes no touches.
 */
public class HintPopup {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private final TextView textView;
    /**
     * True while the view is added to the window manager, which rejects adding the same view twice
     * or removing one that is not attached.
     */
    private boolean shown;

    private HintPopup(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0x99000000);
        // The padding is in raw pixels, not dp.
        textView.setPadding(24, 12, 24, 12);
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // Without focus the popup never takes key input from the camera screen below it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.gravity = Gravity.CENTER;
    }

    public static HintPopup create(Context context, String text) {
        HintPopup popup = new HintPopup(context);
        popup.setText(text);
        return popup;
    }

    /**
     * Changes made here apply at the next show.
     */
    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void show() {
        if (shown) {
            windowManager.updateViewLayout(textView, layoutParams);
        } else {
            windowManager.addView(textView, layoutParams);
            shown = true;
        }
    }

    public void dismiss() {
        if (shown) {
            windowManager.removeView(textView);
            shown = false;
        }
    }
}
