/*
 * Lays adapter items side by side and scrolls them by moving each child, not by scrolling the view
 * itself. offsetX is the scroll position, kept between 0 and maxOffset (the part of the content
 * wider than the view); scrollTo clamps it and positionChildren places the children starting at
 * -offsetX. Drags go straight to scrollTo, flings start a Scroller that computeScroll steps each
 * frame, and taps are matched to a child by its hit rectangle. onLayout rebuilds the children from
 * the adapter when the data changed or the counts differ, then measures every child and sums their
 * widths into contentWidth.
 */
package me.velvofen.edit.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out left to right that scrolls and flings sideways. Every item is a child; the
 * lists shown here are short menus.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Reused for each tap's hit test, so a tap allocates no new Rect.
     */
    private final Rect hitRect = new Rect();
    private ListAdapter adapter;
    /**
     * Pixels the content is scrolled to the left; 0 puts the first item at the left edge.
     */
    private int offsetX;
    /**
     * Sum of the measured widths of all children, set in onLayout; maxOffset depends on it.
     */
    private int contentWidth;
    /**
     * Set when the adapter or its data changes, so the next onLayout asks the adapter again for
     * every view.
     */
    private boolean dataChanged;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            // Invalidated data also resets the scroll to the start.
            offsetX = 0;
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any running fling at once, so the list halts under the finger.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the finger's movement reversed: dragging left gives a positive
                // value, which raises offsetX and brings later items into view.
                scrollTo(offsetX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling has negative velocity but must
                // raise offsetX; the fling is bounded to 0..maxOffset.
                scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, maxOffset(), 0, 0);
                // Starts the frame loop that computeScroll carries on.
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(hitRect);
                    if (hitRect.contains((int) e.getX(), (int) e.getY())) {
                        // The child index is the adapter position, since every item is a child and
                        // kept in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaching the observer keeps a replaced adapter from setting dataChanged or requesting
        // layouts here.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // All old children are dropped, so the next layout builds every view afresh.
        removeAllViewsInLayout();
        offsetX = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so the item at position is at the left edge, as far as the list allows.
     */
    @Override
    public void setSelection(int position) {
        // Positions without a child are ignored.
        if (position >= 0 && position < getChildCount()) {
            // getLeft is relative to the current scroll, so adding offsetX gives the item's place
            // in the content. For example, left 120 at offset 300 scrolls to 420, which scrollTo
            // then clamps.
            scrollTo(getChildAt(position).getLeft() + offsetX);
        }
    }

    private int maxOffset() {
        return Math.max(0, contentWidth - getWidth());
    }

    private void scrollTo(int x) {
        // Clamps the target to 0..maxOffset; when the offset does not change, the children are not
        // moved again.
        int clamped = Math.max(0, Math.min(maxOffset(), x));
        if (clamped != offsetX) {
            offsetX = clamped;
            positionChildren();
        }
    }

    @Override
    public void computeScroll() {
        // True while the fling is running, so each frame moves to the next position and asks for
        // another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every touch is taken from the children, so items get clicks only through
        // performItemClick.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // Also rebuilds when the child count differs from the adapter's count without a change
        // notice.
        if (dataChanged || getChildCount() != adapter.getCount()) {
            dataChanged = false;
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                // The child at the same index is offered for reuse; a different returned view
                // replaces it at that index.
                View old = i < getChildCount() ? getChildAt(i) : null;
                View child = adapter.getView(i, old, this);
                if (child != old) {
                    if (old != null) {
                        removeViewInLayout(old);
                    }
                    LayoutParams params = child.getLayoutParams();
                    if (params == null) {
                        // Items without layout params take their own width and the full height of
                        // the list.
                        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    }
                    addViewInLayout(child, i, params, true);
                }
            }
            // Removes children beyond a shrunken count, starting from the end.
            while (getChildCount() > count) {
                removeViewInLayout(getChildAt(getChildCount() - 1));
            }
        }
        int height = bottom - top;
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A fixed width is used exactly. WRAP_CONTENT or MATCH_PARENT lets the child take the
            // width it wants, since the content may be wider than the list.
            int widthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // A fixed height is used exactly; MATCH_PARENT fills the list's height, and
            // WRAP_CONTENT may use up to it.
            int heightSpec = params.height >= 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, params.height == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            child.measure(widthSpec, heightSpec);
            contentWidth += child.getMeasuredWidth();
        }
        // Re-clamps the offset, since the content or the view may have shrunk. For example, 800 px
        // of content in a 500-wide view allows an offset of at most 300.
        offsetX = Math.max(0, Math.min(maxOffset(), offsetX));
        positionChildren();
    }

    private void positionChildren() {
        int x = -offsetX;
        int height = getHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Centres each child vertically; a child taller than the list gets a negative top.
            int top = (height - child.getMeasuredHeight()) / 2;
            child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Invalidates so the moved children are drawn.
        invalidate();
    }
}
