/*
 * Shows a list of QuatrainInfo entries as rows, each with a caption and a tag image that appears
 * only for tag 1. A row click hands the entry to an optional listener. Rows bound at positions
 * beyond lastAnimatedPosition scale up from half size. Each such bind raises that mark, so a
 * position animates at most once and rows below it are reset to full size.
 */
package me.velvofen.quatrain.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsator.sdk.model.QuatrainInfo;

import java.util.List;

import me.velvofen.R;

public class QuatrainLibraryAdapter extends RecyclerView.Adapter {

    /**
     * Starting at 5 means positions 0 to 5, the rows visible at first, never animate; the mark
     * only grows.
     */
    private int lastAnimatedPosition = 5;
    private List<QuatrainInfo> quatrains;
    private OnQuatrainClickListener listener;

    public static final Interpolator interpolator = new LinearInterpolator();

    public QuatrainLibraryAdapter(List<QuatrainInfo> quatrains) {
        this.quatrains = quatrains;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        if (quatrains == null){
            return 0;
        }
        return quatrains.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((LibraryViewHolder) holder, position);
    }

    public LibraryViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_adapter, parent, false);
        return new LibraryViewHolder(v);
    }

    public void setOnQuatrainClickListener(OnQuatrainClickListener l) {
        listener = l;
    }

    public void bindHolder(LibraryViewHolder holder, final int position) {
        // The click handler looks up the entry by the position captured at bind time, when it is
        // clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQuatrainClick(quatrains.get(position));
                }
            }
        });
        QuatrainInfo quatrainInfo = quatrains.get(position);
        String caption = quatrainInfo.getCaption();
        int tag = quatrainInfo.getTag();
        holder.captionView.setText(caption);
        // Only the value 1 shows the tag. GONE, not INVISIBLE, so untagged rows leave no gap.
        if (tag == 1){
            holder.tagView.setImageResource(R.drawable.at_words_new);
            holder.tagView.setVisibility(View.VISIBLE);
        }else {
            holder.tagView.setVisibility(View.GONE);
        }
        // animate only items appearing below the last animated one
        if (position > lastAnimatedPosition) {
            ViewCompat.setScaleX(holder.itemView, 0.5f);
            ViewCompat.setScaleY(holder.itemView, 0.5f);
            ViewCompat.animate(holder.itemView)
                    .scaleX(1.f)
                    .scaleY(1.f)
                    .setDuration(300)
                    .setInterpolator(interpolator)
                    .start();
            // Raising the mark stops repeat animation: binding 6 then 7 animates both, and binding
            // 6 again later goes to resetAnimation.
            lastAnimatedPosition = position;
            return;
        }
        // A recycled view may still be at 0.5 scale from an unfinished animation, so non-animated
        // rows are forced back to full size.
        resetAnimation(holder.itemView);
    }

    public static void resetAnimation(View view) {
        ViewCompat.setScaleY(view, 1.f);
        ViewCompat.setScaleX(view, 1.f);
        ViewCompat.animate(view).setInterpolator(null);
    }

    public interface OnQuatrainClickListener {
        void onQuatrainClick(QuatrainInfo q);
    }

    public class LibraryViewHolder extends RecyclerView.ViewHolder {

        TextView captionView;
        ImageView tagView;
        public LibraryViewHolder(View itemView) {
            super(itemView);
            captionView = (TextView) itemView.findViewById(R.id.tv_quatrain_lib_data);
            tagView = (ImageView) itemView.findViewById(R.id.iv_quatrain_lib_item_tag);
        }
    }
}
