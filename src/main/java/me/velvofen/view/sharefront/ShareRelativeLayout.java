/*
 * Layout that clears focus from its share text box and hides the keyboard whenever a touch lands
 * outside that box.
 */
package me.velvofen.view.sharefront;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solsator.sdk.util.ScreenUtils;

import me.velvofen.R;

/**
 * for destroy the focus of edittext view when click the non-view in activity, listen for the touch event.
 */
public class ShareRelativeLayout extends RelativeLayout {


    public ShareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareRelativeLayout(Context context) {
        super(context);
    }

    public ShareRelativeLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The box is looked up by id on every touch event, so the layout must contain a view with
        // that id.
        EditText editText = (EditText)findViewById(R.id.share_edittext);
        // While text in the box is selected, focus is kept even for touches outside it.
        if (!ScreenUtils.isTouchInView(editText, ev) && !editText.hasSelection()) {
            editText.clearFocus();
            ScreenUtils.hideKeyboard(editText);
        }
        // The touch is still dispatched normally, so clearing focus never swallows the tap.
        return super.dispatchTouchEvent(ev);
    }
}
