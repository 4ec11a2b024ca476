/*
 * ViewPager whose paging can be switched off at runtime through setLocked. While locked, both
 * touch entry points return false without calling the parent, so the pager neither steals gestures
 * from its children nor handles swipes itself. While unlocked, an IllegalArgumentException from
 * the parent's intercept logic is treated as "do not intercept" and is not thrown.
 */
package com.solsator.sdk.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    /**
     * Starts false in both constructors, so a new pager swipes normally until setLocked(true).
     */
    private boolean locked;

    public HackyViewPager(Context context) {
        super(context);
        locked = false;
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        locked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!locked) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                // Swallow errors thrown by the parent's touch handling
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!locked) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    /**
     * Takes effect on the next touch event, and a gesture already in progress is cut off midway.
     */
    public void setLocked(boolean isLocked) {
        locked = isLocked;
    }
}
