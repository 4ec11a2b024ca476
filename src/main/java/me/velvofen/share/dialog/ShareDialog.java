/*
 * Builds and shows a bottom-anchored share dialog for a set of photos and routes its panel
 * callbacks. Share-ready and cancel call dismissAndReset, jigsaw validates the photos before
 * opening the collage screen, and story opens the photo story screen. dismissAndReset closes the
 * dialog, clears the selection in the optional PhotosAdapter, and finishes the activity only when
 * finishAfterShare is true. Several paths cast the context to Activity, so it must be one.
 */
package me.velvofen.share.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.solsator.sdk.model.H5ShareProperty;
import com.solsator.sdk.model.Share;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.adapter.PhotosAdapter;
import me.velvofen.analytics.Analytics;
import me.velvofen.jigsaw.activity.JigsawActivity;
import me.velvofen.share.PhotoShareTask;
import me.velvofen.share.menu.SharePanel;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.UiHelper;

public class ShareDialog {

    /**
     * Builder exposes no setter for the finish flag, so a dialog it builds keeps false and never
     * finishes the activity.
     */
    public static class Builder {
        private Context context;

        private ArrayList<Photo> photos;
        private PhotosAdapter photosAdapter;

        private boolean finishAfterShare;
        public Builder(Context context, ArrayList<Photo> photos) {
            this.context = context;

            this.photos = photos;
        }

        /**
         * The adapter is optional; when set, its selection is cleared on every dismissAndReset.
         */
        public Builder setPhotosAdapter(PhotosAdapter photosAdapter) {
            this.photosAdapter = photosAdapter;

            return this;
        }

        public ShareDialog build() {
            return new ShareDialog(context, photos, photosAdapter, finishAfterShare);
        }
    }

    private Context context;
    private Dialog dialog;

    private ArrayList<Photo> photos;
    private PhotosAdapter photosAdapter;

    private boolean finishAfterShare;

    ShareDialog(Context context, ArrayList<Photo> photos, PhotosAdapter photosAdapter, boolean finishAfterShare) {
        this.context = context;

        this.photos = photos;
        this.photosAdapter = photosAdapter;

        this.finishAfterShare = finishAfterShare;
    }

    /**
     * Places the window at the bottom-left and makes the content at least screen-wide, so it spans
     * the screen.
     */
    private void showDialog(Dialog dialog, View view, Context context) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = (Gravity.LEFT | Gravity.BOTTOM);
        dialog.onWindowAttributesChanged(params);

        DisplayMetrics metrics = CoordinateValidator.getDisplayMetrics(context);
        int screenWidth = metrics.widthPixels;
        view.setMinimumWidth(screenWidth);
        // This false is overridden two lines later by true, so touching outside cancels the
        // dialog, as does the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        // The dialog is shown only when the context is an Activity that is not finishing;
        // otherwise it stays configured but hidden.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) dialog.show();
        }
    }

    /**
     * Stops at the first raw photo; an empty list gives false.
     */
    private boolean hasRaw(ArrayList<Photo> photos) {
        for (int i = 0, size = photos.size(); i < size; ++i) {
            Photo photo = photos.get(i);
            if (Photo.isRaw(photo)) return true;
        }

        return false;
    }

    private boolean hasVideo(ArrayList<Photo> photos) {
        for (int i = 0, size = photos.size(); i < size; ++i) {
            Photo photo = photos.get(i);
            if (Photo.isVideo(photo)) return true;
        }

        return false;
    }

    /**
     * The checks run in order (video, raw, then a count from 2 to 10 inclusive), and the first
     * failure toasts and returns with the dialog still open. For example, a single photo gets the
     * at-least message and 11 photos get the at-most message.
     */
    private void checkAndOpenJigsaw() {
        if (hasVideo(photos)) {
            UiHelper.showToast(context, R.string.at_piccollage_edit_at_video);
            return;
        }

        if (hasRaw(photos)) {
            UiHelper.showToast(context, R.string.at_sdcard_prompt_rawdisable);
            return;
        }

        int size = photos.size();
        if (size < 2 || size > 10) {
            String toastStr;
            if (size < 2) {
                toastStr = context.getString(R.string.at_piccollage_edit_at_least_num);
            } else {
                toastStr = context.getString(R.string.at_piccollage_edit_at_most_num);
            }

            UiHelper.showToastMessage(context, toastStr);

            return;
        }

        // The launch comes before dismissAndReset, which closes the dialog and clears the
        // selection afterwards.
        openJigsaw();
        dismissAndReset();
    }

    /**
     * Records the analytics event, then starts JigsawActivity with the photos under "data_photos"
     * and "from_photos" as the source.
     */
    private void openJigsaw() {
        Analytics.logEvent((Activity) context, "event_go_to_jigsaw_from_photo_fragment");

        Intent intent = new Intent(context, JigsawActivity.class);
        intent.putParcelableArrayListExtra("data_photos", photos);
        intent.putExtra("jigsaw_from", "from_photos");

        ActivityNavigator.startIntentForResult((Activity) context,
                intent,
                0,
                false,
                1);
    }

    private void dismissAndReset() {
        if (dialog != null) dialog.dismiss();

        if (photosAdapter != null) photosAdapter.selectAll(false);

        if (finishAfterShare) {
            ActivityNavigator.finishWithTransition((Activity) context, 4);
        }
    }

    private void shareToOtherApps() {
        // More than 200 photos toasts and returns without closing; exactly 200 continues.
        if (photos.size() > 200) {
            String message = context.getString(R.string.photo_shareto_app_has_more_photo);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

            return;
        }

        dismissAndReset();

        ActivityNavigator.openPhotoStory((Activity) context,
                3,
                false,
                photos);
    }

    public Dialog createDialog() {
        // set h5 share parameters
        H5ShareProperty h5ShareProperty = new H5ShareProperty();
        h5ShareProperty.setPhotos(photos);
        h5ShareProperty.setShowOrigin(1);
        h5ShareProperty.setIsFast("1");
        // if photos size >1, tpId = 8; otherwise tpId = 7
        h5ShareProperty.setTpId(photos.size() > 1 ? 8 : 7);

        SharePanel sharePanel = new SharePanel(context, h5ShareProperty);

        // Kept in the field so dismissAndReset can dismiss it; a second createDialog call replaces
        // it.
        dialog = new Dialog(context, R.style.Theme_CustomDialog_Animation);
        sharePanel.setShareListener(new PhotoShareTask.ShareCallback() {
            @Override
            public void onShareReady(String shareId, String shareLink, Share share) {
                dismissAndReset();
            }
        });

        sharePanel.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndReset();
            }
        });

        sharePanel.setJigsawClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndOpenJigsaw();
            }
        });

        sharePanel.setStoryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToOtherApps();
            }
        });

        // The panel's view becomes the dialog content; the returned dialog is not shown unless
        // showDialog's Activity check passed.
        ViewGroup root = sharePanel.createView();
        showDialog(dialog, root, context);

        return dialog;
    }
}
