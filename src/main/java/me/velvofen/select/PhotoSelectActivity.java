/*
 * Lets the user pick photos or videos from a grid and either returns them to the caller or hands
 * them to an editor, a crop screen or a quick-send share. Callers launch it through start or
 * startWithIntent, which put the exclusion keys, select mode and album id into the Intent.
 * onCreate finds the views, derives the mode flags in parseIntentArgs and builds the adapter,
 * whose setup starts the first load. reloadPhotos runs loadPhotos or loadFromAlbum on an
 * AsyncTask, depending on dataSource, and each result replaces the adapter's content and clears
 * its selection. Modes 0, 1, 5 and 9 multi-select with a footer, while modes 6, 7 and 8 act on a
 * single tap through handleSelectedPhoto; screens started for a result report back in
 * onActivityResult, which decides by request code whether to pass a result on and finish.
 */
package me.velvofen.select;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.binaryresource.FileBinaryResource;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.model.H5ShareProperty;
import com.solsator.sdk.model.Share;
import com.solsator.sdk.model.ShareContent;
import com.solsator.sdk.provider.dao.AlbumPhotoRelationDao;
import com.solsator.sdk.provider.model.Album;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.MediaStoreUtils;
import com.solsator.sdk.util.PhotoUtil;
import com.solsator.sdk.util.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.adapter.PhotosAdapter;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.VelvofenApp;
import me.velvofen.app.BaseActivity;
import me.velvofen.cache.PhotoCache;
import me.velvofen.crop.CropActivity;
import me.velvofen.jigsaw.util.AnimationHelper;
import me.velvofen.quatrain.activity.QuatrainActivity;
import me.velvofen.share.PhotoShareTask;
import me.velvofen.share.ShareSaveDoneActivity;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.AlbumHelper;
import me.velvofen.util.AlbumSelector;
import me.velvofen.util.CustomDialog2;
import me.velvofen.util.ShareHelper2;
import me.velvofen.util.UiHelper;
import me.velvofen.view.RecyclerWithHeaderView;

