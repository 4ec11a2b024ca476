/*
 * Builds a photo story from photos and text blocks, lets the user reorder it, pick a display style
 * and background music, and saves it as a share. onCreate reads the intent into the shareContents
 * list, which backs the drag-sort list adapter. Adding photos, editing text and sorting each
 * launch a child activity under its own request code, and onActivityResult merges the returned
 * data back into the adapter. tpId and musicId are changed by the two popups and read only when
 * save builds the H5ShareProperty. shareId links repeat saves of the same story.
 */
package me.velvofen.share;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.api.ShareApi;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.DialogUtil;
import com.solsator.sdk.util.PreferenceUtil;
import com.solsator.sdk.model.H5ShareProperty;
import com.solsator.sdk.model.Music;
import com.solsator.sdk.model.Share;
import com.solsator.sdk.model.ShareContent;
import com.solsator.sdk.model.ShareContentData;
import com.solsator.sdk.model.ShareType;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.widget.TileView.TouchImageView;

import java.util.ArrayList;
import java.util.Iterator;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.BaseActivity;
import me.velvofen.cache.PhotoCache;
import me.velvofen.select.PhotoSelectActivity;
import me.velvofen.util.ShareHelper2;
import me.velvofen.view.dslv.DragSortController;
import me.velvofen.view.dslv.DragSortListView;

