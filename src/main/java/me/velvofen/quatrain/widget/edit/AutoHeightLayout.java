package me.velvofen.quatrain.widget.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout that follows the soft keyboard. When the keyboard opens, its height is kept and the
 * auto-height view below the content is sized to it, so panels shown in the keyboard's place (the
 * font list) take exactly its room.
 */
public class AutoHeightLayout extends ResizeLayout implements ResizeLayout.OnResizeListener {

    /**
     * Height of the whole layout before any keyboard; 0 until first laid out.
     */
    protected int containerHeight;
    protected int keyboardHeight;
    protected View autoHeightLayoutView;

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        keyboardHeight = KeyboardHeightUtil.getKeyboardHeight(context);
        setOnResizeListener(this);
    }

    public void setAutoHeightLayoutView(View view) {
        autoHeightLayoutView = view;
        applyKeyboardHeight();
    }

    /**
     * Hides the auto-height view.
     */
    public void reset() {
        if (autoHeightLayoutView != null) {
            autoHeightLayoutView.setVisibility(GONE);
        }
    }

    /**
     * Shows the auto-height view at the keyboard's height, in place of the keyboard.
     */
    public void showAutoView() {
        if (autoHeightLayoutView != null) {
            applyKeyboardHeight();
            autoHeightLayoutView.setVisibility(VISIBLE);
        }
    }

    private void applyKeyboardHeight() {
        if (autoHeightLayoutView == null) {
            return;
        }
        ViewGroup.LayoutParams params = autoHeightLayoutView.getLayoutParams();
        if (params != null && params.height != keyboardHeight) {
            params.height = keyboardHeight;
            autoHeightLayoutView.setLayoutParams(params);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (containerHeight == 0) {
            containerHeight = h;
        }
    }

    @Override
    public void onTopResize(int h) {
        onKeyboardShow(h);
    }

    @Override
    public void onMiddleResize(int h) {
        if (h > 0) {
            onKeyboardChange(h);
        } else {
            onKeyboardHide(h);
        }
    }

    @Override
    public void onBottomResize(int h) {
        onKeyboardHide(h);
    }

    /**
     * The keyboard opened with the given height; it is stored for the next opening as well.
     */
    public void onKeyboardShow(int height) {
        if (height > 0 && height != keyboardHeight) {
            keyboardHeight = height;
            KeyboardHeightUtil.saveKeyboardHeight(getContext(), height);
            applyKeyboardHeight();
        }
    }

    public void onKeyboardChange(int height) {
        onKeyboardShow(height);
    }

    public void onKeyboardHide(int height) {
    }
}
