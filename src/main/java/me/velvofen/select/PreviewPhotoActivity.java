/*
 * Shows a swipeable pager of photos, lets the user mark or unmark each one by its cloud key, and
 * hands the edited key list back to the calling screen. onCreate reads the launch intent (source
 * type, start index, preselected keys) and wires the pager to the inner fragment adapter.
 * loadPhotoList then picks a photo source by type number and calls showPhotos, either directly or
 * from a city lookup callback. selectedCloudKeys is the shared selection state: toggleSelection
 * edits it and refreshPageInfo redraws the counter and select icon from it, while back, done and
 * the hardware back key all return it through finishWithSelection.
 */
package me.velvofen.select;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsator.sdk.model.City;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.widget.ScrollViewPager;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.browser.PhotoBasket;
import me.velvofen.browser.PhotoDetailFragment;
import me.velvofen.cache.PhotoCache;
import me.velvofen.service.CityService;
import me.velvofen.util.AlbumHelper;

/**
 * Registered as its own page-change listener, so each swipe refreshes the counter and the select
 * icon; its onClick flips the top and bottom bars.
 */
public class PreviewPhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {
    /**
     * Cloud keys of the selected photos, taken from the launch intent and edited in place. Callers
     * must supply this list, because toggleSelection and refreshPageInfo call methods on it
     * without a null check.
     */
    private ArrayList<String> selectedCloudKeys;
    private PhotoPagerAdapter adapter;
    private ScrollViewPager pager;
    private ImageView selectButton;
    private TextView backButton;
    private TextView guideText;
    private TextView doneButton;
    private RelativeLayout toolBar;
    private RelativeLayout actionBar;
    /**
     * Index to open on. onPageSelected keeps it equal to the shown page, and showPhotos reads it
     * when photos arrive, including when they arrive from the city lookup callback.
     */
    private int startPosition;
    /**
     * Source selector read from the "mBrowserType" extra; it is -1 when absent, which
     * loadPhotoList sends to the default visible-photos list.
     */
    private int browserType;
    private final int defaultCount = 1;
    /**
     * Intent extra keys and an action name shared with callers; keyAlbumId names the album used by
     * source type 6.
     */
    public static String keyPosition = "key_position";
    public static String keySelectedCloudKeys = "key_selected_cloudkeys";
    public static String actionPreviewAllPhoto = "action_preview_all_photo";
    public static String keyAlbumId = "key_albumid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);
        browserType = getIntent().getIntExtra("mBrowserType", -1);
        actionBar = (RelativeLayout) findViewById(R.id.action_bar);
        toolBar = (RelativeLayout) findViewById(R.id.tool_bar);
        selectButton = (ImageView) findViewById(R.id.button_select);
        backButton = (TextView) findViewById(R.id.button_back);
        guideText = (TextView) findViewById(R.id.guide_text);
        doneButton = (TextView) findViewById(R.id.button_done);
        selectedCloudKeys = getIntent().getStringArrayListExtra(keySelectedCloudKeys);
        startPosition = getIntent().getIntExtra(keyPosition, 0);
        // The adapter starts with an empty list, so the pager has zero pages until showPhotos
        // supplies data.
        adapter = new PhotoPagerAdapter(getFragmentManager());
        pager = (ScrollViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // The margin is in pixels; the offscreen limit keeps up to three pages on each side of the
        // current one alive, so short swipes do not rebuild detail fragments.
        pager.setPageMargin(50);
        pager.setOffscreenPageLimit(3);
        pager.setOnPageChangeListener(this);
        // For most sources the photos are shown inside this call; for a city they are shown when
        // CityService calls back.
        loadPhotoList();
        bindClickListeners();
    }

