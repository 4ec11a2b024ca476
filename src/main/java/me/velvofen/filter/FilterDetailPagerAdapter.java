/*
 * Supplies a pager with one FilterDetailFragment per filter, each built from the shared package
 * id, package name and offline flag. setFilters swaps the list without notifying.
 * notifyDataSetChanged then arms pendingNotifyCount, so the pager discards its existing pages and
 * asks getItem again instead of keeping fragments built from the old list.
 */
package me.velvofen.filter;

import android.app.Fragment;
import android.app.FragmentManager;

import com.solsator.sdk.model.Filter;

import java.util.ArrayList;
import java.util.List;

class FilterDetailPagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter {

    private List<Filter> filters = new ArrayList<>();

    private String packageId;

    private String packageName;

    private boolean offlineMode;

    /**
     * Number of upcoming getItemPosition calls that still answer POSITION_NONE. For example, with
     * 3 filters the next 3 calls do, and the 4th falls back to the default answer.
     */
    private int pendingNotifyCount = 0;

    public FilterDetailPagerAdapter(FragmentManager fm, String packageId,
                                    String packageName, boolean offlineMode) {
        super(fm);

        this.packageId = packageId;
        this.packageName = packageName;
        this.offlineMode = offlineMode;
    }

    @Override
    public int getItemPosition(Object object) {
        if (pendingNotifyCount > 0) {
            pendingNotifyCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Fragment getItem(int position) {
        Filter filter = filters.get(position);
        return FilterDetailFragment
                .newInstance(filter, packageId, packageName, offlineMode);
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public void notifyDataSetChanged()
    {
        pendingNotifyCount = getCount();
        super.notifyDataSetChanged();
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }
}
