package me.velvofen.event;

import com.solsator.sdk.provider.model.Photo;

import me.velvofen.app.VelvofenApp;
import me.velvofen.event.type.SdcardAlbumDataChangeEventModel;
import me.velvofen.event.type.SdcardBrowserDownloadEventModel;
import me.velvofen.event.type.SdcardDownloadEventModel;
import me.velvofen.event.type.SdcardNetWorkStatusEventModel;
import me.velvofen.event.type.SdcardPhotoListEventModel;
import me.velvofen.event.type.SdcardStorageNotEnoughModel;
import me.velvofen.event.type.SelectPhotoForJigsawEventModel;
import me.velvofen.event.type.SelectPhotoForJigsawFinishEventModel;
import me.velvofen.event.type.SharePhotoCallBackEventModel;
import me.velvofen.event.type.WeiXinPayCallBackEventModel;

/**
 * Static helpers that wrap each event model and post it on the application-wide event bus.
 */
public class EventPoster {

    /**
     * VelvofenApp.getInstance() must return the running application before any post call.
     */
    private static void post2(Object object) {
        VelvofenApp.getInstance().getEventBus().post(object);
    }

    public static void postSelectJigsawFinish() {
        post2(new SelectPhotoForJigsawFinishEventModel(true));
    }

    public static void postSelectJigsawPhoto(Photo photo) {
        post2(new SelectPhotoForJigsawEventModel(photo));
    }

    public static void postSharePhotoCallBack(String photo) {
        post2(new SharePhotoCallBackEventModel(photo));
    }

    public static void postBrowserDownload(String photo, int status) {
        post2(new SdcardBrowserDownloadEventModel(photo, status));
    }

    public static void postDownload(String eventType, int statusCode, int status) {
        post2(new SdcardDownloadEventModel(eventType, statusCode, status));
    }

    public static void postWeiXinPayCallBack(boolean success) {
        post2(new WeiXinPayCallBackEventModel(success));
    }

    public static void postPhotoList() {
        post2(new SdcardPhotoListEventModel());
    }

    public static void postNetWorkStatus(boolean status) {
        post2(new SdcardNetWorkStatusEventModel(status));
    }

    public static void postAlbumDataChange() {post2(new SdcardAlbumDataChangeEventModel());}

    public static void postStorageNotEnough() {post2(new SdcardStorageNotEnoughModel());}

}
