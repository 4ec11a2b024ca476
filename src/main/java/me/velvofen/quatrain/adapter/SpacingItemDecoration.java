/*
 * Adds horizontal gaps between RecyclerView items: every item gets spacing on its right and every
 * item but position 0 on its left, so neighbours end up 2 × spacing apart.
 */
package me.velvofen.quatrain.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // no left spacing before the first item
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.left = spacing;
        }
        outRect.right = spacing;
    }
}
