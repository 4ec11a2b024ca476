package me.velvofen.quatrain.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * A TabHost whose new tab slides in from the side it lies on: from the right for a tab further
 * on, from the left for one before.
 */
public class AnimationTabHost extends TabHost {

    private boolean openAnimation;

    public AnimationTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOpenAnimation(boolean openAnimation) {
        this.openAnimation = openAnimation;
    }

    @Override
    public void setCurrentTab(int index) {
        int previous = getCurrentTab();
        super.setCurrentTab(index);
        View content = getCurrentView();
        if (!openAnimation || previous < 0 || previous == getCurrentTab() || content == null) {
            return;
        }
        float from = getCurrentTab() > previous ? 1f : -1f;
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        slide.setDuration(250L);
        content.startAnimation(slide);
    }
}
