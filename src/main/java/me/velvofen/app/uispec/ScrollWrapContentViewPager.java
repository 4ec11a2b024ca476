/*
 * Gives a pager with wrap-content height the height of its tallest page, clamped between a third
 * of the screen height and 47.5% of it. Other height modes keep the superclass sizing.
 */
package me.velvofen.app.uispec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.solsator.sdk.widget.ScrollViewPager;

public class ScrollWrapContentViewPager extends ScrollViewPager {
    public ScrollWrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 下面遍历所有child的高度
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            // 高度 auto
            int maxHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each page is measured with unbounded height to get its natural size.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > maxHeight) {
                    maxHeight = h;
                }
            }
            // On a 2000 px screen the bounds are 660 and 950, so a 400 px tallest page yields 660
            // and a 1200 px page yields 950.
            int defaultMaxHeight = (int) (ScreenUtil.getScreenHeight(getContext()) * 0.475);
            int defaultMinHeight = (int) (ScreenUtil.getScreenHeight(getContext()) * 0.33);
            if (maxHeight > defaultMaxHeight) {
                maxHeight = defaultMaxHeight;
            } else if (maxHeight < defaultMinHeight) {
                maxHeight = defaultMinHeight;
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                    MeasureSpec.EXACTLY);
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
}
