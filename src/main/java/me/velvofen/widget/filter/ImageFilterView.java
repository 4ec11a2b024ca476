/*
 * Shows a horizontal strip of filter thumbnails built from a FilterItem list and tracks which one
 * is selected. setData fills the shared filters list that the inner adapter binds from. A tap goes
 * through the view holder, which logs an analytics event for filter items, selects and scrolls via
 * scrollToSelected, then notifies the click listener and reports idle. Scroll-state changes are
 * forwarded to the operate listener as busy or idle. Selection and edit mode are read at bind
 * time, so they show only after the adapter is notified.
 */
package me.velvofen.widget.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsator.sdk.filter.FilterType;
import com.solsator.sdk.util.BitmapUtil;
import com.solsator.sdk.util.ImageHelper;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;

public class ImageFilterView extends RecyclerView {

    private FilterAdapter adapter;
    /**
     * Shared by the view and the adapter. It stays null until setData runs, so the adapter count
     * and selection lookups expect setData to be called first.
     */
    private LinkedList<FilterItem> filters;
    /**
     * Compared with each bound item to decide which one gets the cover overlay; null means nothing
     * is highlighted.
     */
    private FilterItem selectedFilter;
    private LinearLayoutManager layoutManager;
    /**
     * Switches the selected item's cover image between the adjust drawable and the selected
     * drawable.
     */
    private boolean editMode = false;
    /**
     * Twice the filter_view_margin dimension after ImageHelper.toPixelSize; halves and quarters of
     * it are used as scroll offsets.
     */
    private int spacing = 0;

