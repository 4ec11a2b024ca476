/*
 * Handles the actions of a photo detail browser and sends them on to other screens, storage and
 * dialogs. User events such as share, download, edit, caption, hide, favorite and delete arrive
 * through public methods. Each either acts at once or starts another activity with a request code,
 * and onActivityResult continues the flow for codes 101, 102, 119, 1027 and 1234. Editing first
 * polls the photo store through downloadPoller until the original can be loaded, then opens the
 * editor. An edit-photo receiver registered in the constructor posts message 1001 so handleMessage
 * refreshes the photos; release unregisters it and stops the poller.
 */
package me.velvofen.photobrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.broadcast.BroadcastHelper;
import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.http.ResponseAdapter;
import com.solsator.sdk.model.Share;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.provider.dao.TransferDao;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.DialogUtil;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.PhotoUtil;
import com.solsator.sdk.util.PreferenceStore;

import java.io.File;
import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.album.AddToAlbumActivity;
import me.velvofen.album.PhotosManager;
import me.velvofen.analytics.Analytics;
import me.velvofen.broadcast.BroadcastRegistry;
import me.velvofen.browser.PhotoBasket;
import me.velvofen.cache.PhotoCache;
import me.velvofen.camera2.CameraActivity;
import me.velvofen.edit.activity.ImageEditActivity;
import me.velvofen.gesturePassword.GesturePasswordUtil;
import me.velvofen.presenter.PhotoDetailView;
import me.velvofen.quatrain.activity.QuatrainActivity;
import me.velvofen.share.ShareSaveDoneActivity;
import me.velvofen.transfer.TransferActivity;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.UiHelper;

public class PhotoBrowserPresenter extends HandlerHolder {

    private PhotoDetailView view;
    private Activity activity;
    private final PhotosManager albumManager;
    /**
     * fromCamera and fromQuatrain are set from the same intent extra in the constructor, so at
     * most one of them is true; when either is true, onBackPressed goes through onCameraClicked
     * instead of returning a result.
     */
    private boolean fromCamera;
    private BroadcastRegistry.EditPhotoReceiver photoChangeListener;
    private boolean fromQuatrain;
    /**
     * Set when the gesture check started by onCameraClicked (request 101) returns without
     * RESULT_OK; onBackPressed then opens CameraActivity directly instead of finishing normally.
     */
    private boolean returnToCamera = false;


    public PhotoBrowserPresenter(Activity activity, PhotoDetailView view) {
        // The broadcast callback does not refresh the view itself; it posts message 1001 through
        // the handler so the refresh happens in handleMessage. The null check skips the post when
        // the handler is not available.
        photoChangeListener = new BroadcastRegistry.EditPhotoReceiver() {

            @Override
            public void onEditPhotoResult(boolean isSuccess) {
                if (handler != null) {
                    handler.sendEmptyMessage(1001);
                }
            }
        };
        this.activity = activity;
        albumManager = new PhotosManager();

        // An extra value equal to the quatrain marker sets fromQuatrain; any other value,
        // including null, sets fromCamera.
        if (activity.getIntent().hasExtra("fromCamera")) {
            if ("extra_from_value_quatrain".equals(activity.getIntent().getStringExtra("fromCamera")))
                fromQuatrain = true;
            else
                fromCamera = true;
        }
        this.view = view;

        // Must be balanced by the unregister call in release, or the receiver stays registered
        // after this presenter is gone.
        BroadcastRegistry.registerEditPhotoReceiver(photoChangeListener);
    }

    private void openImageEditor(Photo photo, String availablePath) {
        Intent editActivityIntent = new Intent(activity, ImageEditActivity.class);
        editActivityIntent.putExtra("image_edit_image", availablePath);
        editActivityIntent.putExtra("image_cloud_key", photo.getCloudKey());
        // Request code 119 is matched in onActivityResult, where result code 120 carries the
        // edited image's cloud key and file path.
        UiHelper.openActivityForResult(activity, editActivityIntent, 119, true);
    }

