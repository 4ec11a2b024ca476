/*
 * Shares one Share object to a chosen target: a WeChat friend or the timeline, Weibo, QQ, Qzone,
 * Facebook, Twitter, Instagram, email, SMS or a generic send. startShare builds a helper, and
 * dispatchShare checks the target through ShareTargets and sets the share title. It then may turn
 * an original image into a webpage share, picks the WeChat transaction prefix, logs an analytics
 * event and calls one share method. The Share passed in is changed in place (title, webpage flags
 * and URL), so the caller sees those changes afterwards. The static eventNames and
 * wechatSessionTargets hold the per-target data.
 */
package me.velvofen.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.model.Share;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velvofen.R;
import me.velvofen.share.FacebookShareActivity;
import me.velvofen.share.ShareResultListener;
import me.velvofen.share.TwitterShareActivity;
import me.velvofen.analytics.Analytics;
import me.velvofen.util.ShareHelper2;
import me.velvofen.util.ShareTargets;

/**
 * The WeChat, Weibo and QQ handles are created lazily and belong to the instance. Since startShare
 * builds a new instance for each share, each share creates them again.
 */
public class ShareHelper {

    private IWXAPI wxApi;
    private IWeiboShareAPI weiboApi;
    private Tencent tencentApi;

    // context
    private Context context;

    private Share share;

    /**
     * Defaults to "share2wx_" and is replaced by share.getTransaction() when that is non-empty.
     * shareToWx appends the millisecond clock to it.
     */
    private String transactionId = "share2wx_";
    /**
     * Keys are the same target strings that dispatchShare compares; each value is the analytics
     * event logged for that target.
     */
    private static Map<String, String> eventNames = new HashMap<String, String>();
    /**
     * Holds only ATShareToWechatSession, the one target for which convertToWebpage leaves an
     * original image as an image.
     */
    private static List<String> wechatSessionTargets = new ArrayList<String>();

    /**
     * Non-null only while startShare is dispatching a share.
     */
    private static ShareHelper instance;

    static {
        eventNames.put("ATShareToWechatSession", "event_share_to_weixin");
        eventNames.put("ATShareToWechatTimeline", "event_share_to_frieds");
        eventNames.put("ATShareToSina", "event_share_to_weibo");
        eventNames.put("ATShareToQQ", "event_share_to_qq");
        eventNames.put("ATShareToQzone", "event_share_to_qzone");
        eventNames.put("ATShareToFacebook", "event_share_to_facebook");
        eventNames.put("ATShareToTwitter", "event_share_to_twitter");
        eventNames.put("ATShareToInstagram", "event_share_to_instagram");
        eventNames.put("ATShareToEmail", "event_share_to_email");
        eventNames.put("ATShareToSms", "event_share_to_sms");
        eventNames.put("ATShareToOther", "event_share_to_other");

        wechatSessionTargets.add("ATShareToWechatSession");
    }

    public ShareHelper(Share share, Context context) {
        this.share = share;
        this.context = context;
    }

    /**
     * A null target or a failed ShareTargets check returns before the Share is touched. Otherwise
     * the title, webpage conversion and transaction are prepared before the share method runs,
     * because those methods read them.
     */
    private void dispatchShare(String target) {

        if (target == null) {
            return;
        }

        if (!ShareTargets.checkShareTarget(target, context)) {
            return;
        }

        // instance is the object startShare just created, so these calls act on this helper.
        // buildTitle reads isWebPage before convertToWebpage runs, so an original image that is
        // later turned into a webpage keeps the image-share title rule.
        instance.setTitleWithTopic(target);
        instance.convertToWebpage(wechatSessionTargets.contains(target));

        instance.applyTransactionId();

        // The event is logged before the share is attempted, whether or not the share itself
        // succeeds.
        Analytics.onEvent(eventNames.get(target));

        // A target that passes the check but matches none of these strings still has its title and
        // flags changed and its event logged, but nothing is shared.
        if (target.equals("ATShareToWechatTimeline")) {
            instance.shareToWxTimeline();
        } else if (target.equals("ATShareToWechatSession")) {
            instance.shareToWxSession();
        } else if (target.equals("ATShareToSina")) {
            instance.shareToWeibo();
        } else if (target.equals("ATShareToQQ")) {
            instance.shareToQq();
        } else if (target.equals("ATShareToQzone")) {
            instance.shareToQzone();
        } else if (target.equals("ATShareToFacebook")) {
            instance.shareToFacebook();
        } else if (target.equals("ATShareToTwitter")) {
            instance.shareToTwitter();
        } else if (target.equals("ATShareToInstagram")) {
            instance.shareToInstagram();
        } else if (target.equals("ATShareToEmail")) {
            instance.shareToEmail();
        } else if (target.equals("ATShareToSms")) {
            instance.shareToSms();
        } else if (target.equals("ATShareToOther")) {
            instance.shareToOther();
        }
    }

