/*
 * Binds a list of FilterInfo rows and tracks, by row position, whether each is still favoured, so
 * the user can reorder, remove and unfavour filters before saving. favorMap is keyed 0..n-1 in
 * step with filters: setFilters marks every row favoured, and onItemMove and onItemSwiped update
 * the list and the map together so each position looks up its own row's flag. saveFavors walks the
 * positions in order and hands FilterManager the favoured rows in their current order.
 */
package me.velvofen.filter;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.filter.FilterInfo;
import com.solsator.sdk.util.BitmapUtil;
import com.solsator.sdk.widget.RoundedImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.touch.ItemTouchHolder;
import me.velvofen.touch.ItemTouchListener;
import me.velvofen.widget.filter.FilterManager;

public class FavorFilterAdapter extends RecyclerView.Adapter
        implements ItemTouchListener {

    private Context context;

    private List<FilterInfo> filters;

    /**
     * Row position to favour flag; keys must stay exactly 0..filters.size()-1, because lookups
     * unbox the Boolean and saveFavors walks the keys by count.
     */
    private Map<Integer, Boolean> favorMap;

    /**
     * Set by the activity before rows are bound; each row's drag handle calls startDrag on it.
     */
    private ItemTouchHelper touchHelper;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Before setFilters runs, the list is null and the recycler shows no rows.
        if (filters != null) {
            return filters.size();
        }
        return 0;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swapping the list and the flags together keeps each flag with its row; e.g. moving
        // favoured row 0 onto unfavoured row 1 leaves row 0 unfavoured and row 1 favoured.
        Collections.swap(filters, fromPosition, toPosition);
        swapFavors(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        Analytics.onEvent("event_favor_filter_swap");
    }

    @Override
    public void onItemSwiped(int position) {
        // Every later flag shifts down one key and the last key is dropped; e.g. flags
        // {0:t,1:f,2:t,3:f} with row 1 swiped leave 3 rows, keys 1 and 2 take the old 2 and 3
        // giving {0:t,1:t,2:f}, and key 3 is removed.
        filters.remove(position);
        for (int i = position; i < filters.size(); i++) {
            favorMap.put(i, favorMap.get(i + 1));
        }
        favorMap.remove(filters.size());
        notifyItemRemoved(position);
    }

    public FavorFilterAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list and marks every row favoured; the list must be non-null, since its size is
     * read at once.
     */
    public void setFilters(List<FilterInfo> filters) {
        this.filters = filters;
        favorMap = new TreeMap<>();
        for (int i = 0; i < this.filters.size(); i++) {
            favorMap.put(i, true);
        }
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.listview_favor_filter,
                parent, false
        );
        return new ViewHolder(view);
    }

    public void bindHolder(final ViewHolder holder, final int position) {
        FilterInfo filterInfo = filters.get(position);
        holder.nameView.setText(filterInfo.getName());
        holder.typeView.setText(filterInfo.getMaskPath());
        // Downloaded filters show the resource id from getLayer, others an image decoded from
        // their filter file.
        if (filterInfo.isDownloaded()) {
            holder.icon.setImageResource(filterInfo.getLayer());
        } else {
            holder.icon.setImageBitmap(BitmapUtil.decodeFile(filterInfo.getFilterFile()));
        }
        // The ORIGINAL filter gets neither favour toggle nor type label, so its flag cannot be
        // switched from this screen.
        if (filterInfo.getFilterId().equals("ORIGINAL")) {
            holder.favorView.setVisibility(View.GONE);
            holder.typeView.setVisibility(View.GONE);
        } else {
            holder.favorView.setVisibility(View.VISIBLE);
            holder.typeView.setVisibility(View.VISIBLE);
        }
        // Needs a flag for this position; a missing key would fail when the null Boolean is
        // unboxed.
        if (favorMap.get(position)) {
            holder.favorView.setImageResource(R.drawable.at_favor_filter_favor_selected);
        } else {
            holder.favorView.setImageResource(R.drawable.at_favor_filter_favor_unselected);
        }
        holder.favorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind time, because drags and
                // swipes shift rows without rebinding them; NO_POSITION, e.g. for a row just
                // removed, makes the click do nothing.
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) {
                    toggleFavor((ImageView) v, current);
                }
            }
        });
        holder.moveView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing the handle starts a drag at once; returning false leaves the touch
                // event unconsumed.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(holder);
                }
                return false;
            }
        });
    }

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    // 将收藏的滤镜保存到本地
    public void saveFavors() {
        // Relies on favorMap keys matching list positions; the LinkedList keeps favoured rows in
        // on-screen order, so the saved order follows any drags.
        List<FilterInfo> list = new LinkedList<>();
        for (int i = 0; i < favorMap.size(); i++) {
            if (favorMap.get(i)) {
                list.add(filters.get(i));
            }
        }
        FilterManager filterManager = FilterManager.getInstance();
        filterManager.saveFavours(context, list);
        Analytics.onEvent("event_favor_filter_save");

    }

    // 交换所在位置的收藏状态
    private void swapFavors(int from, int to) {
        // Both positions must have flags; the values are unboxed first and then written back
        // crosswise.
        boolean fromFavor = favorMap.get(from);
        boolean toFavor = favorMap.get(to);
        favorMap.put(from, toFavor);
        favorMap.put(to, fromFavor);
    }

    // 滤镜是否收藏
    private boolean isFavor(int position) {
        return favorMap.get(position);
    }

    // 当前收藏的滤镜数量
    private int countFavors() {
        // Walks list positions, so it needs a favorMap key for every row.
        int favors = 0;
        for (int i = 0; i < filters.size(); i++) {
            if (favorMap.get(i)) {
                favors++;
            }
        }
        return favors;
    }

    // 切换滤镜收藏状态
    private void toggleFavor(ImageView imageView, int position) {
        if (!isFavor(position)) {
            Analytics.onEvent("event_favor_filter_add");
            // The clicked icon is updated directly rather than by rebinding the row.
            imageView.setImageResource(R.drawable.at_favor_filter_favor_selected);
            favorMap.put(position, true);
        } else {
            // Unfavouring needs at least six favoured: with 6 one removal is allowed, leaving 5,
            // and the next attempt only shows the toast with 5 filled in. Adding is never refused.
            if (countFavors() <= 5) {
                Toast.makeText(
                        context, String.format(context.getString(R.string.favor_filter_min_count), 5), Toast.LENGTH_SHORT
                ).show();
                return;
            }
            imageView.setImageResource(R.drawable.at_favor_filter_favor_unselected);
            Analytics.onEvent("event_favor_filter_delete");
            favorMap.put(position, false);
        }
    }

    /**
     * Row views plus the ItemTouchHolder hooks, which switch the row between the selected and
     * normal background colours.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHolder {

        private RoundedImageView icon;

        private TextView nameView;

        private TextView typeView;

        private ImageView favorView;

        private ImageView moveView;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (RoundedImageView) itemView.findViewById(R.id.riv_favor_filter_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_favor_filter_name);
            typeView = (TextView) itemView.findViewById(R.id.tv_favor_filter_type);
            favorView = (ImageView) itemView.findViewById(R.id.iv_favor_filter_favor);
            moveView = (ImageView) itemView.findViewById(R.id.iv_favor_filter_move);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(
                    context.getResources().getColor(R.color.favor_filter_background_selected)
            );
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(
                    context.getResources().getColor(R.color.favor_filter_background)
            );
        }
    }

}
