/*
 * Tracks one SD card photo the screen wants and reports it ready with sendResult code 1. That
 * happens at once when the large image is already cached, or later when a download event for its
 * cloud key reports status 5. Downloads are handed to SdcardPhotoManager, and the presenter
 * listens on the app event bus from construction until release.
 */
package me.velvofen.sdcard.wifi;

import android.content.Context;

import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.model.SdcardPhotoBean;
import com.solsator.sdk.base.BasePresenter;
import com.solsator.sdk.weak.WeakHandler;

import me.velvofen.app.VelvofenApp;
import me.velvofen.event.type.SdcardBrowserDownloadEventModel;
import me.velvofen.event.type.SdcardDownloadEventModel;
import me.velvofen.sdcard.connect.SdcardPhotoManager;

public class SdcardDownloadPresenter extends BasePresenter {

    private SdcardPhotoBean photo;

    public SdcardDownloadPresenter(Context context, WeakHandler handler) {
        super(context, handler);
        VelvofenApp.getInstance().getEventBus().register(this);
    }

    public void requestDownload(SdcardPhotoBean photo) {
        if (photo==null) return;
        // Only the latest requested photo is kept; events and cancelDownload refer to it alone.
        this.photo = photo;
        if (ImageCacheHelper.isPhotoOnDisk(this.photo, "large")) {
            sendResult(1, this.photo);
            return;
        }
        SdcardPhotoManager.getInstance().addPhoto(photo);
    }

    @Override
    public void release() {
        // After release the presenter cancels its photo and stops receiving events.
        cancelDownload();
        VelvofenApp.getInstance().getEventBus().unregister(this);
    }

    public void cancelDownload() {
        if (photo != null) {
            SdcardPhotoManager.getInstance().removePhoto(photo);
        }
    }

    //browser正在下载
    public void onEvent(SdcardBrowserDownloadEventModel event) {
        if(photo==null)return;
        // Events for other cloud keys are ignored; browser status 4 is reported as error code 2.
        if(!event.getCloudkey().equals(photo.cloudKey))
            return;
        switch (event.getStatus()) {
            case 4:
                sendError(2, null, null);
                return;
            case 5:
                sendResult(1, photo);
                return;
        }
    }

    //完成下载
    public void onEventAsync(SdcardDownloadEventModel event) {
        if (photo==null) return;
        if(!event.getCloudKey().equals(photo.cloudKey))
            return;
        switch (event.getStatus()) {
            // Only status 5 produces a result; other statuses are ignored.
            case 5:
                sendResult(1, photo);
        }
    }

}
