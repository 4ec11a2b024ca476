/*
 * Wraps a ViewPager as its first child so pages can be drawn and dragged across the whole
 * container rather than only the pager's own bounds. Child clipping is turned off so neighbouring
 * pages stay visible, and the container listens to the pager's scroll events to redraw while pages
 * move. Touches anywhere in the container are shifted so they reach the pager as if they began at
 * its centre.
 */
package me.velvofen.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    boolean isScrolling = false;
    private Point centerPoint = new Point();
    private Point touchPoint = new Point();

    public PagerContainer(Context context, AttributeSet set)
    {
        super(context, set);
        setup();
    }

    public PagerContainer(Context context, AttributeSet set, int defStyle)
    {
        super(context, set, defStyle);
        setup();
    }

    private void setup() {
        // Lets the pager's side pages draw outside the pager into the container's area.
        setClipChildren(false);
        // setLayerType exists only from Honeycomb on, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void onPageSelected(int pos)
    {
    }

    @Override
    public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels)
    {
        if(isScrolling) {
            // Redraws the container during a scroll so the parts of pages outside the pager follow
            // the movement.
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // Any state but idle, dragging or settling, counts as scrolling.
        isScrolling = (state != ViewPager.SCROLL_STATE_IDLE);
    }

    public ViewPager getViewPager()
    {
        return viewPager;
    }

    @Override
    protected void onFinishInflate()
    {
        try{
            // A missing child gives null and a non-ViewPager child fails the cast; both end as the
            // IllegalStateException below.
            viewPager = (ViewPager) getChildAt(0);
            viewPager.setOnPageChangeListener(this);
        }catch (Exception e){
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Cached centre used by onTouchEvent as the point every gesture is moved to.
        centerPoint.x = w / 2;
        centerPoint.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {

        switch(ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchPoint.x = (int) ev.getX();
                touchPoint.y = (int) ev.getY();
                break;
        }

        // Every event is shifted by centre minus the down point, keeping relative motion; e.g.
        // centre (200,100) and down at (50,100) give an offset of (150,0), so a move to (30,100)
        // reaches the pager as (180,100).
        ev.offsetLocation(centerPoint.x - touchPoint.x, centerPoint.y - touchPoint.y);
        return viewPager.dispatchTouchEvent(ev);
    }
}
