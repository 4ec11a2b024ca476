package me.velvofen.view.sharefront;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Field;

/**
 * GridView whose items can be long-pressed and dragged: a translucent snapshot of the item follows
 * the finger in its own window, and reordering the data is left to OnPositionChangeListener.
 */
public class DragGridView extends GridView {
    /**
     * Delay between ACTION_DOWN and drag start. The drag starts only if setIsLongClick(true) was
     * called before this delay ends.
     */
    private long dragResponseMs = 1000;

    private boolean isDrag = false;
    private boolean isLongClick = false;

    private int downX;
    private int downY;
    private int moveX;
    private int moveY;

    private int pointOffsetX; //press down point to child top-left point offset
    private int pointOffsetY;
    private int rawOffsetX; // press down point to screen top offset
    private int rawOffsetY;
    private int topScrollBound; // drag to top scroll area normal form screen top
    private int bottomScrollBound; // drag to bottom scroll area normal form screen top
    private int statusBarHeight; // screen height - screen real height (e.g. status bar)

    private WindowManager windowManager; // operate floating window
    private WindowManager.LayoutParams windowParams; // setup floating window

    private int dragPosition; // where we start dragging
    private View dragView = null; // press down real view
    private ImageView dragImageView; // floating image view
    private Bitmap dragBitmap; // floating image
    private Vibrator vibrator;

    private OnPositionChangeListener onChangeListener;
    private OnDragStateListener onDragListener;