    private ImageFilterView.OnItemClickListener clickListener;
    private ImageFilterView.OnOperateListener operateListener;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only the idle state reports onIdle. Dragging and settling both report onBusy.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                if (ImageFilterView.this.operateListener != null) {
                    ImageFilterView.this.operateListener.onBusy();
                }
            } else {
                if (ImageFilterView.this.operateListener != null) {
                    ImageFilterView.this.operateListener.onIdle();
                }
            }

        }
    };

    public ImageFilterView(Context context) {
        super(context);
        init(context);
    }

    public ImageFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs from both constructors. It sets the horizontal layout, attaches the scroll listener and
     * installs the adapter before any data arrives.
     */
    private synchronized void init(Context context) {
        setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        addOnScrollListener(scrollListener);

        adapter = new ImageFilterView.FilterAdapter(context);
        setAdapter(adapter);

        this.spacing = ImageHelper.toPixelSize(context, context
                .getResources().getDimension(R.dimen.filter_view_margin) * 2);
    }

    /**
     * 发送不同滤镜的事件
     */
    private void sendFilterEvent(Context context, FilterItem filterItem) {
        // Items missing a type or a key produce no event.
        if (filterItem == null || filterItem.filterType == null
                || filterItem.uniqueKey == null) {
            return;
        }
        // Entries are matched by position to the ids in R.array.pref_camera_filter_ids, so both
        // lists must keep the same order. For example, the id at index 2 of that array reports the
        // third entry here.
        final String[] eventIds = {
                "event_camera_filter_sweet",
                "event_camera_filter_rosy",
                "event_camera_filter_glossy_skin",
                "event_camera_filter_nature_skin",
                "event_camera_filter_warming",
                "event_camera_filter_fresh",
                "event_camera_filter_deep_white",
                "event_camera_filter_nature_white",
                "event_camera_filter_original",
                "event_camera_filter_rio",
                "event_camera_filter_newyork",
                "event_camera_filter_london",
                "event_camera_filter_hongkong",
                "event_camera_filter_istanbul",
                "event_camera_filter_paris",
                "event_camera_filter_tokyo",
                "event_camera_filter_losangeles",
                "event_camera_filter_beijing",
                "event_camera_filter_moscow",
                "event_camera_filter_sydney",
                "event_camera_filter_cairo",
                "event_camera_filter_amsterdam",
                "event_camera_filter_newdelhi",
                "event_camera_filter_malacca",
                "event_camera_filter_caramel",
                "event_camera_filter_sweetcookie",
                "event_camera_filter_latte",
                "event_camera_filter_noontea",
                "event_camera_filter_warmtea",
                "event_camera_filter_vegetarian",
                "event_camera_filter_feast",
                "event_camera_filter_cate",
                "event_camera_filter_night",
                "event_camera_filter_backlight",
                "event_camera_filter_flash",
                "event_camera_filter_landscape",
                "event_camera_filter_dehazing",
                "event_camera_filter_clarity",
                "event_camera_filter_hdrlighter",
                "event_camera_filter_hdrheavier",
        };
        String eventId = null;

        if (!FilterType.CUSTOM.equals(filterItem.filterType)) {
            String[] names = context.getResources().getStringArray(R.array.pref_camera_filter_ids);
            List<String> vs = Arrays.asList(names);
            int index = vs.indexOf(filterItem.uniqueKey);
            // An id absent from the resource array (index -1), or one past the end of this table,
            // is logged and returns without sending anything.
            if (index >= 0 && index < eventIds.length) {
                eventId = eventIds[index];
                Log.e("ImageFilterView", "get a event " + eventId);
            } else {
                Log.e("ImageFilterView", "index found error " + index);
                return;
            }
        } else {
            Log.e("ImageFilterView", "custom filter event ");
            // Custom filters have no table entry, so their event id is built from the fixed prefix
            // plus the item's unique key.
            eventId = "event_camera_filter_custom_" + filterItem.uniqueKey;
        }
        Analytics.onEvent(eventId);
    }

    /**
     * Selects the tapped item, then shifts the strip by one item width when the item sits at the
     * visible edge, so a neighbour comes into view. Tapping the item that is already selected
     * returns before anything changes.
     */
    private void scrollToSelected(FilterItem filterItem) {
        // 如果点击的是第一一个、最后一个需要前后移动一个window长度，然后选中显示
        if (selectedFilter != null && selectedFilter.equals(filterItem)) {
            return;
        }
        int pos = selectFilter(filterItem);

        int dx = 0, dy = 0;

        // The outer test holds when the item is not the first visible one, or is item 0, which has
        // nothing before it; the last-edge check then runs. A middle item, or the final item,
        // returns with no scroll. Otherwise a first-visible item other than 0 scrolls back.
        if ((pos != layoutManager.findFirstCompletelyVisibleItemPosition() && pos != layoutManager.findFirstVisibleItemPosition()) || pos == 0) {
            if ((pos != layoutManager.findLastCompletelyVisibleItemPosition() && pos != layoutManager.findLastVisibleItemPosition()) || pos == filters.size() - 1) {
                return;
            }
            // 后一个window
            dx = layoutManager.getChildAt(0).getWidth() + spacing / 2;
        } else {
            // 前一个window
            dx = -(layoutManager.getChildAt(0).getWidth() + spacing / 2);
        }

        // The step is one item width plus half of spacing, taking the first child's width for all
        // items. With 200 px items and spacing 40, dx is +220 for a last-visible item and -220 for
        // a first-visible one.
        this.smoothScrollBy(dx, dy);
    }

    /**
     * Linear search by equals. When no item matches, index 0 is selected, and an empty list makes
     * filters.get(0) throw. Notifies the whole adapter so the old and new cover overlays are
     * rebound, and returns the index for scrollToSelected.
     */
    public int selectFilter(FilterItem filterItem) {
        int foundIndex = 0;
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).equals(filterItem)) {
                foundIndex = i;
                break;
            }
        }

        selectedFilter = filters.get(foundIndex);
        adapter.notifyDataSetChanged();
        return foundIndex;
    }


    /**
     * Returns the live list, not a copy; changes made through it show only after refresh.
     */
    public LinkedList<FilterItem> getFilters() {
        return this.filters;
    }


    /**
     * 让指定的滤镜显示在中间
     */
    public void centerItem(int index) {
        int thisWidth = this.getWidth();
        int itemWidth = layoutManager.getChildAt(0).getWidth();
        // The offset places the item's left edge at half the free width, less a quarter of
        // spacing. A 1080 px view, 200 px items and spacing 40 give (1080-200)/2 - 10 = 430. It
        // uses the first laid-out child's width, so items are taken to be equal width.
        layoutManager.scrollToPositionWithOffset(index, (thisWidth - itemWidth) / 2 - spacing / 4);
    }

    /**
     * Adds the given items into this view's own list rather than keeping the caller's list, so
     * later edits to the argument do not reach the strip. selectedFilter is left unchanged.
     */
    public void setData(LinkedList<FilterItem> filterItems) {
        if (this.filters == null) {
            this.filters = new LinkedList<FilterItem>();
        } else {
            this.filters.clear();
        }
        this.filters.addAll(filterItems);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Only stores the flag; the cover image changes at the next bind, for example after refresh or
     * a selection change.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnOperateListener(OnOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    /**
     * Receives scroll state from scrollListener and an onIdle after every item tap.
     */
    public interface OnOperateListener {
        void onIdle();

        void onBusy();
    }
    public interface OnItemClickListener {
        boolean onItemClick(FilterItem filterItem);
    }

    /**
     * Long presses reach the click listener only when it also implements this interface.
     */
    public interface OnItemLongClickListener extends OnItemClickListener {
        boolean onItemLongClick(FilterItem filterItem);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }


    public void refreshIfAttached() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public class FilterAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;

        public FilterAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so an item's id changes when the list is reordered.
            return position;
        }

        /**
         * The position argument receives the view type from onCreateViewHolder and is ignored;
         * every item uses the same layout.
         */
        public FilterViewHolder createHolder(ViewGroup parent, int position) {
            return new FilterViewHolder(inflater.inflate(R.layout.camera_image_filter_item,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((FilterViewHolder) holder, position);
        }

        public void bindHolder(FilterViewHolder holder, int position) {
            FilterItem item = getFilter(position);
            // The item's timestamp, narrowed to int, is used as the background colour of both
            // title and cover.
            int itemBgColor = (int) item.getTimestamp();
            holder.title.setText(item.title);
            switch (item.getItemType()) {
                case PACKAGE:
                    // Package icons prefer a decoded file, then iconRes, then the original-filter
                    // drawable when iconRes is -1.
                    if (!TextUtils.isEmpty(item.getIconPath())) {
                        BitmapDrawable icon = new BitmapDrawable(ImageFilterView.this.getResources(),
                                BitmapUtil.decodeFile(item.getIconPath()));
                        holder.image.setImageDrawable(icon);
                    } else {
                        if (item.iconRes != -1) {
                            holder.image.setImageResource(item.iconRes);
                        } else {
                            holder.image.setImageResource(R.drawable.at_filter_original_middle);
                        }
                    }
                    break;
                case FILTER:
                    // Custom filters load their icon from a file path; built-in ones use iconRes.
                    if (FilterType.CUSTOM.equals(item.filterType)) {
                        // 自定义滤镜图片
                        BitmapDrawable icon = new BitmapDrawable(ImageFilterView.this.getResources(),
                                BitmapUtil.decodeFile(item.getIconPath()));
                        holder.image.setImageDrawable(icon);
                    } else {
                        holder.image.setImageResource(item.iconRes);
                    }
                    break;
                case SHOP:
                case FAVOUR:
                case MANAGER:
                    holder.image.setImageResource(item.iconRes);
                    break;
                default:
                    break;
            }

            holder.title.setBackgroundColor(itemBgColor);
            holder.cover.setBackgroundColor(itemBgColor);
            // The cover is shown only for the selected item, and only if it is a FILTER item.
            // Package, shop, favour and manager entries never show it, even when selected.
            if (selectedFilter == null || !item.equals(selectedFilter) || !item.getItemType().equals(FilterItem.ItemType.FILTER)) {
                holder.cover.setVisibility(GONE);
                holder.title.setBackgroundColor(itemBgColor);
            } else {
                // The selected item's title drops its colour background.
                holder.title.setBackgroundColor(Color.TRANSPARENT);
                if (editMode) {
                    holder.cover.setImageResource(R.drawable.at_filter_adjust_line_demo);
                } else {
                    holder.cover.setImageResource(R.drawable.at_camera_filter_selected);
                }
                holder.cover.setVisibility(VISIBLE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public FilterItem getFilter(int position) {
            return filters.get(position);
        }

        public class FilterViewHolder extends RecyclerView.ViewHolder {


            private View itemLayout;
            private ImageView image;
            private TextView title;
            private ImageView cover;

            FilterViewHolder(View view) {
                super(view);
                this.itemLayout = view.findViewById(R.id.filter_listview_item_layout);
                this.image = (ImageView) view.findViewById(R.id.filter_listview_item_image);
                this.title = (TextView) view.findViewById(R.id.filter_listview_item_title);
                this.cover = (ImageView) view.findViewById(R.id.filter_item_cover);
                // Order matters: the analytics event for filter items comes first, then selection
                // and scroll, then the click listener, then onIdle to the operate listener.
                this.itemLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FilterItem filter = adapter.getFilter(getLayoutPosition());
                        if (FilterItem.ItemType.FILTER.equals(filter.getItemType())) {
                            sendFilterEvent(getContext(), filter);
                        }
                        scrollToSelected(filter);
                        if (ImageFilterView.this.clickListener != null) {
                            ImageFilterView.this.clickListener.onItemClick(filter);
                        }
                        if (ImageFilterView.this.operateListener != null) {
                            ImageFilterView.this.operateListener.onIdle();
                        }
                    }
                });

                this.itemLayout.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (ImageFilterView.this.clickListener != null && ImageFilterView.this.clickListener instanceof OnItemLongClickListener) {
                            ((OnItemLongClickListener) ImageFilterView.this.clickListener).onItemLongClick(adapter.getFilter(getPosition()));
                            // Returning true consumes the long press so no click follows. Without
                            // a long-click listener the press falls through.
                            return true;
                        }
                        return false;
                    }
                });
            }
        }

    }

}
