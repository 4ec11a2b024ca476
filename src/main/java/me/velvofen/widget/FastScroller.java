package me.velvofen.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import me.velvofen.R;
import me.velvofen.view.PhotosRecyclerView;

/**
 * A draggable bubble beside a PhotosRecyclerView that both follows the list and scrolls it.
 * Dragging maps the touch y over this view's visible height to an item index. List scrolling maps
 * the first visible adapter position back to a bubble offset. Both paths place the bubble through
 * setBubblePosition. The bubble shows while dragging or scrolling, and one shared runnable hides
 * it a second after the drag ends or scrolling goes idle. itemTotalCount must be kept in step with
 * the adapter by the owner, and setRecyclerView must be called for the bubble to follow scrolling.
 */
public class FastScroller extends LinearLayout {

    private PhotosRecyclerView recyclerView;

    private View bubble;

    /**
     * Set by the owner, not read from the adapter. Zero makes drag scrolling do nothing.
     */
    private int itemTotalCount;

    /**
     * Pixel height of the visible part of this view; recomputed before every bubble placement.
     */
    private int trackHeight;

    private ScrollListener scrollListener = new ScrollListener();

    /**
     * A single instance, so removeCallbacks can cancel a pending hide whether touch or scroll
     * scheduled it.
     */
    private final FastScroller.HideBubbleRunnable hideRunnable = new FastScroller.HideBubbleRunnable();

    /**
     * Argument order is min, max, then value; for example clamp(0, 400, 450) gives 400.
     */
    private int clamp(int min, int max, int value) {
        return Math.min(Math.max(min, value), max);
    }

    private void updateTrackHeight() {
        Rect trackRect = new Rect();
        // Uses the global visible rect, so a partly clipped scroller gets a shorter track than its
        // layout height.
        getGlobalVisibleRect(trackRect);
        trackHeight = (trackRect.bottom - trackRect.top);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setClipChildren(false);

        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.fastscroller, this);

        bubble = findViewById(R.id.fastscroller_bubble);
        bubble.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // A hidden bubble swallows touches without moving anything.
                if (bubble.getVisibility() == View.GONE) {
                    return true;
                }

                // event.getY() is relative to the bubble, so adding bubble.getY() gives y inside
                // this view. The bubble is placed first because setRecyclerViewPosition reads its
                // new position.
                if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
                    float y = event.getY() + bubble.getY();
                    setBubblePosition(y);
                    setRecyclerViewPosition(y);
                    getHandler().removeCallbacks(hideRunnable);
                    bubble.setVisibility(VISIBLE);
                    return true;
                }

                // Any other action, such as UP or CANCEL, schedules the hide one second later.
                getHandler().postDelayed(hideRunnable, 1000L);

                return true;
            }
        });

        bubble.setVisibility(GONE);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void setBubblePosition(float y) {
        updateTrackHeight();
        // Example: trackHeight 1000, bubble 100, y 500 gives fraction 0.5, distance 900 and top
        // 450. A negative y gives a negative top that clamp raises to 0.
        float fastScrollBarPosition = y / trackHeight;

        if (fastScrollBarPosition > 1) {
            fastScrollBarPosition = 1.0f;
        }

        int bubbleHeight = bubble.getHeight();

        int distance = (trackHeight - bubbleHeight);
        int top = clamp(0, distance, (int) (distance * fastScrollBarPosition));
        bubble.setY(top);
    }

    private void setRecyclerViewPosition(float y) {
        if (recyclerView != null) {
            int itemCount = itemTotalCount;
            if (itemTotalCount == 0) {
                return;
            }
            float fraction = 0.0F;
            // A bubble at the very top selects the first item. Otherwise y's share of the track is
            // used: y 300 on a 1000 px track with 200 items gives position 60.
            if (bubble.getY() != 0.0F) {
                float bubbleBottom = bubble.getY() + bubble.getHeight();
                float trackBottom = trackHeight;
                // Near the bottom of the track, jump to the last item
                if (bubbleBottom < trackBottom - 5.0F) {
                    fraction = y / trackHeight;
                } else {
                    // A fraction of 1 gives index itemCount, which clamp lowers to the last item.
                    fraction = 1.0F;
                }
            }
            int position = clamp(0, itemCount - 1, (int) (fraction * itemCount));
            recyclerView.scrollToPosition(position);
        }
    }

    public void setItemTotalCount(int count) {
        itemTotalCount = count;
    }

    public void setRecyclerView(PhotosRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Only adds the listener, so without this call the bubble never follows list scrolling.
        recyclerView.addOnScrollListener(this.scrollListener);
    }

    private class HideBubbleRunnable implements Runnable {

        private HideBubbleRunnable() {

        }

        @Override
        public void run() {
            bubble.setVisibility(GONE);
        }
    }


    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);
            // The idle state schedules the hide after one second. Any other state cancels it and
            // shows the bubble.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                getHandler().postDelayed(hideRunnable, 1000L);
                return;
            }

            // Dragging and settling both show the bubble and cancel any pending hide.
            getHandler().removeCallbacks(hideRunnable);
            bubble.setVisibility(View.VISIBLE);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateTrackHeight();
            // The first attached child's adapter position stands for the top of the list.
            View view = FastScroller.this.recyclerView.getChildAt(0);
            int firstPosition = FastScroller.this.recyclerView.getChildAdapterPosition(view);
            int endPosition = FastScroller.this.recyclerView.getChildCount() + firstPosition;
            int scrollPos = 0;
            // Position 0 pins the bubble to the top. If the visible range ends within 10 items of
            // the total, the bubble goes to the last item. Example: 200 items with first position
            // 50 and 10 children gives fraction 0.25, so the bubble sits a quarter down its range.
            if (firstPosition != 0) {
                if (endPosition >= itemTotalCount - 10) {
                    scrollPos = itemTotalCount - 1;
                } else {
                    scrollPos = firstPosition;
                }
            }

            float fraction = (float) scrollPos / itemTotalCount;
            setBubblePosition(fraction * trackHeight);
        }
    }
}
