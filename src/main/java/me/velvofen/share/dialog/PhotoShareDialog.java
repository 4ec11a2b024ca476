/*
 * Presents share actions for a set of photos, either as a bottom-anchored dialog (createDialog) or
 * as a bare SharePanel for the caller to place (createPanel). Both paths wire the panel's four
 * callbacks the same way: share-ready and cancel call dismissAndReset, jigsaw validates the photos
 * before opening the collage screen, and story opens the photo story screen. dismissAndReset is
 * the shared exit: it closes the dialog if one exists, clears the adapter's selection, and
 * finishes the activity when finishAfterShare is set. Several paths cast the context to Activity,
 * so it must be one.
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

public class PhotoShareDialog {

    /**
     * Collects the context, the photos and the finish flag; build hands them to the
     * package-private constructor.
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

        public Builder setFinishAfterShare(boolean finishAfterShare) {
            this.finishAfterShare = finishAfterShare;

            return this;
        }

        public PhotoShareDialog build() {
            return new PhotoShareDialog(context, photos, photosAdapter, finishAfterShare);
        }
    }

    private Context context;
    private Dialog dialog;

    private ArrayList<Photo> photos;
    private PhotosAdapter photosAdapter;

    private boolean finishAfterShare;

    /**
     * The constructor is package-private, so code outside the package goes through Builder.
     */
    PhotoShareDialog(Context context, ArrayList<Photo> photos, PhotosAdapter photosAdapter, boolean finishAfterShare) {
        this.context = context;

        this.photos = photos;
        this.photosAdapter = photosAdapter;

        this.finishAfterShare = finishAfterShare;
    }

    /**
     * Anchors the window to the bottom-left and gives the content a minimum width equal to the
     * screen width, so the panel spans the screen.
     */
    private void showDialog(Dialog dialog, View view, Context context) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = (Gravity.LEFT | Gravity.BOTTOM);
        dialog.onWindowAttributesChanged(params);

        DisplayMetrics metrics = CoordinateValidator.getDisplayMetrics(context);
        int screenWidth = metrics.widthPixels;
        view.setMinimumWidth(screenWidth);
        // The later call with true overrides this false, so a touch outside the dialog does cancel
        // it, as does the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        // The dialog is configured in every case but shown only for an Activity that is not
        // finishing; any other context returns a dialog that is not visible.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) dialog.show();
        }
    }

    /**
     * Returns true at the first raw photo; an empty list returns false.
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
     * The checks run in order (video, then raw, then count), and the first one that fails shows a
     * toast and returns with the dialog left open. For example, 1 photo gets the at-least message,
     * 11 gets the at-most message, and 2 through 10 pass.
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

        // The collage screen is launched first; only then is the dialog closed, the selection
        // cleared and, when finishAfterShare is set, the activity finished.
        openJigsaw();
        dismissAndReset();
    }

    /**
     * Logs the analytics event, then starts JigsawActivity with the photos under "data_photos" and
     * the "from_photos" source tag.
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

    /**
     * dialog stays null when only createPanel was used, so that path skips the dismissal and does
     * just the reset and the optional finish.
     */
    private void dismissAndReset() {
        if (dialog != null) dialog.dismiss();

        if (photosAdapter != null) photosAdapter.selectAll(false);

        if (finishAfterShare) {
            ActivityNavigator.finishWithTransition((Activity) context, 4);
        }
    }

    private void shareToOtherApps() {
        // More than 200 photos shows a toast and keeps the dialog open; exactly 200 passes.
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

    /**
     * No Dialog is created here, and the panel receives finishAfterShare directly. Unlike
     * createDialog, it sets neither showOrigin nor a tpId.
     */
    public SharePanel createPanel() {
        // set h5 share parameters
        H5ShareProperty h5ShareProperty = new H5ShareProperty();
        h5ShareProperty.setPhotos(photos);
        h5ShareProperty.setIsFast("1");

        SharePanel sharePanel = new SharePanel(context, h5ShareProperty, finishAfterShare);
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

        return sharePanel;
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

        // Stored in the field so dismissAndReset can close it. Calling createDialog again replaces
        // the field, so later callbacks close only the newest dialog.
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

        // The panel's view becomes the dialog content; the returned dialog may not be showing (see
        // showDialog).
        ViewGroup root = sharePanel.createView();
        showDialog(dialog, root, context);

        return dialog;
    }
}