    // 开始分享
    public static void startShare(String target, Share share, Context context) {
        // Holds the static instance only while this share is dispatched, then clears it.
        instance = new ShareHelper(share, context);
        try {
            instance.dispatchShare(target);
        } finally {
            instance = null;
        }
    }

    // 分享前先预处理
    private void convertToWebpage(boolean toWx) {
        // 非微信好友分享时，原图分享转为网页分享
        if (!share.isWebPage() && share.isOriginal()) {
            // Example: an original image that is not a webpage, sent to Weibo, ends with
            // isOriginal false, isWebpage true and webpageUrl equal to its imageUrl. Sent to a
            // WeChat friend, it stays an original image.
            if (!toWx) {
                share.setIsOriginal(false);
                share.setIsWebpage(true);
                share.setWebpageUrl(share.getImageUrl());
            }
        }
    }

    /**
     * Only Twitter and Weibo get a topic suffix. For Weibo, the Share's own topic wins over the
     * default string when it is non-empty.
     */
    private void setTitleWithTopic(String target) {
        String topic = "";
        switch (target) {
            case "ATShareToTwitter":
                topic = context.getString(R.string.shareto_twitter_topic);
                break;

            case "ATShareToSina":
                topic = TextUtils.isEmpty(share.getTopic()) ?
                        context.getString(R.string.shareto_weibo_topic) : share.getTopic();
                break;
            default:
        }

        // The topic is appended directly after the title. Example: title "Trip" to Twitter becomes
        // "Trip" followed by the Twitter topic string; for other targets it stays "Trip".
        topic = buildTitle(share) + topic;
        share.setShareTitle(topic);
    }

    // 微信
    private void shareToWxSession() {
        shareToWx(0);
    }

    private void shareToWxTimeline() {
        shareToWx(1);
    }

