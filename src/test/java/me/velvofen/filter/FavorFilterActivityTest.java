/*
 * Finds the bundled package_city package through FilterPackageLoader, opens its package page
 * offline and taps the favourite control on the page of the package's second filter. The test
 * checks that the filter's name is absent from the favourites list before the tap and present
 * after it. The favourites helper opens a new FavorFilterActivity on each call and binds every
 * adapter row itself, so each call reads the favourites as they are stored at that moment.
 */
package me.velvofen.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solsator.sdk.model.FilterPackage;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A filter made a favourite on its package's page shows in the favourites list.
 */
@RunWith(RobolectricTestRunner.class)
public class FavorFilterActivityTest {

    @Test
    public void filterFavouredOnItsPageIsListedAmongTheFavourites() {
        Application app = RuntimeEnvironment.getApplication();
        // The package list, offline, hands on a package held on the phone as its callers do.
        FilterPackage city = null;
        // The loop keeps the last match. If no package has that id, city stays null and the
        // assertion below fails.
        for (FilterPackage pack : FilterPackageLoader.loadFilterPackages(app)) {
            if ("package_city".equals(pack.getPackageId())) {
                city = pack;
            }
        }
        assertNotNull(city);
        // Its first filter is the original, always a favourite; the second is not one yet.
        String name = city.getFilters().get(1).getName();
        Intent intent = new Intent(app, FilterPackageViewActivity.class);
        // The page is given the package as JSON text made by fastjson, and it is told that it is
        // offline.
        intent.putExtra("package", JSON.toJSONString(city));
        intent.putExtra("offline_mode", true);
        Activity page = Robolectric.buildActivity(FilterPackageViewActivity.class, intent).setup().get();
        // Running the main looper's queued work lets the page finish its start-up before the
        // favourites are read.
        shadowOf(Looper.getMainLooper()).idle();
        // This check keeps the test from passing falsely: the name must be missing before the tap
        // for the last check to show that the tap added it.
        assertFalse(favourites(app).contains(name));

        ViewPager pager = page.findViewById(R.id.vp_package_view_viewpager);
        // The pager's children are searched for the page whose name label matches, instead of
        // taking a page by index. If several pages show the name, the last one is used.
        View filterPage = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.tv_package_view_filter_name)).getText().toString())) {
                filterPage = child;
            }
        }
        assertNotNull(filterPage);
        // No looper idling follows the tap, so the favourite must be stored as soon as the click
        // is handled.
        filterPage.findViewById(R.id.ll_package_view_add_favor).performClick();

        assertTrue(favourites(app).contains(name));
    }

    /** The names the favourites screen lists, opened as the filter bar opens it. */
    private static List<String> favourites(Application app) {
        Intent intent = new Intent(app, FavorFilterActivity.class);
        intent.putExtra("clickAddToFinish", false);
        Activity screen = Robolectric.buildActivity(FavorFilterActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_favor_filter_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are created and bound through the adapter rather than read from the list's
            // children, so every item counts, including those that were never laid out.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.tv_favor_filter_name)).getText().toString());
        }
        return names;
    }
}
