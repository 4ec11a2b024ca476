/*
 * Feeds the five mosaic brush icons to the shared widget RotateMenuAdapter grid, with the span
 * count set to the icon count.
 */
package me.velvofen.edit.menu;

import android.content.Context;
import android.view.View;

import me.velvofen.R;
import me.velvofen.widget.editor.RotateMenuAdapter;

public class MosaicMenuAdapter extends RotateMenuAdapter {

    private int[] mosaicIcons = {
            R.drawable.mosaic_0_selector,
            R.drawable.mosaic_1_selector,
            R.drawable.mosaic_2_selector,
            R.drawable.mosaic_3_selector,
            R.drawable.mosaic_4_selector
    };

    public MosaicMenuAdapter(Context context, View.OnClickListener itemClickListener) {
        super(context,itemClickListener);
        setSpanCount(mosaicIcons.length);
    }


    /**
     * Maps a drawable id back to its index; an unknown id falls back to 0, which matches the first
     * icon's index.
     */
    public int indexOfResource(int resId) {
        for (int i = 0; i < mosaicIcons.length; i++) {
            if (mosaicIcons[i] == resId) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected int getImageResource(int index) {
        return mosaicIcons[index];
    }

    @Override
    public int getItemCount() {
        return mosaicIcons.length;
    }
}