    /**
     * A missing WeChat app only shows a toast; registration still runs and shareToWx still builds
     * and sends the request.
     */
    private void ensureWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(context, context.getString(R.string.shareto_not_install_weixin), Toast.LENGTH_LONG).show();
            }
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    /**
     * @param scene 0表示发送到微信好友. 1表示发送到微信朋友圈.
     */
    private void shareToWx(int scene) {
        ensureWxApi();

        // Webpage shares send a link card with title, description and thumbnail. Other shares send
        // the image itself.
        WXMediaMessage wxMessage = share.isWebPage() ? buildWebpageMessage() : buildImageMessage(scene);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transactionId + String.valueOf(System.currentTimeMillis());
        req.message = wxMessage;
        // Any scene other than 0 maps to the timeline.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession :
                SendMessageToWX.Req.WXSceneTimeline;

        boolean result = wxApi.sendReq(req);
        // A failed sendReq shows a toast only when a context is present. The result is logged
        // either way.
        if (!result && context != null) {
            Toast.makeText(context, R.string.shareto_status_failure, Toast.LENGTH_SHORT).show();
        }

        Logger.debug("ShareService", "shareToWx|" + result);
    }

    private WXMediaMessage buildWebpageMessage() {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = share.getWebpageUrl();

        WXMediaMessage wxMessage = new WXMediaMessage(webpageObject);
        wxMessage.title = share.getShareTitle();
        wxMessage.description = share.getDescription();
        // The thumbnail always comes from the local image path, even for a link share.
        wxMessage.setThumbImage(ShareHelper2.loadShareBitmap(share.getImagePath()));
        return wxMessage;
    }

    private WXMediaMessage buildImageMessage(int scene) {
        WXImageObject imageObject = new WXImageObject();
        if (share.isOriginal()) {
            // Original images are sent by remote URL, so the size rule below does not apply to
            // them.
            imageObject.imageUrl = share.getImageUrl();
        } else {
            // 分享给微信好友且文件小于400K时直接发送图片数据，否则使用本地路径
            File file = new File(share.getImagePath());
            if (scene == 0 && file.exists() && file.isFile() && file.length() < 400 * 1024) {
                imageObject.imageData = FileUtils2.readFileBytes(file);
            }
            // Example: a 300 KB file to a friend (scene 0) is sent as inline bytes. A 500 KB file,
            // any timeline share, or a read that returns no bytes falls back to the local path.
            if (imageObject.imageData == null || imageObject.imageData.length == 0) {
                imageObject.imagePath = share.getImagePath();
            }
        }

        WXMediaMessage wxMessage = new WXMediaMessage();
        wxMessage.mediaObject = imageObject;
        wxMessage.setThumbImage(ShareHelper2.loadShareBitmap(share.getImagePath()));
        return wxMessage;
    }

    // 新浪微博
    private void shareToWeibo() {
        ensureWeiboApi();

        // When the Weibo app does not report API support, the share is only logged and the user
        // sees nothing.
        if (weiboApi.isWeiboAppSupportAPI()) {
            int supportApi = weiboApi.getWeiboAppSupportAPI();
            // Versions at or above 10351 get a multi-message with text and image. Lower versions
            // get a single message carrying only the image.
            if (supportApi >= 10351) {
                shareWeiboMultiMessage();
            } else {
                shareWeiboSingleMessage();
            }
        } else {
            Log.d("shareToWeibo", "isNotWeiboAppSupportAPI");
        }
    }

    private void ensureWeiboApi() {
        if (weiboApi == null) {
            weiboApi = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
            weiboApi.registerApp();
        }
    }

    private void shareWeiboMultiMessage() {
        // For webpages, the URL is appended directly after the title with no separator.
        String tag = share.isWebPage() ? share.getShareTitle() + share.getWebpageUrl() :
                share.getShareTitle();

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息
        weiboMessage.textObject = ShareHelper2.createTextObject(tag); // 设置文本

        weiboMessage.imageObject = ShareHelper2.createImageObject(share.getImagePath());

        SendMultiMessageToWeiboRequest mRequest = new SendMultiMessageToWeiboRequest(); // 用transaction唯一标识一个请求
        mRequest.transaction = String.valueOf(System.currentTimeMillis());
        mRequest.multiMessage = weiboMessage;
        // context must be an Activity here, or the cast throws ClassCastException. The same holds
        // for the single-message, QQ and Qzone sends.
        weiboApi.sendRequest((Activity) context, mRequest); // 发送请求消息到微博，唤起微博分享界面
    }

    private void shareWeiboSingleMessage() {
        // 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        // Original images use the remote URL; all others use the local path.
        weiboMessage.mediaObject = ShareHelper2.createImageObject(share.isOriginal() ?
                share.getImageUrl() : share.getImagePath());

        SendMessageToWeiboRequest mRequest = new SendMessageToWeiboRequest(); // 用transaction唯一标识一个请求
        mRequest.transaction = String.valueOf(System.currentTimeMillis());
        mRequest.message = weiboMessage;
        weiboApi.sendRequest((Activity) context, mRequest); // 发送请求消息到微博，唤起微博分享界面
    }

    // QQ分享
    private void shareToQq() {
        ensureTencentApi();

        Bundle params = new Bundle();
        // req_type 1 is kept for webpage shares; putImageParams replaces it with 5 for image
        // shares.
        params.putInt("req_type", 1);
        if (share.isWebPage()) {
            putShareParams(params);
        } else {
            putImageParams(params);
        }

        tencentApi.shareToQQ((Activity) context, params, new ShareResultListener(context));
    }

    // Qzone分享
    private void shareToQzone() {
        ensureTencentApi();

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // Qzone uses buildDefaultTitle rather than the title set by setTitleWithTopic. The summary
        // is null and the image list holds the local path.
        params.putString("title", buildDefaultTitle(share));
        params.putString("summary", null);
        params.putString("targetUrl", share.getWebpageUrl());
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(share.getImagePath());
        params.putStringArrayList("imageUrl", imageUrls);
        tencentApi.shareToQzone((Activity) context, params, new ShareResultListener(context));
    }

    private void ensureTencentApi() {
        if (tencentApi == null) {
            tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        }
    }

    /**
     * Fills the link-share fields from the title, description, local image and webpage URL
     * prepared earlier.
     */
    private void putShareParams(final Bundle params) {
        params.putString("title", share.getShareTitle());
        params.putString("summary", share.getDescription());
        params.putString("imageLocalUrl", share.getImagePath());
        params.putString("targetUrl", share.getWebpageUrl());
    }

    private void putImageParams(final Bundle params) {
        // 原图使用网络地址，否则使用本地路径
        params.putString(share.isOriginal() ? "imageUrl" :
                "imageLocalUrl", share.isOriginal() ?
                share.getImageUrl() : share.getImagePath());

        // 设置分享图片标识
        params.putInt("req_type", 5);
    }

    // 获取分享标题
    private String buildDefaultTitle(Share share) {
        // An empty title gives one default string for webpage shares and another for image shares;
        // a non-empty title is used as it is.
        if (TextUtils.isEmpty(share.getTitle())) {
            return share.isWebPage() ? context.getString(
                    R.string.photo_shareto_app_fast_multi_title) : context.getString(
                    R.string.photo_shareto_app_fast_title);
        } else {
            return share.getTitle();
        }
    }

    private String buildTitle(Share share) {
        // Only webpage shares without a title get the nickname default, which needs
        // SolsatorSdk.currentUser to be set. The nickname falls back to the username when empty.
        // Otherwise the Share title is returned as is, even when empty.
        if (share.isWebPage() && TextUtils.isEmpty(share.getTitle())) {
            // currentUser is read twice, so it must stay set for the whole expression.
            String nick = TextUtils.isEmpty(SolsatorSdk.currentUser.getNickname()) ?
                    SolsatorSdk.currentUser.getUsername() : SolsatorSdk.currentUser.getNickname();
            return context.getString(R.string.photo_shareto_app_default_title, nick);
        } else {
            return share.getTitle();
        }
    }

    private void shareToInstagram() {
        // Availability is checked by the Instagram package name. The intent is pinned to that
        // package, so no chooser appears.
        if (CoordinateValidator.isAppInstalled(context, "com.instagram.android")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(share.getImagePath())));
            intent.setPackage("com.instagram.android");
            context.startActivity(intent);
        } else {
            Toast.makeText(context, context.getString(R.string.shareto_not_install_instagram), Toast.LENGTH_LONG).show();
        }
    }

    private void shareToEmail() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");

        // Recipients are added only for a non-null, non-empty array, so the mail app opens with no
        // To field otherwise.
        if (share.getMailTo() != null && share.getMailTo().length != 0) {
            i.putExtra(Intent.EXTRA_EMAIL, share.getMailTo());
        }

        i.putExtra(Intent.EXTRA_SUBJECT, share.getShareTitle());
        // The body is the description, or the title when the description is empty. Webpage shares
        // append the URL, e.g. "Look" plus the URL run together.
        String tag = TextUtils.isEmpty(share.getDescription()) ? share.getShareTitle() : share.getDescription();
        tag = share.isWebPage() ? tag + share.getWebpageUrl() : tag;
        i.putExtra(Intent.EXTRA_TEXT, tag);
        if (!TextUtils.isEmpty(share.getImagePath())) {
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(share.getImagePath())));
        }
        // The chooser lets the user pick any app that handles the send.
        context.startActivity(Intent.createChooser(i, "Send mail..."));
    }

    private void shareToSms() {

        Intent sms_intent = new Intent(Intent.ACTION_SEND);

        // This is the only share intent given FLAG_ACTIVITY_NEW_TASK.
        sms_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String tag = TextUtils.isEmpty(share.getDescription()) ? share.getShareTitle() : share.getDescription();
        tag = share.isWebPage() ? tag + share.getWebpageUrl() : tag;
        sms_intent.putExtra("sms_body", tag);

        if (!TextUtils.isEmpty(share.getImagePath())) {
            sms_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(share.getImagePath())));
        }
        sms_intent.setType("image/*");
        context.startActivity(sms_intent);
    }

    private void shareToOther() {
        String tag;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        tag = TextUtils.isEmpty(share.getDescription()) ? share.getShareTitle() : share.getDescription();
        tag = share.isWebPage() ? tag + share.getWebpageUrl() : tag;
        if (share.isWebPage() && !TextUtils.isEmpty(share.getWebpageUrl())) {
            intent.setType("text/*");
        } else {
            intent.putExtra("sms_body", tag);
            if (!TextUtils.isEmpty(share.getImagePath())) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(share.getImagePath())));
            }
            intent.setType("image/*");
        }
        intent.putExtra(Intent.EXTRA_TEXT, tag);
        context.startActivity(intent);
    }


    private void shareToFacebook() {
        Intent intent = new Intent(context, FacebookShareActivity.class);
        // putExtra with an object needs Share to be Serializable or Parcelable; the share screen
        // reads it back under "share_data".
        intent.putExtra("share_data", share);
        context.startActivity(intent);
    }

    private void shareToTwitter() {
        Intent intent = new Intent(context, TwitterShareActivity.class);
        intent.putExtra("share_data", share);
        context.startActivity(intent);
    }

    private void applyTransactionId() {
        // An empty or null transaction keeps the current prefix, by default "share2wx_".
        if (!TextUtils.isEmpty(share.getTransaction())) {
            transactionId = share.getTransaction();
        }
    }
}
