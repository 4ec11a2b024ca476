/*
 * Queues one card photo for saving and mirrors its download progress in the page. saveToVelvofen
 * sets a status 0 photo to 2, checks space, adds it to SdcardStorage and posts a download event
 * for its key; the toast shows whatever the status. Download events are matched to the page's
 * photo by cloud key on handler: status 0 updates the percentage and status 5 marks it saved.
 */
package me.velvofen.sdcard.connect;

import android.app.Activity;

import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.model.SdcardPhotoBean;
import com.solsator.sdk.provider.model.Photo;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.VelvofenApp;
import me.velvofen.event.EventPoster;
import me.velvofen.event.type.SdcardDownloadEventModel;
import me.velvofen.sdcard.helper.SdcardPathHelper;
import me.velvofen.sdcard.wifi.PhotoHolder;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.UiHelper;

public class SdcardSavePresenter extends HandlerHolder {
    private final Activity activity;
    private final PhotoHolder view;

    public SdcardSavePresenter(Activity activity, PhotoHolder view) {
        this.activity = activity;
        this.view = view;
        // The download thread starts here, and release() clears its tasks with clearDownloads().
        SdcardPhotoManager.getInstance().startDownloads();
        VelvofenApp.getInstance().getEventBus().register(this);
    }

    public void saveToVelvofen(Photo photo) {
        String cloudKey = photo.getCloudKey();
        SdcardPhotoBean sdcardPhoto = (SdcardPhotoBean) photo;
        // Only status 0 is queued, so a photo already queued is not added twice.
        if (sdcardPhoto.getStatus() == 0) {
            Analytics.logEvent(activity, "event_sdcard_save_to_velvofen");
            sdcardPhoto.setStatus(2);
            SdcardPathHelper.checkStorage(activity, photo.getSize());
            SdcardStorage.getInstance().addPhoto(sdcardPhoto);
            // Announces status 2 for this key at once so listeners can update before the download
            // reports.
            EventPoster.postDownload(cloudKey, 2, -1);
            SdcardPathHelper.keepAwakeForDownload(activity);
        }
        UiHelper.showToast(activity, R.string.at_sdcard_browse_status_saving_android);
    }

    public void openSettings() {
        ActivityNavigator.finishWithTransition(activity, 10007);
    }

    @Override
    public void release() {
        super.release();
        SdcardPhotoManager.getInstance().clearDownloads();
        VelvofenApp.getInstance().getEventBus().unregister(this);
    }

    /**
     * Posted to handler so the view is touched on its thread; events for other photos, and a page
     * with no photo, are ignored.
     */
    public void onEventAsync(final SdcardDownloadEventModel model) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Photo photo = view.getPhoto();
                if (photo == null) {
                    return;
                }
                String cloudKey = photo.getCloudKey();
                if (!cloudKey.equals(model.getCloudKey())) {
                    return;
                }
                int status = model.getStatus();
                switch (status) {
                    case 0:
                        view.showSaveProgress(model.getPercent());
                        break;
                    case 5:
                        view.markSaved();
                        break;
                }
            }
        });
    }
}
