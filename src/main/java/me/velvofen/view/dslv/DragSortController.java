/*
 * Turns raw touches on a DragSortListView into calls to its startDrag, removeItem and selectItem,
 * and makes the bitmap copy of a row that floats during a drag. On ACTION_DOWN, findTouchedViews
 * records the row position and which of three handle views the finger hit. The GestureDetector
 * callbacks then act on those recorded flags according to the chosen modes. Once a drag is
 * running, every event bypasses the detector and goes straight to the list's continueDrag.
 */
package me.velvofen.view.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Turns touches on a DragSortListView into drags, removals and selections. A drag starts from the
 * drag handle view of a row: on touch down, on the first move, or on a long press, as the drag
 * init mode says. A row is removed by a tap on its click-remove view, or by a sideways fling from
 * its fling handle, as the remove mode says. A long press anywhere else selects the row.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    /**
     * Drag init modes, compared against dragInitMode by startDragIfMode.
     */
    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;
    public static final int ON_LONG_PRESS = 2;

    /**
     * Remove modes: a tap on the click-remove view, or a mostly sideways fling from the fling
     * handle.
     */
    public static final int CLICK_REMOVE = 0;
    public static final int FLING_REMOVE = 1;

    private final DragSortListView listView;
    private final GestureDetector detector;

    private int dragHandleId;
    private int clickRemoveId;
    private int flingHandleId;
    private boolean sortEnabled = true;
    private boolean removeEnabled;
    private boolean selectEnabled;
    private int dragInitMode = ON_DOWN;
    private int removeMode = CLICK_REMOVE;
    private int backgroundColor;

    /**
     * Touch-down state shared with the gesture callbacks, which fire later in the same gesture and
     * rely on these values.
     */
    private int downPosition = DragSortListView.INVALID_POSITION;
    private int downY;
    private boolean onDragHandle;
    private boolean onClickRemove;
    private boolean onFlingHandle;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
        detector = new GestureDetector(listView.getContext(), new GestureListener());
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        clickRemoveId = id;
    }

    public void setFlingHandleId(int id) {
        flingHandleId = id;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setSelectEnabled(boolean enabled) {
        selectEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    /**
     * Background of the dragged row's image; 0 leaves it transparent.
     */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // During a drag the detector is skipped, so no tap, fling or long press can fire on top of
        // it.
        if (listView.isDragging()) {
            listView.continueDrag(event);
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The hit tests must run before the detector sees the event, because onDown reads the
            // flags they set.
            findTouchedViews((int) event.getX(), (int) event.getY());
        }
        detector.onTouchEvent(event);
        // Consumes the touch only once a drag has started; otherwise the list keeps scrolling and
        // clicking as normal.
        return listView.isDragging();
    }

    private void findTouchedViews(int x, int y) {
        downY = y;
        downPosition = listView.pointToPosition(x, y);
        // Child indices count from the first visible row, e.g. position 12 with first visible 10
        // is child 2. INVALID_POSITION gives a negative index, and getChildAt returns null for it,
        // so all three flags end up false.
        View row = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
        onDragHandle = row != null && isInside(row.findViewById(dragHandleId), x, y);
        onClickRemove = row != null && isInside(row.findViewById(clickRemoveId), x, y);
        onFlingHandle = row != null && isInside(row.findViewById(flingHandleId), x, y);
    }

    private boolean isInside(View view, int x, int y) {
        // Hidden or gone views never count as touched.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        view.getHitRect(rect);
        // The hit rect is in its parent's coordinates; walk up to the list's.
        for (View parent = (View) view.getParent(); parent != null && parent != listView;
             parent = parent.getParent() instanceof View ? (View) parent.getParent() : null) {
            // For example, a handle with hit rect (5,5)-(45,45) inside a row whose top is 120
            // becomes (5,125)-(45,165) in list coordinates.
            rect.offset(parent.getLeft(), parent.getTop());
        }
        return rect.contains(x, y);
    }

    private boolean startDragIfMode(int mode) {
        // The list is asked to start a drag only after every cheaper check passes, so a mismatched
        // mode never lifts a row.
        return dragInitMode == mode && onDragHandle && sortEnabled
                && downPosition != DragSortListView.INVALID_POSITION
                && listView.startDrag(downPosition, downY);
    }

    @Override
    public View onCreateFloatView(int position) {
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        // A missing or unmeasured row gives no float view, and startDrag then refuses the drag.
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        // Snapshots the row as it is drawn now; the copy does not follow later changes to the row.
        row.draw(new Canvas(bitmap));
        ImageView image = new ImageView(listView.getContext());
        image.setBackgroundColor(backgroundColor);
        image.setImageBitmap(bitmap);
        return image;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        ((ImageView) floatView).setImageDrawable(null);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // onDown must return true, or the detector stops reporting the rest of the gesture,
            // including scroll, fling and long press.
            startDragIfMode(ON_DOWN);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startDragIfMode(ON_DRAG);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press on the drag handle never selects, even when the handle is not set to
            // drag on long press; selection needs a touch outside the handle.
            if (!startDragIfMode(ON_LONG_PRESS) && !onDragHandle && selectEnabled
                    && downPosition != DragSortListView.INVALID_POSITION) {
                listView.selectItem(downPosition);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (removeEnabled && removeMode == CLICK_REMOVE && onClickRemove
                    && downPosition != DragSortListView.INVALID_POSITION) {
                listView.removeItem(downPosition);
                return true;
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only a mostly horizontal fling removes, e.g. velocityX 1200 against velocityY 300
            // does, while 300 against 1200 does not.
            if (removeEnabled && removeMode == FLING_REMOVE && onFlingHandle
                    && Math.abs(velocityX) > Math.abs(velocityY)
                    && downPosition != DragSortListView.INVALID_POSITION) {
                listView.removeItem(downPosition);
                return true;
            }
            return false;
        }
    }
}
