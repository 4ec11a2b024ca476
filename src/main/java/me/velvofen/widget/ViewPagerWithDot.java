package me.velvofen.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.lang.reflect.Field;

import me.velvofen.quatrain.adapter.QuatrainPagerAdapter;
import me.velvofen.quatrain.widget.QuatrainView;

/**
 * A ViewPager that draws page-indicator dots over its content. It puts a ViewPagerScroller in
 * place by reflection to fix the page-change duration. It can also play a one-time nudge that
 * fake-drags the pager by up to a fifth of its width and back. tryStartNudge starts the nudge only
 * after layout has recorded the width and the listener from setInfoInterface reports ready.
 * onNudgeFinished ends the fake drag and sets nudgeDone, so the nudge runs once per view.
 * Selection is tracked in currentPage to find the current QuatrainView, horizontal swipes defer to
 * QuatrainView.canScrollAt, and setNoScroll stops touch handling.
 */
public class ViewPagerWithDot extends ViewPager {

    /**
     * Receives the forwarded page events and gates the nudge through isReadyToShow; it may stay
     * null, which blocks the nudge.
     */
    private PageChangeListener infoListener;

    private ValueAnimator nudgeAnimator;

    /**
     * Defaults are in pixels; setDotSizeFromRes replaces the radius and spacing with resource
     * dimensions.
     */
    private final int defaultRadius = 5;
    private final int defaultSpacing = 20;
    private final int defaultSelectedColor = 0xFFFFFFFF;
    private final int defaultUnselectedColor = 0x33FFFFFF;

    /**
     * -1 until the first global layout; tryStartNudge does nothing while it stays -1.
     */
    private int widgetWidth = -1;
    /**
     * Written only in onPageSelected; drawDots uses getCurrentItem instead.
     */
    private int currentPage = 0;

    private float dotRadius = defaultRadius;
    private float dotSpacing = defaultSpacing;
    private int selectedColor = defaultSelectedColor;
    private int unselectedColor = defaultUnselectedColor;

    private Paint dotPaint;

    /**
     * animating is true from beginFakeDrag until onNudgeFinished. After that nudgeDone stays true
     * for the life of the view.
     */
    private boolean animating = false;
    private boolean nudgeDone = false;
    private boolean dotsVisible = true;
    private boolean noScroll = false;

    private ViewPagerScroller scroller;


