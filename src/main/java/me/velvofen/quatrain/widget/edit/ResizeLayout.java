/*
 * Reports soft-keyboard style height changes without letting itself shrink. Each measure pass
 * records the offered height, measurement is pinned to the first height the view received, and
 * each layout compares the first and last heights recorded in that batch and tells the listener
 * which case occurred. The recorded list is cleared after every layout, so a report needs at least
 * two measure passes between layouts.
 */
package me.velvofen.quatrain.widget.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class ResizeLayout extends RelativeLayout {
    private Context context;

    /**
     * Height from the first onSizeChanged; 0 until then, which means measurement is not pinned.
     */
    protected int fullHeight = 0;

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    private OnResizeListener resizeListener;

    public interface OnResizeListener {
        void onTopResize(int h);

        void onMiddleResize(int h);

        void onBottomResize(int h);
    }


    /**
     * UNSPECIFIED yields 0, so such a pass never matches fullHeight.
     */
    private int resolveMeasuredSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST: {
                return size;
            }

            case MeasureSpec.UNSPECIFIED:
            default: {
                return 0;
            }
        }
    }


    private ArrayList<Integer> measuredHeights = new ArrayList<>();

    /**
     * h is fullHeight minus the last recorded height. Example with fullHeight 1920: heights 1920
     * then 1200 call onTopResize(720); 1200 then 1920 call onMiddleResize(0); 1200 then 1000 call
     * onBottomResize(920).
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (measuredHeights.size() >= 2) {
            int h1 = measuredHeights.get(0);
            int h2 = measuredHeights.get(measuredHeights.size() - 1);

            int h = fullHeight - h2;

            if (h1 == fullHeight) {
                if (resizeListener != null) {
                    resizeListener.onTopResize(h);
                }
            } else if (h2 == fullHeight) {
                if (resizeListener != null) {
                    resizeListener.onMiddleResize(h);
                }
            } else {
                if (resizeListener != null) {
                    resizeListener.onBottomResize(h);
                }

            }

        }
        measuredHeights.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredHeight = resolveMeasuredSize(heightMeasureSpec);
        measuredHeights.add(measuredHeight);

        if (fullHeight != 0) {
            // Keeps the parent's mode but swaps in fullHeight, so children lay out at full size
            // even when less space is offered.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(fullHeight, MeasureSpec.getMode(heightMeasureSpec)));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the first size sticks; if that height is 0, the next call captures it again.
        if (fullHeight == 0) {
            fullHeight = h;
        }
    }


    public void setOnResizeListener(OnResizeListener listener) {
        this.resizeListener = listener;
    }

}
