/*
 * Draws items from a WheelAdapter around currentItem, with scrollOffset shifting them between
 * whole-item steps. A drag calls doScroll directly. A fling starts the Scroller, and computeScroll
 * feeds its movement into doScroll as deltas from lastScrollY. When movement stops, justify starts
 * a short scroll that removes the leftover offset. The justifying flag tells finishScrolling
 * whether the scroll that ended was a fling, which still needs justifying, or the justify itself.
 * Listeners hear every change of currentItem, whether it comes from scrolling or from
 * setCurrentItem.
 */
package me.velvofen.print;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A vertical wheel of text items. The current item sits in the middle row between two lines;
 * dragging or flinging moves through the items and the wheel settles on the nearest one.
 */
public class WheelView extends View {
    /**
     * Five rows fit in the measured height. onDraw also draws one row beyond each edge, so items
     * are already drawn as they scroll into view.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int DEFAULT_TEXT_SIZE = 24;

    /**
     * Item text size in pixels; 0 or less uses DEFAULT_TEXT_SIZE.
     */
    public int textSize;

    private WheelAdapter adapter;
    /**
     * Index into the adapter. setAdapter and setCurrentItem keep it in range, and it is 0 when the
     * wheel is empty.
     */
    private int currentItem;
    /**
     * How far the items are moved up from the current item's place, in pixels.
     */
    private float scrollOffset;
    /**
     * The scroller position already passed to doScroll. computeScroll hands on only the
     * difference, so this resets to 0 whenever a scroll starts from 0.
     */
    private int lastScrollY;
    /**
     * True while the scroller runs a justify rather than a fling.
     */
    private boolean justifying;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or justify, so the finger takes over from the
                // current position.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which matches doScroll's sign
                // for moving toward later items.
                doScroll(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                justifying = false;
                // A finger flung upward gives a negative velocityY, so it is negated to advance
                // the wheel. The wide bounds leave stopping at the ends to doScroll.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postInvalidate();
                return true;
            }
        });
        itemPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Keeps the current index inside the new item range.
        currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
        scrollOffset = 0;
        // The new adapter's maximum length can change the measured width.
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out-of-range indexes are clamped. Listeners hear of the change when the index differs.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Example: on 5 items, index 9 becomes 4 and -2 becomes 0.
        index = Math.max(0, Math.min(index, count - 1));
        // Stops any fling or justify in progress so it cannot move the wheel off the new item.
        scroller.forceFinished(true);
        scrollOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getTextSize() {
        return textSize > 0 ? textSize : DEFAULT_TEXT_SIZE;
    }

    private int getItemHeight() {
        // Each row is twice the text size, e.g. 48 px at the default 24.
        return getTextSize() * 2;
    }

    /**
     * Moves the items by dy pixels (positive is up, toward later items), stepping the current item
     * each time the offset passes half an item. The ends of the list do not move further.
     */
    private void doScroll(float dy) {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        scrollOffset += dy;
        int old = currentItem;
        // Example: itemHeight 48, offset 0, dy 70. The offset becomes 70, which is over 24, so
        // currentItem advances and the offset drops to 22. The loop then stops.
        while (scrollOffset > itemHeight / 2f && currentItem < count - 1) {
            currentItem++;
            scrollOffset -= itemHeight;
        }
        while (scrollOffset < -itemHeight / 2f && currentItem > 0) {
            currentItem--;
            scrollOffset += itemHeight;
        }
        // At either end, an offset pointing past the list is dropped and any fling is stopped.
        // That makes computeScroll see the scroller finished and justify.
        if ((currentItem >= count - 1 && scrollOffset > 0) || (currentItem <= 0 && scrollOffset < 0)) {
            scrollOffset = 0;
            scroller.forceFinished(true);
        }
        if (old != currentItem) {
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    /**
     * Settles on the current item by scrolling the remaining offset away.
     */
    private void justify() {
        // Sub-pixel offsets are cleared directly, since startScroll moves only in whole pixels.
        if (Math.abs(scrollOffset) < 1) {
            scrollOffset = 0;
            invalidate();
            return;
        }
        lastScrollY = 0;
        justifying = true;
        // Example: an offset of 20 scrolls the scroller to -20 over 200 ms. doScroll receives -20
        // in total and brings the offset back to 0.
        scroller.startScroll(0, 0, 0, Math.round(-scrollOffset), 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Example: positions 30 then 55 feed steps of 30 and 25.
            doScroll(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                finishScrolling();
            } else {
                postInvalidate();
            }
        }
    }

    private void finishScrolling() {
        if (justifying) {
            justifying = false;
            // Zeroing here absorbs any leftover from rounding the justify distance.
            scrollOffset = 0;
            invalidate();
        } else {
            // A fling usually ends between two items, so the wheel settles on the nearer one.
            justify();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel still consumes touches but never scrolls.
        if (getItemsCount() == 0) {
            return true;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // onFling runs inside the detector call above, so a release that flings leaves the
        // scroller running. The wheel then justifies later, through finishScrolling, instead of
        // here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        itemPaint.setTextSize(getTextSize());
        int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
        // Example: a maximum length of 8 and a "0" 13 px wide give 104 px plus padding.
        // resolveSize lets the parent's spec override this.
        int width = (int) Math.ceil(itemPaint.measureText("0") * Math.max(maxLength, 1)) + getPaddingLeft() + getPaddingRight();
        // At the default text size this is 48 × 5 = 240 px plus padding.
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        itemPaint.setTextSize(getTextSize());
        Paint.FontMetrics metrics = itemPaint.getFontMetrics();
        // Ascent is negative, so this shift moves the baseline until the glyphs are vertically
        // centred on y.
        float baselineShift = -(metrics.ascent + metrics.descent) / 2;

        // half is 3, so rows -3 to 3 are drawn: seven rows, one beyond each visible edge.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= getItemsCount()) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            // Example: centerY 120, itemHeight 48, i = 1 and offset 10 give y = 158.
            float y = centerY + i * itemHeight - scrollOffset;
            itemPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(text, centerX, y + baselineShift, itemPaint);
        }
        // The two lines bound the middle row, half an item above and below the centre.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }
}