    /**
     * onPageScrolled is not forwarded; only scroll state and selection reach infoListener.
     */
    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (infoListener != null) {
                infoListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;

            // currentPage is written first because getCurrentQuatrainView reads it.
            QuatrainView quatrainView = getCurrentQuatrainView();
            // send the page selected event to view
            if (quatrainView != null) {
                quatrainView.invalidate();
            }

            if (infoListener != null) {
                infoListener.onPageSelected(position);
            }
        }
    };

    public ViewPagerWithDot(Context context, AttributeSet attrs) {
        super(context, attrs);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);

        addOnPageChangeListener(pageChangeListener);
        // Removed after its first call, so widgetWidth keeps the first laid-out width. That first
        // layout is also one point that can start the nudge.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                widgetWidth = getWidth();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                tryStartNudge();
            }
        });

        setViewPagerScrollSpeed(context);
    }

    public void setInfoInterface(PageChangeListener infoListener) {
        this.infoListener = infoListener;
    }

    private void drawDots(Canvas canvas) {
        canvas.save();
        // Shifting by the scroll offset keeps the dots fixed on screen while the pages scroll
        // under them.
        int xTranslation = getScrollX();
        int yTranslation = getScrollY();
        canvas.translate(xTranslation, yTranslation);
        // Without an adapter no dots are drawn.
        int totalNumber = getAdapter() != null ? getAdapter().getCount() : 0;
        int currentPosition = getCurrentItem();

        // Distance between the centers of two adjacent dots
        float distBetweenCenters = dotRadius + dotSpacing;

        // X offset of the first dot
        float leftXPos = (getWidth() - totalNumber * dotRadius - (totalNumber - 1) * dotSpacing) / 2.0f;
        float pixelsBetweenCenters = dotRadius / 2.0f;

        // Dot centres sit two radii above the bottom edge.
        float yEnd = getHeight() - dotRadius * 2;
        for (int i = 0; i < totalNumber; i++) {
            if (currentPosition == i) {
                dotPaint.setColor(selectedColor);
            } else {
                dotPaint.setColor(unselectedColor);
            }

            // Example: width 300, radius 5, spacing 20, three dots gives leftXPos (300 - 15 - 40)
            // / 2 = 122.5. Adding the 2.5 shift puts centres at 125, 150 and 175. The row width is
            // computed with one radius per dot.
            float xStart = leftXPos + i * distBetweenCenters + pixelsBetweenCenters;

            canvas.drawCircle(xStart, yEnd, dotRadius, dotPaint);
        }
        canvas.restore();
    }

    public void setDotColors(int selected, int unselected) {
        // Takes effect on the next draw; no invalidate is requested here.
        selectedColor = selected;
        unselectedColor = unselected;
    }

    public void setDotSizeFromRes(int radiusRes, int spacingRes) {
        // getDimension returns pixels already scaled for the screen density.
        float radius = getContext().getResources().getDimension(radiusRes);
        float spacing = getContext().getResources().getDimension(spacingRes);
        dotRadius = radius;
        dotSpacing = spacing;
    }

    public void setDotVisibility(int visibility) {
        // Any value other than VISIBLE, whether INVISIBLE or GONE, hides the dots.
        dotsVisible = (visibility == View.VISIBLE);
    }

    // This method handles delegation into the current QuatrainView whether the swipe should be blocked
    // or allowed to show the new QuatrainView under it
    @Override
    protected boolean canScroll(View view, boolean checkView, int dx, int x, int y) {
        if (view instanceof QuatrainView) {
            // QuatrainView's answer replaces the default check entirely, so its children are not
            // examined by ViewPager.
            return ((QuatrainView) view).canScrollAt(x, y, dx);
        }

        return super.canScroll(view, checkView, dx, x, y);
    }

    private void startNudgeAnimation(int delay, int duration) {
        // Integer maths: width 1080 gives nudge -108, so the value runs 0, -216, 0, -108, 0 over
        // the duration.
        int nudge = -widgetWidth / 10;
        // A previous animator is stopped and loses its update listeners, so two animators never
        // fake-drag at once.
        if (nudgeAnimator != null) {
            nudgeAnimator.removeAllUpdateListeners();
            nudgeAnimator.cancel();
        }

        nudgeAnimator = ValueAnimator.ofInt(0, nudge * 2, 0, nudge, 0);
        nudgeAnimator.setStartDelay(delay);
        nudgeAnimator.setDuration(duration);
        nudgeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        nudgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            private int lastValue = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int newValue = (int) animator.getAnimatedValue();
                // fakeDragBy takes deltas, so each frame sends only the change since the last
                // value. Because the path ends at 0, the deltas sum to zero.
                int difference = newValue - lastValue;
                if (difference != 0) {
                    fakeDragBy(difference);
                }
                lastValue = newValue;
            }
        });
        nudgeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                onNudgeFinished();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        nudgeAnimator.start();
    }

    private void onNudgeFinished() {
        // just to make sure that the pager is back where it needs to be
        if (isFakeDragging()) {
            endFakeDrag();
        }
        this.animating = false;
        this.nudgeDone = true;
    }

    // Replaces the pager's scroller through reflection to control the scroll duration
    private void setViewPagerScrollSpeed(Context context) {
        scroller = new ViewPagerScroller(context);
        // 300 ms for every page change, swipes included, until setScrollDuration changes it.
        scroller.setDuration(300);
        try {
            // Depends on ViewPager's private field name. If the lookup fails, the scroller is
            // never used and setScrollDuration has no visible effect.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            // keep the default scroller
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Dots are drawn after super.draw so they sit above the pages.
        super.draw(canvas);

        if (dotsVisible) {
            drawDots(canvas);
        }
    }

    public QuatrainView getCurrentQuatrainView() {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof QuatrainPagerAdapter) {
            // Looks up by currentPage, not getCurrentItem; returns null for any other adapter
            // type.
            return ((QuatrainPagerAdapter) adapter).getViewAt(currentPage);
        }
        return null;
    }

    public int getWidgetWidth() {
        return widgetWidth;
    }

    public void cancelNudge() {
        // Acts only on a running animator. It finishes the nudge itself, which marks it done so
        // tryStartNudge will not try again.
        if (nudgeAnimator != null && nudgeAnimator.isRunning()) {
            nudgeAnimator.cancel();
            nudgeAnimator.removeAllUpdateListeners();
            nudgeAnimator.removeAllListeners();
            onNudgeFinished();
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    public void tryStartNudge() {
        // If the view isn't ready to nudge, don't do anything
        if (infoListener == null) {
            return;
        }
        if (!infoListener.isReadyToShow()) {
            return;
        }
        // If the view hasn't set its width, don't do anything
        if (widgetWidth == -1) {
            return;
        }
        if (isFakeDragging()) {
            return;
        }
        // If another nudge is in progress, don't shake the pager
        if (isAnimating()) {
            return;
        }
        // If we already nudged, don't bother trying again
        if (this.nudgeDone) {
            return;
        }

        // The fake drag must be active before the animator starts, because each animation frame
        // calls fakeDragBy.
        animating = true;
        beginFakeDrag();
        startNudgeAnimation(0, 1800); // 0 ms delay, 1800 ms duration
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // With noScroll the pager neither intercepts nor consumes touches, so its children
            // still get them. In both touch methods an IllegalArgumentException from ViewPager is
            // printed and the event reported unhandled.
            if (this.noScroll) {
                return false;
            }

            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }

        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (this.noScroll) {
                return false;
            }

            return super.onTouchEvent(event);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * isReadyToShow gates the nudge; the other two methods receive forwarded pager events.
     */
    public interface PageChangeListener {

        boolean isReadyToShow();

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);

    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setScrollDuration(int duration) {
        scroller.setDuration(duration);
    }

}