    private void openQuatrain(String cloudKey, String imagePath) {
        Intent quatrainIntent =
                new Intent(activity, QuatrainActivity.class);
        quatrainIntent.putExtra("source_path_key", imagePath);
        quatrainIntent.putExtra("source_cloud_key", cloudKey);
        quatrainIntent.putExtra("request_key_from", 9);
        // Request 1027 is shared with openQuatrainWithPhoto, so both caption entry points end in
        // the same onActivityResult branch.
        UiHelper.openActivityForResult(activity, quatrainIntent, 1027, true);
    }

    private void showHiddenResult(boolean isHide, Photo photo) {
        Toast.makeText(activity, isHide ? activity.getString(R.string.hide_image_success) : activity.getString(R.string.unhide_image_success), Toast.LENGTH_LONG).show();

        // With a gesture password active, the photo is also dropped from PhotoBasket before the
        // list is refreshed.
        if (GesturePasswordUtil.isGestureActive()) {
            PhotoBasket.discardPhoto(photo);
        }
        view.refreshPhotos();
        view.hideMoreMenu();
    }

    private void openShareDone(String imageCloudKey, String filePath) {
        Intent shareDoneIntent = new Intent(activity, ShareSaveDoneActivity.class);
        shareDoneIntent.putExtra("extra_cloud_key", imageCloudKey);
        shareDoneIntent.putExtra("extra_source", 1);
        Share share = new Share();
        share.setImagePath(filePath);
        shareDoneIntent.putExtra("extra_share", share);
        // Request 1234 lets onActivityResult reopen the caption screen when the share screen asks
        // for it.
        activity.startActivityForResult(shareDoneIntent, 1234);
        activity.overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.slide_none_medium_time);
    }

    private void showDownloadTip() {
        DialogUtil.ConfirmCallback callback = new DialogUtil.ConfirmCallback() {
            @Override
            public void onCancel() {
                DialogUtil.dismiss();
            }

            @Override
            public void onConfirm() {
                DialogUtil.dismiss();
                // Confirming opens the transfer screen on tab 1 so the user can see the download
                // that saveToLocal just queued.
                Intent intent = new Intent(activity, TransferActivity.class);
                intent.putExtra("current_tab", 1);
                ActivityNavigator.startIntent(activity, intent, 0, false);
            }
        };
        DialogUtil.showCustomDialog(activity,
                activity.getString(R.string.tip), activity.getString(R.string.download_addto),
                activity.getString(R.string.added_to_waiting_list_cancel), activity.getString(R.string.added_to_waiting_list_view)
                , callback, true, false);
    }

    private void shareCurrent() {
        Analytics.onEvent("event_browser_share");
        // Shares the photo at the view's current position, passing along the browser type, album
        // id and city hash that describe which list it came from.
        ActivityNavigator.openSingleShareAlbum(activity, false, view.getCurrentPosition(), view.getBrowserType(), view.getAlbumId(), view.getCityHash());
    }

    private void returnToCameraHome() {
        ActivityNavigator.openTabsIntent(activity, 6, true);
    }

    private void downloadPhoto(final Photo photo) {
        // The loading dialog shown in onEditClicked stays up until this callback ends; both
        // success and error dismiss it, and only success opens the editor with the downloaded
        // path.
        albumManager.loadOriginal(photo,
                new ResponseAdapter.ResponseCallback() {
                    @Override
                    public void onSuccess(String imagePath) {
                        CoordinateValidator.dismissLoading();
                        openImageEditor(photo, imagePath);
                    }

                    @Override
                    public void onError() {
                        CoordinateValidator.dismissLoading();
                        UiHelper.showToastWithDuration(activity, R.string.download_image_failure, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onProgress(long progress, long total) {

                    }
                });
    }

    private void openQuatrainWithPhoto(Photo photo) {

        Intent quatrainIntent = new Intent(activity, QuatrainActivity.class);
        quatrainIntent.putExtra("source_need_load_key", true);
        // Unlike openQuatrain, this passes the whole Photo with source_need_load_key set instead
        // of a local path.
        quatrainIntent.putExtra("source_photo_key", (android.os.Parcelable) photo);
        quatrainIntent.putExtra("request_key_from", 9);
        activity.startActivityForResult(quatrainIntent, 1027);
    }

    private void confirmMobileDownload(final Photo photo) {
        DialogUtil.ConfirmCallback callback = new DialogUtil.ConfirmCallback() {
            @Override
            public void onCancel() {
                DialogUtil.dismiss();
            }

            @Override
            public void onConfirm() {
                DialogUtil.dismiss();
                saveToLocal(photo);
                // Runs only after the user agrees to download over the phone network; saveToLocal
                // queues the transfer first, then the push settings are reset and set to state 32.
                PushSettings.resetDownloadPush(activity);
                PushSettings.setDownloadPushState(activity, 32);
            }
        };
        DialogUtil.showCustomDialog(activity,
                activity.getString(R.string.tip), activity.getString(R.string.download_through_phone_network),
                activity.getString(R.string.download_cancel), activity.getString(R.string.download_confirm)
                , callback, true, false);
    }

    private void saveToLocal(Photo photo) {
        // Queues the photo as a row under the transfer sync URI; no file is written here, and the
        // tip dialog lets the user jump to the transfer list.
        TransferDao.insertPhoto(activity, TransferDao.syncUri, photo);
        view.hideMoreMenu();
        showDownloadTip();
    }


    // The result code is passed before the request code.
    public void onActivityResult(int resultCode, int requestCode, Intent data) {
        switch (requestCode) {
            case 101:
                // Request 101 comes from the gesture check in onCameraClicked: success goes
                // straight to the camera tab, failure only sets returnToCamera for onBackPressed.
                if (resultCode == Activity.RESULT_OK) {
                    returnToCameraHome();
                } else {
                    returnToCamera = true;
                }
                break;
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    shareCurrent();
                }
                break;
            case 119:
                // The editor reports a saved image with result 120 and a two-element array, for
                // example {cloudKey, filePath}; any other length is ignored, and data is read
                // without a null check.
                if (120 == resultCode) {
                    String[] result = data.getExtras().getStringArray("new_image_clound_key");
                    if (result != null && 2 == result.length) {
                        String cloudKey = result[0];
                        String filePath = result[1];
                        view.showPhotoByKey(cloudKey);
                        openShareDone(cloudKey, filePath);
                    }
                }
                break;
            case 1027:
                if (resultCode == Activity.RESULT_OK) {
                    String cloudKey = data.getStringExtra("cloudkey");
                    view.showPhotoByKey(cloudKey);
                }
                // Result 12288 opens the caption guide and closes this browser. Any other result,
                // including a cancel, reloads the photos.
                if (resultCode == 12288) {
                    ActivityNavigator.openQuatrainGuide(activity);
                    activity.finish();
                } else {
                    view.refreshPhotos();
                }
                break;
            case 1234:
                // The share screen sets return_to_add_quatrain to ask for the caption screen; its
                // cloud key and the Share's image path are reused for openQuatrain.
                if (Activity.RESULT_OK == resultCode && null != data && data.getBooleanExtra("return_to_add_quatrain", false)) {
                    String cloudKey = data.getStringExtra("extra_cloud_key");
                    Share share = data.getParcelableExtra("extra_share");
                    openQuatrain(cloudKey, share.getImagePath());
                }
                break;
        }
    }


    public void onQuatrainClicked(Photo photo) {
        Analytics.onEvent("event_browser_quatrain");
        // Videos are refused with a toast before any caption screen starts.
        if (Photo.isVideo(photo)) {
            UiHelper.showToastWithDuration(activity, R.string.video_cannot_caption, Toast.LENGTH_SHORT);
            return;
        }
        openQuatrainWithPhoto(photo);
    }

    public void onShareClicked() {
        // With a gesture password active, sharing waits for verification; request 102 calls
        // shareCurrent only on RESULT_OK.
        if (GesturePasswordUtil.isGestureActive()) {
            GesturePasswordUtil.launchVerify(activity, 102);
        } else {
            shareCurrent();
        }
    }

    public void onDownloadClicked(Photo photo) {
        Analytics.onEvent("event_browser_download");
        // The confirmation dialog appears only when there is no Wi-Fi and the photo has no local
        // file; for example, on mobile data with the file already present, saveToLocal runs
        // directly.
        if (!NetworkUtils.isWifiConnected(activity) && !new File(PhotoUtil.getLocalPath(photo)).exists()) {
            confirmMobileDownload(photo);
        } else {
            saveToLocal(photo);
        }
    }

    public void onCameraClicked() {
        if (GesturePasswordUtil.isGestureActive()) {
            GesturePasswordUtil.launchVerify(activity, 101);
        } else {
            returnToCameraHome();
        }
    }

    public void onEditClicked(final Photo photo) {
        Analytics.onEvent("event_browser_edit");
        // A photo with no cloud key cannot be looked up by downloadPoller, so it gets the failure
        // toast instead.
        if (photo != null && !TextUtils.isEmpty(photo.getCloudKey())) {
            if (Photo.isVideo(photo)) {
                UiHelper.showToastWithDuration(activity, R.string.video_cannot_edit, Toast.LENGTH_SHORT);
                return;
            }

            // Cancelling the loading dialog stops the polling and asks the manager to sync photos;
            // the dialog is otherwise dismissed by downloadPhoto's callback.
            CoordinateValidator.showLoading(activity, null, activity.getString(R.string.download_original_image), true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    albumManager.syncPhotos();
                    handler.removeCallbacks(downloadPoller);
                }
            });
            handler.post(downloadPoller);
        } else {
            UiHelper.showToastWithDuration(activity, R.string.edit_image_get_failed, Toast.LENGTH_SHORT);
        }
    }

    public void onBackPressed() {
        if (returnToCamera) {
            Intent cameraIntent = new Intent(activity, CameraActivity.class);
            activity.startActivity(cameraIntent);
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            activity.finish();
        } else {
            // When opened from a list, the current position is returned with result code 777 so
            // the caller can scroll to it.
            if (!fromCamera && !fromQuatrain) {
                Intent data = new Intent();
                data.putExtra("cur_photo_position", view.getCurrentPosition());
                activity.setResult(777, data);
                ActivityNavigator.finishWithTransition(activity, 6);
            } else {
                onCameraClicked();
            }
        }
    }

    public void showDeleteDialog(final Photo photo) {
        Analytics.onEvent("event_browser_delete");
        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        View dialogContent = ((LayoutInflater) (activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)))
                .inflate(R.layout.material_dialog, null);
        dialog.setContentView(dialogContent);
        TextView title = (TextView) dialogContent.findViewById(R.id.material_dialog_title);
        TextView message = (TextView) dialogContent.findViewById(R.id.material_dialog_message);
        TextView btnCancel = (TextView) dialogContent.findViewById(R.id.material_dialog_cancel);
        TextView btnConfirm = (TextView) dialogContent.findViewById(R.id.material_dialog_confirm);

        title.setText(activity.getString(R.string.delete_photo));
        message.setText(activity.getString(R.string.delete_photos_confirm));


        // The button found as material_dialog_confirm only closes the dialog, while the one found
        // as material_dialog_cancel carries the delete label and performs the deletion.
        btnConfirm.setTextColor(activity.getResources().getColor(R.color.colorRed));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        btnConfirm.setText(R.string.cancel);

        btnCancel.setTextColor(activity.getResources().getColor(R.color.colorGrey));
        btnCancel.setText(R.string.delete_photo_dialog_confirm_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                // Deletes through the manager, then removes the photo from PhotoBasket when a
                // gesture password is active before the list reloads.
                albumManager.deletePhoto(photo);
                Toast.makeText(activity, activity.getString(R.string.delete_photo_success), Toast.LENGTH_LONG).show();

                if (GesturePasswordUtil.isGestureActive()) {
                    PhotoBasket.removePhoto(photo);
                }

                view.refreshPhotos();
            }
        });
        dialog.show();
    }

    public void toggleHidden(final Photo photo) {
        // Hiding needs a gesture password; without one the setup dialog is shown and nothing
        // changes.
        if (!GesturePasswordUtil.isSetPasswordEnabled()) {
            GesturePasswordUtil.showImportSetDialog(activity);
            return;
        }
        // Flips the hidden state: 1 becomes 0, and any other value, such as 0 or 2, becomes 1.
        int hidden = photo.getHidden() != 1 ? 1 : 0;

        Analytics.onEvent("event_browser_hidden");
        albumManager.setPhotoHidden(photo, hidden != 0);
        // The cached copy found by cloud key is updated too, so later reads from PhotoCache see
        // the new state.
        Photo originPhoto = PhotoCache.getInstance().findPhotoByKey(photo.cloudKey);
        if (originPhoto != null) {
            originPhoto.setHidden(hidden);
        }

        // The flag is saved before the first-time dialog opens, so that dialog appears once. On
        // that first time the result toast and refresh happen only if the dialog is cancelled;
        // confirming does nothing further.
        if (!PreferenceStore.getBoolean("is_first_time_hide_photo")) {
            PreferenceStore.putBoolean("is_first_time_hide_photo", true);
            final int hide = hidden;
            GesturePasswordUtil.showHidePhotoDialog(activity, new DialogUtil.ConfirmCallback() {
                @Override
                public void onCancel() {
                    showHiddenResult(hide != 0, photo);
                }

                @Override
                public void onConfirm() {

                }
            });
        } else {
            showHiddenResult(hidden != 0, photo);
        }
    }

    public void onAddToAlbumClicked(Photo photo) {
        Analytics.onEvent("event_browser_addto");
        Intent intent = new Intent(activity, AddToAlbumActivity.class);
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(photo);
        intent.putParcelableArrayListExtra("key_selected_photos", photos);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.slide_none_medium_time);
    }

    public void toggleFavorite(Photo photo) {
        Analytics.onEvent("event_browser_fav");
        // Same toggle rule as toggleHidden: a fav value of 1 becomes 0, and any other value
        // becomes 1. The local photo is updated after the manager call so the menu reflects it.
        boolean isFav = (photo.getFav() != 1);
        albumManager.setPhotoFavorite(photo, isFav);

        Toast.makeText(activity, isFav ? activity.getString(R.string.fav_image_success) : activity.getString(R.string.unfav_image_success), Toast.LENGTH_LONG).show();

        if (!isFav) {
            photo.setFav(0);
        } else {
            photo.setFav(1);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1001 is posted by the edit-photo receiver; other messages go straight to the
        // superclass.
        if (msg.what == 1001) {
            view.refreshPhotos();
        }
        return super.handleMessage(msg);
    }

    @Override
    public void release() {
        super.release();

        // Stops any scheduled poll so it cannot query the store or open the editor after release.
        handler.removeCallbacks(downloadPoller);
        BroadcastRegistry.unregisterReceiver(photoChangeListener);
    }

    private Runnable downloadPoller = new Runnable() {
        @Override
        public void run() {
            // Removing any queued copy first keeps at most one poll pending, whether this run came
            // from onEditClicked or from its own delay.
            handler.removeCallbacks(downloadPoller);

            final Photo origin = view.getPhoto();
            if (origin == null)
                return;

            // Reads the photo again from the store by cloud key, because the view's copy may hold
            // an old sync state; a missing photo or row ends the polling.
            final Photo freshData = PhotoStore.queryByCloudKey(activity, origin.getCloudKey());
            if (freshData == null)
                return;

            // While the sync index is 3, the photo is sent in a priority broadcast and checked
            // again in 3 seconds; any other value starts the original download.
            if (freshData.getIndexSync() == 3) {
                BroadcastHelper.sendCloudKey(activity, "action_priority_filter_photo", freshData.getCloudKey());
                handler.postDelayed(downloadPoller, 3 * 1000);
            } else {
                downloadPhoto(freshData);
            }
        }
    };
}
