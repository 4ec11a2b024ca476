/*
 * Shows two tabs of photo-story fragments in a pager with a sliding tab strip, plus a back button
 * and a contribute button. onCreate inflates the layout and calls setupTabs, which picks the
 * starting tab, builds StoriesPagerAdapter, attaches TabChangeListener and then jumps to that tab.
 * The starting tab comes from saved state, and an intent extra overrides it. The contribute button
 * is hidden on tab 0, both at start and on every page change; pressing it logs an event and routes
 * to the URL from buildShareUrl. onSaveInstanceState writes the current tab under the same
 * "current_tab" key that setupTabs reads.
 */
package me.velvofen.share;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.widget.PagerSlidingTabStrip;
import com.solsator.sdk.widget.ScrollViewPager;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.analytics.Analytics;
import me.velvofen.util.UrlRouter;

public class PhotoStoriesActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Assigned only in setupTabs, so onSaveInstanceState and selectTab need onCreate to have run
     * first.
     */
    private ScrollViewPager pager;

    /**
     * Also created in setupTabs; selectTab calls notifyDataSetChanged on it after moving the
     * pager.
     */
    private StoriesPagerAdapter adapter;

    /**
     * An inner class rather than a static one so that onPageSelected can reach the activity's
     * views; the scroll callbacks are left empty on purpose.
     */
    class TabChangeListener implements ViewPager.OnPageChangeListener
    {
        TabChangeListener() {}
        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        // The contribute button is only shown outside the first tab
        @Override
        public void onPageSelected(int position) {
            PhotoStoriesActivity.this.findViewById(R.id.action_contribute).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            // Position 0 logs the "my" event and any other position logs the "choice" event, so an
            // added third tab would also log as "choice".
            Analytics.onEvent(position == 0 ? "event_photo_stories_my" : "event_photo_stories_choice");
        }

    }

    /**
     * Positions 0 and 1 are the only ones with content, matching the count of 2 returned by
     * getCount().
     * Any other position gets a null fragment and a null title, so adding a tab means changing all
     * three methods together.
     */
    public class StoriesPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

        public StoriesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment; FragmentPagerAdapter only asks for one when it has
            // none for that position yet.
            switch(position) {
                case 0:
                    return PhotoStoryFragment.newMyStoriesInstance();
                case 1:
                    return PhotoStoryFragment.newDiscoverInstance();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position)
            {
                case 0:
                    return PhotoStoriesActivity.this.getString(R.string.at_photostory_my);
                case 1:
                    return PhotoStoriesActivity.this.getString(R.string.at_photostory_nice);
                default:
                    return null;
            }
        }
    }

    /**
     * Resolves the start tab in order: default 0, then the saved bundle (a bundle without the key
     * gives -1, which falls back to 0), then the intent extra, which wins over both. Example:
     * saved tab 1 with an intent extra of "0" gives tab 0.
     */
    private void setupTabs(Bundle savedInstanceState) {
        int tab = 0;
        if(savedInstanceState != null) {
            tab = savedInstanceState.getInt("current_tab", -1);
            if(tab == -1) {
                tab = 0;
            }
        }

        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("current_tab")) {
            // Links put the tab as a decimal string ("1"), screens as an int: both are read.
            String extra = String.valueOf(intent.getExtras().get("current_tab"));
            // The extra must parse as a decimal int, or Integer.valueOf throws
            // NumberFormatException; no range check happens here, and ViewPager.setCurrentItem
            // clamps an out-of-range index to 0 or the last page.
            tab = Integer.valueOf(extra).intValue();
            // This applies the same visibility rule as TabChangeListener.onPageSelected, so the
            // contribute button matches the starting tab.
            findViewById(R.id.action_contribute).setVisibility(tab == 0?View.GONE:View.VISIBLE);
        }

        adapter = new PhotoStoriesActivity.StoriesPagerAdapter(getFragmentManager());
        this.pager = ((ScrollViewPager)this.findViewById(R.id.pager));
        this.pager.setLocked(false);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate them.
        this.pager.setOffscreenPageLimit(2);
        this.pager.setAdapter(this.adapter);
        this.pager.addOnPageChangeListener(new TabChangeListener());
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.pager_sliding_tab);
        tabs.setViewPager(this.pager);
        tabs.setSelectedColor(getResources().getColor(R.color.colorHighlight));
        tabs.setAllCaps(false);
        // The jump comes last, after the adapter, listener and strip are wired, so all of them see
        // the starting tab.
        this.pager.setCurrentItem(tab);
    }

    private void bindClickListeners() {
        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.action_contribute).setOnClickListener(this);
    }

    private void shareStory() {
        String shareUrl = this.buildShareUrl();
        UrlRouter router = new UrlRouter(shareUrl);
        router.start(this);
    }

    /**
     * Produces server root + "share.html?s=share&hash=" + one of four fixed hashes + "&v=4". The
     * hash is chosen by the service flag and then by the test-environment flag; the path is the
     * same in both branches.
     */
    private String buildShareUrl() {
        StringBuilder sb = new StringBuilder();
        // The same isAzService flag picks both the server root and the branch below, so the root
        // and the hash always come from the same service.
        sb.append(CoordinateValidator.getServerRoot(SolsatorSdk.isAzService()));
        if (SolsatorSdk.isAzService()) {
            sb.append("share.html?s=share&hash=");
            if (CoordinateValidator.isTestEnv()) {
                sb.append("zNUlAxAQ9Bb");
            } else {
                sb.append("zK7Ls4o7JGA");
            }
        } else {
            sb.append("share.html?s=share&hash=");
            if (CoordinateValidator.isTestEnv()) {
                sb.append("y4kdA3EwXmY");
            } else {
                sb.append("yYG9fbm4jyW");
            }
        }
        sb.append("&v=4");
        return sb.toString();}

    private void closeActivity() {
        // overridePendingTransition must come right after finish for it to replace the default
        // exit animation.
        this.finish();
        this.overridePendingTransition(R.anim.slide_none, R.anim.zoom_out);
    }

    @Override
    public String getPageName() {
        return "PhotoStoriesActivity";
    }

    public void selectTab(int index) {
        // Needs the pager from setupTabs; an index beyond the two pages is clamped by ViewPager.
        this.pager.setCurrentItem(index);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Routed through closeActivity rather than super so that hardware back uses the same
        // zoom-out exit as the on-screen back button.
        this.closeActivity();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.action_back:
                this.closeActivity();
                break;
            // This is the last case, so it needs no break.
            case R.id.action_contribute:
                Analytics.onEvent("event_photo_stories_contribute");
                this.shareStory();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupTabs and bindClickListeners, because both look up
        // views by id.
        setContentView(R.layout.activity_photo_stories);
        this.setupTabs(savedInstanceState);
        this.bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.initAnalytics();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key setupTabs reads, so recreation restores this tab unless the intent
        // also carries "current_tab".
        outState.putInt("current_tab", this.pager.getCurrentItem());
    }
}
