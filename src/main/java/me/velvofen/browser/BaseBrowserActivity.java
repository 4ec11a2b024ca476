/*
 * Base screen for paging through photos full-screen: a ViewPager backed by a PhotoPagerAdapter
 * whose pages come from the subclass's createFragment, plus overlay bars, a touch-tips helper and
 * an EXIF detail overlay. Photo lists reach the adapter through onPhotosLoaded, and refreshing is
 * left to subclasses via reloadData. currentPosition is shared state: it is set from intent
 * extras, from a cloud key or from page selection, and decides which page the pager shows. Each
 * page change refreshes the date and time text and reschedules hiding of the tips. The bar methods
 * implement PlaybackControls so other code can show or hide the chrome.
 */
package me.velvofen.browser;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solsator.sdk.model.ExtraInfo;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.widget.ScrollViewPager;
import com.solsator.sdk.widget.TileView.TileLoader;
import com.solsator.sdk.widget.TileView.TouchImageView;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.browser.exif.ExifDetailView;
import me.velvofen.photobrowser.BrowserTouchTips;
import me.velvofen.presenter.PlaybackControls;
import me.velvofen.util.TimeUtils;

/**
 * Implements the pager listener to track page selection, the double-tap listener to pass landscape
 * state to the tips helper, and PlaybackControls for the bars and touch tips.
 */
