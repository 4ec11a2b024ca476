/*
 * Full-screen photo browser that loads a photo list chosen by a browser-type code from the
 * launching intent and shows each photo on a PhotoDetailFragment page. onCreate reads the type,
 * builds the presenter and an OriginalDownloader on the original-file status view, then reloadData
 * picks the source and hands the list to onPhotosLoaded. Each time the current photo changes,
 * updateCurrentPhotoInfo refreshes the lock, favorite, print/EXIF and original-download controls.
 * Toolbar and icon taps go to PhotoBrowserPresenter, which also receives back presses and activity
 * results.
 */
package me.velvofen.browser;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solsator.sdk.model.City;
import com.solsator.sdk.model.ExtraInfo;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.cache.PhotoCache;
import me.velvofen.photobrowser.PhotoBrowserPresenter;
import me.velvofen.presenter.PhotoDetailView;
import me.velvofen.service.CityService;
import me.velvofen.service.ClusterBuilder;
import me.velvofen.service.GeoHashLevel;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.AlbumHelper;
import me.velvofen.util.PhotoExifUtils;
import me.velvofen.util.PrintPhotoList;
import me.velvofen.util.UiHelper;

public class PhotoBrowserActivity extends BaseBrowserActivity implements View.OnClickListener, PhotoDetailView {
    /**
     * Source selector read from the mBrowserType extra; it is -1 when absent, and reloadData sends
     * that value to its default branch.
     */
    private int browserType;
    private PhotoBrowserPresenter photoPresenter;
    private ClusterBuilder photoService;

    /**
     * Read from the intent only by their own browser types in reloadData, and handed back to the
     * presenter through getAlbumId and getCityHash.
     */
    private String albumId;
    private String cityHash;

    @BindView(R.id.click_exif_detail)
    public View mClickExifDetail;
    @BindView(R.id.iv_browser_detail_favor)
    public ImageView mFavorIV;
    @BindView(R.id.iv_browser_detail_print_or_exif)
    public ImageView mPrintStateOrExifIV;
    @BindView(R.id.menu_tab_more)
    public FrameLayout mMenuTabMore;
    @BindView(R.id.action_original_layout)
    public View mOriginalView;
    @BindView(R.id.original_view)
    public TextView mOriginalTextView;

    // 图片下载管理类
    protected OriginalDownloader originalDownloader;

    public PhotoBrowserActivity() {
        super(R.layout.activity_browser);
    }

    private void initPresenter() {
        photoPresenter = new PhotoBrowserPresenter(this, this);
    }

    /**
     * for GEO browser
     * @return filtered photos
     */
    private ArrayList<Photo> queryGeoPhotos() {
        String geoHash = getIntent().getStringExtra("geoHash");
        // Missing hashLength or blockNums extras default to 0 before the GeoHashLevel is built.
        int hashLength = getIntent().getIntExtra("hashLength", 0);
        int blockNums = getIntent().getIntExtra("blockNums", 0);
        GeoHashLevel hashLvl = new GeoHashLevel(hashLength, blockNums);
        return getPhotoService().getPhotos(geoHash, hashLvl);
    }

    /**
     * Created on the first geo query and reused afterwards.
     */
    private ClusterBuilder getPhotoService() {
        if (photoService == null) {
            photoService = new ClusterBuilder();
        }

        return photoService;
    }