public class MakePhotoStoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the five child activities; onActivityResult uses them to decide how each
     * returned Intent is applied, so they must stay distinct.
     */
    private static final int REQUEST_ADD_PHOTO_FROM_VELVOFEN = 8196;
    private static final int REQUEST_ADD_PHOTO_FROM_LOCAL = 8197;
    private static final int REQUEST_SORT_PHOTO_STORIES = 8198;
    private static final int REQUEST_EDIT_TEXT = 8199;
    private static final int REQUEST_STORIES_SHARED_SAVED = 8200;

    /**
     * Display style id: 4 (waterfall, the default), 5 (slideshow) or 6 (video), as listed by
     * buildShareTypes.
     */
    private int tpId = 4;
    /**
     * Selected music id; 0 means no music, which isMusicNone checks to choose the music icon.
     */
    private int musicId = 0;
    /**
     * Null or empty for a new story. An existing story's id comes from the intent or from
     * openShareSaved, and save passes it to PhotoShareTask.
     */
    private String shareId;
    private String title;

    private DragSortListView storyList;
    private MakePhotoStoryAdapter adapter;
    /**
     * Ordered story items. Each pairs a ShareContent with an optional Photo; items without a photo
     * are text entries.
     */
    private ArrayList<ShareContentData> shareContents;
    private ImageView styleButton, musicButton, leftButton;
    private PopupWindow typePopup, musicPopup;
    private MusicListAdapter musicAdapter;
    private ShareTypeAdapter typeAdapter;
    /**
     * Kept so click handlers and the photo tap can dismiss the dialog they opened.
     */
    private Dialog imageSourceDialog, photoDialog;

    // Drag handle, click-to-remove and sorting setup for the story list
    private DragSortController createDragController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        // The drag handle also serves as the fling handle, so one grip both drags and flings a
        // row.
        controller.setFlingHandleId(R.id.drag_handle);
        controller.setSortEnabled(true);
        controller.setRemoveEnabled(true);
        controller.setSelectEnabled(true);
        controller.setDragInitMode(2);
        controller.setRemoveMode(0);
        // Colour 0 is fully transparent, so the floating row is drawn without a solid background.
        controller.setBackgroundColor(0);
        return controller;
    }

    /**
     * Called by the adapter when its add-photo entry is tapped; it only logs the tap and opens the
     * source chooser.
     */
    private MakePhotoStoryAdapter.AddListener addPhotoListener = new MakePhotoStoryAdapter.AddListener() {
        @Override
        public void onClick() {
            Analytics.onEvent("event_make_photo_stories_add_photo");
            showAddPhotoDialog();
        }
    };

    /**
     * Logs a different analytics event for each text type (1 title, 2 or 3 added text, 4 comment),
     * then opens the editor for any type. The type goes to the editor and comes back with its
     * result, so applyEdit knows which slot to update.
     */
    private MakePhotoStoryAdapter.TextEditListener textListener = new MakePhotoStoryAdapter.TextEditListener() {
        @Override
        public void onClick(int type, String text) {
            switch (type) {
                case 1:
                    Analytics.onEvent("event_make_photo_stories_edit_title");
                    break;
                case 2:
                case 3:
                    Analytics.onEvent("event_make_photo_stories_add_text");
                    break;
                case 4:
                    Analytics.onEvent("event_make_photo_stories_add_comment");
                    break;
            }
            startTextEditor(REQUEST_EDIT_TEXT, type, text);
        }
    };

    /**
     * Shows a full-screen preview when a story item is tapped. It does nothing for items without a
     * cloud key, such as text entries, or whose photo is not found in PhotoCache.
     */
    private MakePhotoStoryAdapter.ContentClickListener shareClickListener = new MakePhotoStoryAdapter.ContentClickListener() {
        @Override
        public void onClick(ShareContent shareContent) {
            Analytics.onEvent("event_make_photo_stories_view");
            if (TextUtils.isEmpty(shareContent.getCloudKey())) {
                return;
            }

            Photo photo = PhotoCache.getInstance().findPhotoByKey(shareContent.getCloudKey());
            if (photo == null) {
                return;
            }

            showPhotoPreview(photo);
        }
    };

    /**
     * Clears any active row selection as soon as the user starts a touch scroll, so a selected row
     * does not stay highlighted while it moves off screen.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the start of a finger-driven scroll counts; flings and idle states are ignored.
            if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL != scrollState) {
                return;
            }

            // A mode of 0 is treated as the adapter's normal state, so a reset is needed only when
            // it is non-zero.
            if (0 != adapter.getMode()) {
                adapter.resetSelection();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Inflates the photo viewer layout and loads the photo's "large" image into a TouchImageView.
     * A tap on the image dismisses the dialog.
     */
    private void showPhotoPreview(Photo photo) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_view_photo, null);
        TouchImageView imageView = (TouchImageView) dialogView.findViewById(R.id.image);
        ImageCacheHelper.showPhotoInImageView(photo, "large", imageView);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // photoDialog is assigned only after showViewDialog returns, so the null check
                // covers a tap that arrives before the assignment.
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
            }
        });
        photoDialog = CoordinateValidator.showViewDialog(this, dialogView, R.style.Theme_ViewDialog);
    }

    /**
     * Opens the photo picker in select mode 0 from the given source (0 or 1, as passed by
     * onClick). Photos already in the story are excluded so they cannot be picked twice.
     */
    private void startPhotoSelect(int requestId, int photoSource) {
        Intent photoSelectIntent = new Intent(MakePhotoStoryActivity.this, PhotoSelectActivity.class);
        // Collects the cloud key of each item that has a photo; text items contribute nothing.
        ArrayList<String> excludeCloudKeys = new ArrayList<String>();
        if (shareContents != null && shareContents.size() > 0) {
            Iterator<ShareContentData> iter = shareContents.iterator();
            while (iter.hasNext()) {
                ShareContentData shareContentData = iter.next();
                if (shareContentData.getPhoto() != null) {
                    excludeCloudKeys.add(shareContentData.getPhoto().getCloudKey());
                }
            }
            // The exclusion extra is added only when the story has items. For an empty story the
            // picker gets no exclusion list at all.
            photoSelectIntent.putStringArrayListExtra("key_exclude_cloud_keys", excludeCloudKeys);
        }
        photoSelectIntent.putExtra("key_select_mode", 0);
        // The story is capped at 200 photos. For example, with 3 photos already present the picker
        // allows at most 197 more.
        photoSelectIntent.putExtra("key_max_selected_photos", 200 - excludeCloudKeys.size());
        photoSelectIntent.putExtra("extra_data_source_from", photoSource);
        // The request code chosen by the caller sets which onActivityResult branch handles the
        // picked photos; both add codes share the same insertion path.
        startActivityForResult(photoSelectIntent, requestId);
        overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
    }

    /**
     * Opens AddTextActivity with the current text and its type. The result comes back under
     * REQUEST_EDIT_TEXT carrying the same two extras.
     */
    private void startTextEditor(int requestId, int type, String text) {
        Intent textEditIntent = new Intent(this, AddTextActivity.class);
        textEditIntent.putExtra("extra_text", text);
        textEditIntent.putExtra("extra_text_type", type);
        startActivityForResult(textEditIntent, requestId);
        overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
    }

    /**
     * Shows the save-done screen after a successful save. If that screen returns RESULT_CANCELED,
     * onActivityResult finishes this activity as well.
     */
    private void openShareSaved(String shareId, String shareUrl, String cloudKey, Share share) {
        // Remembers the id returned by the save, so a later save from this screen passes the same
        // id to PhotoShareTask.
        this.shareId = shareId;
        Intent openShare = new Intent(this, ShareSaveDoneActivity.class);
        openShare.putExtra("extra_cloud_key", cloudKey);
        openShare.putExtra("extra_share_url", shareUrl);
        openShare.putExtra("extra_share", share);
        openShare.putExtra("extra_source", 5);
        startActivityForResult(openShare, REQUEST_STORIES_SHARED_SAVED);
        overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.slide_none_medium_time);
    }

    /**
     * Turns the current story into an H5ShareProperty and runs a PhotoShareTask with the
     * "share_to_save" target. With no items it shows the no-photo dialog instead. finishActivity
     * picks what happens after a successful save: finish with a toast, or open the save-done
     * screen.
     */
    private synchronized void save(final boolean finishActivity) {
        ArrayList<Photo> photos = new ArrayList<Photo>();
        ArrayList<ShareContent> dbContents = new ArrayList<ShareContent>();
        String cloudKey = null;
        // An empty story never reaches the task; the else branch offers to add photos instead.
        if (shareContents != null && shareContents.size() > 0) {

            Iterator<ShareContentData> iter = shareContents.iterator();
            while (iter.hasNext()) {
                ShareContentData shareContentData = iter.next();
                if (shareContentData.getPhoto() != null) {
                    photos.add(shareContentData.getPhoto());
                    // The share's cloud key is the first photo's key. For example, items [text,
                    // photoA, photoB] give cloudKey = photoA's key, photos = [A, B] and three
                    // dbContents entries.
                    if (TextUtils.isEmpty(cloudKey)) {
                        cloudKey = shareContentData.getPhoto().getCloudKey();
                    }
                }
                // Every item, text or photo, is added to dbContents in list order, so the saved
                // layout keeps the user's sequence.
                dbContents.add(shareContentData.getShareContent());
            }

            H5ShareProperty shareProperty = new H5ShareProperty();
            shareProperty.setPhotos(photos);
            shareProperty.setTitle(adapter.getTitle());
            shareProperty.setTpId(tpId);
            shareProperty.setMusicId(musicId);
            shareProperty.setShareContents(dbContents);
            // Copied into a final local so the anonymous callback below can read it.
            final String shareCloudKey = cloudKey;
            // Passing the current shareId ties this save to an existing story when one is set.
            // When it is null or empty, it is treated as a new story.
            PhotoShareTask task = new PhotoShareTask.Builder(this, shareProperty)
                    .setShareTo("share_to_save")
                    .setShareId(this.shareId)
                    .setCallback(new PhotoShareTask.ShareCallback() {
                        @Override
                        public void onShareReady(String shareId, String shareUrl, Share share) {
                            int tipMsgId = 0;
                            // Failure is assumed only when both the id and the URL are empty;
                            // either one alone counts as success.
                            if (TextUtils.isEmpty(shareId) && TextUtils.isEmpty(shareUrl)) {
                                tipMsgId = R.string.multi_share_save_failure;
                            } else {
                                // The finish path shows a success toast. The other path opens the
                                // save-done screen and shows no toast, since tipMsgId stays 0.
                                if (finishActivity) {
                                    tipMsgId = R.string.multi_share_save_success;
                                    MakePhotoStoryActivity.this.finish();
                                } else {
                                    openShareSaved(shareId, shareUrl, shareCloudKey, share);
                                }
                                // Each successful save adds one to the stored story counter,
                                // starting from 0 when it is unset.
                                int storyCount = PreferenceUtil.getIntOrZero("discover_count_story");
                                ++storyCount;
                                PreferenceUtil.putInt("discover_count_story", storyCount);
                            }
                            if (tipMsgId != 0) {
                                Toast.makeText(MakePhotoStoryActivity.this, getString(tipMsgId), Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .build();
            task.share();
        } else {
            // Reached when shareContents is null or has no items.
            showNoPhotoDialog();
        }
    }

    private void bindViews() {
        storyList = (DragSortListView) findViewById(R.id.story_list);
        leftButton = (ImageView) findViewById(R.id.left);

        musicButton = (ImageView) findViewById(R.id.right_music);
        styleButton = (ImageView) findViewById(R.id.right_style);
    }

    private void startSortActivity(int requestCode) {
        Intent intent = new Intent(this, SortPhotoStoryActivity.class);
        intent.putParcelableArrayListExtra("extra_share_content_data", shareContents);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
    }

    /**
     * Reads the story id, title, style and music from the launching intent. Missing extras give
     * the defaults: style 4 (waterfall) and music 0 (none).
     */
    private void readIntentExtras() {
        shareId = getIntent().getStringExtra("extra_share_id");
        title = getIntent().getStringExtra("extra_title");
        tpId = getIntent().getIntExtra("extra_tp_id", 4);
        musicId = getIntent().getIntExtra("extra_music_id", 0);
        // Must run before setupList, which hands shareContents and title to the adapter.
        loadStoryData();
    }

    /**
     * Builds shareContents either from a raw photo list for a new story or from saved share
     * content data for an existing one. The field is never left null.
     */
    private void loadStoryData() {
        // With no share id this is a new story. Each photo from "extra_photos" becomes an "img"
        // entry whose cloud key comes from ShareHelper2.
        if (TextUtils.isEmpty(shareId)) {
            ArrayList<Photo> parcelablePhotos = getIntent().getParcelableArrayListExtra("extra_photos");
            if (parcelablePhotos != null) {
                shareContents = new ArrayList<ShareContentData>();
                for (int i = 0; i < parcelablePhotos.size(); ++i) {
                    Photo photo = parcelablePhotos.get(i);
                    ShareContent shareContent = new ShareContent();
                    shareContent.setCloudKey(ShareHelper2.getSharePhotoCloudKey(photo));
                    shareContent.setType("img");

                    ShareContentData shareContentData = new ShareContentData();
                    shareContentData.setPhoto(photo);
                    shareContentData.setShareContent(shareContent);
                    shareContents.add(shareContentData);
                }
            }
        } else {
            // With a share id, the saved items are taken as they are, including text entries.
            shareContents = getIntent().getParcelableArrayListExtra("extra_share_content_data");
        }

        // Falls back to an empty list, so later code can call size and iterate without null checks
        // and the adapter gets a non-null list.
        if (null == shareContents) {
            shareContents = new ArrayList<ShareContentData>();
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.sort).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        leftButton.setOnClickListener(this);
        styleButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
    }

    /**
     * Wires the adapter to this activity's listeners and attaches the drag controller as both
     * float-view manager and touch listener, since the controller handles the drags it starts. A
     * plain row tap clears any selection and scrolls that row into view.
     */
    private void setupList() {
        adapter = new MakePhotoStoryAdapter(this);
        adapter.setTitle(title);
        adapter.setItems(shareContents);
        adapter.setOnAddListener(addPhotoListener);
        adapter.setOnEditListener(textListener);
        adapter.setOnContentClickListener(shareClickListener);
        DragSortController controller = createDragController(storyList);
        storyList.setFloatViewManager(controller);
        storyList.setOnTouchListener(controller);
        storyList.setDragEnabled(true);
        storyList.setAdapter(adapter);
        storyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (0 != adapter.getMode()) {
                    adapter.resetSelection();
                }
                scrollToPosition(position);
            }
        });
        storyList.setOnScrollListener(scrollListener);
    }

    /**
     * Shows the inactive icons for the defaults (waterfall style, no music) and the active icons
     * otherwise.
     */
    private void updateStyleIcons() {
        styleButton.setImageResource(isWaterfallStyle() ? R.drawable.at_stories_style_bt : R.drawable.at_stories_style_bt_active);
        musicButton.setImageResource(isMusicNone() ? R.drawable.at_stories_music_bt : R.drawable.at_stories_music_bt_active);
    }

    /**
     * Shows the add-photo source chooser with the camera option hidden. Each remaining option is
     * routed to this activity's onClick, which maps it to a picker source and request code.
     */
    private void showAddPhotoDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.dialog_choose_image_source, null);

        final TextView title = (TextView) dialogView.findViewById(R.id.choose_image_title);
        title.setText(getString(R.string.at_photostory_add_photos));

        View velvofenView = dialogView.findViewById(R.id.choose_from_velvofen);
        View localImageView = dialogView.findViewById(R.id.choose_from_local);
        View cameraView = dialogView.findViewById(R.id.choose_from_camera);
        // Only app photos and local photos can be picked here.
        cameraView.setVisibility(View.GONE);
        View cancelView = dialogView.findViewById(R.id.choose_cancel);
        velvofenView.setOnClickListener(this);
        localImageView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        imageSourceDialog = CoordinateValidator.showAnimatedDialog(MakePhotoStoryActivity.this,
                dialogView, R.style.Theme_CustomDialog_Animation);
    }

    private void dismissImageSourceDialog() {
        if (imageSourceDialog != null) {
            imageSourceDialog.dismiss();
        }
    }

    /**
     * Waterfall is type id 4, the same id used as the default in readIntentExtras and as the first
     * entry in buildShareTypes.
     */
    private boolean isWaterfallStyle() {
        return 4 == tpId;
    }

    /**
     * Returns the three selectable styles in display order: waterfall 4, slideshow 5, video 6.
     * Each has its name and selected/unselected drawables. The ids must match the tpId values used
     * elsewhere.
     */
    private ArrayList<ShareType> buildShareTypes() {
        ShareType style1 = new ShareType();
        style1.setTypeId(4);
        style1.setTypeName(getResources().getString(R.string.multi_share_type_waterfall));
        style1.setSelectedStyle(R.drawable.photo_share_waterfall_small_hover);
        style1.setUnSelectedStyle(R.drawable.photo_share_waterfall_small);

        ShareType style2 = new ShareType();
        style2.setTypeId(5);
        style2.setTypeName(getResources().getString(R.string.multi_share_type_slideshow));
        style2.setSelectedStyle(R.drawable.photo_share_slideshow_small_hover);
        style2.setUnSelectedStyle(R.drawable.photo_share_slideshow_small);

        ShareType style3 = new ShareType();
        style3.setTypeId(6);
        style3.setTypeName(getResources().getString(R.string.multi_share_type_video));
        style3.setSelectedStyle(R.drawable.photo_share_video_small_hover);
        style3.setUnSelectedStyle(R.drawable.photo_share_video_small);

        ArrayList<ShareType> styleList = new ArrayList<ShareType>();
        styleList.add(style1);
        styleList.add(style2);
        styleList.add(style3);
        return styleList;
    }

    private boolean isMusicNone() {
        return musicId == 0;
    }

    /**
     * Asks before leaving; only a confirm finishes the activity, so unsaved changes are not
     * dropped by a single back press.
     */
    private void confirmExit() {
        DialogUtil.showCustomDialog(this, null, getString(R.string.at_photostory_cancel), null, null, new DialogUtil.ConfirmCallback() {
            @Override
            public void onCancel() {
                DialogUtil.dismiss();
            }

            @Override
            public void onConfirm() {
                DialogUtil.dismiss();
                MakePhotoStoryActivity.this.finish();
            }
        }, false, true);
    }

    /**
     * Shown when saving an empty story; a confirm opens the picker as if the app-photos source had
     * been chosen.
     */
    private void showNoPhotoDialog() {
        DialogUtil.showCustomDialog(this, null, getString(R.string.at_photostory_no_photo), null, null, new DialogUtil.ConfirmCallback() {
            @Override
            public void onCancel() {
                DialogUtil.dismiss();
            }

            @Override
            public void onConfirm() {
                DialogUtil.dismiss();
                startPhotoSelect(REQUEST_ADD_PHOTO_FROM_VELVOFEN, 0);
            }
        }, false, true);
    }

    /**
     * Shows a full-width list popup under the anchor and returns it so the caller can dismiss it
     * later. The inflated layout has an out_side area whose taps go to outSideClickListener, and
     * item taps go to itemClickListener.
     */
    public PopupWindow showListPopup(View anchorView, BaseAdapter adapter, AdapterView.OnItemClickListener itemClickListener,
                                     View.OnClickListener outSideClickListener, PopupWindow.OnDismissListener dismissListener) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_window_share_list, null);
        View outSide = popupView.findViewById(R.id.out_side);
        outSide.setOnClickListener(outSideClickListener);
        ListView shareTypeList = (ListView) popupView.findViewById(R.id.list_view);
        shareTypeList.setAdapter(adapter);
        shareTypeList.setOnItemClickListener(itemClickListener);

        // The popup's height is the display height minus CoordinateValidator.dpToPx(this, 56).
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int PX_TOP_MARGIN = CoordinateValidator.dpToPx(this, 56.0F);
        PopupWindow popupWindow = new PopupWindow(popupView, metrics.widthPixels, metrics.heightPixels - PX_TOP_MARGIN);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(dismissListener);
        // A non-null background lets a focusable PopupWindow close on outside touches and the back
        // key on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(anchorView, 0, 0);
        return popupWindow;
    }

    @Override
    public String getPageName() {
        return "MakePhotoStoryActivity";
    }

    public void scrollToPosition(int pos) {
        storyList.smoothScrollToPosition(pos);
    }

    /**
     * Applies child-activity results. RESULT_OK with data adds picked photos, replaces the order
     * after sorting, or applies an edited text. RESULT_CANCELED closes this screen after the
     * save-done screen, or just refreshes after sorting. Other combinations change nothing, and
     * the superclass is always called at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode && data != null) {
            ArrayList<Photo> photos;
            Photo photo;
            ShareContentData shareContentData;
            ArrayList<ShareContentData> shareContentDatas;
            ShareContent shareContent;
            switch (requestCode) {
                case REQUEST_ADD_PHOTO_FROM_VELVOFEN:
                case REQUEST_ADD_PHOTO_FROM_LOCAL:
                    photos = data.getParcelableArrayListExtra("key_selected_photos");
                    if (photos != null && photos.size() > 0) {
                        // A single photo goes through insertItem and several through one
                        // insertItems call. Both paths wrap each photo the same way, as an "img"
                        // entry with its ShareHelper2 cloud key.
                        if (photos.size() == 1) {
                            shareContent = new ShareContent();
                            shareContent.setCloudKey(ShareHelper2.getSharePhotoCloudKey(photos.get(0)));
                            shareContent.setType("img");

                            shareContentData = new ShareContentData();
                            shareContentData.setShareContent(shareContent);
                            shareContentData.setPhoto(photos.get(0));

                            adapter.insertItem(shareContentData);
                        } else {
                            shareContentDatas = new ArrayList<ShareContentData>();
                            for (int i = 0; i < photos.size(); ++i) {
                                photo = photos.get(i);
                                shareContent = new ShareContent();
                                shareContent.setCloudKey(ShareHelper2.getSharePhotoCloudKey(photo));
                                shareContent.setType("img");

                                shareContentData = new ShareContentData();
                                shareContentData.setPhoto(photo);
                                shareContentData.setShareContent(shareContent);
                                shareContentDatas.add(shareContentData);
                            }
                            adapter.insertItems(shareContentDatas);
                        }
                    }
                    break;

                case REQUEST_SORT_PHOTO_STORIES:
                    // The sort screen returns the whole reordered list, which replaces the field
                    // and the adapter's items. A later save uses this new order.
                    shareContents = data.getParcelableArrayListExtra("extra_share_content_data");
                    adapter.setItems(shareContents);
                    adapter.notifyDataSetChanged();
                    break;

                case REQUEST_EDIT_TEXT:
                    // The type defaults to 0 when the editor omits it, and applyEdit receives it
                    // unchanged.
                    String text = data.getStringExtra("extra_text");
                    int type = data.getIntExtra("extra_text_type", 0);
                    adapter.applyEdit(type, text);
                    break;

                default:
                    break;
            }
        } else if (RESULT_CANCELED == resultCode) {
            // Only a cancel from these two screens has an effect; other cancelled requests, such
            // as the photo picker, change nothing.
            switch (requestCode) {
                case REQUEST_STORIES_SHARED_SAVED:
                    // Backing out of the save-done screen also closes the editor, since the story
                    // is already saved.
                    finish();
                    break;

                case REQUEST_SORT_PHOTO_STORIES:
                    // A cancelled sort returns no list, so the adapter only redraws its current
                    // items.
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The back key goes through the same exit confirmation as the top-left button, but logs its
     * own event.
     */
    @Override
    public void onBackPressed() {
        Analytics.onEvent("event_make_photo_stories_back");
        confirmExit();
    }

    /**
     * Handles the toolbar buttons, the sort and save buttons, and the options in the add-photo
     * dialog. All of them were registered against this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                Analytics.onEvent("event_make_photo_stories_back_top");
                confirmExit();
                break;

            case R.id.sort:
                Analytics.onEvent("event_make_photo_stories_sort");
                startSortActivity(REQUEST_SORT_PHOTO_STORIES);
                break;

            case R.id.save:
                Analytics.onEvent("event_make_photo_stories_save");
                // The save button always passes false, so a successful save opens the save-done
                // screen instead of finishing here.
                save(false);
                break;

            case R.id.choose_from_velvofen:
                Analytics.onEvent("event_make_photo_stories_from_velvofen");
                // Source 0 is used for app photos and 1 for local photos, each under its own
                // request code. Either way the chooser dialog is dismissed after the picker
                // starts.
                startPhotoSelect(REQUEST_ADD_PHOTO_FROM_VELVOFEN, 0);
                dismissImageSourceDialog();
                break;

            case R.id.choose_from_local:
                Analytics.onEvent("event_make_photo_stories_from_local");
                startPhotoSelect(REQUEST_ADD_PHOTO_FROM_LOCAL, 1);
                dismissImageSourceDialog();
                break;

            case R.id.choose_cancel:
                Analytics.onEvent("event_make_photo_stories_cancel");
                dismissImageSourceDialog();
                break;

            case R.id.right_music:
                Analytics.onEvent("event_make_photo_stories_music");
                showMusicPopupWindow(musicButton);
                break;

            case R.id.right_style:
                Analytics.onEvent("event_make_photo_stories_style");
                showTypePopupWindow(styleButton);
                break;

            default:
                break;
        }
    }

    /**
     * Sets the layout and builds the screen in a fixed order: views first, then intent data (which
     * fills shareContents), then the click listeners and list adapter that use them, and finally
     * the icons that depend on tpId and musicId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_photo_story);
        bindViews();
        readIntentExtras();
        bindClickListeners();
        setupList();
        updateStyleIcons();
    }

    /**
     * Opens the music list with the current selection marked and shows the music icon as active
     * while the popup is open. Picking an item stores its id in musicId and closes the popup.
     * Closing by any route releases the adapter's player and restores the inactive icon if no
     * music is selected.
     */
    public void showMusicPopupWindow(View anchor) {
        musicButton.setImageResource(R.drawable.at_stories_music_bt_active);
        musicAdapter = new MusicListAdapter(this);
        // A new adapter and a fresh music list are built on every open, so the list is not reused
        // between openings.
        musicAdapter.setMusics(new ShareApi().getMusicList());
        musicAdapter.setSelectedMusicId(musicId);

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Music music = (Music) musicAdapter.getItem(position);
                // musicId changes only when the tapped item differs from the current one; a null
                // item leaves it unchanged.
                if (music != null && music.getMusicId() != musicId) {
                    musicId = music.getMusicId();
                }
                if (musicPopup != null) {
                    musicPopup.dismiss();
                }
            }
        };

        PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismiss, whether from a pick, an outside tap or the back key, so
                // preview playback always stops when the list closes.
                musicAdapter.releasePlayer(true);
                if (isMusicNone()) {
                    musicButton.setImageResource(R.drawable.at_stories_music_bt);
                }
            }
        };

        View.OnClickListener outSideClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicPopup != null) {
                    musicPopup.dismiss();
                }
            }
        };

        musicPopup = showListPopup(anchor, musicAdapter, itemClickListener, outSideClickListener, dismissListener);
    }

    /**
     * Opens the style list with the current tpId marked. Picking a style updates tpId and closes
     * the popup. The icon set active here is reset on dismiss only when the waterfall style is
     * chosen, so any other style leaves it active, as updateStyleIcons would show.
     */
    public void showTypePopupWindow(View anchor) {
        styleButton.setImageResource(R.drawable.at_stories_style_bt_active);
        typeAdapter = new ShareTypeAdapter(this);
        final ArrayList<ShareType> shareTypes = buildShareTypes();
        typeAdapter.setShareTypes(shareTypes);
        typeAdapter.setSelectedTypeId(tpId);

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareType shareType = (ShareType) typeAdapter.getItem(position);
                // A null item or the already-selected style leaves tpId unchanged.
                if (shareType != null && shareType.getTypeId() != tpId) {
                    tpId = shareType.getTypeId();
                }
                if (typePopup != null) {
                    typePopup.dismiss();
                }
            }
        };

        OnClickListener outSideClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typePopup != null) {
                    typePopup.dismiss();
                }
            }
        };

        PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isWaterfallStyle()) {
                    styleButton.setImageResource(R.drawable.at_stories_style_bt);
                }
            }
        };

        typePopup = showListPopup(anchor, typeAdapter, itemClickListener, outSideClickListener, dismissListener);
    }
}
