/*
 * Serves ViewPager pages from a fixed pool of ten QuatrainView slots, each showing one
 * FrameLayout2. With ten items or fewer, slot index equals page position and pages are added once
 * and stay. With more, slots are matched to data through isSame and rebound to new data when no
 * slot matches. The attached flag records whether a slot's view is currently in the container, so
 * no view is added twice. The container is remembered from instantiateItem and destroyItem, and
 * setData needs it, so setData must not run before the pager has built a page.
 */
package me.velvofen.quatrain.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.quatrain.frame.FrameLayout2;
import me.velvofen.quatrain.widget.QuatrainView;

/**
 * Pages are served from a pool of ten reusable views.
 */
public class QuatrainPagerAdapter extends PagerAdapter {

    /**
     * Filled with exactly ten slots by the constructor and never resized. findOrCreateView relies
     * on index 9 existing.
     */
    private List<PageSlot> pages = new ArrayList<PageSlot>(10);
    private List<FrameLayout2> quatrains;
    private ViewGroup container;

    private String key;

    // indicator for the view page of quatrains list
    class PageSlot {
        public QuatrainView view;
        public boolean attached = false;
    }

    /**
     * The list must not be empty, since slots past its end copy the last item. With 3 items, slots
     * 0 to 2 get items 0 to 2 and slots 3 to 9 all get item 2.
     */
    public QuatrainPagerAdapter(Context context, List<FrameLayout2> quatrains, String key, QuatrainView.QuatrainListener listener, int viewHeight) {
        this.quatrains = quatrains;
        this.key = key;

        // create 10 caption views
        for (int i = 0; i < 10; ++i) {
            PageSlot pageSlot = new PageSlot();
            QuatrainView view;
            if (i < this.quatrains.size()) {
                view = new QuatrainView(context, this.quatrains.get(i));
            } else  {
                view = new QuatrainView(context, this.quatrains.get(this.quatrains.size() - 1));
            }
            view.setOnQuatrainViewClickListener(listener);
            view.setViewHeightWithNoneStatusBar(viewHeight);
            pageSlot.view = view;
            pageSlot.attached = false;
            pages.add(pageSlot);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        return quatrains.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager treat every page as stale on notifyDataSetChanged, so it
        // destroys and re-creates all pages after setData.
        return POSITION_NONE;
    }

    /**
     * Only attached slots are refreshed; detached ones are refreshed when they are attached again.
     */
    public void refreshAttached() {
        for(PageSlot p: pages) {
            if(p.attached) {
                p.view.initParamFromBitmap();
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.container = container;
        // More items than slots switches to data matching. Otherwise position indexes the pool
        // directly, which needs position below ten.
        if (quatrains.size() > pages.size()) {
            return findOrCreateView(container, position);
        }
        PageSlot targetSlot = pages.get(position);
        // The attached flag keeps the same view from being added to the container twice when
        // ViewPager asks for a page again.
        if (!targetSlot.attached) {
            targetSlot.attached = true;
            container.addView(targetSlot.view, 0);
        }
        targetSlot.view.initParamFromBitmap();
        return targetSlot.view;
    }

    private Object findOrCreateView(ViewGroup container, int position) {
        PageSlot validAttachedView = null;
        PageSlot validDetachedView = null;
        PageSlot solidDetachedView = null;

        // A position past the list falls back to item 0.
        FrameLayout2 data = position < quatrains.size() ? quatrains.get(position) : quatrains.get(0);
        // One pass records a slot already showing this data, split into attached and detached,
        // with the last match winning. It also records the first detached slot showing other data,
        // as a spare to rebind.
        for (PageSlot pageSlot : pages) {
            if (pageSlot.view.getParam().isSame(data)) {
                if (pageSlot.attached) {
                    validAttachedView = pageSlot;
                } else {
                    validDetachedView = pageSlot;
                }
            } else if (!pageSlot.attached && solidDetachedView == null) {
                solidDetachedView = pageSlot;
            }
        }
        // Preference order: an attached match is reused as is, then a detached match is
        // reattached, then a spare slot is rebound to the data.
        if (validAttachedView != null) {
            return validAttachedView.view;
        }
        if (validDetachedView != null) {
            container.addView(validDetachedView.view, 0);
            validDetachedView.attached = true;
            validDetachedView.view.initParamFromBitmap();
            return validDetachedView.view;
        }
        // When every slot is attached and none matches, slot 9 is rebound even though it is in
        // use; it stays attached, so it is not added again.
        if (solidDetachedView == null) {
            solidDetachedView = pages.get(9);
        }
        solidDetachedView.view.setParam(data);
        if (!solidDetachedView.attached) {
            solidDetachedView.attached = true;
            container.addView(solidDetachedView.view, 0);
        }
        return solidDetachedView.view;
    }

    public void pauseAt(int i) {
        // Bounds are checked against the pool size of ten, not the list; getViewAt then clamps
        // against the list.
        if(i >= 0 && i < pages.size())
            getViewAt(i).flushParam();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        this.container = container;
        // Positions beyond the current list are ignored, which can happen after setData shrinks
        // it.
        if (position >= quatrains.size()) {
            return;
        }
        // Views are detached only in pooled mode. With ten items or fewer, a page stays in the
        // container once added. Only the first attached slot matching the data is removed.
        if (quatrains.size() > pages.size()) {
            FrameLayout2 shouldDetachData = quatrains.get(position);
            for (int i = 0; i < pages.size(); ++i) {
                if (pages.get(i).view.getParam().isSame(shouldDetachData) && pages.get(i).attached) {
                    container.removeView(pages.get(i).view);
                    pages.get(i).attached = false;
                    break;
                }
            }
        }
    }

    public void setData(List<FrameLayout2> quatrains, String key) {
        // Every view is removed and every slot marked detached, so the next instantiateItem calls
        // add them back. Only the first min(10, size) slots get new data; the rest keep their old
        // data.
        container.removeAllViews();
        this.key = key;
        this.quatrains = quatrains;
        int i = 0;
        for (PageSlot pageSlot : pages) {
            if (i < this.quatrains.size()) {
                pageSlot.view.setParam(this.quatrains.get(i));
            }

            pageSlot.attached = false;
            i++;
        }
        notifyDataSetChanged();
    }

    public QuatrainView getViewAt(int index) {
        // An out-of-range index falls back to item 0, so the list must not be empty.
        if (index >= quatrains.size() || index < 0) {
            Log.w("hehe", "QuatrainPagerAdapter getCurrentView got a segment fault.");
            index = 0;
        }
        FrameLayout2 shouldAttachData = quatrains.get(index);
        for (PageSlot pageSlot : pages) {
            // Returns the first slot whose data matches; if none does, slot 0 is returned.
            if (pageSlot.view.getParam().isSame(shouldAttachData)) {
                return pageSlot.view;
            }
        }
        return pages.get(0).view;
    }

    public String getKey() {
        return key;
    }
}