    /**
     * Replaces the adapter's data and jumps to startPosition. A null or empty list closes the
     * screen, because there is nothing to preview. Setting the adapter again makes the pager
     * rebuild its pages from the new list before setCurrentItem runs, and refreshPageInfo then
     * reads a valid current photo.
     */
    private void showPhotos(ArrayList<Photo> photos) {
        if(photos == null || photos.size() == 0){
            finish();
            return;
        }
        adapter.setPhotos(photos);
        pager.setAdapter(adapter);
        // If startPosition is past the end, ViewPager clamps it to the last page.
        pager.setCurrentItem(startPosition);
        adapter.notifyDataSetChanged();
        refreshPageInfo();
    }

    /**
     * Back and done behave the same and return the current selection; the select icon toggles the
     * current photo.
     */
    private void bindClickListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithSelection();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithSelection();
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSelection();
            }
        });
    }

    /***
     * 带选择状态返回照片选择页
     */
    private void finishWithSelection(){
        // Returns the edited key list under keySelectedCloudKeys. The result code is
        // RESULT_CANCELED even though data is attached, so a caller that reads the selection must
        // not rely on RESULT_OK.
        Intent intent = new Intent();
        intent.putStringArrayListExtra(keySelectedCloudKeys, selectedCloudKeys);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Adds the current photo's key if it is absent and removes it if present. Because add appends,
     * order can change: with keys [a, b] on photo a, one toggle gives [b] and a second gives [b,
     * a]. With no current photo this does nothing.
     */
    private void toggleSelection(){
        Photo photo = getCurrentPhoto();
        if (photo == null)
            return;
        // ArrayList.remove(Object) drops only the first equal entry, so a key that appears twice
        // in the incoming list needs two toggles to disappear.
        if (selectedCloudKeys.contains(photo.getCloudKey()))
            selectedCloudKeys.remove(photo.getCloudKey());
        else
            selectedCloudKeys.add(photo.getCloudKey());
        refreshPageInfo();
    }

    /***
     * 根据不同的浏览类型加载照片
     */
    private void loadPhotoList(){
        // photos stays null for type 0, whose city callback shows the photos later, and for type
        // 1, which loads nothing here; only a non-null result is shown immediately.
        ArrayList<Photo> photos = null;
        switch (browserType){
            case 0:
                String key = getIntent().getStringExtra("cityHash");
                // onCityNotFound closes the screen. onCityFound passes the city's photos to
                // showPhotos, which also closes the screen when that list is empty.
                CityService.findCity(key, new CityService.BusinessCallbackLookup() {
                    @Override
                    public void onCityNotFound() {
                        finish();
                    }

                    @Override
                    public void onCityFound(City city) {
                        showPhotos(city.getPhotoArrayList());
                    }
                });
                break;
            case 1:
                break;
            case 2:
                photos = PhotoCache.getInstance().listFavorites();
                break;
            case 3:
                photos = PhotoCache.getInstance().listHidden();
                break;
            case 4:
                // Type 4 takes Photo objects passed as a parcelable list in the "photos" extra.
                photos = getIntent().getParcelableArrayListExtra("photos");
                break;
            case 5:
                photos = PhotoBasket.getPhotoList();
                break;
            case 6:
                photos = AlbumHelper.getAlbumPhotos(getIntent().getStringExtra(keyAlbumId));
                break;
            case 7:
                photos = PhotoCache.getInstance().listVideos();
                break;
            case 8:
                // Type 8 builds its list through the cache from the preselected keys.
                photos = PhotoCache.getInstance().checkAndCollect(selectedCloudKeys);
                break;
            case 9:
                photos = PhotoCache.getInstance().listWordPhotos();
                break;
            case 10:
                photos = PhotoCache.getInstance().listSdcardPhotos();
                break;
            default:
                // Any other type, including the -1 default, shows the cache's visible list.
                photos = PhotoCache.getInstance().listVisible();
        }
        if (photos != null)
            showPhotos(photos);
    }

    /**
     * Shows a one-based counter, so page index 2 of 10 reads "3/10", and picks the selected or
     * unselected icon by whether the current key is in the selection. It needs a current photo;
     * its only callers are showPhotos after a non-empty load, toggleSelection after a null check,
     * and onPageSelected.
     */
    private void refreshPageInfo(){
        guideText.setText((this.pager.getCurrentItem() + 1) + "/" + this.adapter.getCount());
        Logger.debug("PreviewPhotoActivity", "getCurrentPhoto:" + getCurrentPhoto().getCloudKey());
        if (selectedCloudKeys.contains(getCurrentPhoto().getCloudKey())) {
            selectButton.setImageDrawable(getResources().getDrawable(R.drawable.at_global_photo_selected));
        } else {
            selectButton.setImageDrawable(getResources().getDrawable(R.drawable.at_global_photo_unselected_all));
        }
    }

    /**
     * Returns null when the pager index is at or beyond the adapter's list, for example before
     * anything has loaded.
     */
    private Photo getCurrentPhoto(){
        return adapter.getPhoto(pager.getCurrentItem());
    }

    /**
     * One animation instance is attached to both bars so they move in step; loadAnimation builds a
     * fresh instance on each call.
     */
    private void hideBars() {
        Animation out = AnimationUtils.loadAnimation(this, R.anim.layout_exit);
        this.toolBar.setAnimation(out);
        this.actionBar.setAnimation(out);
        this.toolBar.setVisibility(View.GONE);
        this.actionBar.setVisibility(View.GONE);
    }

    private void showBars() {
        Animation in = AnimationUtils.loadAnimation(this, R.anim.layout_enter);
        this.toolBar.setAnimation(in);
        this.actionBar.setAnimation(in);
        this.toolBar.setVisibility(View.VISIBLE);
        this.actionBar.setVisibility(View.VISIBLE);
    }

    /**
     * Only the action bar is checked; showBars and hideBars keep the tool bar in the same state.
     */
    private boolean areBarsVisible() {
        return this.actionBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Writes the low-profile system UI flag only when it differs from the pager's current flags.
     * Bars and background change only when the requested state differs from the current one, so
     * repeated calls with the same value start no animation.
     */
    public void setBarsVisible(boolean value) {
        int oldVslFlag = this.pager.getSystemUiVisibility();
        int newVslFlag = (!value ? View.SYSTEM_UI_FLAG_LOW_PROFILE : 0) | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        if (newVslFlag != oldVslFlag) this.pager.setSystemUiVisibility(newVslFlag);
        if (value != this.areBarsVisible()) {
            if (value) {
                showBars();
                this.pager.setBackgroundColor(0xf1f3f5ff);
            } else {
                hideBars();
                this.pager.setBackgroundColor(0xff000000);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Because startPosition matches the shown page, a later showPhotos call, such as one from
        // the city callback, reopens on this page.
        startPosition = position;
        refreshPageInfo();
    }

    @Override
    public void onPageScrollStateChanged ( int state){

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onClick(View v) {
        setBarsVisible(!areBarsVisible());
    }

    /**
     * Back returns the selection; false is returned for every key, so no key event is marked as
     * consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithSelection();
        }
        return false;
    }

    @Override
    public String getPageName() {
        return "PreviewPhotoActivity";
    }

    /**
     * Builds one PhotoDetailFragment per photo. FragmentStatePagerAdapter saves and destroys
     * fragments that leave the offscreen window instead of keeping them all.
     */
    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Photo> photos = new ArrayList<>();

        public PhotoPagerAdapter (FragmentManager fm){
            super(fm);
        }

        // 创建对应位置的照片页
        @Override
        public Fragment getItem ( int index){
            // Called by the pager whenever a page at this index must be built.
            return PhotoDetailFragment.newInstance(getPhoto(index));
        }

        /**
         * Keeps the caller's list by reference, so the caller must follow with
         * notifyDataSetChanged, as showPhotos does.
         */
        public void setPhotos (ArrayList<Photo> photos){
            this.photos = photos;
        }

        public Photo getPhoto (int index){
            // Returns null instead of throwing for an index at or beyond the count.
            return photos != null && getCount() > index ? photos.get(index) : null;
        }

        // 照片页数
        @Override
        public int getCount () {
            // Requires a non-null list; showPhotos returns early on null before calling setPhotos.
            return photos.size();
        }
    }
}
