package me.velvofen.touch;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Forwards moves and swipes to an ItemTouchListener. Every holder it handles must implement
 * ItemTouchHolder, because the holders are cast to it.
 */
public class ItemSwipeCallback extends android.support.v7.widget.a.a_2.a_3 {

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
    public int a(RecyclerView recyclerView, RecyclerView.v viewHolder) {
        // These two values go to b() as the drag flags and the swipe flags.
        final int dragFlags = 3;
        final int swipeFlags = 48;
        return b(dragFlags, swipeFlags);
    }

    @Override
    public boolean a() {
        return longPressDragEnabled;
    }

    @Override
    public boolean b() {
        return swipeEnabled;
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.v source, RecyclerView.v target) {
        // Holders whose i() values differ are never moved onto each other, and the listener hears
        // nothing.
        if (source.i() != target.i()) {
            return false;
        }

        listener.onItemMove(source.f(), target.f());
        return true;
    }

    @Override
    public void a(Canvas c, RecyclerView recyclerView, RecyclerView.v viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // fade out the item when swiping
        if (actionState == 1) {
            final View view = viewHolder.a;
            float alpha = 1.0f - Math.abs(dX) / view.getWidth();
            view.setAlpha(alpha);
        }
    }

    @Override
    public void a(RecyclerView.v viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.f());
    }

    @Override
    public void b(RecyclerView.v viewHolder, int actionState) {
        // notify the ItemTouchHolder when it gets picked up
        if (actionState != 0) {
            // This cast throws ClassCastException if a holder does not implement ItemTouchHolder.
            ItemTouchHolder itemViewHolder = (ItemTouchHolder) viewHolder;
            // The holder is notified before super runs.
            itemViewHolder.onItemSelected();
        }
        super.b(viewHolder, actionState);
    }

    @Override
    public void d(RecyclerView recyclerView, RecyclerView.v viewHolder) {
        // Alpha is restored after super, so a cancelled swipe does not leave the row faded.
        super.d(recyclerView, viewHolder);
        // clear view alpha
        final View view = viewHolder.a;
        view.setAlpha(1.0f);

        // callback ItemTouchHolder when dropping
        ItemTouchHolder itemViewHolder = (ItemTouchHolder) viewHolder;
        itemViewHolder.onItemClear();
    }
}
