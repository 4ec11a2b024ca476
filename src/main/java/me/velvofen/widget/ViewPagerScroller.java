package me.velvofen.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * Ignores any duration passed to startScroll and always uses the value from setDuration.
 */
public class ViewPagerScroller extends Scroller {

    /**
     * Zero until setDuration is called; ViewPagerWithDot sets 300 right after creating it.
     */
    private int duration = 0;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    // Both overloads always scroll with the configured duration
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    public void startScroll(int startX, int startY, int dx, int dy, int requestedDuration) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
