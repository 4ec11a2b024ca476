package me.velvofen.app;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import me.velvofen.analytics.Analytics;

/**
 * Base of the tab pages. A page knows whether its view exists and whether it is resumed, reports
 * itself to Analytics under getPageName() while resumed, and may consume Back.
 */
public class BaseFragment extends Fragment {
    /**
     * True from onViewCreated until onDestroyView.
     */
    protected boolean viewCreated;
    /**
     * True from onResume until onPause.
     */
    protected boolean resumed;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        Analytics.onPageStart(getPageName());
    }

    @Override
    public void onPause() {
        resumed = false;
        Analytics.onPageEnd(getPageName());
        super.onPause();
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    /**
     * Returns true when the page consumed Back.
     */
    public boolean handleBackPressed() {
        return false;
    }
}
