/*
 * Shows one filter package, passed as JSON in the "package" intent extra, as a pager of its
 * filters with a dot indicator and a download button. onCreate wires the views and pager listener,
 * parses the intent, and builds the pager only if parsing did not finish the screen. The button's
 * look follows the state field, and a click in the not-downloaded state starts the download.
 * Progress goes out on the app event bus as FilterDownloadEventModel, and this screen, registered
 * on the same bus, receives it back in onEvent to move its own progress bar.
 */
package me.velvofen.filter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.solsator.sdk.http.ResponseAdapter;
import com.solsator.sdk.model.Filter;
import com.solsator.sdk.model.FilterPackage;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.VelvofenApp;
import me.velvofen.app.BaseActivity;
import me.velvofen.event.type.FilterDownloadEventModel;
import me.velvofen.widget.filter.FilterManager;

public class FilterPackageViewActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;

    private LinearLayout indicatorLayout;

    private RelativeLayout operationLayout;

    private TextView operationText;

    private ProgressBar progressBar;

    private FilterPackage packageInfo;

    private List<Filter> filters;

    private int filterCount;

    private int state;

    private List<ImageView> dotViews;

    private boolean offlineMode;

    // 0: downloaded, 1: downloading, 3: not downloaded
    private void updateState(int state) {
        // Stored before styling because onClick starts a download only while state is 3; an
        // unknown state still overwrites it but leaves the previous look.
        this.state = state;
        int bgResId;
        int stringResId;
        switch (state) {
            case 3:
                bgResId = R.drawable.bg_package_view_un_download;
                stringResId = R.string.filter_package_download;
                progressBar.setVisibility(View.INVISIBLE);
                operationText.setText(getString(stringResId));
                operationText.setTextColor(getResources().getColor(R.color.colorWhite));
                operationLayout.setBackgroundResource(bgResId);
                // Each case returns after styling, so no case falls through into the next.
                return;
            case 1:
                bgResId = R.drawable.bg_package_view_normal;
                progressBar.setVisibility(View.VISIBLE);
                operationText.setText(getString(R.string.filter_package_downloading));
                operationText.setTextColor(getResources().getColor(R.color.colorWhite));
                operationLayout.setBackgroundResource(bgResId);
                return;
            case 0:
                bgResId = R.drawable.bg_package_view_downloaded;
                stringResId = R.string.filter_package_downloaded;
                progressBar.setVisibility(View.INVISIBLE);
                operationText.setText(getString(stringResId));
                operationText.setTextColor(getResources().getColor(R.color.colorSlight));
                operationLayout.setBackgroundResource(bgResId);
                return;
            // State 2 uses the downloaded background and slight text colour but the downloading
            // label, with the bar hidden; the calls shown here pass only 0, 1 or 3.
            case 2:
                bgResId = R.drawable.bg_package_view_downloaded;
                stringResId = R.string.filter_package_downloading;
                progressBar.setVisibility(View.INVISIBLE);
                operationText.setText(getString(stringResId));
                operationText.setTextColor(getResources().getColor(R.color.colorSlight));
                operationLayout.setBackgroundResource(bgResId);
                return;
            default:
                return;
        }
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_package_view_viewpager);
        indicatorLayout = (LinearLayout) findViewById(R.id.ll_package_view_indicator);
        operationLayout = (RelativeLayout) findViewById(R.id.rl_package_view_operation);
        operationText = (TextView) findViewById(R.id.tv_package_view_btn_text);
        progressBar = (ProgressBar) findViewById(R.id.pb_package_view_download);
    }

    /**
     * Loops over filterCount, so dotViews must already hold that many dots from buildIndicator.
     */
    private void highlightDot(int position) {
        int resId;
        for (int i = 0; i < filterCount; i++) {
            // E.g. with 4 filters and page 2 selected, dots 0, 1 and 3 get the unselected image
            // and dot 2 the selected one.
            if (i == position) {
                resId = R.drawable.pager_dot_selected;
            } else {
                resId = R.drawable.pager_dot_not_selected;
            }
            dotViews.get(i).setImageResource(resId);
        }
    }

    private void initPager() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                highlightDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {
            }
        });
        operationLayout.setOnClickListener(this);
    }

    private void readIntent() {
        String packageJson = getIntent().getStringExtra("package");
        try {
            // A parse failure finishes the screen and leaves packageInfo and filters unset, which
            // makes onCreate skip setupPager.
            packageInfo = JSON.parseObject(packageJson, FilterPackage.class);
            filters = packageInfo.getFilters();
            // A package without a filter list keeps filterCount at 0, so no dots are built.
            if (filters != null) {
                filterCount = filters.size();
            }
        } catch (JSONException e) {
            finish();
        }
        // Read even after a failed parse; its only use here is passing it to the pager adapter.
        offlineMode = getIntent().getBooleanExtra("offline_mode", false);
    }

    private void setupPager() {
        // The indicator is built first so highlightDot has its dots once pages are selected.
        buildIndicator();
        FilterDetailPagerAdapter adapter = new FilterDetailPagerAdapter(
                getFragmentManager(), packageInfo.getPackageId(), packageInfo.getName(), offlineMode
        );
        adapter.setFilters(filters);
        viewPager.setAdapter(adapter);
        FilterManager filterManager = FilterManager.getInstance();
        int status = filterManager.getPackageStatus(packageInfo, this);
        // Only package status 1 maps to the downloaded state 0; every other status shows the
        // download button, state 3.
        int packageState = (status == 1) ? 0 : 3;
        updateState(packageState);
    }

    private void buildIndicator() {
        dotViews = new ArrayList<>();
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
        // One params object is shared by all dots, each getting a 20-pixel left margin.
        layoutParams.leftMargin = 20;
        for (int i = 0; i < filterCount; i++) {
            ImageView imageView = new ImageView(this);
            int resId;
            // The first dot starts selected to match the pager's initial page 0.
            if (i == 0) {
                resId = R.drawable.pager_dot_selected;
            } else {
                resId = R.drawable.pager_dot_not_selected;
            }
            imageView.setImageResource(resId);
            indicatorLayout.addView(imageView, layoutParams);
            dotViews.add(imageView);
        }
    }

    @Override
    public String getPageName() {
        return "FilterPackageViewActivity";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_package_view_operation:
                // Clicks in any other state do nothing, so a tap during or after a download starts
                // no second one.
                if (state == 3) {
                    Analytics.onEvent("event_filter_package_download");
                    // RESULT_OK is set before the download completes, so the calling screen
                    // reloads its list even if the download later fails.
                    setResult(RESULT_OK);
                    FilterPackageLoader.downloadPackage(packageInfo, this, new ResponseAdapter.ResponseCallback() {
                        @Override
                        public void onError() {
                            // Failure resets to state 3, which makes the button start a download
                            // again on the next tap.
                            updateState(3);
                            Toast.makeText(
                                    FilterPackageViewActivity.this, getString(R.string.filter_package_download_failed),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }

                        @Override
                        public void onSuccess(String filePath) {
                            updateState(0);
                        }

                        @Override
                        public void onProgress(long current, long total) {
                            // Scales bytes to a percent in floating point, then truncates; e.g.
                            // 750 of 2000 gives 37.5, posted as 37. A total of 0 gives NaN or
                            // infinity, which cast to 0 or Integer.MAX_VALUE.
                            int progress = (int)(current * 100.0/total);
                            // Goes to the shared bus, where every registered subscriber receives
                            // it, including both onEvent methods in this document.
                            VelvofenApp.getInstance().getEventBus().post(
                                    new FilterDownloadEventModel(progress, packageInfo.getPackageId()));
                        }
                    });

                    // Shown as soon as the request is started; onSuccess or onError later sets 0
                    // or 3.
                    updateState(1);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_view);
        initViews();
        initPager();
        readIntent();
        // readIntent finishes the screen when the package is not valid JSON; there is then no
        // package to show.
        if (!isFinishing()) {
            setupPager();
        }
        // Registered even when readIntent has finished the screen; onDestroy unregisters in either
        // case.
        VelvofenApp.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VelvofenApp.getInstance().getEventBus().unregister(this);
    }

    public void onEvent(FilterDownloadEventModel eventModel) {
        // Moves the bar for every FilterDownloadEventModel, whatever its package id.
        progressBar.setProgress(eventModel.getProgress());
    }
}
