/*
 * Renders a row of image-with-label items in a RecyclerView. A subclass supplies the count, and
 * for each position a drawable plus either a string resource or a literal string.
 * onCreateViewHolder and onBindViewHolder delegate to createHolder, which sizes each cell, and
 * bindHolder, which fills it and marks the selected one. The click listener given to the
 * constructor is attached to every item view, and setSelectedPosition redraws all items so only
 * one shows as selected.
 */
package me.velvofen.widget.editor;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.velvofen.R;

public abstract class AdjustDrawableAdapter extends RecyclerView.Adapter {

    public class AdjustDrawableHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView label;

        public AdjustDrawableHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.iv_image_crop_item);
            label = (TextView) v.findViewById(R.id.tv_image_crop_item);
            // Every item view shares the one constructor listener; a listener can tell items apart
            // by the Integer tag that bindHolder sets.
            v.setOnClickListener(clickListener);
        }
    }

    /**
     * Position drawn as selected; defaults to the first item.
     */
    protected int selectedPosition = 0;
    private int spanCount = -1;

    private View.OnClickListener clickListener;

    public AdjustDrawableAdapter(final View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        bindHolder((AdjustDrawableHolder) viewholder, position);
    }

    protected abstract int getDataCount();

    protected abstract int getDrawableResource(int position);

    protected abstract int getTextResource(int position);

    protected abstract String getTextString(int position);

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public AdjustDrawableHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.edit_adjust_drawable_text_item, parent, false);
        AdjustDrawableHolder holder = new AdjustDrawableHolder(view);
        // without an explicit span count, all items share the parent's width
        if (spanCount == -1) {
            // Computed once from the item count when the first holder is made, then kept for later
            // holders. For example, a 1080 px wide parent with 5 items gives each item 216 px.
            spanCount = getItemCount();
        }
        int w = parent.getMeasuredWidth() / spanCount;
        holder.itemView.getLayoutParams().width = w;
        return holder;
    }

    public void bindHolder(AdjustDrawableHolder holder, int position) {
        holder.itemView.setTag(String.valueOf(position));
        int resID = getTextResource(position);
        // -1 from getTextResource means there is no string resource, so the literal from
        // getTextString is shown.
        if (resID == -1) {
            holder.label.setText(getTextString(position));
        } else {
            holder.label.setText(resID);
        }
        holder.image.setScaleType(ImageView.ScaleType.CENTER);
        holder.image.setImageResource(getDrawableResource(position));
        // Replaces the String tag set above, so the view ends up tagged with the Integer position.
        holder.itemView.setTag(position);
        // Selection is shown only through the image's selected state; the label is left unchanged.
        if (selectedPosition == position) {
            holder.image.setSelected(true);
        } else {
            holder.image.setSelected(false);
        }
    }
}
