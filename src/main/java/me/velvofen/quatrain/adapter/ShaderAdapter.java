/*
 * Shows the background choices as fixed-size circle views in a RecyclerView and tracks one
 * selected position. A tap stores the tapped position through setSelectedIndex, which rebinds
 * every row so the ring moves, then hands that ShaderData to the listener if one is set. The
 * shader list is held by reference, so the caller must notify this adapter after changing it.
 */
package me.velvofen.quatrain.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.velvofen.quatrain.model.ShaderData;
import me.velvofen.quatrain.widget.CircleView;
import me.velvofen.quatrain.widget.OnShaderChooseListener;

/**
 * The backgrounds as circles; the selected one is ringed. A tap selects and tells the listener.
 */
public class ShaderAdapter extends RecyclerView.Adapter<ShaderAdapter.ShaderHolder> {

    private final Context context;
    private final List<ShaderData> shaders;
    /**
     * Starts at 0, so the first circle is ringed until the caller sets another index; -1 from
     * indexOf rings none.
     */
    private int selectedIndex;
    private OnShaderChooseListener listener;

    public ShaderAdapter(Context context, List<ShaderData> shaders) {
        this.context = context;
        this.shaders = shaders;
    }

    static class ShaderHolder extends RecyclerView.ViewHolder {
        final CircleView circle;

        ShaderHolder(CircleView circle) {
            super(circle);
            this.circle = circle;
        }
    }

    /**
     * -1 when the shader is not in the list.
     */
    public int indexOf(ShaderData shaderData) {
        // Uses ShaderData.equals, which compares type, value and id, so a copy with a different
        // name still matches.
        return shaders.indexOf(shaderData);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // A full rebind is needed because both the old and the new selected circle must redraw.
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ShaderData getShaderAt(int index) {
        return shaders.get(index);
    }

    public void setOnShaderChooseListener(OnShaderChooseListener listener) {
        this.listener = listener;
    }

    @Override
    public ShaderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Converts 56 dp to pixels; at density 2.0 the circle is 112 px square.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        CircleView circle = new CircleView(context);
        circle.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ShaderHolder(circle);
    }

    @Override
    public void onBindViewHolder(final ShaderHolder holder, int position) {
        holder.circle.setShaderData(shaders.get(position));
        holder.circle.setActive(position == selectedIndex);
        holder.circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time, not the one bound earlier, since the row may
                // have moved. NO_POSITION means the holder is being removed or awaits layout.
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                // The selection is stored before the listener runs, so getSelectedIndex already
                // returns the new index inside the callback.
                setSelectedIndex(index);
                if (listener != null) {
                    listener.onShaderChosen(shaders.get(index));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return shaders.size();
    }
}
