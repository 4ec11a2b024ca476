package me.velvofen.jigsaw.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.jigsaw.bean.EdgePair;
import me.velvofen.jigsaw.bean.PieceMetrics;

/**
 * Adapter for operations, each backed by an EdgePair. A cell shows the start piece when flipped,
 * otherwise the end piece.
 */
public class JigsawOperationAdapter extends RecyclerView.Adapter<JigsawOperationAdapter.OperationViewHolder> implements View.OnClickListener {
    public interface OnOperationClickListener {
        void onOperationClick(View view, PieceMetrics piece);
    }

    public static class OperationViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public OperationViewHolder(View v) {
            super(v);
            label = ((TextView) v.findViewById(R.id.tv_jigsaw_operation));
        }
    }

    // Member variables
    private final Context context;
    private LayoutInflater inflater;
    private ArrayList<EdgePair> operations;
    /**
     * -1 means nothing is selected, so every cell uses its unselected icon until a click or
     * setSelectedPosition.
     */
    private int selectedPosition = -1;
    private OnOperationClickListener listener = null;

    // Methods
    public JigsawOperationAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.operations = new ArrayList<>();
    }

    // Override RecyclerView.Adapter<OperationViewHolder> methods
    @Override
    public int getItemCount() {
        return operations.size();
    }

    public OperationViewHolder createOperationHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View view = inflater.inflate(R.layout.recyler_view_item_operation_for_jigsaw, parent, false);
        OperationViewHolder holder = new OperationViewHolder(view);
        holder.label.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(OperationViewHolder holder, int position) {
        bindOperationHolder(holder, position);
    }

    // Extented methods
    public void addOperations(ArrayList<EdgePair> operations) {
        // A null list is ignored. New operations are appended after the existing ones.
        if (operations == null) return;

        this.operations.addAll(operations);
        notifyDataSetChanged();
    }

    public void setOnOperationClickListener(OnOperationClickListener listener) {
        this.listener = listener;
    }

    public void bindOperationHolder(OperationViewHolder holder, int position) {
        EdgePair edgePair = operations.get(position);
        int resId;
        if (selectedPosition == position) {
            // If the edgePair flipped is true, then the edgePair start is selected
            // otherwise the end is used.
            resId = (edgePair.getFlipped() ? edgePair.getStart() : edgePair.getEnd()).getSelectedIconResId();
        } else {
            // Unselected cells use the getIconResId drawable of the same side that the selected
            // state uses getSelectedIconResId for.
            resId = (edgePair.getFlipped() ? edgePair.getStart() : edgePair.getEnd()).getIconResId();
        }
        Drawable draw = context.getResources().getDrawable(resId);

        TextView label = holder.label;
        label.setText((edgePair.getFlipped() ? edgePair.getStart() : edgePair.getEnd()).getLabelResId());
        // The tag carries the position back to onClick; it is reset on each bind because holders
        // are recycled.
        label.setTag(position);
        label.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
    }

    // Override RecyclerView.Adapter<OperationViewHolder> methods
    @Override
    public OperationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOperationHolder(parent, viewType);
    }

    // Extented methods
    public void setSelectedPosition(int position) {
        // Only stores the value; the caller must trigger a refresh for it to show.
        this.selectedPosition = position;
    }

    @Override
    public void onClick(View v) {
        if (listener==null) return;

        // Update the selected position
        int oldPosition = selectedPosition;
        selectedPosition = (int)v.getTag();

        // Update the state of a EdgePair object
        EdgePair target = operations.get(selectedPosition);
        // Flipping happens only for switchable pairs that are clicked again while already
        // selected; a first click never flips.
        if ((oldPosition==selectedPosition)&&(target.getSwitchable())) {
            // When the component is selected again, the selected side is flipped
            target.setFlipped(!target.getFlipped());
        }

        // Notify the change
        PieceMetrics current = (!target.getFlipped()&&target.getSwitchable())?target.getEnd():target.getStart();
        // current is the end piece for an unflipped switchable pair, and the start piece
        // otherwise, including every non-switchable pair.
        notifyDataSetChanged();
        listener.onOperationClick(v, current);
    }
}
