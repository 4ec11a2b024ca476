/*
 * TextView that always claims to have focus and ignores focus-loss callbacks, so focus-dependent
 * behaviour such as marquee scrolling keeps running while other views hold focus.
 */
package me.velvofen.login.contact.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Always report focus so the text keeps scrolling
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Losing focus never reaches TextView, so its own focus state is never cleared and
        // scrolling does not stop.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        // The window losing focus is ignored in the same way. Regaining it is still passed up.
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }
}
