/*
 * Hosts the main screen, which switches between a photo gallery and a discover fragment, with a
 * footer for photos, discover and camera. The gallery is a view pager of album pages under a
 * collapsing app bar. The side that is showing decides the background work: while the gallery
 * shows, startIncrementServices broadcasts the increment actions and stopIncrementServices
 * reverses them, and the galleryShown and incrementIdle flags keep each from repeating. onCreate
 * also queries export status to show or hide a Wi-Fi tip or open a web page, and sets up an update
 * download dialog fed by a broadcast receiver. Every touch also goes to a gesture detector, so a
 * rightward fling can open the camera.
 */
package me.velvofen.album;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tuya.smart.jsbridge.utils.TuyaWebUrlManager;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.broadcast.BroadcastHelper;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.ExportBean;
import com.solsator.sdk.util.PreferenceStore;
import com.solsator.sdk.util.PreferenceUtil;
import com.solsator.sdk.widget.PagerSlidingTabStrip;
import com.solsator.sdk.widget.ScrollViewPager;

import me.velvofen.R;
import me.velvofen.app.VelvofenLauncher;
import me.velvofen.app.BaseActivity;
import me.velvofen.sdcard.network.SdcardNetworkHandler;
import me.velvofen.sdcard.state.SdcardStateHelper;
import me.velvofen.analytics.Analytics;
import me.velvofen.stats.session.UpdateChecker;
import me.velvofen.transfer.TransferActivity;
import me.velvofen.util.ActivityNavigator;

public class TabsActivity extends BaseActivity implements View.OnClickListener {
    private Handler handler;

    private View galleryView;
    private AlbumPagerAdapter galleryAdapter;
    private ScrollViewPager galleryPager;
    private PagerSlidingTabStrip slidingTab;
    private TextView photosTab;
    private TextView findTab;
    private TextView releasableSizeText;

    /**
     * Held only while created by showFindFragment; looked up by the "find" tag after re-creation.
     */
    private Fragment discoverFragment;
    private AlbumPresenter presenter;

    /**
     * True while the gallery side is the chosen one; startIncrementServices does nothing while it
     * is false.
     */
    private boolean galleryShown = true;
    /**
     * True when no start broadcasts are in effect; start sets it false and stop sets it back, so
     * repeated calls of either send nothing.
     */
    private boolean incrementIdle = true;
    private SdcardNetworkHandler sdcardNetworkHandler;
    private ProgressDialog downloadDialog;
    private TabsActivity.DownloadProgressReceiver downloadReceiver;
    private ExportQueryRequest exportQueryRequest;
    private View wifiTipView;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Per-gesture direction lock set by onScroll and cleared in onDown; once one is set, the other
     * cannot be set for that gesture.
     */
    private boolean horizontalScroll = false;
    private boolean verticalScroll = false;
    /**
     * Cleared when the download dialog is dismissed, after which progress updates no longer reopen
     * it.
     */
    private boolean showDownloadDialog = true;

    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch starts with no direction decided.
            horizontalScroll = false;
            verticalScroll = false;
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float offsetY = e1.getY() - e2.getY();
            float offsetX = e1.getX() - e2.getX();

            // 非水平滚动
            if (verticalScroll) {
                return false;
            }

            // Until horizontal is chosen, a move counts as vertical when its vertical distance
            // exceeds half its horizontal one; for dx 40 and dy 25, 25 > 20, so the gesture locks
            // vertical for the rest of its course.
            if (!horizontalScroll && Math.abs(offsetY) > Math.abs(offsetX / 2)) {
                verticalScroll = true;
                return false;
            }

            horizontalScroll = true;

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 水平方向移动距离
            float offsetXDistance = e1.getX() - e2.getX();

            // On discover (key "3") the fling must start below the banner area; on the first
            // gallery page (key "0") it may start anywhere.
            boolean isTabScrollAction = (TextUtils.equals(currentTabKey(), "3")
                    && !isStartPointInBanner(e1)) || TextUtils.equals(currentTabKey(), "0");

            // 从左向右滑动
            if (offsetXDistance < -100 && !verticalScroll && isTabScrollAction && !galleryPager.isLocked()) {
                // 启动拍摄页
                Analytics.onEvent("event_tab_scroll_camera");
                // Reached only when the finger moved right by more than 100 pixels (e1 minus e2 is
                // below -100), no vertical lock was set and the pager is unlocked.
                goToCameraIfLoggedIn();

                return true;
            }

