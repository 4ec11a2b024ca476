/*
 * Extends ListView with a drag in which a bitmap copy of a row follows the finger while the real
 * row stays hidden. startDrag sets up the float view and hides the row. continueDrag moves the
 * copy on each move and ends the drag on release or cancel. A drop reports source and target
 * positions to the adapter's DropListener. The list never reorders data itself; removeItem and
 * selectItem only forward to the adapter when it implements the matching interface.
 */
package me.velvofen.view.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place, removed or selected. A DragSortController
 * set as its touch listener and FloatViewManager decides when that happens. The adapter hears the
 * outcome when it implements DropListener, RemoveListener or SelectListener.
 */
public class DragSortListView extends ListView {

    private boolean dragEnabled = true;
    private FloatViewManager floatViewManager;
    private DropListener dropListener;
    private RemoveListener removeListener;
    private SelectListener selectListener;

    /**
     * A non-null float view is the only marker of a running drag; isDragging and
     * onInterceptTouchEvent both read it.
     */
    private View floatView;
    private View hiddenRow;
    private int srcPosition = INVALID_POSITION;
    /**
     * floatTop is the float view's top in list coordinates; touchOffset is how far below the row's
     * top the finger grabbed it.
     */
    private int floatTop;
    private int touchOffset;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Listeners are taken from the adapter's type at each setAdapter call; an adapter
        // implementing none of the interfaces leaves drops, removals and selections unreported.
        dropListener = adapter instanceof DropListener ? (DropListener) adapter : null;
        removeListener = adapter instanceof RemoveListener ? (RemoveListener) adapter : null;
        selectListener = adapter instanceof SelectListener ? (SelectListener) adapter : null;
        super.setAdapter(adapter);
    }

    public boolean isDragging() {
        return floatView != null;
    }

    /**
     * Lifts the row at position under the finger, whose y is relative to this list.
     */
    public boolean startDrag(int position, int y) {
        View row = getChildAt(position - getFirstVisiblePosition());
        // Only one drag runs at a time, and only for a row that is currently on screen.
        if (!dragEnabled || floatViewManager == null || row == null || isDragging()) {
            return false;
        }
        floatView = floatViewManager.onCreateFloatView(position);
        if (floatView == null) {
            return false;
        }
        // The float view is never added as a child, so it is measured and laid out by hand at the
        // row's exact size before dispatchDraw draws it.
        floatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        floatView.layout(0, 0, row.getWidth(), row.getHeight());
        srcPosition = position;
        // For example, a grab at y=130 on a row whose top is 100 gives an offset of 30, so a later
        // move to y=200 puts the float's top at 170.
        touchOffset = y - row.getTop();
        floatTop = row.getTop();
        hiddenRow = row;
        row.setVisibility(INVISIBLE);
        // Keeps parent views such as scroll containers from taking this gesture away while the row
        // is lifted.
        getParent().requestDisallowInterceptTouchEvent(true);
        // The list stops its own handling of this gesture (pressed row, scrolling).
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        invalidate();
        return true;
    }

    /**
     * Moves the lifted row with the finger, and on release drops it where the finger is.
     */
    public void continueDrag(MotionEvent event) {
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                floatTop = y - touchOffset;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                int target = pointToPosition((int) event.getX(), y);
                if (target == INVALID_POSITION) {
                    // A release outside any row drops at the first visible row when above the
                    // list, and at the last visible row in every other case, including gaps
                    // between rows.
                    target = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
                }
                // The source is read before stopDrag, which resets srcPosition to
                // INVALID_POSITION.
                int from = srcPosition;
                stopDrag();
                // The fallback can itself give no position, and then no drop is reported.
                if (dropListener != null && target != INVALID_POSITION) {
                    dropListener.drop(from, target);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
    }

    private void stopDrag() {
        if (hiddenRow != null) {
            // Shows the original row again, whether the drag ended by drop or cancel.
            hiddenRow.setVisibility(VISIBLE);
            hiddenRow = null;
        }
        if (floatViewManager != null && floatView != null) {
            floatViewManager.onDestroyFloatView(floatView);
        }
        floatView = null;
        srcPosition = INVALID_POSITION;
        invalidate();
    }

    public void removeItem(int position) {
        if (removeListener != null) {
            removeListener.remove(position);
        }
    }

    public void selectItem(int position) {
        if (selectListener != null) {
            selectListener.select(position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While dragging, the list takes every event from its children, so the rows under the
        // finger get no touches.
        return isDragging() || super.onInterceptTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The float view is drawn after the children so it sits above them, at the left edge and
        // shifted down to floatTop.
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(0, floatTop);
            floatView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Makes the view that follows the finger while a row is dragged.
     */
    public interface FloatViewManager {
        /**
         * Returning null makes startDrag fail, and no row is hidden.
         */
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    public interface DropListener {
        /**
         * Positions are adapter positions; the adapter has to move its own data and refresh.
         */
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public interface SelectListener {
        void select(int which);
    }
}
