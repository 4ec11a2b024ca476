/*
 * Shows a history list drawn from the DataManager singleton, either its captions or its signs,
 * chosen by the current mode. Each row is one TextView. Count, binding, removal and click
 * reporting all read the same mode field, so they always address the same list. setMode switches
 * lists and redraws everything. removeItem deletes from DataManager first and then animates the
 * row away. A row click passes the mode and the shown text to the listener.
 */
package me.velvofen.quatrain.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.velvofen.R;
import me.velvofen.quatrain.caption.DataManager;
import me.velvofen.quatrain.widget.edit.EditLayout;

public class HistoryAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnHistoryClickListener listener;
    /**
     * Defaults to QUATRAIN, but the constructor always overwrites it with its argument.
     */
    private EditLayout.EditTarget mode = EditLayout.EditTarget.QUATRAIN;

    public HistoryAdapter(Context context, OnHistoryClickListener listener, EditLayout.EditTarget t) {
        this.context = context;
        this.listener = listener;
        mode = t;
    }

    @Override
    public int getItemCount() {
        // Must use the same mode test as getHistoryText and removeItem, or the count and the bound
        // rows would describe different lists.
        return mode == EditLayout.EditTarget.QUATRAIN
                ? DataManager.getInstance().getCaptions().size()
                : DataManager.getInstance().getSigns().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder.
        bindHolder((HistoryViewHolder) holder, position);
    }

    public HistoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.quatrain_edit_history_item_layout, parent, false);
        return new HistoryViewHolder(view);
    }

    public void bindHolder(HistoryViewHolder holder, int position) {
        holder.textView.setText(getHistoryText(position));
    }

    public void setMode(EditLayout.EditTarget mode) {
        // Redraws only on an actual change, because a new mode swaps in an entirely different
        // list.
        if (mode != this.mode) {
            this.mode = mode;
            notifyDataSetChanged();
        }
    }

    /**
     * Position must be valid for the list of the current mode. The data is removed before
     * notifyItemRemoved so the adapter's count already reflects the removal when RecyclerView asks
     * for it.
     */
    public void removeItem(int position) {
        if (mode == EditLayout.EditTarget.QUATRAIN) {
            DataManager.getInstance().removeCaptionAt(position);
        } else {
            DataManager.getInstance().removeSignAt(position);
        }
        notifyItemRemoved(position);
    }

    private String getHistoryText(int position) {
        if (mode == EditLayout.EditTarget.QUATRAIN) {
            return DataManager.getInstance().getCaptions().get(position).getCaption();
        }
        else {
            return DataManager.getInstance().getSigns().get(position).getFooter();
        }
    }

    public interface OnHistoryClickListener {
        void onHistoryClicked(EditLayout.EditTarget t, String txt);
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_quatrain_edit_history_item);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reads mode at click time, not at bind time, and sends the text already
                        // shown instead of reading DataManager again.
                        listener.onHistoryClicked(mode, ((TextView) v).getText().toString());
                    }
                }
            });
        }
    }
}