            return false;
        }
    };

    private boolean isStartPointInBanner(MotionEvent e) {
        float yPointDistanceToTop = e.getY();
        // Banner top margin plus banner height plus 100 pixels, all in pixels from getDimension; a
        // start y above this limit counts as inside the banner.
        float heightLimit = getResources().getDimension(R.dimen.discover_banner_margin_top)
                + getResources().getDimension(R.dimen.discover_banner_height)
                + 100.0F;

        boolean result = yPointDistanceToTop < heightLimit;
        Log.d("TabsActivity", "isStartPointInBanner : " + result);

        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes to the detector first and its result is ignored, so normal dispatch
        // always runs as well.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);

        handler = new Handler();
        exportQueryRequest = new ExportQueryRequest();
        BroadcastHelper.sendAction(this, "action_start_increment_photo");
        enableTranslucentStatus();
        // initGalleryPager and initFooterTabs must run before selectTab, which uses the pager,
        // presenter and tab views; setupWifiTip must run before the export query, whose callbacks
        // toggle the tip.
        initGalleryPager();
        initFooterTabs();
        setupWifiTip();

        gestureDetector = new GestureDetector(this, gestureListener);
        // The download receiver is registered only once the update prompt is dismissed.
        new UpdateChecker(this, new UpdateChecker.OnUpdateListener() {
            @Override
            public void onUpdateDismissed() {
                registerDownloadReceiver();
            }
        });
        initDownloadDialog();

        // A discover fragment restored after re-creation is removed and forgotten, so
        // showFindFragment builds a fresh one under the same "find" tag.
        discoverFragment = getFragmentManager().findFragmentByTag("find");
        if (discoverFragment != null) {
            getFragmentManager().beginTransaction().remove(discoverFragment).commit();
            discoverFragment = null;
        }
        int initialTab = getInitialTab(savedInstanceState, getIntent());
        selectTab(initialTab);

        SdcardStateHelper.register(this);
        sdcardNetworkHandler = new SdcardNetworkHandler(this);
        // Re-arms startIncrementServices, so the following onResume sends the start broadcasts and
        // refreshes the releasable size even if selectTab already did.
        incrementIdle = true;

        exportQueryRequest.query(new BaseApi.BusinessCallback<ExportBean>() {
            @Override
            public void onSuccess(BusinessResponse response, ExportBean result, String rawData) {
                handleSuccess(response, result, rawData);
            }

            @Override
            public void onFailure(BusinessResponse response, ExportBean result, String rawData) {
                handleFailure(response, result, rawData);
            }

            public void handleSuccess(BusinessResponse response, ExportBean result, String rawData) {
                // Status and refund flag are stored before any branch, including the one that
                // finishes the activity.
                PreferenceUtil.putInt("service_status", result.getServiceStatus());
                PreferenceUtil.putBoolean("is_vip_need_refund", result.isRefundableVip());
                // Status 3 opens a page that needs no login, shows the tip and closes this screen;
                // status 2 shows the tip and opens the progress page; any other status hides the
                // tip.
                if (result.getServiceStatus() == 3) {
                    TuyaWebUrlManager.startWebViewActivityNoLoginNeed(TabsActivity.this,
                            "https://backup.photoapp.example/index");
                    showWifiTip();
                    finish();
                } else if (result.getServiceStatus() == 2) {
                    showWifiTip();
                    TuyaWebUrlManager.startWebViewActivity(TabsActivity.this,
                            "https://backup.photoapp.example/progress");
                } else {
                    hideWifiTip();
                }

                // The banner shows while its id is non-empty and its preference flag is unset;
                // only a tap on the banner action sets the flag, so until then it reappears on
                // later launches.
                String activeId = result.getActiveId();
                if (!TextUtils.isEmpty(activeId) && !PreferenceUtil.getBoolean(activeId)) {
                    showActiveBanner(activeId, result.getShowContent(), result.getTargetUrl());
                }
            }

            public void handleFailure(BusinessResponse response, ExportBean result, String rawData) {
                // On failure the tip follows the SDK's service state.
                if (!SolsatorSdk.isServiceNormal()) {
                    showWifiTip();
                } else {
                    hideWifiTip();
                }
            }
        });

        VelvofenLauncher.registerPush(this);
    }

    private void setupWifiTip() {
        wifiTipView = findViewById(R.id.rl_sd_wifi_tip);
        wifiTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same progress page as status 2.
                TuyaWebUrlManager.startWebViewActivity(TabsActivity.this,
                        "https://backup.photoapp.example/progress");
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }

        UpdateChecker.resetSession();

        SdcardStateHelper.unregister(this);

        if (sdcardNetworkHandler != null) {
            sdcardNetworkHandler.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as currentTabKey so getInitialTab restores either the discover side or the same
        // pager page.
        outState.putString("extra_tab", currentTabKey());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent without a tab extra returns to the gallery on its current page.
        if (!intent.hasExtra("extra_tab")) {
            showGallery();
            return;
        }

        int tabIndex = getInitialTab(null, intent);
        selectTab(tabIndex);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the increment broadcasts and drops the download receiver; onResume
        // restarts only the broadcasts.
        stopIncrementServices();
        unregisterDownloadReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshToolbar();
        startIncrementServices();
    }

    private void unregisterDownloadReceiver() {
        // The null check and reset turn repeated calls into no-ops, since onPause and the dialog's
        // dismiss listener both call this.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    private int getInitialTab(Bundle savedInstanceState, Intent intent) {
        // Saved state is read first, the intent only on a fresh start; saved "2" gives 2, while a
        // missing, empty or multi-character key such as "12" becomes "0".
        String tabKey = savedInstanceState != null ? savedInstanceState.getString("extra_tab", "0")
                : intent.getStringExtra("extra_tab");

        if (TextUtils.isEmpty(tabKey) || tabKey.length() > 1) {
            tabKey = "0";
        }
        return Integer.valueOf(tabKey);
    }

    private void selectTab(int tabIndex) {
        // Key 3 means discover; every other index selects that gallery page.
        if (tabIndex != 3) {
            showGallery();
            galleryPager.setCurrentItem(tabIndex);
        } else {
            showFindFragment();
        }
    }

    @Override
    public String getPageName() {
        return "TabsActivity";
    }

    /**
     * Acts only on a change of lock state. Locking collapses the app bar and unlocking expands it.
     */
    public void setPagerLocked(boolean locked) {
        if (locked && !galleryPager.isLocked()) {
            galleryPager.setLocked(true);
            collapseAppBar();
        } else if (!locked && galleryPager.isLocked()) {
            galleryPager.setLocked(false);
            expandAppBar();
        }
    }

    public void collapseAppBar() {
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout
                .getLayoutParams()).getBehavior();

        if (behavior != null) {
            // A synthetic consumed fling makes the behaviour animate the bar; expandAppBar uses
            // the opposite sign.
            behavior.onNestedFling(coordinatorLayout, appBarLayout, null, 0, 10000, true);
        }
    }

    private void expandAppBar() {
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout
                .getLayoutParams()).getBehavior();

        if (behavior != null) {
            // The negative velocity makes the behaviour expand the bar.
            behavior.onNestedFling(coordinatorLayout, appBarLayout, null, 0, -10000, true);
        }
    }

    private void initGalleryPager() {
        galleryView = findViewById(R.id.tabs_gallery);
        appBarLayout = (AppBarLayout) findViewById(R.id.tabs_appbar_layout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.pager_tab);

        View toolbar = galleryView.findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.left).setOnClickListener(TabsActivity.this);
        toolbar.findViewById(R.id.title).setOnClickListener(TabsActivity.this);

        releasableSizeText = (TextView) toolbar.findViewById(R.id.tv_tabs_releasable_size);
        releasableSizeText.setOnClickListener(this);

        // Drives the toolbar views; it is paused and resumed as the gallery hides and shows.
        presenter = new AlbumPresenter(this, toolbar);

        tintStatusBar();

        galleryAdapter = new AlbumPagerAdapter(this, TabsActivity.this.getFragmentManager());
        galleryPager = (ScrollViewPager) galleryView.findViewById(R.id.pager);
        // Starts unlocked, so swipes and the camera fling work until setPagerLocked(true).
        galleryPager.setLocked(false);
        // Keeps up to three pages on each side of the current one alive.
        galleryPager.setOffscreenPageLimit(3);
        galleryPager.setAdapter(galleryAdapter);

        slidingTab = (PagerSlidingTabStrip) galleryView.findViewById(R.id.sliding_tab);
        slidingTab.setViewPager(galleryPager);
        slidingTab.setSelectedColor(getResources().getColor(R.color.colorHighlight));
        slidingTab.setTextColor(Color.parseColor("#6D6D6D"));
        slidingTab.setAllCaps(false);

        galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each newly selected page starts with the app bar expanded.
                expandAppBar();
            }
        });

        // Hidden until selectTab or showGallery reveals it.
        galleryView.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void tintStatusBar() {
        int darkPrimaryColors = getResources().getColor(R.color.colorPrimaryDark);
        ActivityNavigator.drawStatusBarPad(this, darkPrimaryColors);
    }

    private void initFooterTabs() {
        View footerView = findViewById(R.id.tabs_footer);
        footerView.findViewById(R.id.tabHost_camera).setOnClickListener(this);
        findTab = (TextView) footerView.findViewById(R.id.tabHost_find);
        findTab.setOnClickListener(this);
        photosTab = (TextView) footerView.findViewById(R.id.tabHost_photos);
        photosTab.setOnClickListener(this);
    }

    private void highlightFindTab() {
        photosTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.at_photos_bt, 0, 0);
        photosTab.setTextColor(getResources().getColor(R.color.colorGrey));
        findTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.at_explore_bt_active, 0, 0);
        findTab.setTextColor(getResources().getColor(R.color.colorHighlight));
    }

    private void highlightPhotosTab() {
        photosTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.at_photos_bt_active, 0, 0);
        photosTab.setTextColor(getResources().getColor(R.color.colorHighlight));
        findTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.at_explore_bt, 0, 0);
        findTab.setTextColor(getResources().getColor(R.color.colorGrey));
    }

    public void showGallery() {
        // Set before the visibility check, so the increment broadcasts restart even when the
        // gallery is already visible.
        galleryShown = true;
        startIncrementServices();

        if (galleryView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (discoverFragment != null && discoverFragment.isVisible()) {
            hideFindFragment();
        }

        galleryView.setVisibility(View.VISIBLE);
        // Resumes the presenter, tells the adapter its pages are visible and highlights the photos
        // tab.
        presenter.resume();
        galleryAdapter.setUserVisibleHint(true);
        highlightPhotosTab();
        hideFindFragment();
    }

    public void hideGallery() {
        presenter.pause();
        galleryView.setVisibility(View.GONE);
        galleryAdapter.setUserVisibleHint(false);
    }

    private void showFindFragment() {
        // Set, and the increment broadcasts stopped, before the early returns, so every switch to
        // discover stops them.
        galleryShown = false;
        stopIncrementServices();

        if (discoverFragment != null && discoverFragment.isVisible()) {
            return;
        }
        if (isFinishing()) {
            return;
        }

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // A kept fragment is only shown again; otherwise a new one replaces the container content
        // under the tag "find", which onCreate looks for.
        if (discoverFragment != null) {
            transaction.show(discoverFragment);
        } else if (discoverFragment == null) {
            discoverFragment = new DiscoverFragment();
            transaction.replace(R.id.tabs, discoverFragment, "find");
        }

        transaction.commit();
        // Runs the commit now, so the fragment is in place before the gallery is hidden.
        fm.executePendingTransactions();

        highlightFindTab();
        hideGallery();
    }

    private void hideFindFragment() {
        // Nothing to hide before the fragment is first created.
        if (discoverFragment == null)
            return;
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.hide(discoverFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // On the gallery the adapter may consume back; otherwise, including on discover, the
        // activity finishes.
        if (galleryView.getVisibility() == View.VISIBLE && galleryAdapter.handleBackPressed()) {
            return;
        }

        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
            // Both the left toolbar button and the releasable-size label open transfer on its tab
            // 1 through the navigator; the title opens it with no extra.
            case R.id.tv_tabs_releasable_size:
                openTransfer();
                break;
            case R.id.title:
                Analytics.onEvent("event_tab_transfer_onclick");
                Intent intent = new Intent(TabsActivity.this, TransferActivity.class);
                startActivity(intent);
                break;
            case R.id.tabHost_camera:
                Analytics.onEvent("event_tab_camera_onclick");
                goToCameraIfLoggedIn();
                break;
            case R.id.tabHost_find:
                Analytics.onEvent("event_tab_find_onclick");
                showFindFragment();
                break;
            case R.id.tabHost_photos:
                Analytics.onEvent("event_tab_photos_onclick");
                showGallery();
                break;
        }
    }

    private void openTransfer() {
        Intent intent = new Intent(this, TransferActivity.class);
        intent.putExtra("current_tab", 1);
        ActivityNavigator.startIntent(this, intent, 0, false);
    }

    public String currentTabKey() {
        // A hidden gallery means discover, reported as "3" to match selectTab.
        int activeKey = 3;
        if (galleryView.getVisibility() == View.VISIBLE) {
            activeKey = galleryPager.getCurrentItem();
        }
        return String.valueOf(activeKey);
    }

    public void refreshToolbar() {
        presenter.refreshIfEmpty();
    }

    public void showWifiTip() {
        wifiTipView.setVisibility(View.VISIBLE);
    }

    public void hideWifiTip() {
        wifiTipView.setVisibility(View.GONE);
    }

    private void startIncrementServices() {
        // Runs only on the gallery side and only once until stopIncrementServices resets
        // incrementIdle; picture download is stopped before the increment actions start.
        if (galleryShown && incrementIdle) {
            presenter.resume();
            BroadcastHelper.sendAction(this, "action_stop_download_picture");
            BroadcastHelper.sendAction(this, "action_start_increment_photo");
            BroadcastHelper.sendAction(this, "action_start_increment_album");
            BroadcastHelper.sendAction(this, "action_start_increment_relation");
            refreshReleasableSize();
            incrementIdle = false;
        }
    }

    private void stopIncrementServices() {
        // Mirrors startIncrementServices: the increments stop first, then picture download
        // restarts, so the two are requested in turn.
        if (!incrementIdle) {
            incrementIdle = true;
            presenter.pause();
            BroadcastHelper.sendAction(this, "action_stop_increment_photo");
            BroadcastHelper.sendAction(this, "action_stop_increment_album");
            BroadcastHelper.sendAction(this, "action_stop_increment_relation");
            BroadcastHelper.sendAction(this, "action_start_download_picture");
        }
    }

    private void refreshReleasableSize() {
        long releasableSize = PreferenceStore.getLong("sp_releasable_releasableSize");
        boolean showIntabs = PreferenceStore
                .getBoolean("sp_releasable_show_in_tabs");
        // The label shows only when a positive size is stored and the show-in-tabs flag is set;
        // otherwise it is hidden.
        if (releasableSize > 0 && showIntabs) {
            releasableSizeText.setVisibility(View.VISIBLE);
            releasableSizeText.setText(Formatter.formatFileSize(this, releasableSize));
        } else {
            releasableSizeText.setVisibility(View.GONE);
        }
    }

    private void initDownloadDialog() {
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress is a percentage, matching the 0 to 100 range the receiver checks.
        downloadDialog.setMax(100);
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal drops the receiver and stops later progress from showing the dialog
                // again.
                unregisterDownloadReceiver();
                showDownloadDialog = false;
            }
        });
    }

    private void registerDownloadReceiver() {
        // A new receiver replaces the field each time this runs; onPause or the dialog's dismissal
        // unregisters it.
        IntentFilter downloadReceiverFilter = new IntentFilter("me.velvofen.service.UpdateService.BROADCAST");
        downloadReceiver = new TabsActivity.DownloadProgressReceiver();
        registerReceiver(downloadReceiver, downloadReceiverFilter);
    }

    private class DownloadProgressReceiver extends BroadcastReceiver {
        public DownloadProgressReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (downloadDialog == null) {
                    return;
                }
                int downloadProgress = intent.getIntExtra("download_progress", 0);
                Log.d("TabsActivity", "Receive Download progress: " + downloadProgress);

                // A value of 0 or less, which is also the default when the extra is missing, or
                // 100 or more dismisses the dialog; a value of 45 shows it at 45.
                if (downloadProgress <= 0 || downloadProgress >= 100) {
                    downloadDialog.dismiss();
                    return;
                }

                updateDownloadProgress(downloadProgress);
            }
        }
    }

    private void updateDownloadProgress(int downloadProgress) {
        // Shown only while the dialog exists, has not been dismissed, and the install-popup
        // preference is set.
        if (downloadDialog != null && showDownloadDialog && PreferenceUtil.getBoolean("sp_popup_install")) {
            downloadDialog.show();
            downloadDialog.setProgress(downloadProgress);
        }
    }

    private void showActiveBanner(final String activeId, String title, final String targetUrl) {
        // setDuration(10000) overrides LENGTH_LONG; the action records the id, so showActiveBanner
        // is not called for it again, and opens the target page.
        Snackbar.make(coordinatorLayout, title, Snackbar.LENGTH_LONG)
                .setAction(R.string.ty_know_more_info, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceUtil.putBoolean(activeId, true);
                        TuyaWebUrlManager.startWebViewActivity(TabsActivity.this, targetUrl);
                    }
                }).setDuration(10000).show();
    }
}
