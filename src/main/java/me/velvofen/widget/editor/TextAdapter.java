/*
 * Shows a list of text labels in a RecyclerView, each taken from a string resource or a literal
 * string that a subclass supplies. createHolder inflates one text item and can give it a minimum
 * width from the span count. bindHolder colours the label by whether its position is the selected
 * one and tags the view with that position. Selected and normal colours come from color resources
 * loaded in the constructor, and setSelectedPosition stores the new position and redraws every
 * item.
 */
package me.velvofen.widget.editor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.velvofen.R;

public abstract class TextAdapter extends RecyclerView.Adapter {

    public class TextHolder extends RecyclerView.ViewHolder {
        TextView label;

        public TextHolder(View v) {
            super(v);
            label = (TextView) v.findViewById(R.id.tv_recycle_view_text);
            // The listener current at creation is attached, so setClickListener must run before
            // holders are made for it to reach every item.
            v.setOnClickListener(clickListener);
        }
    }

    private int spanCount = -1;
    protected int selectedPosition = 0;
    private View.OnClickListener clickListener;
    /**
     * These defaults are replaced in the constructor by the caption frame colour resources.
     */
    private int selectedColor = 0xffffff00;
    private int normalColor = 0xffffffff;

    public TextAdapter(Context context) {
        super();
        selectedColor = context.getResources().getColor(R.color.caption_frame_name_hover);
        normalColor = context.getResources().getColor(R.color.caption_frame_name);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        bindHolder((TextHolder) viewholder, position);
    }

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

    public TextHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.recycle_view_text_layout, parent, false);
        TextHolder holder = new TextHolder(view);
        if (spanCount != -1) {
            // A 900 px parent with span count 3 gives each label at least 300 px; with the default
            // of -1, the item keeps its layout width.
            holder.itemView.setMinimumWidth(parent.getWidth() / spanCount);
        }
        return holder;
    }

    public void bindHolder(TextHolder holder, int position) {
        if (selectedPosition == position) {
            holder.label.setTextColor(selectedColor);
        } else {
            holder.label.setTextColor(normalColor);
        }

        int resID = getTextResource(position);
        // -1 selects the literal text from getTextString instead of a resource.
        if (resID == -1) {
            holder.label.setText(getTextString(position));
        } else {
            holder.label.setText(resID);
        }
        // The Integer position tag lets a shared click listener tell which item was tapped.
        holder.itemView.setTag(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    protected abstract int getTextResource(int position);

    protected abstract String getTextString(int position);
}
