/*
 * Shows a swipeable pager of photos, one page each, taken from a list that the launching intent
 * selects, with toolbars for acting on the visible photo: favourite, hide, delete, share, edit,
 * download, print, add to album and quatrain. onCreate wires the views and calls loadPhotos.
 * loadPhotos picks a source from the "mBrowserType" extra and hands the list to setPhotos, which
 * fills the adapter, rebinds every button and refreshes icons and titles. Network changes,
 * deletions, hide toggles and OK results from child screens reload the list through refreshPhotos.
 * onActivityResult chains the edit, share-save-done and quatrain screens into one another. A
 * single Handler carries the reload message, the tips timer and the edit sync polling.
 */
package me.velvofen.browser;

import android.app.Activity;
import android.app.Fragment;
import com.solsator.sdk.util.DialogUtil;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.http.ResponseAdapter;
import com.solsator.sdk.broadcast.BroadcastHelper;
import com.solsator.sdk.model.City;
import com.solsator.sdk.model.ExtraInfo;
import com.solsator.sdk.model.Share;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.dao.TransferDao;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.PhotoUtil;
import com.solsator.sdk.util.PreferenceStore;
import com.solsator.sdk.util.ScreenUtils;
import com.solsator.sdk.widget.ScrollViewPager;
import com.solsator.sdk.widget.TileView.OnFocusChangedListener;
import com.solsator.sdk.widget.TileView.TileViewResources;

import java.io.File;
import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.album.AddToAlbumActivity;
import me.velvofen.album.PhotosManager;
import me.velvofen.app.BaseActivity;
import me.velvofen.browser.exif.ExifDetailView;
import me.velvofen.cache.PhotoCache;
import me.velvofen.edit.activity.ImageEditActivity;
import me.velvofen.edit.util.EditUtils;
import me.velvofen.gesturePassword.GesturePasswordUtil;
import me.velvofen.util.AlbumHelper;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.PhotoExifUtils;
import me.velvofen.util.TimeUtils;
import me.velvofen.util.ConfigUtil;
import me.velvofen.network.NetworkChangeManager;
import me.velvofen.network.NetworkChangeReceiver;
import me.velvofen.quatrain.activity.QuatrainActivity;
import me.velvofen.service.CityService;
import me.velvofen.service.ClusterBuilder;
import me.velvofen.service.GeoHashLevel;
import me.velvofen.share.ShareSaveDoneActivity;
import me.velvofen.analytics.Analytics;
import me.velvofen.transfer.TransferActivity;

public class BrowserActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, OnFocusChangedListener {

    /**
     * Delay in milliseconds that scheduleTipsHide waits before tipsTimeoutTask runs, so tips can
     * appear no sooner than three seconds after the last page change.
     */
    private static final int TIPS_TIMEOUT = 3000;
    /**
     * Request codes passed to child screens and matched in onActivityResult; the exit and share
     * codes are sent to the gesture password check, and the action resumes only on an OK result.
     */
    private static final int REQUEST_CODE_FOR_EXIT = 101;
    private static final int REQUEST_CODE_FOR_SHARE = 102;
    private static final int REQUEST_CODE_FOR_EDIT = 119;
    /**
     * A result code, not a request code: the edit screen returns it when it produced a new image,
     * and onActivityResult then expects a two-element key/path array.
     */
    private static final int RESULT_CODE_FOR_HAS_EDIT = 120;
    private static final int REQUEST_CODE_FOR_QUATRAIN = 1027;
    private static final int REQUEST_FROM_SHARESAVEDONE = 1234;
    /**
     * Passed to setResult by onBackRequested so the caller can read "cur_photo_position" and
     * scroll to the same photo.
     */
    private static final int REQUEST_LIST_BACK_BROWSER = 777;

    /**
     * Set to this in onCreate; the print button uses it as the context for opening the print
     * screen.
     */
    Activity activity;

    PhotosManager photoManager;
    /**
     * Bound to the current photo on every page change and asked to download originals; it writes
     * into the extra info text view.
     */
    OriginalDownloader infoBarHelper;
    /**
     * Created anew on each EXIF request in onExtraInfo and null until then; resetOverlays hides it
     * and onDestroy cancels its animations.
     */
    private ExifDetailView extraInfoTask;

    private final int mode = 1;
    private FrameLayout menuLayout;
    private String logTag = "BrowserActivity";
    private ScrollViewPager viewPager;
    private PhotoPagerAdapter photoAdapter;
    private View overlayView;
    private View topBar;
    private View footer;
    private TextView titleView;
    private TextView subtitleView;
    private TextView tipsView;
    private LinearLayout bottomBar;
    private TextView infoView;
    /**
     * Page index to show; it comes from restorePosition, page changes and selectPhotoByKey, and
     * setPhotos reapplies it after each reload so the reader stays on the same index.
     */
    private int currentPosition;
    /**
     * Chooses the photo source in loadPhotos; -1 when the extra is missing, which falls through to
     * the default list of visible photos.
     */
    private int browserType = -1;
    private ClusterBuilder photoLoader;
    private String albumId;
    private String cityHash;
    @SuppressWarnings("deprecation")
    boolean hasFocus = true;
    /**
     * True once the tips delay has elapsed since the last page change; onFocusChanged shows tips
     * only after that.
     */
    boolean tipsTimedOut = false;

