/*
 * A LinearLayout that watches every touch passing through it and, when the touch lands outside the
 * caption input box, clears that box's focus and hides the soft keyboard before handling the event
 * as usual.
 */
package me.velvofen.view.sharefront;

import android.content.Context;
import com.solsator.sdk.util.ScreenUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;


import me.velvofen.R;

public class ShareLinearLayout extends LinearLayout {
    public ShareLinearLayout(Context context) {
        super(context);
    }

    public ShareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The input box is found again by id on every dispatched event rather than kept in a
        // field.
        EditText editText = (EditText) findViewById(R.id.caption_edittext_textbox);
        if (!ScreenUtils.isTouchInView(editText, ev)) {//判断手指点击区域是否在输入框，决定是否失去焦点
            editText.clearFocus();
            ScreenUtils.hideKeyboard(editText);
        }
        // Always passes the event on, so children still get the touch that dismissed the keyboard.
        return super.dispatchTouchEvent(ev);
    }
}
