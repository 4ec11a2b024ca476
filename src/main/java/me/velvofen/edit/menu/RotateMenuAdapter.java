/*
 * Supplies the four rotate and mirror icons to the widget RotateMenuAdapter, setting the span
 * count to the icon count.
 */
package me.velvofen.edit.menu;

import android.content.Context;
import android.view.View;

import me.velvofen.R;

public class RotateMenuAdapter extends me.velvofen.widget.editor.RotateMenuAdapter {

    private int[] rotateIcons = {
            R.drawable.rotate_clockwise_selector,
            R.drawable.rotate_aniticlock_selector,
            R.drawable.rotate_mirror_horizon_selector,
            R.drawable.rotate_mirror_vertical_selector
    };

    public RotateMenuAdapter(Context context, View.OnClickListener onItemClickListener) {
        super(context, onItemClickListener);
        setSpanCount(rotateIcons.length);
    }

    @Override
    public int getItemCount() {
        return rotateIcons.length;
    }

    @Override
    protected int getImageResource(int index) {
        return rotateIcons[index];
    }
}
