/*
 * A ViewPager that adds two-finger pinch zoom on the current page's image and, when the finger
 * lifts, slides an enlarged image back so no gap shows at a screen edge. The constructor's touch
 * listener finds the current fragment through the adapter, records the zoom scale on ACTION_DOWN,
 * and zooms relative to that scale while two pointers move. onTouchEvent feeds an optional gesture
 * detector, then on ACTION_UP re-reads the current image view and animates edge corrections.
 * setCanScroll gates both interception and scrollTo, which freezes paging. Pages whose photo type
 * is 1 get neither zoom nor correction.
 */
package me.velvofen.browser;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.solsator.sdk.widget.TileView.TouchImageView;

public class CustomViewPager extends ViewPager {

    private GestureDetector gestureDetector;

    /**
     * When false, onInterceptTouchEvent returns false and scrollTo calls are dropped.
     */
    private boolean canScroll = true;

    /**
     * Set by the touch listener and on ACTION_UP, so getImageView returns null until a page whose
     * photo type is not 1 is touched.
     */
    TouchImageView currentImageView;

    public float[] matrixValues = new float[9];

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(new View.OnTouchListener() {
            // A value of 0 means no baseline distance has been taken yet for this gesture;
            // ACTION_DOWN resets it.
            float oldDist;
            float scale;

            // 处理多点触摸事件
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                BaseBrowserFragment currentItemView = CustomViewPager.this.getCurrentItemView();
                if (currentItemView == null || currentItemView.getPhoto().getType()==1){
                    return false;
                }
                CustomViewPager.this.currentImageView = currentItemView.mPhotoView;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 记录按下时图片的缩放比例
                        oldDist = 0; // 重置两个触点之间的距离
                        // The scale at press time is the base, so each move zooms to base × ratio
                        // instead of compounding per event.
                        scale = CustomViewPager.this.currentImageView.getScale();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 获取多点触摸时手指的个数
                        int pointerCount = event.getPointerCount();
                        if (pointerCount == 2) { // 这里只处理两点触摸的情况（双指缩放）
                            // 获取两个触点之间的水平和垂直距离
                            float deltaX = event.getX(0) - event.getX(1);
                            float deltaY = event.getY(0) - event.getY(1);
                            // 利用勾股定理计算两个触点之间的距离
                            float dist = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                            // The first two-finger move only records the baseline; e.g. fingers
                            // 100px apart, then 150px, gives ratio 1.5, and a press scale of 2
                            // zooms to 3.
                            if (oldDist == 0) { // 如果最初两个触点之间的距离为0（只有记录原始值时为0）
                                oldDist = dist; // 那么将当前两个触点之间的距离记录下来
                            } else {
                                float scale = (dist / oldDist); // 比例因子
                                // 使图像在原位置放大或缩小
                                float scaleValue = this.scale * scale;
                                // The focus is the midpoint between the fingers: x1 + (x0 − x1)/2
                                // = (x0 + x1)/2, likewise for y.
                                CustomViewPager.this.currentImageView.zoomTo(scaleValue, event.getX(1) +
                                        deltaX / 2,
                                        event.getY(1) + deltaY / 2);
                            }
                        }
                        break;
                }
                // Returning false on every path lets the pager's own touch handling still run.
                return false;
            }
        });
    }

    public BaseBrowserFragment getItemView(int position) {

        // Assumes the adapter is a PhotoPagerAdapter; any other adapter throws ClassCastException.
        PhotoPagerAdapter adapter = (PhotoPagerAdapter) this.getAdapter();
        return (BaseBrowserFragment) adapter.getFragment(position);
    }

    public BaseBrowserFragment getCurrentItemView() {
        return this.getItemView(this.getCurrentItem());
    }

    public TouchImageView getImageView() {

        return currentImageView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if (canScroll) {
            super.scrollTo(x, y);
        }
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setDetector(GestureDetector detector) {
        gestureDetector = detector;
    }

    /**
     * -1 means no key is pending; a set code is replayed once on the next ACTION_UP, then cleared.
     */
    int pendingKeyCode = -1;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                final BaseBrowserFragment currentItemView = getCurrentItemView();

                if (currentItemView != null) {
                    if(currentItemView.getPhoto().getType()==1){
                        // Type 1 pages skip both the pending key replay and the edge correction.
                        return super.onTouchEvent(ev);
                    }
                    if (pendingKeyCode != -1) {
                        onKeyDown(pendingKeyCode, null);
                        pendingKeyCode = -1;
                    }
                    currentImageView = currentItemView.mPhotoView;
                    // The displayed size is the current zoom scale times the image's own size.
                    float realWidth = currentImageView.getScale() * currentItemView.getImageWidth();
                    float realHeight = currentImageView.getScale() * currentItemView
                            .getImageHeight();
                    BrowserActivity context = (BrowserActivity) getContext();
                    // 图片大于屏幕时，将越界留白的一侧移回屏幕边缘
                    if ((int) realWidth > context.getScreenWidth() || (int) realHeight > context.getScreenHeight()) {
                        float[] values = new float[9];
                        currentImageView.getImageMatrix().getValues(values);
                        // Indices 5 and 2 of an Android Matrix are the Y and X translations, i.e.
                        // the image's top-left on screen.
                        float top = values[5];
                        float left = values[2];
                        float bottom = top + realHeight;
                        float right = left + realWidth;
                        // A gap below the image: with a screen height of 1920, top −300 and height
                        // 2000, bottom is 1700, so it shifts down by 220.
                        if (top < 0 && bottom < context.getScreenHeight()) {
                            currentImageView.animateTranslateY(context.getScreenHeight() - bottom, 200);
                        }
                        // A gap above the image: shifting up by top brings its top edge to 0.
                        if (top > 0 && bottom > context.getScreenHeight()) {
                            currentImageView.animateTranslateY(-top, 200);
                        }
                        if (left < 0 && right < context.getScreenWidth()) {
                            currentImageView.animateTranslateX(context.getScreenWidth() - right, 200);
                        }
                        if (left > 0 && right > context.getScreenWidth()) {
                            currentImageView.animateTranslateX(-left, 200);
                        }
                    }
                }
                break;
        }
        // The event always reaches the superclass so paging keeps working.
        return super.onTouchEvent(ev);
    }
}
