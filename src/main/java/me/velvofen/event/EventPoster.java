/*
 * Static helpers that wrap each app event in its model object and post it on the application's
 * event bus, so callers never handle the bus themselves. Every public method funnels through one
 * private post method.
 */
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

public class EventPoster {

    /**
     * VelvofenApp.getInstance() must return the running application before any post call.
     */
    private static void post(Object object) {
        // The bus is looked up on each call, so this class keeps no reference to it.
        VelvofenApp.getInstance().getEventBus().post(object);
    }

    public static void postSelectJigsawFinish() {
        // Always posts true, so subscribers receive only a finish signal.
        post(new SelectPhotoForJigsawFinishEventModel(true));
    }

    public static void postSelectJigsawPhoto(Photo photo) {
        post(new SelectPhotoForJigsawEventModel(photo));
    }

    public static void postSharePhotoCallBack(String result) {
        post(new SharePhotoCallBackEventModel(result));
    }

    /**
     * cloudKey and status are passed through unchanged; their meaning belongs to the model class
     * and its subscribers.
     */
    public static void postBrowserDownload(String cloudKey, int status) {
        post(new SdcardBrowserDownloadEventModel(cloudKey, status));
    }

    /**
     * The percent value goes out along with the key and status in one event, so each progress step
     * is a separate post.
     */
    public static void postDownload(String cloudKey, int status, int percent) {
        post(new SdcardDownloadEventModel(cloudKey, status, percent));
    }

    public static void postWeiXinPayCallBack(boolean success) {
        post(new WeiXinPayCallBackEventModel(success));
    }

    /**
     * This event has no payload; its type alone is the signal, as for the album change and low
     * storage events below.
     */
    public static void postPhotoList() {
        post(new SdcardPhotoListEventModel());
    }

    public static void postNetWorkStatus(boolean available) {
        post(new SdcardNetWorkStatusEventModel(available));
    }

    public static void postAlbumDataChange() {post(new SdcardAlbumDataChangeEventModel());}

    public static void postStorageNotEnough() {post(new SdcardStorageNotEnoughModel());}

}