public class PhotoSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Album id picked in the folder popup, used only when dataSource is 0; it starts null, which
     * loadPhotos treats as the all-photos album.
     */
    private String albumId;
    /**
     * Mode number from the Intent that drives the flags below: 0, 1, 5 and 9 multi-select with a
     * footer, 6, 7 and 8 act on the tapped photo, and 1 is quick send.
     */
    private int selectMode;
    private Button doneButton;
    private boolean showFooter;
    private PhotosAdapter photoAdapter;
    private RelativeLayout footerLayout;
    private RelativeLayout noPhotoLayout;
    private RelativeLayout quickSendFooter;
    private TextView selectedCountView;
    private TextView quickSendCountView;
    private TextView titleView;
    private ImageView arrowView;
    private RecyclerWithHeaderView photoGrid;
    /**
     * Selection limit; zero or below means no limit, since every check tests maxSelected > 0.
     * parseIntentArgs forces it to 1 when no footer is shown.
     */
    private int maxSelected = -1;
    /**
     * True only for modes 0 and 1; it chooses which PhotoCache or MediaStoreUtils query runs,
     * enables the video album and skips the excludeType3Photos pass.
     */
    private boolean localSource;
    // When false, only photos that are already synced are listed
    private boolean includeUnsynced;
    /**
     * 0 loads through PhotoCache by albumId; any other value loads through MediaStore by folder
     * name. The value 1 also hides photo status, switches the empty-state tip and makes quatrain
     * edits carry a file Uri.
     */
    private int dataSource;
    /**
     * Folder name from the popup, the MediaStore query key when dataSource is not 0; null until
     * the user picks one.
     */
    private String selectedFolder;
    /**
     * At most one load is kept running; reloadPhotos and onDestroy cancel the previous one before
     * going on.
     */
    private AsyncTask<Void, Void, ArrayList<Photo>> loadTask;
    /**
     * Passed on unchanged to the quatrain editor and the share-save done screen.
     */
    private String shareTopic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select);
        photoGrid = (RecyclerWithHeaderView) findViewById(R.id.gv_select_photo_photos);
        selectedCountView = (TextView) findViewById(R.id.tv_select_photo_selected_count);
        doneButton = (Button) findViewById(R.id.btn_select_photo_done);
        footerLayout = (RelativeLayout) findViewById(R.id.rl_photo_select_footer);
        quickSendFooter = (RelativeLayout) findViewById(R.id.rl_photo_select_footer_quick_send);
        quickSendCountView = (TextView) findViewById(R.id.tv_select_photo_selected_count_quick_send);
        noPhotoLayout = (RelativeLayout) findViewById(R.id.rl_photo_select_no_photo);

        // Read before the init calls because the popup, the adapter setup and the first load all
        // depend on it.
        dataSource = getIntent().getIntExtra("extra_data_source_from", 0);
        shareTopic = getIntent().getStringExtra("extra_share_topic");
        // The order matters. parseIntentArgs needs the footer views found above, and initAdapter
        // needs showFooter, localSource and includeUnsynced, because it starts the first load.
        initViews();
        parseIntentArgs();
        initAdapter();
    }

    @Override
    public void onDestroy() {
        // cancel(true) keeps onPostExecute from running, so the adapter and views are not touched
        // after destruction.
        if (loadTask != null)
            loadTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "PhotoSelectActivity";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 4 is the crop screen from editPhoto: its result code and extras are copied into
        // a fresh Intent and passed straight back, cancelled or not.
        if (requestCode == 4) {
            Intent resultData = new Intent();
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    resultData.putExtras(extras);
                }
            }
            setResult(resultCode, resultData);
        } else if (requestCode == 20 || requestCode == 16) {
            if (resultCode == RESULT_CANCELED)
                return;
            setResult(Activity.RESULT_OK, data);
        } else if (requestCode == 1027) {
            if (resultCode != RESULT_CANCELED)
                setResult(Activity.RESULT_OK, data);
        } else if (requestCode == 256) {
            // Only a cancelled share-save screen closes this one
            if (resultCode != RESULT_CANCELED)
                return;
        } else {
            // Any other request code leaves this screen open and its result unchanged.
            return;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the Cancel button, reporting RESULT_CANCELED with the same exit
        // transition.
        cancelSelection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                cancelSelection();
                break;
            case R.id.rl_photo_select_title:
                // The arrow turns as the popup opens and turns back in onPopupDismissed.
                showFolderPopup(findViewById(R.id.toolbar));
                rotateArrow(false);
                break;
        }
    }

    private void parseIntentArgs() {
        // A numeric string under key_selected_photos_url, when present, overrides key_select_mode;
        // for example "6" selects mode 6 whatever key_select_mode holds.
        String selectedUrl = getIntent().getStringExtra("key_selected_photos_url");
        selectMode = TextUtils.isEmpty(selectedUrl) ?
                getIntent().getIntExtra("key_select_mode", 0)
                : Integer.parseInt(selectedUrl);
        // Example: mode 1 gives localSource true, showFooter true and includeUnsynced false, so
        // only synced photos load and the quick-send footer and guide appear; mode 7 gives
        // localSource false, showFooter false and includeUnsynced true, with the limit forced to
        // 1.
        localSource = selectMode == 1 || selectMode == 0;
        showFooter = selectMode == 0
                || selectMode == 5
                || selectMode == 1
                || selectMode == 9;
        includeUnsynced = selectMode != 1;
        maxSelected = getIntent().getIntExtra("key_max_selected_photos", -1);

        if (showFooter) {
            if (selectMode == 1) {
                footerLayout.setVisibility(View.GONE);
                quickSendFooter.setVisibility(View.VISIBLE);
            } else {
                footerLayout.setVisibility(View.VISIBLE);
                quickSendFooter.setVisibility(View.GONE);
            }
        } else {
            footerLayout.setVisibility(View.GONE);
            quickSendFooter.setVisibility(View.GONE);
            // Without a footer the screen is single-pick, so the limit becomes 1 whatever the
            // Intent asked.
            maxSelected = 1;
        }

        if (selectMode == 1) {
            // Shown on every onCreate in quick-send mode, including re-creation after a
            // configuration change.
            showQuickSendGuide();
        }
    }

    private void initViews() {
        View toolBar = findViewById(R.id.toolbar);
        TextView tvCancel = (TextView) toolBar.findViewById(R.id.left);
        tvCancel.setText(getString(R.string.cancel));
        tvCancel.setOnClickListener(this);

        arrowView = (ImageView) toolBar.findViewById(R.id.iv_photo_select_arrow);
        findViewById(R.id.rl_photo_select_title).setOnClickListener(this);
        titleView = (TextView) toolBar.findViewById(R.id.title);
        // The title starts as this fixed string and is replaced by the folder name once one is
        // picked.
        titleView.setText(R.string.photos_not_uploaded);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays clickable even when dimmed by updateSelectedCount; this check
                // is what stops an empty confirm.
                if (photoAdapter.getSelectedCount() > 0) {
                    confirmSelection();
                } else {
                    Toast.makeText(PhotoSelectActivity.this, getString(R.string.need_select_photos), Toast.LENGTH_SHORT).show();
                }
            }
        });

        quickSendFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("event_quick_close_send");
                shareQuickSend();
            }
        });
    }

    /**
     * reverse false turns the arrow from 0 to 180 degrees, true turns it back from 180 to 0.
     */
    private void rotateArrow(boolean reverse) {
        float from = 0;
        float to = 180;
        if (reverse) {
            from = 180;
            to = 0;
        }
        Animation animation = AnimationHelper.createRotateAnimation(from, to,
                0.5f, 0.5f, 100, 0, null, true);
        arrowView.startAnimation(animation);
    }

    private void showFolderPopup(View anchor) {
        // A new selector is built for each opening; the listener reads its selected id at the
        // moment of selection.
        final AlbumSelector selector = new AlbumSelector(this);
        selector.setListener(new AlbumSelector.AlbumSelectListener() {
            @Override
            public void onPopupDismissed() {
                rotateArrow(true);
            }

            @Override
            public void onAlbumSelected(String name) {
                titleView.setText(name);
                // Both id and name are kept because reloadPhotos queries by id when dataSource is
                // 0 and by name otherwise.
                albumId = selector.getSelectedAlbumId();
                selectedFolder = name;
                reloadPhotos();
            }
        });
        // dataSource and localSource are passed so the folder list matches the source the loads
        // will query.
        selector.showAlbumList(anchor, dataSource, localSource);
    }

    private void initAdapter() {
        photoAdapter = new PhotosAdapter(this, photoGrid.getRecyclerView());
        // Checked before a single photo's selection changes. It returns true, after a toast, only
        // when a limit exists, the photo is not yet selected and the limit is reached. Example:
        // with maxSelected 3 and three selected, tapping a fourth gives true, tapping one of the
        // three gives false.
        photoAdapter.setPreSelectListener(new PhotosAdapter.OnItemCheckListener() {
            @Override
            public boolean onItemCheck(int position, boolean isEditMode) {
                Photo selectedPhoto = photoAdapter.getPhoto(position);
                if (maxSelected > 0 && !photoAdapter.getSelectedPhotos().contains(selectedPhoto)) {
                    if (photoAdapter.getSelectedPhotos().size() >= maxSelected) {
                        String msg = String.format(getResources().getString(R.string.max_select_photos), maxSelected);
                        Toast.makeText(PhotoSelectActivity.this, msg, Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
                return false;
            }
        });
        // Runs after a photo's selection changes: footer modes refresh the counters, all other
        // modes pass the tapped photo to handleSelectedPhoto.
        photoAdapter.setSelectListener(new PhotosAdapter.OnItemCheckListener() {
            @Override
            public boolean onItemCheck(int position, boolean isEditMode) {
                if (selectMode == 0
                        || selectMode == 5
                        || selectMode == 1
                        || selectMode == 9) {
                    updateSelectedCount();
                } else {
                    handleSelectedPhoto(photoAdapter.getPhoto(position));
                }
                return false;
            }
        });
        // Guards selecting a whole section from its header. Example: maxSelected 9, 5 selected and
        // a 6-photo section not yet selected gives 5 + 6 = 11 > 9, so a toast and true; an already
        // selected section always gets false.
        photoAdapter.setHeaderClickListener(new PhotosAdapter.OnHeaderClickListener() {
            @Override
            public boolean onHeaderClick(int section, boolean isEditMode) {
                if (!photoAdapter.isSectionSelected(section) && maxSelected > 0
                        && ((photoAdapter.getSelectedCount() + photoAdapter.getSectionSize(section)) > maxSelected)) {
                    String msg = String.format(getResources().getString(R.string.max_select_photos), maxSelected);
                    Toast.makeText(PhotoSelectActivity.this, msg, Toast.LENGTH_LONG).show();
                    return true;
                }
                return false;
            }
        });
        // A plain item click only refreshes the counters, and only in footer modes.
        photoAdapter.setItemClickListener(new PhotosAdapter.OnHeaderClickListener() {
            @Override
            public boolean onHeaderClick(int position, boolean isEditMode) {
                if (selectMode == 0
                        || selectMode == 5
                        || selectMode == 1
                        || selectMode == 9) {
                    updateSelectedCount();
                }
                return false;
            }
        });
        // Any adapter action triggers a full reload, which also clears the selection.
        photoAdapter.setActionListener(new PhotosAdapter.OnActionListener() {
            @Override
            public void onAction() {
                reloadPhotos();
            }
        });
        photoAdapter.setHidePhotoStatus(dataSource == 1);
        // Multi-select edit mode is on only when a footer is shown.
        photoAdapter.setEditMode(showFooter, showFooter);
        // First load; albumId and selectedFolder are still null at this point.
        reloadPhotos();
    }

    private void reloadPhotos() {
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = new AsyncTask<Void, Void, ArrayList<Photo>>() {
            @Override
            protected ArrayList<Photo> doInBackground(Void... params) {
                // These fields are read on the background thread when the task runs, not when it
                // is created.
                if (dataSource == 0) {
                    return loadPhotos(albumId);
                } else {
                    return loadFromAlbum(selectedFolder);
                }
            }

            @Override
            protected void onPostExecute(ArrayList<Photo> result) {
                // Every reload clears the selection, so switching folder drops photos picked in
                // the previous one.
                photoAdapter.clearSelection();
                photoAdapter.setPhotos(result);
                // A null or empty list swaps the grid for the empty-state layout, with the tip
                // text chosen by dataSource.
                if (result == null || result.size() < 1) {
                    photoGrid.setVisibility(View.GONE);
                    noPhotoLayout.setVisibility(View.VISIBLE);
                    final int noPhotoTipText = dataSource == 1 ? R.string.no_photo_picture_tip_local : R.string.no_photo_picture_tip_cloud;
                    TextView tip = (TextView) findViewById(R.id.tv_favor_tip1);
                    tip.setText(noPhotoTipText);
                } else {
                    noPhotoLayout.setVisibility(View.GONE);
                    photoGrid.setVisibility(View.VISIBLE);
                }
                // Resets the footer to match the cleared selection.
                updateSelectedCount();
            }
        };
        loadTask.execute();
    }

    private ArrayList<Photo> loadPhotos(String album) {
        // May be null when the caller passed none; it is handed unchanged to each PhotoCache
        // query.
        ArrayList<String> excludeCloudKeys = getIntent().getStringArrayListExtra("key_exclude_cloud_keys");

        // This must come before the switch, since switching on a null String throws
        // NullPointerException; it also makes the first load show the all-photos set.
        if (album == null) {
            album = Album.DEFAULT_ALBUM_ID_ALL;
        }
        ArrayList<Photo> photos;
        switch (album) {
            case Album.DEFAULT_ALBUM_ID_ALL:
                if (localSource) {
                    photos = PhotoCache.getInstance().checkAndCollectVisible(excludeCloudKeys);
                } else {
                    photos = PhotoCache.getInstance().checkAndCollectImages(excludeCloudKeys);
                }
                break;
            // The side and quatrain albums ignore both the exclusion keys and localSource.
            case Album.DEFAULT_ALBUM_ID_SIDE:
                photos = AlbumHelper.getSidePhotos();
                break;
            case Album.DEFAULT_ALBUM_ID_SDCARD:
                if (localSource) {
                    photos = PhotoCache.getInstance().checkAndCollectSdcard(excludeCloudKeys);
                } else {
                    photos = PhotoCache.getInstance().checkAndCollectSdcardImages(excludeCloudKeys);
                }
                break;
            case Album.DEFAULT_ALBUM_ID_FAVOR:
                if (localSource) {
                    photos = PhotoCache.getInstance().checkAndCollectFav(excludeCloudKeys);
                } else {
                    photos = PhotoCache.getInstance().checkAndCollectFavImages(excludeCloudKeys);
                }
                break;
            case Album.DEFAULT_ALBUM_ID_VIDEO:
                if (localSource) {
                    photos = PhotoCache.getInstance().checkAndCollectVideos(excludeCloudKeys);
                } else {
                    // Outside modes 0 and 1 the video album is always empty.
                    photos = new ArrayList<>();
                }
                break;
            case Album.DEFAULT_ALBUM_ID_QUATRAIN:
                photos = PhotoCache.getInstance().listWordPhotos();
                break;
            default:
                // Any other id is a user album: its cloud keys come from AlbumPhotoRelationDao and
                // PhotoCache picks the matching photos minus the excluded keys.
                if (localSource) {
                    photos = PhotoCache.getInstance().pickCheckedVisible(
                            AlbumPhotoRelationDao.queryCloudKeysByAlbumId(VelvofenApp.instance, album), excludeCloudKeys);
                } else {
                    photos = PhotoCache.getInstance().pickCheckedNonVideo(
                            AlbumPhotoRelationDao.queryCloudKeysByAlbumId(VelvofenApp.instance, album), excludeCloudKeys);
                }
                break;
        }
        // Applied to every album's result, the side and quatrain albums included.
        if (!localSource)
            photos = PhotoUtil.excludeType3Photos(photos);
        // Only mode 1 reaches this filter.
        if (!includeUnsynced) {
            photos = filterSyncedPhotos(photos);
        }
        return photos;
    }

    /**
     * Keeps, in order, only photos whose getIndexSync() is 1; a null input yields an empty list
     * rather than null.
     */
    private ArrayList<Photo> filterSyncedPhotos(ArrayList<Photo> photos) {
        ArrayList<Photo> syncedPhotos = new ArrayList<>();
        if (photos != null) {
            for (Photo photo : photos) {
                if (photo.getIndexSync() == 1)
                    syncedPhotos.add(photo);
            }
        }
        return syncedPhotos;
    }

    /**
     * Used when dataSource is not 0; folder is the name chosen in the popup and is null on the
     * first load.
     */
    private ArrayList<Photo> loadFromAlbum(String folder) {
        if (localSource) {
            return MediaStoreUtils.getPhotosWithImportFilter(this, folder, true);
        } else {
            return MediaStoreUtils.getPhotosIgnoringImports(this, folder);
        }
    }

    /**
     * Mode 1 writes only to the quick-send counter. Other modes set the footer text and show the
     * done button at full opacity when something is selected and at 0.2 when nothing is.
     */
    private void updateSelectedCount() {
        if (photoAdapter.getSelectedCount() > 0) {
            if (selectMode == 1) {
                quickSendCountView.setText(getString(R.string.at_quicksend_selected_count, photoAdapter.getSelectedCount()));
            } else {
                selectedCountView.setText(PhotosAdapter.getSelectedText(this, photoAdapter.getSelectedPhotos()));
                doneButton.setBackgroundResource(R.color.upload_button_background_1);
                doneButton.setAlpha(1.0f);
            }
        } else {
            if (selectMode == 1) {
                quickSendCountView.setText(getString(R.string.need_select_photos));
            } else {
                selectedCountView.setText(getResources().getString(R.string.select_photos));
                doneButton.setBackgroundResource(R.color.upload_button_background_2);
                doneButton.setAlpha(0.2f);
            }
        }
    }

    private void showQuickSendGuide() {
        // Called only from parseIntentArgs in mode 1. A tap on the area around the window (the
        // content view) or on the start button dismisses it, each logging its own analytics event.
        CustomDialog2.CustomDialogBuilder builder = new CustomDialog2.CustomDialogBuilder(this, R.layout.dialog_quick_send_guide);
        final CustomDialog2 helper = builder.setTheme(R.style.Theme_CustomDialog_Animation_Zoom).build();
        final Dialog dialog = helper.showAdaptive(true);
        dialog.show();
        View contentView = helper.getContentView();
        Button quicksendButton = (Button) contentView.findViewById(R.id.btn_quick_send_start);
        LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.ll_quick_send_dialog_window);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consume clicks inside the window so they do not close the dialog
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("event_quick_close_dialog_in_mask");
                dialog.dismiss();
            }
        });
        quicksendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("event_quick_close_dialog");
                dialog.dismiss();
            }
        });

    }

    private void shareQuickSend() {
        // Nothing happens unless validatePhotosForShare returns a positive value for the current
        // selection.
        if (ShareHelper2.validatePhotosForShare(photoAdapter.getSelectedPhotos(), this) > 0) {
            ArrayList<Photo> selectedPhotos = photoAdapter.getSelectedPhotos();
            ArrayList<ShareContent> shareContents = new ArrayList<>();
            int countImage = 0;
            int countVideo = 0;
            for (Photo photo : selectedPhotos) {
                ShareContent shareContent = new ShareContent();
                shareContent.setCloudKey(photo.getCloudKey());
                // Every entry is typed img, videos included; images and videos are counted
                // separately for the done screen.
                shareContent.setType("img");
                shareContents.add(shareContent);
                if (Photo.isImage(photo))
                    countImage++;
                else if (Photo.isVideo(photo))
                    countVideo++;
            }

            H5ShareProperty h5ShareProperty = new H5ShareProperty();
            h5ShareProperty.setPhotos(photoAdapter.getSelectedPhotos());
            h5ShareProperty.setShareContents(shareContents);
            // Template id 8 for more than one photo, 7 for exactly one.
            h5ShareProperty.setTpId(photoAdapter.getSelectedPhotos().size() > 1 ? 8 : 7);
            h5ShareProperty.setShowOrigin(1);
            h5ShareProperty.setIsFast("1");


            // Copies are needed because the anonymous callback may capture only effectively final
            // locals, and the counters change inside the loop.
            int finalCountImage = countImage;
            int finalCountVideo = countVideo;
            PhotoShareTask photoShareTask = new PhotoShareTask.Builder(this, h5ShareProperty)
                    .setShareTo("share_to_save")
                    .setCallback(new PhotoShareTask.ShareCallback() {
                        @Override
                        public void onShareReady(String cloudKey, String shareUrl, Share shareResult) {
                            CoordinateValidator.dismissLoading();
                            int toast = 0;
                            // Both the cloud key and the share URL empty means failure and only a
                            // toast; any other result reads discover_count_story, stores it plus
                            // one and opens the done screen.
                            if (TextUtils.isEmpty(cloudKey) && TextUtils.isEmpty(shareUrl)) {
                                toast = R.string.multi_share_save_failure;
                            } else {
                                PreferenceUtil.putInt("discover_count_story", PreferenceUtil.getIntOrZero("discover_count_story") + 1);
                                openShareSaveDone(shareUrl, shareResult, finalCountImage, finalCountVideo);
                            }
                            if (toast != 0)
                                Toast.makeText(PhotoSelectActivity.this, getString(toast), Toast.LENGTH_LONG).show();
                        }
                    })
                    .build();
            photoShareTask.share();
        }
    }

    private void handleSelectedPhoto(Photo photo) {
        // Modes other than 6, 7 and 8 do nothing here.
        if (selectMode == 6) {
            openQuatrain(photo);
        } else if (selectMode == 7) {
            returnPhoto(photo);
        } else if (selectMode == 8) {
            editPhoto(photo);
        }
    }

    private void openQuatrain(Photo selectedPhoto) {
        // Videos are refused with a toast, as in returnPhoto.
        if (Photo.isVideo(selectedPhoto)) {
            UiHelper.showToastWithDuration(this, R.string.video_cannot_edit, Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(this, QuatrainActivity.class);
            intent.putExtra("source_photo_key", selectedPhoto);
            // The result is set before launch; onActivityResult replaces it when the editor
            // returns anything but a cancel.
            setResult(RESULT_OK, intent);
            int requestCode = 20;
            // dataSource 1 sends the file at the asset path as a file Uri with request code 16 and
            // the share topic; otherwise request 20 sets source_need_load_key instead of a Uri.
            if (dataSource == 1) {
                requestCode = 16;
                File file = new File(selectedPhoto.getAssetPath());
                Uri uri = (Uri.fromFile(file));
                if (uri != null) {
                    intent.setData(uri);
                    intent.putExtra("request_key_from", requestCode);
                    intent.putExtra("extra_share_topic", shareTopic);
                }
            } else {
                intent.putExtra("source_need_load_key", true);
                intent.putExtra("request_key_from", requestCode);
            }
            startActivityForResult(intent, requestCode);
        }
    }

    private void returnPhoto(Photo selectedPhoto) {
        if (Photo.isVideo(selectedPhoto)) {
            UiHelper.showToastWithDuration(this, R.string.video_cannot_edit, Toast.LENGTH_SHORT);
        } else {
            Intent data = new Intent();
            // The chosen photo goes back under source_photo_key and the picker closes at once.
            data.putExtra("source_photo_key", selectedPhoto);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private void editPhoto(Photo selectedPhoto) {
        // The loading indicator covers the fetch of the large photo file and is dismissed on
        // either outcome.
        CoordinateValidator.showLoading(this, null, getString(R.string.edit_image_loading));
        ImageCacheHelper.fetchPhotoFile(selectedPhoto, "large", new ImageCacheHelper.ResultCallback<FileBinaryResource>() {
            @Override
            protected void onResult(FileBinaryResource result) {
                CoordinateValidator.dismissLoading();
                // If no file comes back the picker still finishes, with RESULT_OK but no data.
                if (result == null) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Uri uri = Uri.fromFile(result.getFile());
                    Intent cropIntent = new Intent("me.velvofen.action.CROP");
                    cropIntent.setData(uri);
                    cropIntent.putExtra("return-data", true);
                    // Crop output size comes from this screen's own Intent, 0 when the caller set
                    // none.
                    cropIntent.putExtra("outputX", getIntent().getIntExtra("outputX", 0));
                    cropIntent.putExtra("outputY", getIntent().getIntExtra("outputY", 0));
                    cropIntent.setClass(PhotoSelectActivity.this, CropActivity.class);

                    // Request 4 lets onActivityResult pass the crop extras on and finish.
                    startActivityForResult(cropIntent, 4);
                }
            }
        });
    }

    private void confirmSelection() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("key_selected_photos", photoAdapter.getSelectedPhotos());
        // key_album_id is echoed from the launching Intent, not the albumId chosen in the popup.
        data.putExtra("key_album_id", getIntent().getStringExtra("key_album_id"));
        setResult(Activity.RESULT_OK, data);
        ActivityNavigator.finishWithTransition(this, 4);
    }

    private void cancelSelection() {
        setResult(Activity.RESULT_CANCELED);
        ActivityNavigator.finishWithTransition(this, 4);
    }

    private void openShareSaveDone(String url, Share share, int imageCount, int videoCount) {
        Intent intent = new Intent(this, ShareSaveDoneActivity.class);
        // The first selected photo's cloud key is the one sent for the whole share.
        intent.putExtra("extra_cloud_key", photoAdapter.getSelectedPhotos().get(0).getCloudKey());
        intent.putExtra("extra_share_url", url);
        intent.putExtra("extra_share", share);
        intent.putExtra("extra_source", 3);
        intent.putExtra("quick_send_image_count", imageCount);
        intent.putExtra("quick_send_video_count", videoCount);
        intent.putExtra("extra_share_topic", shareTopic);
        // Request 256: onActivityResult closes this screen only when the done screen is cancelled.
        startActivityForResult(intent, 256);
        overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.slide_none_medium_time);
    }

    public static void start(Activity context, Fragment fragment, int requestCode, ArrayList<String> excludeCloudKeys, String albumId, int openAnimRes, int closeAnimRes, int selectMode) {
        // Same as the full form with no pair bundle.
        start(context, fragment, requestCode, excludeCloudKeys, albumId, openAnimRes, closeAnimRes, selectMode, null);
    }

    public static void start(Activity context, Fragment fragment, int requestCode, ArrayList<String> excludeCloudKeys, String albumId, int openAnimRes, int closeAnimRes, int selectMode, Bundle pairBundle) {
        startWithIntent(context, fragment, new Intent(context, PhotoSelectActivity.class), requestCode, excludeCloudKeys, albumId, openAnimRes, closeAnimRes, selectMode, pairBundle);
    }

    public static void startWithIntent(Activity context, Fragment fragment, Intent intent, int requestCode, ArrayList<String> excludeCloudKeys, String albumId, int openAnimRes, int closeAnimRes, int selectMode, Bundle pairBundle) {
        // The pair bundle replaces all existing extras first, so the keys set next win over any
        // same keys it holds.
        if (pairBundle != null) {
            intent.replaceExtras(pairBundle);
        }
        intent.putStringArrayListExtra("key_exclude_cloud_keys", excludeCloudKeys);
        // The limit is always sent as -1, so selection is unlimited unless parseIntentArgs forces
        // 1.
        intent.putExtra("key_max_selected_photos", -1);
        intent.putExtra("key_select_mode", selectMode);
        intent.putExtra("key_album_id", albumId);
        // With a fragment the result is delivered to that fragment; the transition is applied on
        // the activity either way.
        if (fragment == null) {
            context.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
        context.overridePendingTransition(openAnimRes, closeAnimRes);
    }
}
