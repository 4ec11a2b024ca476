/*
 * Stacks a PhotosRecyclerView and a FastScroller in one FrameLayout, with the scroller pinned to
 * the end edge over the grid. A scroll listener feeds the scroller the adapter's item count on
 * every scroll, and an item decoration draws the current section's header over the children on
 * each frame. Screens reach the grid through getRecyclerView to set its adapter and modes.
 */
package me.velvofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import me.velvofen.adapter.PhotosAdapter;
import me.velvofen.widget.FastScroller;

/**
 * A PhotosRecyclerView with a fast scroller along its right edge. The header of the section at the
 * top stays pinned there until the next section's header pushes it up.
 */
public class RecyclerWithHeaderView extends FrameLayout {

    private final PhotosRecyclerView recyclerView;

    public RecyclerWithHeaderView(Context context) {
        this(context, null);
    }

    public RecyclerWithHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new PhotosRecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // onDrawOver runs after the children are drawn, so the header paints on top of the photos.
        recyclerView.addItemDecoration(new PinnedHeaderDecoration());

        final FastScroller scroller = new FastScroller(context, null);
        addView(scroller, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        // Added before the scroller's own listener, so the scroller always works with the current
        // count.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                RecyclerView.Adapter adapter = view.getAdapter();
                // With no adapter set yet the scroller gets a count of 0.
                scroller.setItemTotalCount(adapter == null ? 0 : adapter.getItemCount());
            }
        });
        scroller.setRecyclerView(recyclerView);
    }

    public PhotosRecyclerView getRecyclerView() {
        return recyclerView;
    }

    private static class PinnedHeaderDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // Only a PhotosAdapter knows the sections; any other adapter, or an empty grid, draws
            // no header.
            if (!(parent.getAdapter() instanceof PhotosAdapter) || parent.getChildCount() == 0) {
                return;
            }
            PhotosAdapter adapter = (PhotosAdapter) parent.getAdapter();
            // The first child on screen decides which section's header is shown.
            int position = parent.getChildAdapterPosition(parent.getChildAt(0));
            if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()) {
                return;
            }
            // getHeaderId's long is used here as the adapter position of the section's header row.
            int headerPosition = (int) adapter.getHeaderId(position);
            // Built anew on every frame; nothing is cached between draws.
            View header = adapter.createHeaderView(parent, headerPosition);
            int top = 0;
            for (int i = 1; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int childPosition = parent.getChildAdapterPosition(child);
                // Only a later section's header pushes: height 48 and next header top 30 give top
                // = min(0, 30 - 48) = -18; at top 100 it stays 0.
                if (childPosition > headerPosition && adapter.isSectionHeader(childPosition)) {
                    top = Math.min(0, child.getTop() - header.getHeight());
                    break;
                }
            }
            canvas.save();
            // Shifted by the left padding only; the header's top follows the push-up offset, not
            // the top padding.
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
