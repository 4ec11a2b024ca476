/*
 * An ImageView that dims when disabled: setEnabled passes 255 or 102 (40%) to ImageView's int
 * setAlpha, which sets image alpha on a 0-255 scale.
 */
package com.solsator.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TwoStateImageView extends ImageView {

    public TwoStateImageView(Context context) {
        this(context, null);
    }

    public TwoStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setAlpha(255);
        } else {
            setAlpha(102);
        }
    }

}