public abstract class BaseBrowserActivity extends BaseActivity implements
    ViewPager.OnPageChangeListener, TouchImageView.OnDoubleTabListener, PlaybackControls {

  /**
   * These views are null until bindViews runs in onCreate; they are public so the binding class
   * can assign them.
   */
  @BindView(R.id.pager) public ScrollViewPager mPager;
  @BindView(R.id.touch_tips) public TextView mTouchTipsTextView;
  @BindView(R.id.ll_detail) public View mPhotoToolView;
  @BindView(R.id.rl_detail) public View mDetailRL;
  @BindView(R.id.browser_photo_text_time) public TextView mBrowserTimeTextView;
  @BindView(R.id.browser_photo_text_date) public TextView mBrowserDateTextView;
  @BindView(R.id.toolbar_bottom_view) public View mBottomToolBar;
  @BindView(R.id.browser_photo_title_layout) public View mBrowserTitleLayout;

  /**
   * Index of the page on screen. onPageSelected, showPhotoByKey and resolveStartPosition keep it
   * in step with the pager, and onPhotosLoaded restores it after a new list is installed.
   */
  protected int currentPosition;

  /**
   * Created anew by each showOverlay call and null until the first one, which is why hideBars,
   * onKeyDown and onDestroy check it.
   */
  private ExifDetailView detailOverlay;
  private BrowserTouchTips uiHelper;

  /**
   * Layout chosen by the subclass constructor and inflated in onCreate, so subclasses share this
   * logic with different layouts.
   */
  private final int layoutResId;

  public BaseBrowserActivity(int layoutResId) {
    this.layoutResId = layoutResId;
  }

  /**
   * Only page selection matters here; scroll progress and scroll state are ignored.
   */
  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override public void onPageScrollStateChanged(int state) {

  }

  /**
   * Supplies the page fragment for one photo and is called through the adapter built in initPager.
   * showOverlay casts the current page to BaseBrowserFragment, so any other fragment type would
   * throw there.
   */
  protected abstract Fragment createFragment(Photo photo);

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Let the browser follow the device orientation
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    setContentView(layoutResId);
    // Order matters: views must be bound before initPager attaches the adapter to mPager, and
    // initTouchTips creates uiHelper, which applyCurrentConfiguration then uses.
    bindViews();
    initTouchTips();
    initPager();
    applyCurrentConfiguration();
  }

  /**
   * The fragment is looked up by the pager's current item, not by currentPosition, and the overlay
   * gets it together with the photo on screen.
   */
  public void showOverlay(ExtraInfo extraInfo) {
    BaseBrowserFragment fragment = (BaseBrowserFragment) pagerAdapter.getFragment(mPager.getCurrentItem());
    detailOverlay = new ExifDetailView(this, extraInfo, getPhoto(), fragment);
    detailOverlay.show();
  }

  /**
   * Nothing happens when the key gives -1 or already names the current page. After the jump,
   * notifyDataSetChanged asks the pager to refresh its pages.
   */
  public void showPhotoByKey(String cloudKey) {
    int index = findPositionByKey(cloudKey);
    if (index != -1 && index != currentPosition) {
      currentPosition = index;
      mPager.setCurrentItem(currentPosition);
      pagerAdapter.notifyDataSetChanged();
    }
  }

  /**
   * A null or empty list finishes the screen, since there is nothing to show. Otherwise the
   * adapter is set on the pager again so its pages are rebuilt for the new list, and the earlier
   * currentPosition is restored before the date and time text are updated.
   */
  protected void onPhotosLoaded(ArrayList<Photo> photos) {
    if (photos == null || photos.size() == 0) {
      finish();
      return;
    }

    pagerAdapter.setPhotos(photos);
    mPager.setAdapter(pagerAdapter);
    mPager.setCurrentItem(currentPosition);
    pagerAdapter.notifyDataSetChanged();

    updateCurrentPhotoInfo();
  }

  @Override public void onDoubleTab(boolean isLandscape) {
    uiHelper.setLandscape(isLandscape);
  }

  /**
   * Chooses the start page from intent extras in priority order: cloud key, then name, then a
   * plain position defaulting to 0. Any negative result, such as -1 when no adapter exists, is
   * clamped to 0, so the first photo is shown. The name branch calls pagerAdapter directly, so
   * this must run after onCreate.
   */
  protected void resolveStartPosition() {
    String cloudKey = getIntent().getStringExtra("cloudkey");
    if (!TextUtils.isEmpty(cloudKey)) {
      currentPosition = findPositionByKey(cloudKey);
    } else {
      String name = getIntent().getStringExtra("name");
      if (!TextUtils.isEmpty(name)) {
        currentPosition = pagerAdapter.indexOfName(name);
      } else {
        currentPosition = getIntent().getIntExtra("position", 0);
      }
    }

    if (currentPosition < 0) {
      currentPosition = 0;
    }

    mPager.setCurrentItem(currentPosition);

    pagerAdapter.notifyDataSetChanged();
  }

  /**
   * Returns -1 when no adapter exists yet, which showPhotoByKey treats as not found.
   */
  private int findPositionByKey(String cloudKey) {
    return pagerAdapter != null ? pagerAdapter.indexOfCloudKey(cloudKey) : -1;
  }

  /**
   * Keeps currentPosition in step with the pager, refreshes the date line and lets the tips helper
   * re-evaluate orientation.
   */
  @Override public void onPageSelected(int position) {
    currentPosition = position;
    updateCurrentPhotoInfo();

    uiHelper.toggleOrientation();
  }

  protected void bindViews() {
    ButterKnife.bind(this);
  }

  /**
   * synchronized on the activity, so concurrent callers run reloadData one at a time.
   */
  public synchronized void refreshPhotos() {
    reloadData();
  }

  @Override public void setPagerSystemUiVisibility(int systemUiVisibility) {
    mPager.setSystemUiVisibility(systemUiVisibility);
  }

  public abstract void reloadData();

  /**
   * Runs after every page change and after every new photo list.
   */
  protected void updateCurrentPhotoInfo() {
    updatePhotoTimeAndDate();
    uiHelper.scheduleTipsHide();
  }

  private void initTouchTips() {
    uiHelper = new BrowserTouchTips(this, this);
  }

  private void applyCurrentConfiguration() {
    uiHelper.onConfigurationChanged(getResources().getConfiguration());
  }

  /**
   * The anonymous adapter forwards fragment creation to the subclass. An offscreen limit of 1
   * keeps one page on each side ready for swiping, and 30 is the gap between pages in pixels.
   */
  private void initPager() {
    pagerAdapter = new PhotoPagerAdapter(getFragmentManager()) {
      @Override protected Fragment createFragment(Photo photo) {
        return BaseBrowserActivity.this.createFragment(photo);
      }
    };
    mPager.setAdapter(pagerAdapter);
    mPager.setPageMargin(30);
    mPager.setOffscreenPageLimit(1);
    mPager.addOnPageChangeListener(this);
  }

  /**
   * The date line is the month-day text, a space and the city text. The time line is the locale
   * time text, a comma and the hour-minute text. With no photo at the current item, both are
   * cleared.
   */
  private void updatePhotoTimeAndDate() {
    Photo photo = getPhoto();
    if (photo != null) {
      Time time = TimeUtils.createTimeFromPhoto(photo);
      String dateStr = TimeUtils.formatMonthDay(time);
      String timeStr = TimeUtils.formatTimeByLocale(time);
      String timeNumberStr = TimeUtils.formatHourMinute(time);
      String dirName = TimeUtils.getCityNameOrEmpty(photo);

      mBrowserDateTextView.setText(dateStr + " " + dirName);
      mBrowserTimeTextView.setText(timeStr + ", " + timeNumberStr);
    } else {
      mBrowserDateTextView.setText("");
      mBrowserTimeTextView.setText("");
    }
  }

  /**
   * Uses the pager's current item rather than currentPosition, so it returns the photo actually
   * shown.
   */
  public Photo getPhoto() {
    int currentItem = mPager.getCurrentItem();
    return pagerAdapter.getPhoto(currentItem);
  }

  /**
   * Hides the tools, tips, any open detail overlay and the bottom bar at once, without animation.
   * showBars restores only the tools and the bottom bar.
   */
  @Override public void hideBars() {
    hidePhotoTools();

    mTouchTipsTextView.setVisibility(View.GONE);
    if (detailOverlay != null) {
      detailOverlay.hide();
    }
    this.mBottomToolBar.setVisibility(View.GONE);
  }

  @Override public void showBars() {
    showPhotoTools();

    this.mBottomToolBar.setVisibility(View.VISIBLE);
  }

  /**
   * The same enter animation is set on the bottom bar and the detail panel so they move together,
   * while the title slides in from the left on its own. slideBarsOut mirrors this with exit
   * animations.
   */
  @Override public void slideBarsIn() {
    Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.layout_enter_down);
    this.mBottomToolBar.setAnimation(loadAnimation);
    this.mBottomToolBar.setVisibility(View.VISIBLE);
    this.mDetailRL.setAnimation(loadAnimation);
    this.mDetailRL.setVisibility(View.VISIBLE);
    loadAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
    this.mBrowserTitleLayout.setAnimation(loadAnimation);
    this.mBrowserTitleLayout.setVisibility(View.VISIBLE);
  }

  @Override public void slideBarsOut() {
    Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.layout_exit_down);
    this.mBottomToolBar.setAnimation(loadAnimation);
    this.mBottomToolBar.setVisibility(View.GONE);
    this.mDetailRL.setAnimation(loadAnimation);
    this.mDetailRL.setVisibility(View.GONE);
    loadAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
    this.mBrowserTitleLayout.setAnimation(loadAnimation);
    this.mBrowserTitleLayout.setVisibility(View.GONE);
  }

  @Override public boolean isBottomBarVisible() {
    // Read from the toolbar's visibility, not stored separately.
    return mBottomToolBar.getVisibility() == View.VISIBLE;
  }

  @Override public void showPhotoTools() {
    this.mPhotoToolView.setVisibility(View.VISIBLE);
  }

  /**
   * Created in initPager during onCreate. getPhoto and resolveStartPosition use it without a null
   * check, so they assume onCreate has run.
   */
  private PhotoPagerAdapter pagerAdapter;

  @Override public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);

    uiHelper.onConfigurationChanged(configuration);
  }

  /**
   * Stops overlay animations, clears TileLoader's cache and releases the tips helper before the
   * base teardown.
   */
  @Override protected void onDestroy() {
    if (detailOverlay != null) {
      detailOverlay.cancelAnimations();
    }
    TileLoader.clearCache();

    uiHelper.release();

    super.onDestroy();
  }

  /**
   * Back first closes an open detail overlay and consumes the key. Only when no overlay is showing
   * does Back reach the default handling.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && detailOverlay != null && detailOverlay.isShowing()) {
      detailOverlay.hide();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override public void hidePhotoTools() {
    this.mPhotoToolView.setVisibility(View.GONE);
  }

  @Override public int getPagerSystemUiVisibility() {
    return mPager.getSystemUiVisibility();
  }

  @Override public void showTouchTips() {
    Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.layout_enter_up);
    mTouchTipsTextView.setAnimation(loadAnimation);
    mTouchTipsTextView.setVisibility(View.VISIBLE);
  }

  @Override public void hideTouchTips() {
    Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.layout_exit_up);
    mTouchTipsTextView.setAnimation(loadAnimation);
    mTouchTipsTextView.setVisibility(View.GONE);
  }

  /**
   * Unlike hideTouchTips, this hides the tips at once without an animation.
   */
  @Override public void clearTouchTips() {
    mTouchTipsTextView.setVisibility(View.GONE);
  }
}
