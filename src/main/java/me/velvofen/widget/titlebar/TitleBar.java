package me.velvofen.widget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen's title bar: its child views are the title and the buttons. The mode says which of them
 * show, one bit per child in layout order (mode 5 shows the first and the third). Clicks on the
 * children go to the listener; a click it does not handle on the first child closes the screen.
 */
public class TitleBar extends LinearLayout implements View.OnClickListener {

    private TitleBarListener listener;
    private int mode = -1;

    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
        applyMode();
    }

    public void setListener(TitleBarListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
        applyMode();
    }

    /**
     * Puts the title into the bar's first TextView and shows the children the mode names.
     */
    public void setTitle(String title, int mode) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                ((TextView) getChildAt(i)).setText(title);
                break;
            }
        }
        setMode(mode);
    }

    private void applyMode() {
        for (int i = 0; i < getChildCount() && i < 32; i++) {
            getChildAt(i).setVisibility((mode & (1 << i)) != 0 ? VISIBLE : GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null && listener.onTitleBarClick(v)) {
            return;
        }
        if (v == getChildAt(0) && getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }
}
