/*
 * Supplies the fixed seven-entry bottom tool menu of the editor, pairing each icon selector with
 * the name at the same index of the bottom_menu string array.
 */
package me.velvofen.edit.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import me.velvofen.R;

public class BottomMenuAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * Order defines the menu: position i shows this icon with menuNames[i], so the bottom_menu
     * string array needs at least as many entries as this array.
     */
    private final int[] iconResources = {
            R.drawable.edit_filter_image_selector,
            R.drawable.edit_beauty_image_selector,
            R.drawable.edit_crop_image_selector,
            R.drawable.edit_rotate_image_selector,
            R.drawable.edit_mosaic_image_selector,
            R.drawable.edit_blur_image_selector,
            R.drawable.edit_saturation_image_selector
    };

    private String[] menuNames = null;

    public BottomMenuAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        menuNames = context.getResources().getStringArray(R.array.bottom_menu);
    }

    @Override
    public int getCount() {
        // The row count comes from the icons, not from the name array.
        return iconResources.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.edit_bottom_menu_item, parent, false);
        }
        ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_menu_item);
        iconView.setImageResource(iconResources[position]);
        TextView menuNameTxt = (TextView) convertView.findViewById(R.id.tv_edit_menu_name);
        menuNameTxt.setText(menuNames[position]);
        // The tag holds the icon's resource id as a string, so a clicked view can be identified by
        // its icon regardless of its position.
        convertView.setTag(String.valueOf(iconResources[position]));
        return convertView;
    }
}