    /**
     * Set in onCreate from the "fromCamera" extra; when either flag is set, back goes to the
     * gallery tabs through the password check instead of simply finishing.
     */
    private boolean fromCamera = false;
    private boolean fromQuatrain = false;

    /**
     * Posts message 1001 instead of reloading directly, so refreshPhotos runs on the thread that
     * owns handler rather than on the receiver's callback.
     */
    private NetworkChangeReceiver networkListener = new NetworkChangeReceiver() {
        @Override
        public void onNetworkChanged(boolean isOnline) {
            if (handler != null) {
                handler.sendEmptyMessage(1001);
            }
        }
    };


    /**
     * Message 1001 reloads the photo list; every message is reported as handled.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
            case 1001:
                refreshPhotos();
                break;
            default:
                break;
            }
            return true;
        }
    });

    /**
     * Polls while the stored record of the current photo has sync index 3. Each pass re-queries
     * the store by cloud key, broadcasts the key as top priority and reposts itself after 3000 ms;
     * any other value loads the original and opens the editor. Removing itself first keeps at most
     * one copy pending. Polling stops without action if the current photo or its stored record is
     * missing.
     */
    Runnable photoSyncChecker = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(photoSyncChecker);
            Photo currentPhoto = getCurrentPhoto();
            if (currentPhoto != null) {
                Photo activePhoto = PhotoStore.queryByCloudKey(BrowserActivity.this, currentPhoto.getCloudKey());
                if (activePhoto != null) {
                    int currentPhotoSync = activePhoto.getIndexSync().intValue();
                    if (currentPhotoSync == 3) {
                        // 置为最高优先级
                        BroadcastHelper.sendCloudKey(BrowserActivity.this, "action_priority_filter_photo", activePhoto.getCloudKey());
                        handler.postDelayed(photoSyncChecker, 3000);
                    } else {
                        loadImageForEdit(activePhoto);
                    }
                }
            }
        }
    };
    /**
     * Marks the delay as elapsed and shows tips at once if the screen has focus and the open count
     * still allows tips; otherwise onFocusChanged shows them later.
     */
    private Runnable tipsTimeoutTask = new Runnable() {
        @Override
        public void run() {
            tipsTimedOut = true;
            if (hasFocus && shouldShowTips()) {
                showTips();
            }
        }
    };

    /**
     * The click reads the photo at click time, so it acts on whatever page is showing. After
     * telling photoManager, it also updates the in-memory Photo's flag so updateFavIcon reflects
     * the change without reloading the list.
     */
    private void bindFavButton() {
        updateFavIcon();

        findViewById(R.id.main_browser_favorite_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Analytics.onEvent("event_browser_fav");
                Photo currentPhoto = getCurrentPhoto();
                // Any value other than 1 counts as not favourite, so the click sets the flag; a
                // value of 1 clears it.
                boolean select = (currentPhoto.getFav().intValue() != 1);
                photoManager.setPhotoFavorite(currentPhoto, select);
                Toast.makeText(BrowserActivity.this,
                        (select ? getResources().getString(R.string.tips_favo_selected) : getResources().getString(R.string.tips_favo_cancel)),
                        Toast.LENGTH_LONG).show();
                if (!select) {
                    currentPhoto.setFav(0);
                } else {
                    currentPhoto.setFav(1);
                }
                hideMenu();
                updateFavIcon();
            }
        });
    }

    /**
     * Opens the album picker with a one-element list holding the current photo under
     * "key_selected_photos".
     */
    private void bindAddToAlbumButton() {
        findViewById(R.id.main_browser_addto_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("event_browser_addto");
                Intent intent = new Intent(BrowserActivity.this, AddToAlbumActivity.class);
                ArrayList<Photo> list = new ArrayList<Photo>();
                list.add(getCurrentPhoto());
                intent.putParcelableArrayListExtra("key_selected_photos", list);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * Photos of type 1 hide the original-download row; others show it and bind the info bar.
     * onPageSelected calls this again because the row depends on the current photo, and the click
     * re-checks the type for the photo showing at click time.
     */
    private void bindOriginalButton() {
        if (1 == getCurrentPhoto().getType().intValue()) {
            findViewById(R.id.main_browser_original_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.main_browser_original_layout).setVisibility(View.VISIBLE);
            infoBarHelper.bindPhoto(getCurrentPhoto());
            findViewById(R.id.main_browser_original_btn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Analytics.onEvent("event_browser_original");
                            hideMenu();
                            if (1 != getCurrentPhoto().getType().intValue()) {
                                infoBarHelper.downloadOriginal(getCurrentPhoto());
                            }
                        }
                    }
            );
        }

    }

    /**
     * EXIF data loads asynchronously; the callback builds the detail view for whichever page is
     * current when the data arrives.
     */
    private void bindExifButton() {
        bottomBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Photo photo = getCurrentPhoto();
                Analytics.onEvent("event_browser_exif");
                PhotoExifUtils.loadExtraInfo(photo, new PhotoExifUtils.ExifCallback() {

                    @Override
                    public void onExtraInfoLoaded(ExtraInfo info) {
                        onExtraInfo(info);
                    }
                });
            }
        });
    }

    /**
     * With no current photo the whole top bar is hidden instead of updating the button; a flag of
     * 1 shows the selected icon and the cancel label.
     */
    final void updateFavIcon() {
        Photo photo = getCurrentPhoto();
        if (null == photo) {
            topBar.setVisibility(View.GONE);
        } else {
            TextView favButton = (TextView) findViewById(R.id.main_browser_favorite_btn);
            if (photo.getFav().intValue() == 1) {
                favButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.browser_favo_selected, 0, 0, 0);
                favButton.setText(getResources().getString(R.string.action_favo_cancel));
            } else {
                favButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.browser_favo, 0, 0, 0);
                favButton.setText(getResources().getString(R.string.action_favo));
            }
        }
    }

    /**
     * Same pattern as updateFavIcon, driven by the hidden flag.
     */
    final void updateHiddenIcon() {
        Photo photo = getCurrentPhoto();
        if (null == photo) {
            topBar.setVisibility(View.GONE);
        } else {
            TextView hideButton = (TextView) findViewById(R.id.main_browser_hide_btn);
            boolean isHidden = (photo.getHidden().intValue() == 1);
            if (isHidden) {
                hideButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.browser_hide_selected, 0, 0, 0);
                hideButton.setText(getResources().getString(R.string.action_browser_hide_cancel));
            } else {
                hideButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.browser_hide, 0, 0, 0);
                hideButton.setText(getResources().getString(R.string.action_browser_hide));
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void bindHideButton() {
        updateHiddenIcon();
        findViewById(R.id.main_browser_hide_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!GesturePasswordUtil.isSetPasswordEnabled()) {
                    GesturePasswordUtil.showImportSetDialog(BrowserActivity.this);
                } else {
                    toggleHidden();
                }
                updateHiddenIcon();
            }
        });
    }

    private void bindPrintButton() {
        // Visibility is recomputed on each page change through onPageSelected; the click checks
        // canPrint again in case the page changed.
        findViewById(R.id.main_browser_print_btn).setVisibility(canPrint() ? View.VISIBLE : View.GONE);
        findViewById(R.id.main_browser_print_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (canPrint()) {
                    ArrayList<Photo> list = new ArrayList<Photo>();
                    list.add(getCurrentPhoto());
                    Analytics.onEvent("event_print_entrance_browser");
                    ActivityNavigator.openPrint(activity, list, 0, false);
                }
            }
        });
    }

    /**
     * True only for photos whose type is not 1 and only while the app config enables photo
     * printing.
     */
    final boolean canPrint() {
        return (1 != getCurrentPhoto().getType().intValue()) && ConfigUtil.getConfig().isEnablePhotoPrint();
    }

    /**
     * The hidden state is written before any dialog appears. The first hide ever stores the
     * preference flag and shows an explanation dialog; the toast, basket discard and reload then
     * run from the dialog's onCancel, while onConfirm does nothing. Every later hide runs
     * afterHideToggle straight away.
     */
    final void toggleHidden() {
        final Photo photo = getCurrentPhoto();
        final boolean hide = (photo.getHidden().intValue() != 1);

        Analytics.onEvent("event_browser_hidden");
        photoManager.setPhotoHidden(photo, hide);
        if (!PreferenceStore.getBoolean("is_first_time_hide_photo")) {
            PreferenceStore.putBoolean("is_first_time_hide_photo", true);
            GesturePasswordUtil.showHidePhotoDialog(BrowserActivity.this,
                    new DialogUtil.ConfirmCallback() {
                        @Override
                        public void onCancel() {
                            afterHideToggle(hide, photo);
                        }

                        @Override
                        public void onConfirm() {
                        }
                    }
            );
        } else {
            afterHideToggle(hide, photo);
        }
    }

    final void hideMenu() {
        menuLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the menu for any visibility other than VISIBLE, including INVISIBLE.
     */
    final void toggleMenu() {
        if (View.VISIBLE != menuLayout.getVisibility()) {
            showMenu();
        } else {
            hideMenu();
        }
    }

    private void showMenu() {
        menuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * After confirmation it deletes the photo, drops it from PhotoBasket when gestures are
     * enabled, and reloads. If the reloaded list is empty, setPhotos finishes the activity.
     */
    private void bindDeleteButton() {
        findViewById(R.id.main_browser_delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Analytics.onEvent("event_browser_delete");
                ScreenUtils.showConfirmDialog(BrowserActivity.this,
                        getResources().getString(R.string.title_comfirm_delete),
                        getResources().getString(R.string.message_comfirm_delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Photo p = getCurrentPhoto();
                                photoManager.deletePhoto(p);
                                ScreenUtils.dismissDialog();
                                Toast.makeText(BrowserActivity.this, getResources().getString(R.string.message_done_delete), Toast.LENGTH_LONG).show();
                                if (GesturePasswordUtil.isGestureEnabled()) {
                                    PhotoBasket.removePhoto(p);
                                }
                                refreshPhotos();
                            }
                        },
                        null
                );
            }
        });
    }


    @SuppressWarnings("deprecation")
    private void loadPhotos() {
        switch (browserType) {
        case 0:
            cityHash = getIntent().getStringExtra("cityHash");

            CityService.findCity(cityHash, new CityService.BusinessCallbackLookup() {

                @Override
                public void onCityNotFound() {
                    BrowserActivity.this.finish();
                }

                @Override
                public void onCityFound(City city) {
                    setPhotos(city.getPhotoArrayList());
                }
            });
            break;
        case 1:
            setPhotos(loadPhotosByLocation());
            break;
        case 2:
            setPhotos(PhotoCache.getInstance().listFavorites());
            break;
        case 3:
            setPhotos(PhotoCache.getInstance().listHidden());
            break;
        case 4:
            setPhotos(getIntent().getParcelableArrayListExtra("photos"));
            break;
        case 5:
            setPhotos(PhotoBasket.getPhotos());
            break;
        case 6:
            albumId = getIntent().getStringExtra("albumId");
            setPhotos(AlbumHelper.getAlbumPhotos(albumId));
            break;
        case 7:
            setPhotos(PhotoCache.getInstance().listVideos());
            break;
        case 8:
            ArrayList<String> cloudKeys = getIntent().getStringArrayListExtra("cloudkeys");
            setPhotos(PhotoCache.getInstance().checkAndCollect(cloudKeys));
            break;
        case 9:
            setPhotos(PhotoCache.getInstance().listWordPhotos());
            break;
        default:
            setPhotos(PhotoCache.getInstance().listVisible());
            break;
        }
    }

    /**
     * Builds the GeoHashLevel from the "hashLength" and "blockNums" extras, both defaulting to 0,
     * and asks the lazily created ClusterBuilder for the photos under the "geoHash" prefix.
     */
    private ArrayList<Photo> loadPhotosByLocation() {
        Intent intent = getIntent();
        String hash = intent.getStringExtra("geoHash");
        int hashLength = intent.getIntExtra("hashLength", 0);
        int blockNums = intent.getIntExtra("blockNums", 0);
        GeoHashLevel criteria = new GeoHashLevel(hashLength, blockNums);
        return getPhotoLoader().getPhotos(hash, criteria);
    }

    private ClusterBuilder getPhotoLoader() {
        if (photoLoader == null) {
            photoLoader = new ClusterBuilder();
        }
        return photoLoader;
    }

    /**
     * The title joins the month-day and the city name (empty when unknown) with a space; the
     * subtitle is the hour-minute, a comma, then the locale-formatted time. Both are cleared when
     * there is no photo.
     */
    private void updateTitles() {
        Photo photo = getCurrentPhoto();
        if (photo != null) {
            Time time = TimeUtils.createTimeFromPhoto(photo);
            String date = TimeUtils.formatMonthDay(time);
            String timeOfDay = TimeUtils.formatHourMinute(time);
            String location = TimeUtils.getCityNameOrEmpty(photo);
            titleView.setText(date + " " + location);
            subtitleView.setText(timeOfDay + ", " + TimeUtils.formatTimeByLocale(time));
        } else {
            titleView.setText("");
            subtitleView.setText("");
        }
    }

    /**
     * Called once per onCreate. The count is raised before the tips timer can fire, so with
     * shouldShowTips allowing counts up to 5, the first five creations (counts 1 to 5) can show
     * tips and the sixth (count 6) cannot.
     */
    private void incrementTipsCount() {
        int count = PreferenceStore.getInt("browser_touch_tips_time", 0);
        PreferenceStore.putInt("browser_touch_tips_time", count + 1);
    }

    final boolean shouldShowTips() {
        return PreferenceStore.getInt("browser_touch_tips_time", 0) <= 5;
    }

    /**
     * Hides tips now and restarts the timer; removing the pending task first means rapid page
     * flips keep postponing tips instead of stacking timers.
     */
    private void scheduleTipsHide() {
        tipsTimedOut = false;
        tipsView.setVisibility(View.GONE);
        handler.removeCallbacks(tipsTimeoutTask);
        handler.postDelayed(tipsTimeoutTask, TIPS_TIMEOUT);
    }

    final void showTips() {
        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        tipsView.setAnimation(anim1);
        tipsView.setVisibility(View.VISIBLE);
    }

    private void hideTips() {
        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
        tipsView.setAnimation(anim1);
        tipsView.setVisibility(View.GONE);
    }

    /**
     * Clears the overlay, the EXIF panel and the tips, and resets tipsTimedOut so tips wait for a
     * fresh timer. The null checks allow calls before the panel exists.
     */
    private void resetOverlays() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
        if (extraInfoTask != null) {
            extraInfoTask.hide();
        }
        tipsTimedOut = false;
        if (tipsView != null) {
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the original to a local path; both success and error dismiss the progress dialog
     * shown by the edit button, success opens the editor with that path, and progress updates are
     * ignored.
     */
    private void loadImageForEdit (final Photo photo) {
        photoManager.loadOriginal(photo, new ResponseAdapter.ResponseCallback() {
            @Override
            public void onError() {
                ScreenUtils.dismissDialog();
                EditUtils.showToast(BrowserActivity.this, R.string.edit_load_cloudkey_fail, Toast.LENGTH_SHORT);
            }

            @Override
            public void onProgress(long current, long total) {
                // Do nothing
            }

            @Override
            public void onSuccess(String path) {
                ScreenUtils.dismissDialog();
                startEditActivity(photo, path);
            }
        });
    }

    /**
     * The editor receives the local path and the cloud key; its result returns under
     * REQUEST_CODE_FOR_EDIT.
     */
    private void startEditActivity(Photo photo, String photoPath) {
        Log.d(logTag, "start edit activity!!");
        Intent intent = new Intent(this, ImageEditActivity.class);
        intent.putExtra("image_edit_image", photoPath);
        intent.putExtra("image_cloud_key", photo.getCloudKey());
        EditUtils.startActivityForResult(BrowserActivity.this, intent, REQUEST_CODE_FOR_EDIT, true);
    }

    /**
     * Updates only currentPosition without moving the pager; the new index takes effect the next
     * time setPhotos runs. An unknown key leaves the position unchanged.
     */
    private void selectPhotoByKey(String cloudKey) {
        int index = findPhotoPosition(cloudKey);
        if (index != -1) {
            currentPosition = index;
        }
    }

    /**
     * 分享保存完成页面
     */
    private void startShareSaveDone(String cloudKey,String imagePath) {
        // Sends the cloud key, source marker 1 and a Share carrying the edited image path; the
        // answer returns as REQUEST_FROM_SHARESAVEDONE and may chain into the quatrain screen.
        Log.d(logTag, "cloundkey " + cloudKey + " imagePath " + imagePath);
        Intent intent = new Intent(BrowserActivity.this, ShareSaveDoneActivity.class);
        intent.putExtra("extra_cloud_key", cloudKey);
        intent.putExtra("extra_source", 1);
        Share share = new Share();
        share.setImagePath(imagePath);
        intent.putExtra("extra_share", share);
        startActivityForResult(intent, REQUEST_FROM_SHARESAVEDONE);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * A null or empty list finishes the activity. Re-setting the adapter rebuilds the pages for
     * the new list before the saved index is applied; ViewPager clamps an index past the end, so
     * deleting the last of five photos at index 4 lands on index 3. Buttons are rebound because
     * their state depends on the current photo.
     */
    private void setPhotos(ArrayList<Photo> photos) {
        if (photos == null || photos.size() == 0) {
            finish();
            return;
        }
        photoAdapter.setPhotos(photos);
        viewPager.setAdapter(photoAdapter);
        viewPager.setCurrentItem(currentPosition);
        photoAdapter.notifyDataSetChanged();
        bindAllButtons();
        updateFavIcon();
        updateHiddenIcon();
        updateTitles();
        scheduleTipsHide();
    }

    /**
     * Runs after a hide toggle: toasts the new state, discards the photo from PhotoBasket when
     * gestures are enabled, reloads the list (which may no longer contain the photo) and closes
     * the menu.
     */
    private void afterHideToggle(boolean hide, Photo photo) {
        Toast.makeText(BrowserActivity.this,
                (hide ? getResources().getString(R.string.tips_hidden_selected) : getResources().getString(R.string.tips_hidden_cancel)),
                Toast.LENGTH_LONG).show();
        if (GesturePasswordUtil.isGestureEnabled()) {
            PhotoBasket.discardPhoto(photo);
        }
        refreshPhotos();
        hideMenu();
    }

    /**
     * Returns -1 when there is no adapter or the key is absent.
     */
    private int findPhotoPosition(String cloudKey) {
        return photoAdapter != null ? photoAdapter.indexOfCloudKey(cloudKey) : -1;
    }

    /**
     * 诗集制作
     */
    private void startQuatrain(Photo photo) {
        Intent intent = new Intent(this, QuatrainActivity.class);
        intent.putExtra("source_need_load_key", true);
        intent.putExtra("source_photo_key", photo);
        intent.putExtra("request_key_from", 9);
        startActivityForResult(intent, REQUEST_CODE_FOR_QUATRAIN);
    }

    /**
     * 分享保存完成页直接进入诗集
     */
    private void startQuatrainWithPath(String cloudkey, String imagePath) {
        Intent intent = new Intent(this, QuatrainActivity.class);
        intent.putExtra("source_path_key",imagePath);
        intent.putExtra("source_cloud_key",cloudkey);
        intent.putExtra("request_key_from", 9);
        EditUtils.startActivityForResult(this, intent, REQUEST_CODE_FOR_EDIT, true);
    }


    /**
     * Runs on every page change: in landscape it hides the bars and overlays and dims the system
     * UI; in portrait it shows the overlay and the bars.
     */
    private void toggleFullscreen() {
        if (isLandscape()) {
            hideToolbars();
            resetOverlays();
            setSystemUiVisible(false);
        } else {
            overlayView.setVisibility(View.VISIBLE);
            setSystemUiVisible(true);
        }
    }

    /**
     * Type 8 lists photos by cloud keys from the intent; for that source the top bar starts
     * hidden.
     */
    private void hideTopBarForCloud() {
        if (8 == browserType) {
            topBar.setVisibility(View.GONE);
        }
    }

    /**
     * 恢复上次查看的图片位置
     */
    private void restorePosition() {
        String cloudKey = getIntent().getStringExtra("cloudkey");
        if (!TextUtils.isEmpty(cloudKey)) {
            currentPosition = findPhotoPosition(cloudKey);
        } else {
            String name = getIntent().getStringExtra("name");
            if (!TextUtils.isEmpty(name)) {
                currentPosition = photoAdapter.indexOfName(name);
            } else {
                currentPosition = getIntent().getIntExtra("position", 0);
            }
        }
        if (currentPosition < 0) {
            currentPosition = 0;
        }
        viewPager.setCurrentItem(currentPosition);
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Closes the menu first so it never stays open over hidden bars.
     */
    private void hideToolbars() {
        hideMenu();

        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.top_bar_out);
        topBar.setAnimation(anim1);
        topBar.setVisibility(View.GONE);

        Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.fade_exit);
        footer.setAnimation(anim2);
        footer.setVisibility(View.GONE);

        Animation anim3 = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        bottomBar.setAnimation(anim3);
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * Closes the menu first, then animates the top bar, footer and bottom bar back in.
     */
    private void showToolbars() {
        hideMenu();

        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.top_bar_in);
        topBar.setAnimation(anim1);
        topBar.setVisibility(View.VISIBLE);

        Logger.debug(logTag, " toolbar show");

        Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.fade_enter);
        footer.setAnimation(anim2);
        footer.setVisibility(View.VISIBLE);


        Animation anim3 = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        bottomBar.setAnimation(anim3);
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * The top bar's visibility stands for all three bars.
     */
    private boolean isToolbarVisible() {
        return topBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Passes the index together with the source identifiers (type, album id, city hash) so the
     * share screen can rebuild the same list and pick the same photo.
     */
    private void shareCurrentPhoto() {
        Analytics.onEvent("event_browser_share");
        ActivityNavigator.openSingleShareAlbum(this, false, currentPosition, browserType, albumId, cityHash);
    }

    /**
     * With gestures enabled, sharing waits for a successful verification returned under
     * REQUEST_CODE_FOR_SHARE.
     */
    final void shareWithPasswordCheck() {
        if (GesturePasswordUtil.isGestureEnabled()) {
            GesturePasswordUtil.launchVerify(this, REQUEST_CODE_FOR_SHARE);
        } else {
            shareCurrentPhoto();
        }
    }

    private void exitWithPasswordCheck() {
        if (GesturePasswordUtil.isGestureEnabled()) {
            GesturePasswordUtil.launchVerify(this, REQUEST_CODE_FOR_EXIT);
        } else {
            exitToGallery();
        }
    }

    private void exitToGallery() {
        ActivityNavigator.openTabsIntent(BrowserActivity.this, 6, true);
    }

    /**
     * Launches from the camera or the quatrain screen go to the gallery tabs, behind the password
     * check when gestures are enabled. Other launches return the current index to the caller and
     * finish with a transition.
     */
    private void onBackRequested() {
        if (fromCamera || fromQuatrain) {
            exitWithPasswordCheck();
        } else {
            Intent result = new Intent();
            result.putExtra("cur_photo_position", currentPosition);
            setResult(REQUEST_LIST_BACK_BROWSER, result);
            ActivityNavigator.finishWithTransition(BrowserActivity.this, 6);
        }
    }

    /**
     * Reads the pager's current item rather than currentPosition, so it matches the page the user
     * sees even before currentPosition is updated.
     */
    final Photo getCurrentPhoto() {
        int position = viewPager.getCurrentItem();
        return photoAdapter.getPhoto(position);
    }

    /**
     * Called from every setPhotos, so listeners are replaced with ones reading the current list;
     * binding the top bar toggle also closes the menu.
     */
    private void bindAllButtons() {
        bindBackButton();
        bindShareButton();
        bindEditButton();
        bindDeleteButton();
        bindTopBarToggle();
        bindOriginalButton();
        bindDownloadButton();
        bindFavButton();
        bindHideButton();
        bindAddToAlbumButton();
        bindPrintButton();
        bindExifButton();
        bindQuatrainButton();
    }

    private void bindBackButton() {
        findViewById(R.id.main_browser_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackRequested();
            }
        });
    }

    private void bindTopBarToggle() {
        hideMenu();
        findViewById(R.id.main_browser_top_more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toggleMenu();
            }
        });
    }

    private void bindShareButton() {
        findViewById(R.id.main_browser_share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                shareWithPasswordCheck();
            }
        });
    }

    /**
     * Needs a photo with a cloud key, and type 1 is refused. Otherwise it shows a cancelable
     * progress dialog and starts photoSyncChecker at once; cancelling asks for a sync and stops
     * the polling.
     */
    private void bindEditButton() {
        findViewById(R.id.main_browser_edit_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("event_browser_edit");
                Photo photo = getCurrentPhoto();
                if (photo != null && !TextUtils.isEmpty(photo.getCloudKey())) {
                    if (photo.getType().intValue() == 1) {
                        EditUtils.showToast(BrowserActivity.this, R.string.edit_not_support_photo, Toast.LENGTH_SHORT);
                    } else {
                        ScreenUtils.showProgressDialog(BrowserActivity.this, null, getResources().getString(R.string.edit_preparing_image), true, new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (photoManager != null) {
                                    photoManager.syncPhotos();
                                }
                                handler.removeCallbacks(photoSyncChecker);
                            }
                        });
                        handler.post(photoSyncChecker);
                    }
                } else {
                    EditUtils.showToast(BrowserActivity.this, R.string.edit_photo_not_available, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 绑定诗集按钮
     */
    private void bindQuatrainButton() {
        findViewById(R.id.main_browser_quatrain_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("event_browser_quatrain");
                Photo photo = getCurrentPhoto();
                if (photo.getType().intValue() == 1) {
                    EditUtils.showToast(BrowserActivity.this, R.string.quatrain_not_support_photo, Toast.LENGTH_SHORT);
                } else {
                    startQuatrain(photo);
                }
            }
        });
    }

    /**
     * Downloads at once on Wi-Fi or when the local file already exists; otherwise it first asks
     * whether to download over a mobile network.
     */
    private void bindDownloadButton() {
        findViewById(R.id.main_browser_download_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("event_browser_download");
                if (NetworkUtils.isWifiConnected(BrowserActivity.this) || new File(PhotoUtil.getLocalPath(getCurrentPhoto())).exists()) {
                    downloadPhoto();
                    showTransferDialog();
                } else {
                    showDownloadDialog();
                }
            }
        });
    }


    /**
     * 下载照片
     */
    final void downloadPhoto() {
        TransferDao.insertPhoto(this, TransferDao.syncUri, getCurrentPhoto());
        hideMenu();
    }

    /**
     * On confirm it dismisses the dialog, shows the transfer notice and queues the download;
     * cancel only dismisses.
     */
    final void showDownloadDialog() {
        DialogUtil.showCustomDialog(BrowserActivity.this, getString(R.string.dialog_title_tips), getString(R.string.space_manager_download_with_mobile_network), getString(R.string.btn_download), getString(R.string.txt_cancel),
                new DialogUtil.ConfirmCallback() {
                    @Override
                    public void onCancel() {
                        DialogUtil.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        DialogUtil.dismiss();
                        showTransferDialog();
                        downloadPhoto();
                    }
                }, true, false);
    }

    /**
     * onConfirm dismisses the dialog and opens the transfer screen at tab 1; onCancel only
     * dismisses it.
     */
    final void showTransferDialog() {
        // 下载成功提示框
        DialogUtil.showCustomDialog(BrowserActivity.this, getString(R.string.dialog_title_tips), getString(R.string.space_manager_download_tips), getString(R.string.ok), getString(R.string.space_manager_switch_to_transfer_list), new DialogUtil.ConfirmCallback() {

            @Override
            public void onCancel() {
                DialogUtil.dismiss();
            }

            @Override
            public void onConfirm() {
                DialogUtil.dismiss();
                Intent i = new Intent(BrowserActivity.this, TransferActivity.class);
                i.putExtra("current_tab", 1);
                ActivityNavigator.startIntent(BrowserActivity.this, i, 0, false);
            }
        }, true, false);
    }

    @Override
    public String getPageName() {
        return "BrowserActivity";
    }

    /**
     * Reads the current display metrics, so the values follow rotation.
     */
    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Refreshes everything that depends on the visible photo: icons, titles, the tips timer, the
     * original and print buttons, the info bar, and the bars for the current orientation.
     */
    @Override
    public void onPageSelected(int position) {
        this.currentPosition = position;
        updateFavIcon();
        updateHiddenIcon();
        updateTitles();
        scheduleTipsHide();
        bindOriginalButton();
        bindPrintButton();
        infoBarHelper.bindPhoto(getCurrentPhoto());
        toggleFullscreen();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // Default Implementation
    }

    /**
     * Called from onCreate and on configuration changes. Landscape hides the top bar and all
     * overlays; portrait shows the overlay and the top bar, and other orientations change nothing.
     */
    public void handleOrientation(Configuration cfg) {
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topBar.setVisibility(View.GONE);
            resetOverlays();
            Logger.debug(logTag, "landscape");
        } else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.debug(logTag, "portrait");
            overlayView.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The page fragment is cast to BaseBrowserFragment and handed to a new detail view, which
     * replaces any earlier one held in extraInfoTask.
     */
    public void onExtraInfo(ExtraInfo extra) {
        BaseBrowserFragment item = (BaseBrowserFragment) photoAdapter.getFragment(viewPager.getCurrentItem());
        extraInfoTask = new ExifDetailView(this, extra, getCurrentPhoto(), item);
        extraInfoTask.show();
    }

    /**
     * The assignment inside the condition stores the new focus before it is tested. Gaining focus
     * in portrait shows the overlay and bars; losing focus, or being in landscape, hides them.
     * Tips appear only when focus is gained after the timer has elapsed and the open count allows
     * them.
     */
    @Override
    public void onFocusChanged(boolean hasFocus) {
        if ((this.hasFocus = hasFocus) && !isLandscape()) {
            overlayView.setVisibility(View.VISIBLE);
            setSystemUiVisible(true);
        } else {
            overlayView.setVisibility(View.GONE);
            hideToolbars();
            setSystemUiVisible(false);
        }

        if (tipsTimedOut && hasFocus && shouldShowTips()) {
            showTips();
        } else {
            hideTips();
        }
    }

    /**
     * Synchronized on the activity; it only reruns loadPhotos, which for city lists completes
     * later in a callback.
     */
    public synchronized void refreshPhotos() {
        loadPhotos();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // Default Implementation
    }

    /**
     * Low profile dims the system bars when hidden. The flag is written only when it changes, and
     * the bars are animated only when their state differs from the requested one, so repeated
     * calls do not replay animations.
     */
    public void setSystemUiVisible(boolean visible) {
        int oldVis = viewPager.getSystemUiVisibility();
        int newVis = View.SYSTEM_UI_FLAG_VISIBLE;
        if (!visible) {
            newVis = newVis | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        if (newVis != oldVis) {
            viewPager.setSystemUiVisibility(newVis);
        }
        if (visible != isToolbarVisible()) {
            if (visible) {
                showToolbars();
            } else {
                hideToolbars();
            }
        }
    }

    /**
     * Reads the current resource configuration rather than a cached value, so it is correct after
     * rotation.
     */
    public boolean isLandscape() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.debug(logTag, "landscape");
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(logTag,"requestCode :" + requestCode + " resultCode " + resultCode + " mBrowserType " + browserType);
        if (resultCode == Activity.RESULT_OK) {
            refreshPhotos();
        }

        switch (requestCode) {
        case REQUEST_CODE_FOR_EXIT:
            // 手势密码 回来
            if (resultCode == Activity.RESULT_OK) {
                exitToGallery();
            }
            break;

        case REQUEST_CODE_FOR_SHARE:
            // 手势密码 回来
            if (resultCode == Activity.RESULT_OK) {
                shareCurrentPhoto();
            }
            break;
        case REQUEST_CODE_FOR_EDIT:
            if (RESULT_CODE_FOR_HAS_EDIT == resultCode) {
                // 从编辑页面 回来
                Bundle bd = data.getExtras();
                String[] split = bd.getStringArray("new_image_clound_key");
                if (split != null && 2 == split.length) {
                    String cloudKey = split[0];
                    String imagePath = split[1];

                    // 先定位，然后进入分享界面
                    selectPhotoByKey(cloudKey);
                    startShareSaveDone(cloudKey, imagePath);
                } else {
                    Log.e(logTag, "RESULT_CODE_FOR_HAS_EDIT segment fault!");
                }
            }
            break;
        case REQUEST_CODE_FOR_QUATRAIN:
            if(resultCode == Activity.RESULT_OK) {
                String cloudkey = data.getStringExtra("cloudkey");
                selectPhotoByKey(cloudkey);
            }else {
                refreshPhotos();
            }
            break;
        case REQUEST_FROM_SHARESAVEDONE:
            if(Activity.RESULT_OK == resultCode && data != null) {
                boolean returnToAddQuatrain = data.getBooleanExtra("return_to_add_quatrain", false);
                if(returnToAddQuatrain) {
                    // 返回到此再添加诗集
                    String cloudkey = data.getStringExtra("extra_cloud_key");
                    Share share = (Share)data.getParcelableExtra("extra_share");
                    startQuatrainWithPath(cloudkey,share.getImagePath());
                }
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        onBackRequested();
    }

    /**
     * A tap closes the menu if it is open; otherwise it acts like back.
     */
    @Override
    public void onClick(View v) {
        if (menuLayout.getVisibility() == View.GONE) {
            onBackRequested();
        } else {
            menuLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleOrientation(newConfig);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.browser_layout);
        photoAdapter = new PhotoPagerAdapter(getFragmentManager()) {
            @Override
            protected Fragment createFragment(Photo photo) {
                return PhotoDetailFragment.newInstance(photo);
            }
        };

        viewPager = (ScrollViewPager) findViewById(R.id.main_browser_viewpager);
        viewPager.setAdapter(photoAdapter);
        viewPager.setPageMargin(30);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(this);

        overlayView = findViewById(R.id.main_browser_overlay);
        Intent fromIntent = getIntent();
        browserType = fromIntent.getIntExtra("mBrowserType", -1);
        if (fromIntent.hasExtra("fromCamera")) {
            // The value "extra_from_value_quatrain" marks a quatrain launch; any other value of
            // the extra marks a camera launch.
            if ("extra_from_value_quatrain".equals(getIntent().getStringExtra("fromCamera"))) {
                fromQuatrain = true;
            } else {
                fromCamera = true;
            }
        }

        topBar = findViewById(R.id.main_browser_topbar);
        footer = findViewById(R.id.main_browser_footer);
        titleView = (TextView) findViewById(R.id.main_browser_title);
        subtitleView = (TextView) findViewById(R.id.main_browser_subtitle);
        tipsView = (TextView) findViewById(R.id.main_browser_tips);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        infoView = (TextView) findViewById(R.id.extra_info);
        menuLayout = (FrameLayout) findViewById(R.id.more_menu_layout);

        infoBarHelper = new OriginalDownloader(infoView);
        photoManager = new PhotosManager();

        loadPhotos();
        NetworkChangeManager.register(this.networkListener);

        handleOrientation(getResources().getConfiguration());
        hideTopBarForCloud();
        incrementTipsCount();
        restorePosition();
    }

    /**
     * Unregisters the network listener, removes the tips and sync callbacks, cancels EXIF
     * animations and releases the shared tile resources before calling the superclass.
     */
    @Override
    protected void onDestroy() {
        NetworkChangeManager.unregister((BroadcastReceiver) this.networkListener);
        if (handler != null) {
            handler.removeCallbacks(tipsTimeoutTask);
        }
        if (extraInfoTask != null) {
            extraInfoTask.cancelAnimations();
        }
        TileViewResources.release();
        handler.removeCallbacks(photoSyncChecker);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideMenu();

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
