/*
 * RecyclerView adapter for the saturation menu. Each row pairs an icon from the
 * adjust_saturation_drawable array with a title from the adjust_saturation string array, plus an
 * optional subtitle set later. The row count is the smaller of the two arrays, and each row is
 * sized to one sixth of the parent's measured width. Clicks go to the listener passed in, which
 * can read the row position from the view's tag; setSelectedPosition and setSubtitle both rebind
 * the whole list.
 */
package me.velvofen.edit.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.edit.util.FormatUtils;

public class SaturationMenuAdapter extends RecyclerView.Adapter {

    private int[] iconResources;
    /**
     * -1 means nothing is selected; getSelectedTitle then returns the empty string.
     */
    protected int selectedPosition = -1;
    private View.OnClickListener itemClickListener;
    private int spanCount = -1;

    private List<SaturationItem> items;

    public SaturationMenuAdapter(Context context, View.OnClickListener itemClickListener) {
        // Entries of the drawable array that are not resources fall back to at_edit_saturation.
        iconResources = FormatUtils.obtainResourceIds(context, R.array.adjust_saturation_drawable, R.drawable.at_edit_saturation);
        spanCount = 6;
        String[] subtitles = context.getResources().getStringArray(R.array.adjust_saturation);
        items = new ArrayList<>();
        // The adjust_saturation strings become item titles; subtitles start out null.
        for (String subtitle : subtitles) {
            items.add(new SaturationItem(subtitle));
        }
        this.itemClickListener = itemClickListener;
    }

    class SaturationItem {
        private String title;
        private String subtitle;

        public SaturationItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getSubtitle() {
            return subtitle;
        }
    }

    public String getSelectedTitle() {
        return getTextString(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }


    protected int getDataCount() {
        // Taking the shorter length keeps both arrays in range, e.g. 7 icons and 6 titles show 6
        // rows.
        return Math.min(iconResources.length, items.size());
    }

    public int getDrawableResource(int index) {
        return iconResources[index];
    }

    protected int getTextResource(int index) {
        // -1 tells bindHolder to use getTextString instead of a string resource.
        return -1;
    }

    protected String getTextString(int index) {
        if (items != null && index >= 0 && index < items.size()) {
            return items.get(index).getTitle();
        } else {
            return "";
        }
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SaturationViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_adjust_saturation_item, parent, false);
        SaturationViewHolder holder = new SaturationViewHolder(view);

        // Falls back to one column per item when no span count has been set.
        if (spanCount == -1) {
            spanCount = getItemCount();
        }
        // Width is the parent's measured width over the span count, e.g. 720 px / 6 = 120 px per
        // row.
        holder.itemView.getLayoutParams().width = parent.getMeasuredWidth() / spanCount;
        return holder;
    }

    public void setSubtitle(int position, String subtitle) {
        if (items != null && position >= 0 && position < items.size()) {
            items.get(position).setSubtitle(subtitle);
            notifyDataSetChanged();
        }
    }

    public void bindHolder(SaturationViewHolder holder, final int position) {
        holder.itemView.setTag(String.valueOf(position));
        int textRes = getTextResource(position);
        if (textRes == -1) {
            holder.title.setText(getTextString(position));
        } else {
            holder.title.setText(textRes);
        }
        holder.icon.setScaleType(ImageView.ScaleType.CENTER);
        holder.icon.setImageResource(getDrawableResource(position));
        // Listeners read this Integer position; it replaces the string tag set at the start of
        // this method.
        holder.itemView.setTag(position);
        // Only the icon's selected state shows the selection, so its selector drawable does the
        // highlighting.
        holder.icon.setSelected(selectedPosition == position);
        String subtitle = items.get(position).getSubtitle();
        // A null or empty subtitle shows as blank text.
        holder.subtitle.setText(TextUtils.isEmpty(subtitle) ? "" : subtitle);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SaturationViewHolder) holder, position);
    }

    public class SaturationViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title, subtitle;

        public SaturationViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_image_crop_item);
            title = (TextView) itemView.findViewById(R.id.tv_image_crop_item);
            // The title view is always hidden, so titles are read through getSelectedTitle rather
            // than shown.
            title.setVisibility(View.GONE);
            subtitle = (TextView) itemView.findViewById(R.id.tv_image_crop_sub_item);
            // Each row shares the adapter's single click listener.
            itemView.setOnClickListener(itemClickListener);
        }
    }
}
