/*
 * Adapts ItemTouchHelper for a RecyclerView, allowing vertical drag and sideways swipe, each
 * switched on by a flag fixed at construction. Moves and swipes go to an ItemTouchListener as
 * adapter positions. Pick-up and drop go to the holder, which must implement ItemTouchHolder. A
 * swiped item fades with its offset, and clearView restores its alpha.
 */
package me.velvofen.touch;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

public class ItemSwipeCallback extends ItemTouchHelper.Callback {

    private final ItemTouchListener listener;

    // switch for drag/swipe feature
    private boolean longPressDragEnabled;
    private boolean swipeEnabled;

    public ItemSwipeCallback(ItemTouchListener listener, boolean longPressDragEnabled, boolean swipeEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
        this.swipeEnabled = swipeEnabled;
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // These two values go to makeMovementFlags() as the drag flags and the swipe flags.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        // The flags are the same for every holder. Whether a drag or swipe can start is decided by
        // the two enable methods below.
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Holders whose getItemViewType() values differ are never moved onto each other, and the listener hears
        // nothing.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Returning true tells ItemTouchHelper that the move took place.
        listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // fade out the item when swiping
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            final View view = viewHolder.itemView;
            // Alpha falls with the share of the width moved: a dX of half the width gives 0.5, and
            // a full width gives 0. Math.abs makes left and right swipes fade alike.
            float alpha = 1.0f - Math.abs(dX) / view.getWidth();
            view.setAlpha(alpha);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The listener gets only the position; the direction is not passed on.
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // notify the ItemTouchHolder when it gets picked up
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // With ACTION_STATE_IDLE the helper passes a null holder, so the guard also keeps
            // onItemSelected from being called on null. Any other holder must implement
            // ItemTouchHolder, or the cast throws.
            ItemTouchHolder itemViewHolder = (ItemTouchHolder) viewHolder;
            itemViewHolder.onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clear view alpha
        final View view = viewHolder.itemView;
        view.setAlpha(1.0f);

        // callback ItemTouchHolder when dropping
        ItemTouchHolder itemViewHolder = (ItemTouchHolder) viewHolder;
        itemViewHolder.onItemClear();
    }
}
