/*
 * Hosts the transfer screen: onCreate puts a download TransferFragment into the fragment container
 * and hooks up the toolbar back button. The nested pager adapter serves an upload page at 0 and a
 * download page at 1, and tells each fragment when it becomes or stops being the primary page.
 * Back presses and the current_tab intent extra go through that adapter and the view pager when
 * they are present.
 */
package me.velvofen.transfer;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solsator.sdk.widget.ScrollViewPager;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;

public class TransferActivity extends BaseActivity implements View.OnClickListener{

    private TransferPagerAdapter pagerAdapter;

    private ScrollViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);

        initToolbar();

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace rather than add, so the container holds only this fragment.
        transaction.replace(R.id.fragment, TransferFragment.newDownloadFragment());
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initAnalytics();
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets the first chance at the back press; the activity handles it
        // only when there is no fragment or the fragment returns false.
        TransferFragment fragment = pagerAdapter == null ? null : pagerAdapter.getCurrentFragment();
        if (fragment == null || !fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (viewPager != null) {
            int position = getCurrentTab(intent);
            // Positions outside 0 and 1, the range given by getCount, are ignored, so the pager is
            // never asked for a page that does not exist.
            if (position >= 0 && position < 2) {
                viewPager.setCurrentItem(position);
            }
        }
    }

    /**
     * Get current tab from intent. Return 0 by default.
     */
    private int getCurrentTab(Intent intent) {
        int position = 0;
        if (intent != null && intent.hasExtra("current_tab")) {
            position = intent.getIntExtra("current_tab", 0);
        }
        return position;
    }

    private void initToolbar() {
        View leftView = findViewById(R.id.toolbar).findViewById(R.id.left);
        leftView.setOnClickListener(this);
    }

    @Override
    public String getPageName() {
        return TransferActivity.class.getSimpleName();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left) {
            // The toolbar left button acts exactly like the system back key, including the
            // fragment check.
            onBackPressed();
        }
    }

    static final class TransferPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
        private TransferFragment currentFragment;
        private ArrayList<String> titles;

        protected TransferPagerAdapter() {
            super(null);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return TransferFragment.newUploadFragment();
                case 1:
                    return TransferFragment.newDownloadFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // setPrimaryItem is called again and again for the same page, so an unchanged object
            // returns early and fragments are refreshed only when the primary page actually
            // changes.
            if (object == null || currentFragment == object) {
                return;
            }
            // The previous page is marked not visible and refreshed before the new page is marked
            // visible and refreshed.
            if (currentFragment != null) {
                currentFragment.setVisibleToUser(false);
                currentFragment.refreshUi();
            }
            currentFragment = (TransferFragment) object;
            currentFragment.setVisibleToUser(true);
            currentFragment.refreshUi();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past the end of titles give no title instead of throwing.
            if (position >= titles.size()) {
                return null;
            }
            return titles.get(position);
        }

        public TransferFragment getCurrentFragment() {
            return currentFragment;
        }
    }
}
