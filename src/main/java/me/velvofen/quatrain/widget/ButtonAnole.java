package me.velvofen.quatrain.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A button that changes its look on each tap, stepping through its backgrounds in order and back
 * to the first. After each step the listener gets the background now shown.
 */
public class ButtonAnole extends ImageView {

    public interface OnAnoleClickListener {
        void onClick(int drawableResourceId);
    }

    private int[] backgrounds = new int[0];
    private int index;
    private OnAnoleClickListener listener;

    public ButtonAnole(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backgrounds.length == 0) {
                    return;
                }
                setCurrentBackgroundIndex((index + 1) % backgrounds.length);
                if (listener != null) {
                    listener.onClick(backgrounds[index]);
                }
            }
        });
    }

    /**
     * The drawables to step through; the first is shown.
     */
    public void setBackground(int[] drawableIds) {
        backgrounds = drawableIds;
        setCurrentBackgroundIndex(0);
    }

    public void setOnAneleButtonClickListener(OnAnoleClickListener listener) {
        this.listener = listener;
    }

    /**
     * An index outside the backgrounds is ignored.
     */
    public void setCurrentBackgroundIndex(int index) {
        if (index >= 0 && index < backgrounds.length) {
            this.index = index;
            setBackgroundResource(backgrounds[index]);
        }
    }

    /**
     * Shows the given drawable, if it is one of the backgrounds.
     */
    public void setCurrentBackground(int drawableId) {
        for (int i = 0; i < backgrounds.length; i++) {
            if (backgrounds[i] == drawableId) {
                setCurrentBackgroundIndex(i);
                return;
            }
        }
    }
}