    private void showMoreMenu() {
        mMenuTabMore.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same membership test as onClickPrintOrExif, so the icon matches what a tap does:
     * the print-added icon opens printing, and the EXIF icon shows details.
     */
    private void updatePrintOrExifIcon(Photo photo) {
        if (PrintPhotoList.containsPhoto(photo)) {
            mPrintStateOrExifIV.setBackgroundResource(R.drawable.at_browser_print_added);
        } else {
            mPrintStateOrExifIV.setBackgroundResource(R.drawable.at_browser_exif_info);
        }
    }

    /**
     * Videos and raw files hide the original-download action; other photos show it and rebind the
     * downloader so its text matches that photo's state.
     */
    private void updateOriginalVisibility(Photo photo) {
        if (Photo.isVideo(photo) || Photo.isRaw(photo)) {
            mOriginalView.setVisibility(View.GONE);
            mOriginalTextView.setVisibility(View.GONE);
        } else {
            mOriginalView.setVisibility(View.VISIBLE);
            mOriginalTextView.setVisibility(View.VISIBLE);
            originalDownloader.bindPhoto(photo);
        }
    }

    private void onPhotoBound(Photo photo) {
    }

    /**
     * A null photo hides the whole bottom toolbar; otherwise getFav() equal to 1 shows the
     * unfavorite label and starred icon, and any other value shows the favorite ones.
     */
    private void updateFavorState(Photo photo) {
        if (photo == null) {
            mBottomToolBar.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) findViewById(R.id.action_favor);
            if (photo.getFav() == 1) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tap_bottom_favorite_gray_hover, 0, 0, 0);
                textView.setText(getResources().getString(R.string.action_unfavorite));
                mFavorIV.setBackgroundResource(R.drawable.at_browser_starred);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tap_bottom_favorite_gray, 0, 0, 0);
                mFavorIV.setBackgroundResource(R.drawable.at_browser_star);
                textView.setText(getResources().getString(R.string.action_favorite));
            }
        }

    }

    private void updateLockState(Photo photo) {
        if (photo == null) {
            mBottomToolBar.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) findViewById(R.id.action_lock);
            // getHidden() equal to 1 counts as locked, so the button offers unlock; any other
            // value offers lock.
            boolean isLock = photo.getHidden() == 1;
            if (isLock) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tap_bottom_unlock, 0, 0, 0);
                textView.setText(getResources().getString(R.string.action_unlock));
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tap_bottom_lock, 0, 0, 0);
                textView.setText(getResources().getString(R.string.action_lock));
            }
        }
    }

    private void hideBottomToolBarIfCloud() {
        // Browser type 8, the list built from cloudkeys in reloadData, runs without the bottom
        // toolbar.
        if (browserType == 8) {
            mBottomToolBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected Fragment createFragment(Photo photo) {
        return PhotoDetailFragment.newInstance(photo);
    }

    @Override
    public String getPageName() {
        return "BrowserActivity";
    }

    @Override
    public void showPhotoByKey(String cloudKey) {
        super.showPhotoByKey(cloudKey);
    }

    /**
     * load or reload photos from different sources
     */
    @Override
    public void reloadData() {
        ArrayList<Photo> photoArrayList;
        // Each case fills photoArrayList from a different source, and the list then goes to
        // onPhotosLoaded below; case 0 is the one branch that returns early.
        switch (browserType) {
            default:
                photoArrayList = PhotoCache.getInstance().listVisible();
                break;
            case 2:
                photoArrayList = PhotoCache.getInstance().listFavorites();
                break;
            case 3:
                photoArrayList = PhotoCache.getInstance().listHidden();
                break;
            case 4:
                // Photos passed in the intent as a parcelable list.
                photoArrayList = getIntent().getParcelableArrayListExtra("photos");
                break;
            case 5:
                photoArrayList = PhotoBasket.getPhotoList();
                break;
            case 6:
                albumId = getIntent().getStringExtra("albumId");
                photoArrayList = AlbumHelper.getAlbumPhotos(albumId);
                break;
            case 7:
                photoArrayList = PhotoCache.getInstance().listVideos();
                break;
            case 8:
                ArrayList<String> keys = getIntent().getStringArrayListExtra("cloudkeys");
                // Keys passed in the intent are resolved through the cache by checkAndCollect.
                photoArrayList = PhotoCache.getInstance().checkAndCollect(keys);
                break;
            case 1:
                photoArrayList = queryGeoPhotos();
                break;
            case 0:
                cityHash = getIntent().getStringExtra("cityHash");
                // The city lookup is asynchronous: the list reaches onPhotosLoaded from
                // onCityFound, and an unknown hash finishes the activity.
                CityService.findCity(cityHash, new CityService.BusinessCallbackLookup() {
                    @Override
                    public void onCityFound(City city) {
                        Collections.sort(city.getPhotoArrayList(), new Comparator() {
                            @Override
                            public int compare(Object object1, Object object2) {
                                return compareByDate((Photo) object1, (Photo) object2);
                            }

                            // Sorts newest first: a larger date on the right returns 1, so the
                            // right photo moves ahead; for example, dates 5 and 9 return 1, giving
                            // the order 9, 5.
                            public int compareByDate(Photo object1, Photo object2) {
                                long dateLeft = object1.date;
                                long dateRight = object2.date;

                                if (dateRight > dateLeft) {
                                    return 1;
                                }
                                if (dateLeft == dateRight) {
                                    return 0;
                                }

                                return -1;
                            }
                        });
                        onPhotosLoaded(city.getPhotoArrayList());
                    }

                    @Override
                    public void onCityNotFound() {
                        finish();
                    }
                });
                // Returning skips the shared onPhotosLoaded call below, which the callback makes
                // instead.
                return;
            case 9:
                photoArrayList = PhotoCache.getInstance().listWordPhotos();
                break;
            case 10:
                photoArrayList = PhotoCache.getInstance().listSdcardPhotos();
                break;
        }

        onPhotosLoaded(photoArrayList);
    }

    @Override
    public void updateCurrentPhotoInfo() {
        super.updateCurrentPhotoInfo();
        // The more menu is closed before the per-photo controls are refreshed, so it is not left
        // open on the newly shown photo.
        hideMoreMenu();

        Photo photo = getPhoto();
        updateLockState(photo);
        onPhotoBound(photo);
        updateFavorState(photo);
        updateOriginalVisibility(photo);
        updatePrintOrExifIcon(photo);
        if (Photo.isImage(photo)) {
            originalDownloader.bindPhoto(photo);
        }
    }

    @Override
    public void slideBarsIn() {
        super.slideBarsIn();

        // The EXIF button slides in and out with the bars.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        mClickExifDetail.setAnimation(animation);
        mClickExifDetail.setVisibility(View.VISIBLE);
    }

    @Override
    public void slideBarsOut() {
        super.slideBarsOut();

        // Mirrors slideBarsIn with the slide-out animation and GONE.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        mClickExifDetail.setAnimation(animation);
        mClickExifDetail.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The photos are reloaded only for RESULT_OK; other results go straight to the
        // presenter.
        if (resultCode == Activity.RESULT_OK) {
            refreshPhotos();
        }
        photoPresenter.onActivityResult(resultCode, requestCode, data);
    }

    /**
     * callback when press 'Back'
     */
    @Override
    public void onBackPressed() {
        // Back is handled entirely by the presenter; super.onBackPressed is not called here.
        photoPresenter.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // A click while the more menu is hidden acts as back; while the menu is shown, it only
        // closes it.
        if (mMenuTabMore.getVisibility() == View.GONE) {
            photoPresenter.onBackPressed();
        } else {
            mMenuTabMore.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.action_more_layout)
    public void onClickActionMore() {
        // Toggles the more-menu; a second tap hides it through hideMoreMenu.
        if (mMenuTabMore.getVisibility() != View.VISIBLE) {
            showMoreMenu();
        } else {
            hideMoreMenu();
        }
    }

    @OnClick(R.id.action_add2album)
    public void onClickAdd2Album() {
        photoPresenter.onAddToAlbumClicked(getPhoto());
    }

    @OnClick(R.id.action_delete)
    public void onClickDeletePhoto() {
        photoPresenter.showDeleteDialog(getPhoto());
    }

    @OnClick(R.id.action_download)
    public void onClickDownloadPhoto() {
        photoPresenter.onDownloadClicked(getPhoto());
    }

    @OnClick(R.id.action_edit)
    public void onClickEditPhoto() {
        Photo photo = getPhoto();
        if (photo == null) return;

        // Raw photos cannot be edited and only get a toast; a null photo was already ignored
        // above.
        if (Photo.isRaw(photo)) {
            UiHelper.showToast(this, R.string.at_sdcard_prompt_rawdisable);
        } else {
            photoPresenter.onEditClicked(photo);
        }
    }

    @OnClick({R.id.iv_browser_detail_favor})
    public void onClickFavorIcon() {
        photoPresenter.toggleFavorite(getPhoto());
        // The icon is refreshed from getPhoto() after the presenter toggles the favorite.
        updateFavorState(getPhoto());
    }

    @OnClick(R.id.action_favor)
    public void onClickFavorPhoto() {
        Photo photo = getPhoto();
        photoPresenter.toggleFavorite(photo);
        hideMoreMenu();
        updateFavorState(photo);
    }

    @OnClick(R.id.action_camera_layout)
    public void onClickGotoCamera() {
        Analytics.onEvent("event_take_photo_browser");
        goToCameraIfLoggedIn();
    }

    @OnClick(R.id.action_lock)
    public void onClickHidePhoto() {
        Photo photo = getPhoto();
        photoPresenter.toggleHidden(photo);
    }

    @OnClick(R.id.action_original)
    public void onClickOriginalPhoto() {
        // The menu is closed first; videos stop there, and other photos go to downloadOriginal,
        // which shows exists at once if the file is already local.
        hideMoreMenu();
        Photo photo = getPhoto();
        if (Photo.isVideo(photo)) return;
        Analytics.onEvent("event_browser_original");
        originalDownloader.downloadOriginal(photo);
    }

    @OnClick(R.id.rl_detail)
    public void onClickPhotoDetail() {
        Photo photo = getPhoto();
        Analytics.onEvent("event_browser_exif");
        // EXIF loads asynchronously, and the overlay appears only when onExtraInfoLoaded fires.
        PhotoExifUtils.loadExtraInfo(photo, new PhotoExifUtils.ExifCallback() {
            @Override
            public void onExtraInfoLoaded(ExtraInfo extraInfo) {
                showOverlay(extraInfo);
            }
        });
    }

    @OnClick(R.id.iv_browser_detail_print_or_exif)
    public void onClickPrintOrExif() {
        // Photos already in the print list open printing; others show the EXIF overlay via
        // onClickPhotoDetail.
        if (PrintPhotoList.containsPhoto(getPhoto())) {
            ActivityNavigator.openPrint(this, null, 8, false);
        } else {
            onClickPhotoDetail();
        }
    }

    @OnClick(R.id.action_quatrain)
    public void onClickQuatrain() {
        Photo photo = getPhoto();
        if (photo == null) return;

        if (Photo.isRaw(photo)) {
            UiHelper.showToast(this, R.string.at_sdcard_prompt_rawdisable);
        } else {
            photoPresenter.onQuatrainClicked(photo);
        }
    }

    @OnClick(R.id.action_share)
    public void onClickSharePhoto() {
        Photo photo = getPhoto();
        if (photo == null) return;
        // A raw photo whose getIndexSync() is 0 is blocked with a toast; every other non-null
        // photo is shared through the presenter.
        if (Photo.isRaw(photo) && photo.getIndexSync() == 0) {
            UiHelper.showToast(this, R.string.photo_shareto_app_has_unupload_raw);
        } else {
            photoPresenter.onShareClicked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type must be read before hideBottomToolBarIfCloud and reloadData, because both
        // branch on it.
        browserType = getIntent().getIntExtra("mBrowserType", -1);
        initPresenter();
        hideBottomToolBarIfCloud();
        // Built before reloadData so the downloader exists when photos are bound; it keeps
        // whatever view mOriginalTextView holds at this point.
        originalDownloader = new OriginalDownloader(mOriginalTextView);
        reloadData();
        resolveStartPosition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter after the base teardown.
        photoPresenter.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideMoreMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Print-list membership can change while another screen is shown, so the icon is
        // recomputed on return.
        updatePrintOrExifIcon(getPhoto());
    }

    /**
     * Sets the more-menu overlay mMenuTabMore to GONE; onPause, the favourite toggle and the
     * original-file action all call it.
     */
    @Override
    public void hideMoreMenu() {
        mMenuTabMore.setVisibility(View.GONE);
    }

    @Override
    public int getCurrentPosition() {
        // currentPosition is inherited from BaseBrowserActivity.
        return currentPosition;
    }

    @Override
    public int getBrowserType() {
        return browserType;
    }

    @Override
    public String getAlbumId() {
        return albumId;
    }

    @Override
    public String getCityHash() {
        return cityHash;
    }
}
