/*
 * Shows a list of JigsawLayoutBean items as image cells and tracks which one is selected. The
 * adapter is the click listener of every cell's ImageView. Each bind stores the cell's position in
 * the view tag and gives the selected cell a highlight background. A click reads that tag back,
 * moves the selection, rebinds all cells and passes the chosen bean to the registered
 * OnLayoutClickListener. Items are only ever appended, through addLayouts.
 */
package me.velvofen.jigsaw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.jigsaw.bean.JigsawLayoutBean;

public class JigsawLayoutAdapter extends RecyclerView.Adapter<JigsawLayoutAdapter.LayoutViewHolder> implements View.OnClickListener {
    public interface OnLayoutClickListener {
        void onLayoutClick(View view, JigsawLayoutBean layout, int position);
    }

    public static class LayoutViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public LayoutViewHolder(View v) {
            super(v);
            imageView = ((ImageView) v.findViewById(R.id.iv_layout_item));
        }
    }

    // Member variables
    private final Context context;
    private LayoutInflater inflater;
    private ArrayList<JigsawLayoutBean> layouts;
    /**
     * Starts at 0, so the first layout is highlighted before any click; it is a list position, not
     * an id.
     */
    private int selectedPosition = 0;
    private OnLayoutClickListener listener = null;

    // Data methods
    public JigsawLayoutAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layouts = new ArrayList<JigsawLayoutBean>();
    }

    // Override RecyclerView.Adapter<LayoutViewHolder> methods
    @Override
    public int getItemCount() {
        return layouts.size();
    }

    public LayoutViewHolder createLayoutHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View view = inflater.inflate(R.layout.recyler_view_item_layout_for_jigsaw, parent, false);
        LayoutViewHolder holder = new LayoutViewHolder(view);
        // One listener is shared by all cells; onClick tells them apart by the tag that
        // bindLayoutHolder sets.
        holder.imageView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(LayoutViewHolder holder, int position) {
        bindLayoutHolder(holder, position);
    }

    // Extented methods
    public void addLayouts(ArrayList<JigsawLayoutBean> layouts) {
        if (layouts==null) return;

        this.layouts.addAll(layouts);
        notifyDataSetChanged();
    }

    public void setOnLayoutClickListener(OnLayoutClickListener listener) {
        this.listener = listener;
    }

    public void bindLayoutHolder(LayoutViewHolder holder, int position) {
        ImageView imageView = holder.imageView;

        // Set the background
        imageView.setBackgroundColor(selectedPosition==position?
                Color.parseColor("#ffd000"): context.getResources().getColor(R.color.jigsaw_operation_background_color));

        // The image resource is resolved at bind time from the bean's key rather than stored in
        // the bean.
        int resId = CoordinateValidator.getDrawableId(context, layouts.get(position).getKey());
        imageView.setImageResource(resId);
        // Tagging the current position lets onClick find the bean without keeping a separate
        // view-to-item map.
        imageView.setTag(position);
    }

    // Override RecyclerView.Adapter<LayoutViewHolder> methods
    @Override
    public LayoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLayoutHolder(parent, viewType);
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, clicks do not even move the highlight.
        if (listener!=null){
            selectedPosition = (int)v.getTag();
            // A full refresh is needed because both the old and the new selected cells change
            // background.
            notifyDataSetChanged();

            // Notify the change
            listener.onLayoutClick(v, layouts.get(selectedPosition), selectedPosition);
        }
    }
}
