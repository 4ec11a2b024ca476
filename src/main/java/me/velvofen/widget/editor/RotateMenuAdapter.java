/*
 * Shows a strip of image items in a RecyclerView; subclasses supply each position's drawable
 * resource and the item count. createHolder inflates a layout with an image and an overlay cover
 * image, optionally sets a minimum width from the span count, and records the parent's height.
 * bindHolder then uses that height to size the image and cover when the cover is shown. Each view
 * is tagged with its image resource or its position, depending on tag mode, and
 * setSelectedPosition marks one item's image and cover selected and redraws all. The click
 * listener, span count and cover flag are read when holders are created.
 */
package me.velvofen.widget.editor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import me.velvofen.R;

public abstract class RotateMenuAdapter extends RecyclerView.Adapter {

    public class RotateItemHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView image;
        ImageView cover;

        public RotateItemHolder(RelativeLayout v) {
            super(v);
            layout = v;
            image = (ImageView) layout.findViewById(R.id.iv_recycle_view_drawable);
            cover = (ImageView) layout.findViewById(R.id.iv_recycle_view_drawable_cover);
            // The listener current at this moment is attached, so setClickListener calls made
            // after a holder exists do not reach that holder.
            itemView.setOnClickListener(clickListener);
        }
    }

    private int selectedPosition = 0;
    private int spanCount = -1;
    private Context context;

    private View.OnClickListener clickListener;

    public RotateMenuAdapter(Context context) {
        super();
        setContext(context);
    }

    public RotateMenuAdapter(Context context, final View.OnClickListener clickListener) {
        super();
        this.clickListener = clickListener;
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RotateItemHolder) holder, position);
    }

    protected abstract int getImageResource(int position);

    // 0 tags each item view with its image resource, any other value with its position
    private int tagMode = 0;

    protected void setTagMode(int mode) {
        this.tagMode = mode;
    }

    /**
     * Parent height recorded by the latest createHolder; bindHolder compares drawable heights
     * against it, and it stays 0 until a holder has been created.
     */
    private int viewHeight = 0;

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setClickListener(final View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public RotateItemHolder createHolder(ViewGroup parent, int viewType) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(parent.getContext())
                                                             .inflate(R.layout.edit_rotate_menu_item, parent, false);
        RotateItemHolder holder = new RotateItemHolder(view);
        if (spanCount != -1) {
            // This is a minimum, not an exact width: a 900 px parent with span count 3 gives each
            // item at least 300 px, and wider content can still grow it.
            holder.itemView.setMinimumWidth(parent.getWidth() / spanCount);
        }
        viewHeight = parent.getHeight();
        // Cover visibility is fixed per holder at creation, so changing showCover later only
        // changes the sizing path in bindHolder for existing holders.
        if (showCover) {
            holder.cover.setVisibility(View.VISIBLE);
        } else {
            holder.cover.setVisibility(View.GONE);
        }
        return holder;
    }

    public void bindHolder(RotateItemHolder holder, int position) {
        if (tagMode == 0) {
            // Mode 0 puts the resource id itself in the tag, so a click handler can read it
            // directly; other modes give the position.
            holder.itemView.setTag(getImageResource(position));
        } else {
            holder.itemView.setTag(position);
        }
        if (showCover) {
            // With the cover shown, the drawable is set as the background with explicit minimum
            // sizes, so the image and the cover overlay match in size.
            Drawable drawable = context.getResources().getDrawable(getImageResource(position));
            if (drawable != null) {
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                // A drawable shorter than the parent keeps its intrinsic size for both the image
                // and the cover.
                if (height < viewHeight) {
                    holder.image.setBackgroundResource(getImageResource(position));
                    holder.image.setMinimumHeight(height);
                    holder.image.setMinimumWidth(width);
                    holder.cover.setMinimumHeight(height);
                    holder.cover.setMinimumWidth(width);
                } else {
                    // scale down to the parent's height, keeping the aspect ratio
                    int newWidth = (int) (width * (viewHeight * 1.0f / height));
                    // For example, a 200x300 drawable in a 150 px parent gives a scale of 0.5 and
                    // a newWidth of 100, so the image and cover get at least 100x150.
                    holder.image.setBackgroundResource(getImageResource(position));
                    holder.image.setMinimumHeight(viewHeight);
                    holder.image.setMinimumWidth(newWidth);
                    holder.cover.setMinimumHeight(viewHeight);
                    holder.cover.setMinimumWidth(newWidth);
                }
            } else {
                // If no drawable is returned, falls back to the plain image resource with no cover
                // sizing.
                holder.image.setImageResource(getImageResource(position));
            }
        } else {
            holder.image.setImageResource(getImageResource(position));
        }
        // The image and cover both carry the selected state, so either can draw the highlight.
        if (selectedPosition == position) {
            holder.image.setSelected(true);
            holder.cover.setSelected(true);
        } else {
            holder.image.setSelected(false);
            holder.cover.setSelected(false);
        }
    }

    /**
     * Read by both createHolder and bindHolder; false by default, so items show plain images with
     * the cover hidden.
     */
    private boolean showCover = false;

    public void setShowCover(boolean showCover) {
        this.showCover = showCover;
    }
}
