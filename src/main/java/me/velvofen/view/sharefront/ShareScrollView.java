package me.velvofen.view.sharefront;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * change scrollView, make it can listen touch event.
 */
public class ShareScrollView extends ScrollView {

    /**
     * whether the scrollView is moving or not
     */
    private boolean drag;
    /**
     * listener for destroy drag view when user scrolls it.
     */
    private OnDragViewDestroyListener destroyDragListener;

    public ShareScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public ShareScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShareScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While drag is set, each touch that reaches interception first notifies the listener. The
        // interception result itself is unchanged.
        if (drag && null != destroyDragListener) {
            destroyDragListener.onDragViewDestroy();
        }
        return super.onInterceptTouchEvent(ev);
    }


    /**
     * set whether the scrollView is moving or not.
     *
     * @param drag the moving status
     */
    public void setDrag(boolean drag) {
        this.drag = drag;
    }


    /**
     * set a listener for destroy drag view when user scrolls it.
     *
     * @param listener listener for destroying drag view
     */
    public void setOnDestroyDragViewListener(OnDragViewDestroyListener listener) {
        this.destroyDragListener = listener;
    }

}