    private Handler handler = new Handler();

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.vibrator = ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
        this.windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        // getStatusBarHeight casts the context to Activity, so this view must be inflated or built
        // with an Activity context.
        this.statusBarHeight = getStatusBarHeight(context);

    }

    /**
     * Fetch status bar's height
     *
     * @param context context
     * @return status bar's height
     */
    private static int getStatusBarHeight(Context context) {
        Rect frame = new Rect();
        Activity activity = (Activity) context;
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is the status bar height while the bar is shown,
        // and 0 when it is hidden.
        int statusBarHeight = frame.top;

        // Status bar hidden
        if (statusBarHeight == 0) {

            Class<?> c;
            int x;
            try {
                c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                // On any failure the height stays 0, so the floating image is placed with no
                // status bar correction.
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }


    // Moving check
    private boolean isPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        } else {
            int l = view.getLeft();
            int t = view.getTop();

            // Edges count as inside. The bounds come from getLeft/getTop, so x and y must be in
            // this grid's coordinates, as ev.getX/getY give.
            return x >= l && x <= l + view.getWidth() && y >= t && y <= t + view.getHeight();
        }
    }

    /**
     * Capture moving events and determine drag item
     *
     * @param ev drag events
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // move event down, drag event
            case MotionEvent.ACTION_DOWN: {
                // drag point is in view
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                // pointToPosition gives INVALID_POSITION when the touch is on no item, such as a
                // gap between cells.
                dragPosition = pointToPosition(downX, downY);

                if (dragPosition == AdapterView.INVALID_POSITION) {
                    // With no item under the finger, no long-press timer is set and no snapshot is
                    // taken.
                    return super.onInterceptTouchEvent(ev);
                }

                // The runnable starts the drag only if isLongClick is true when it fires.
                handler.postDelayed(longClickRunnable, dragResponseMs);

                // get the whole view in grid view
                dragView = getChildAt(dragPosition - getFirstVisiblePosition());
                // Grip point inside the item, which keeps that spot under the finger while
                // dragging. For example, an item at (100,200) pressed at (130,250) gives offsets
                // (30,50).
                pointOffsetY = downY - dragView.getTop();
                pointOffsetX = downX - dragView.getLeft();

                // Raw minus local coordinate is the grid's on-screen origin. For example, getRawY
                // 400 and getY 250 give 150.
                rawOffsetY = (int) (ev.getRawY() - downY);
                rawOffsetX = (int) (ev.getRawX() - downX);

                // setup drag scroll bounds
                topScrollBound = getHeight() / 4;
                bottomScrollBound = getHeight() * 3 / 4;

                // drag view drawing cache
                dragView.setDrawingCacheEnabled(true);
                // The snapshot is taken on every down on an item, even if no drag follows. It is
                // copied so it outlives destroyDrawingCache on the next line.
                dragBitmap = Bitmap.createBitmap(dragView.getDrawingCache());
                dragView.destroyDrawingCache();

                break;
            }
            case MotionEvent.ACTION_UP: {
                // if drag up, cancel long click response
                handler.removeCallbacks(longClickRunnable);
                // Releasing before the drag starts cancels the pending long press and any queued
                // swap.
                handler.removeCallbacks(moveRunnable);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // These locals shadow the fields. The fields are updated only in onTouchEvent
                // during a drag.
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                // if move back ISN'T in drag view part, cancel long click response
                if (!isPointInView(dragView, moveX, moveY)) {
                    handler.removeCallbacks(longClickRunnable);
                }
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         * Create a new measure spec based on the original.
         * The new measure spec has a mode of MeasureSpec.AT_MOST and a size of (Integer.MAX_VALUE >> 2).
         */
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // AT_MOST with a very large size makes the grid measure every row, so it can sit inside a
        // scrolling parent at full height. The shift keeps the size clear of the two mode bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While dragging, every event is consumed so the grid neither scrolls nor fires item
        // clicks.
        if (isDragging()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();

                    // Drag to touch position
                    updateDragPosition(moveX, moveY);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    endDrag();
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    // long click to drag response
    private Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLongClick) {
                isDrag = true;
                vibrator.vibrate(50);

                // The original cell is hidden so only the floating copy shows. resetDragView makes
                // it visible again.
                dragView.setVisibility(View.INVISIBLE);//设置拖动项为不可见
                // Down coordinates are used so the floating image first appears exactly over the
                // item.
                startDrag(dragBitmap, downX, downY);
                if (onDragListener != null) {
                    onDragListener.onDragStateChanged(isDrag);
                }
            }
        }
    };

    // change dragged view position
    private Runnable moveRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads moveX and moveY when it runs, so it always uses the latest touch point.
            moveDragItem(moveX, moveY);
        }
    };

    /**
     * Moves the floating window to follow the finger and queues a swap check.
     */
    private void updateDragPosition(int x, int y) {
        // x and y are press down point position on the screen
        windowParams.x = x - pointOffsetX + rawOffsetX;
        // For example, y 300, pointOffsetY 50, rawOffsetY 150 and status bar 24 give
        // 300-50+150-24=376.
        windowParams.y = y - pointOffsetY + rawOffsetY - statusBarHeight;
        windowManager.updateViewLayout(dragImageView, windowParams);
        // The swap is posted so it runs after the current event, with the position current at that
        // time.
        handler.post(moveRunnable);
    }

    private void startDrag(Bitmap bm, int x, int y) {
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        // x and y are press down point position on the screen
        windowParams.x = x - pointOffsetX + rawOffsetX;
        windowParams.y = y - pointOffsetY + rawOffsetY - statusBarHeight;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Without focus or touch, the floating window lets the gesture keep reaching this grid.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        windowParams.alpha = 0.55f;
        windowParams.format = PixelFormat.TRANSLUCENT;
        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bm);

        // From here until removeDragView, dragImageView is non-null, which isDragging requires.
        windowManager.addView(dragImageView, windowParams);
    }

    /**
     * Drag and drop position and content view
     *
     * @param x x position
     * @param y y position
     */
    private void moveDragItem(int x, int y) {
        // Press point position move to x and y position
        int tempPosition = pointToPosition(x, y);

        //避免拖动时，到达不可见项超出开头
        if (tempPosition != dragPosition && tempPosition != AdapterView.INVALID_POSITION) {
            // if move position different to normal and view is valid, then swap view
            //用于数据交换，数据刷新
            if (onChangeListener != null) {
                // The listener is expected to swap the data. This method only updates which cell
                // is hidden.
                onChangeListener.onPositionChanged(dragPosition, tempPosition);
            }

            // set to invisible
            getChildAt(tempPosition - getFirstVisiblePosition()).setVisibility(View.INVISIBLE);
            // The target slot now stands in for the dragged item, and the slot it left is shown
            // again.
            getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);

            // Tracks the current slot, so the next swap and resetDragView act on it.
            dragPosition = tempPosition;
        }
    }

    /**
     * Remove the floating drag image
     */
    private void removeDragView() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            // Clearing the field makes isDragging false and keeps removeView from running twice.
            dragImageView = null;
        }
    }

    /**
     * Show the dragged item again and remove the floating image
     */
    private void resetDragView() {
        View childView = getChildAt(dragPosition - getFirstVisiblePosition());
        // The cell may be scrolled out of view, in which case there is no child to show.
        if (childView != null) {
            childView.setVisibility(View.VISIBLE);
        }
        removeDragView();
    }

    public boolean isDragging() {
        // Both a started drag and a live floating window are required.
        return isDrag && dragImageView != null;
    }

    public void endDrag() {
        resetDragView();

        isDrag = false;
        // Clears isLongClick, so the next drag needs another setIsLongClick(true).
        isLongClick = false;
        if (onDragListener != null) {
            onDragListener.onDragStateChanged(isDrag);
        }
    }

    /**
     * Long press time before dragging starts (1000 ms default)
     *
     * @param ms ms
     */
    public void setDragResponseMS(long ms) {
        this.dragResponseMs = ms;
    }

    /**
     * if on long click response
     *
     * @param isLongClick is long click or not
     */
    public void setIsLongClick(boolean isLongClick) {
        this.isLongClick = isLongClick;

        // While a long click is armed, the parent is asked not to intercept, so a scrolling parent
        // does not take the MOVE events.
        getParent().requestDisallowInterceptTouchEvent(isLongClick);
    }

    public void setOnChangeListener(OnPositionChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void setOnIsDragListener(OnDragStateListener onDragListener) {
        this.onDragListener = onDragListener;
    }

    /**
     * Swap drag view position, use to interact
     */
    public interface OnPositionChangeListener {
        /**
         * Update data model to new positions
         *
         * @param oldPosition original
         * @param newPosition new
         */
        void onPositionChanged(int oldPosition, int newPosition);
    }

    public interface OnDragStateListener {
        /**
         * Called with true when a drag starts and false when it ends.
         */
        void onDragStateChanged(boolean isDraging);
    }
}
