/*
 * Prepares and launches shares of web pages, photos and email from parameter maps. share routes by
 * the "name" parameter: named photos go to the photo share dialog, or to the share task after
 * validatePhotosForShare. Other requests build a webpage Share through buildShare, using an image
 * from a cached photo, a fetched icon URL or a bundled default icon. dispatchShare then opens the
 * menu dialog or starts the chosen target. Share images live in the share directory under the MD5
 * hex of their key, and bundled icons are written there on first use from locale-specific
 * drawables.
 */
package me.velvofen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.facebook.binaryresource.FileBinaryResource;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.model.H5ShareProperty;
import com.solsator.sdk.model.ShareMenu;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.BitmapUtil;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.util.ImageUtils;
import com.solsator.sdk.util.Md5Utils;
import com.solsator.sdk.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.velvofen.R;
import me.velvofen.app.VelvofenApp;
import me.velvofen.cache.PhotoCache;
import me.velvofen.service.ShareHelper;
import me.velvofen.share.PhotoShareTask;
import me.velvofen.share.dialog.PhotoShareDialog;
import me.velvofen.share.dialog.ShareMenuDialog;

public class ShareHelper2 {

    /**
     * Both maps use the same four keys, and ensureShareIcon picks one by
     * CoordinateValidator.isChinese(). The default and print entries point to the same drawables
     * in both maps.
     */
    private static final Map<String, Integer> iconPathsEn;
    private static final Map<String, Integer> iconPathsCn;

    static {
        iconPathsEn = new HashMap<>();
        iconPathsEn.put("velvofen_share_icon_default_path", R.drawable.default_share_icon);
        iconPathsEn.put("velvofen_share_icon_upload_path", R.drawable.icon_upload_status_en);
        iconPathsEn.put("velvofen_share_icon_invient_path", R.drawable.icon_2048_en);
        iconPathsEn.put("velvofen_share_icon_act_print_path", R.drawable.icon_act_print);

        iconPathsCn = new HashMap<>();
        iconPathsCn.put("velvofen_share_icon_default_path", R.drawable.default_share_icon);
        iconPathsCn.put("velvofen_share_icon_upload_path", R.drawable.icon_upload_status_cn);
        iconPathsCn.put("velvofen_share_icon_invient_path", R.drawable.icon_2048_cn);
        iconPathsCn.put("velvofen_share_icon_act_print_path", R.drawable.icon_act_print);
    }

    /**
     * The overloads default checkMinCapacity to false and the context to VelvofenApp.instance.
     */
    public static int validatePhotosForShare(final ArrayList<Photo> photos) {
        return validatePhotosForShare(photos, false);
    }

    public static int validatePhotosForShare(ArrayList<Photo> photos, Context context) {
        return validatePhotosForShare(photos, false, context);
    }

    public static int validatePhotosForShare(ArrayList<Photo> photos, boolean checkMinCapacity) {
        return validatePhotosForShare(photos, checkMinCapacity, VelvofenApp.instance);
    }

    /**
     * 图片分享到第三方平台前，对图片进行合法性检查
     */
    public static int validatePhotosForShare(ArrayList<Photo> photos, boolean checkMinCapacity, Context context) {
        // Return codes: -1 no photos, -3 an unsynced video, -5 an unsynced raw file, -4 ten
        // unsynced photos, 2 at least one unsynced photo accepted, 1 all synced or a lone unsynced
        // photo allowed. Only the negative codes set a tip, so only they show a toast.
        int retCode = 0;
        int tipId = 0;
        if (photos != null && photos.size() > 0) {
            retCode = 1;
            int unuploadCnt = 0; // 记录一下待上传的图片数量
            for (Photo photo : photos) {
                // Photos whose index sync is 1 are skipped entirely, so synced videos and raw
                // files pass.
                if (1 != photo.getIndexSync()) { // 若照片索引尚未完成同步，就必然还没传好
                    if (Photo.isVideo(photo)) { // 分享的时候如果含有视频文件，就直接拒绝分享
                        retCode = -3;
                        tipId = R.string.photo_shareto_app_has_unupload_video;
                        break;
                    }
                    if (Photo.isRaw(photo)) { // 分享的时候如果含有raw文件，就直接拒绝分享
                        retCode = -5;
                        tipId = R.string.photo_shareto_app_has_unupload_raw;
                        break;
                    }
                    // The video and raw checks run first, so a single unsynced video still returns
                    // -3. With checkMinCapacity true, a single unsynced photo is counted and gives
                    // 2.
                    if (!checkMinCapacity && 1 >= photos.size()) {
                        continue; // 分享单张照片的时候，可以分享未上传的
                    }
                    // Because of the pre-increment, the tenth unsynced photo trips the limit.
                    // Example: twelve photos whose first ten are unsynced stills end with -4 at
                    // the tenth, while nine unsynced stills give 2.
                    if (10 <= ++unuploadCnt) { // 分享图片的时候发现未上传的图片达到10张，直接中断流程
                        retCode = -4;
                        tipId = R.string.photo_shareto_app_has_more_unupload_photo;
                        break;
                    }
                    retCode = 2;
                }
            }
        } else {
            retCode = -1;
            tipId = R.string.need_select_photos;
        }
        // The toast uses the given context, which the shorter overloads set to
        // VelvofenApp.instance.
        if (tipId > 0) {
            Toast.makeText(context, tipId, Toast.LENGTH_LONG).show();
        }
        return retCode;
    }

    /**
     * The link is the web root for the current service plus giftcode.html, with the user's reward
     * code as the code parameter. isSave tells whether the invite icon exists in the share cache
     * or could be written there.
     */
    public static com.solsator.sdk.model.Share buildGiftCodeShare(final Context context) {
        ConfigUtil.getConfig().getPerSpace();

        String giftCode = SolsatorSdk.currentUser.getRewardCode();
        String shareUrl = CoordinateValidator.getWebUrl(SolsatorSdk.isAzService())
                + "giftcode.html?code=" + giftCode;
        String invientImage = getCacheImagePath("velvofen_share_icon_invient_path");
        boolean invientSuccess = ensureShareIcon(invientImage, "velvofen_share_icon_invient_path", context);

        com.solsator.sdk.model.Share share = new com.solsator.sdk.model.Share();
        share.setWebpageUrl(shareUrl);
        share.setImagePath(invientImage);
        share.setIsWebpage(true);
        share.setIsSave(invientSuccess);
        return share;
    }

    /**
     * Reads title, content, url and transaction from params. A caller-supplied image is used as
     * is, with isSave true. Without one, the default icon path is used, and isSave reflects
     * whether that icon file is ready. A missing url falls back to the site URL string resource.
     */
    public static com.solsator.sdk.model.Share buildShare(final Context context, final Map<String, String> params, String image) {
        String title = params.get("title");
        String desc = params.get("content");
        String url = params.get("url");
        String transaction = params.get("transaction");
        boolean isSave = true;
        String sharePic = image;
        if (TextUtils.isEmpty(sharePic)) {
            sharePic = ShareHelper2.getCacheImagePath("velvofen_share_icon_default_path");
            isSave = ShareHelper2.ensureShareIcon(sharePic, "velvofen_share_icon_default_path", context);
        }

        com.solsator.sdk.model.Share share = new com.solsator.sdk.model.Share();
        if (TextUtils.isEmpty(url))
            url = context.getString(R.string.overall_website_url);
        share.setWebpageUrl(url);
        share.setTitle(title);
        share.setDescription(desc);
        share.setImagePath(sharePic);
        share.setIsWebpage(true);
        share.setIsSave(isSave);
        share.setTransaction(transaction);

        return share;
    }

    /**
     * A video with a local file shares that file. Any other photo, including a video without a
     * local file, maps to the cached jpg path for its cloud key.
     */
    public static String getSharePhotoPath(Photo photo) {
        if (Photo.isVideo(photo)) {
            File videoFile = ImageCacheHelper.getVideoFile(photo);
            if (videoFile != null) {
                return videoFile.getPath();
            }
        }
        return getCacheImagePath(photo.getCloudKey());
    }

    public static String getCacheImagePath(final String cloudKey) {
        return buildCachePath(cloudKey, ".jpg");
    }

    /**
     * Example: key K gives <share dir>/<MD5 hex of K><ext>, so a key always maps to the same file
     * and only the extension separates the full and middle variants.
     */
    private static String buildCachePath(final String key, String ext) {
        return StorageUtil.getShareDir().getPath() + "/" +
                Md5Utils.md5HexOfString(key) + ext;
    }

    public static void dispatchShare(final Context context,
                                     final String shareTo,
                                     com.solsator.sdk.model.Share share,
                                     ArrayList<ShareMenu> shareMenus) {
        // A null share shows a failure toast and stops. An empty shareTo lets the user pick a
        // target from the menu dialog; otherwise the named target starts directly.
        if (share == null) {
            Toast.makeText(context, context.getString(R.string.shareto_status_failure), Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(shareTo)) {
            ShareMenuDialog.show(context, share, shareMenus);
        } else {
            ShareHelper.startShare(shareTo, share, context);
        }
    }

    public static void shareByPhotos(final Context context, final String shareTo, final Map<String, String> params) {
        // Names arrive comma-separated in the "name" parameter and are looked up in PhotoCache; no
        // matches shows a failure toast.
        String[] imgNames = TextUtils.split(params.get("name"), ",");
        ArrayList<Photo> photos = PhotoCache.getInstance().findPhotosByName(imgNames);
        if (photos != null && photos.size() > 0) {
            // With no target, the dialog opens without validation. With a target, validation must
            // return 1 or 2, and a negative code has already shown its toast through the
            // application context.
            if (TextUtils.isEmpty(shareTo)) {
                new PhotoShareDialog.Builder(context, photos).build().createDialog();
            } else if (validatePhotosForShare(photos) > 0) {
                H5ShareProperty prop = new H5ShareProperty();
                prop.setPhotos(photos);
                new PhotoShareTask.Builder(context, prop)
                        .setShareTo(shareTo)
                        .build();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.shareto_status_failure), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks the share image in this order: the cached small rendition of the photo named by
     * "cloudKey" if its file exists, then the "icon" URL fetched asynchronously when WebUtils
     * whitelists it, then the default icon via a null image.
     */
    public static void shareWithImage(final Context context,
                                      final String shareTo,
                                      final Map<String, String> params,
                                      final ArrayList<ShareMenu> shareMenus) {
        final String imgUrl = params.get("icon");
        final String cloudKey = params.get("cloudKey");
        if (!TextUtils.isEmpty(cloudKey)) {
            PhotoCache photoCache = PhotoCache.getInstance();
            Photo photo = photoCache.findPhotoByKey(cloudKey);
            if (photo != null) {
                FileBinaryResource resource = ImageCacheHelper.getPhotoResource(photo, "small");
                if (resource != null) {
                    File file = resource.getFile();
                    if (file != null && file.exists()) {
                        dispatchShare(context, shareTo, buildShare(context, params, file.getPath()), shareMenus);
                        return;
                    }
                }

            }
        }
        if (!TextUtils.isEmpty(imgUrl) && WebUtils.isWhitelistedUrl(imgUrl)) {
            ImageCacheHelper.fetchUrlFile(imgUrl, new ImageCacheHelper.ResultCallback<FileBinaryResource>() {
                @Override
                protected void onResult(FileBinaryResource resource) {
                    // A fetch that yields no resource still shares, falling back to the default
                    // icon.
                    if (resource != null) {
                        File file = resource.getFile();
                        dispatchShare(context, shareTo, buildShare(context, params, file.getPath()), shareMenus);
                    } else {
                        dispatchShare(context, shareTo, buildShare(context, params, null), shareMenus);
                    }
                }
            });
        } else {
            dispatchShare(context, shareTo, buildShare(context, params, null), shareMenus);
        }
    }

    /**
     * An empty or missing "name" parameter leads to a webpage share with no menu list; otherwise
     * the named photos are shared. In both branches an empty shareTo leads to a chooser dialog.
     */
    public static void share(final Map<String, String> params, final Context context) {
        String nameParam = params.get("name");
        String shareTo = params.get("shareTo");
        if (TextUtils.isEmpty(nameParam)) {
            shareDefault(context, shareTo, params);
        } else {
            shareByPhotos(context, shareTo, params);
        }
    }

    /**
     * Copies only a non-empty mailTo and whichever of subject and body are present. The share
     * always goes to the "ATShareToEmail" target using the view's context.
     */
    public static void shareByEmail(final Map<String, String> params, final String mailTo, final View view) {
        com.solsator.sdk.model.Share shareObj = new com.solsator.sdk.model.Share();
        if (!TextUtils.isEmpty(mailTo))
            shareObj.setMailTo(new String[]{mailTo});
        if (params.containsKey("subject"))
            shareObj.setTitle(params.get("subject"));
        if (params.containsKey("body"))
            shareObj.setDescription(params.get("body"));
        ShareHelper.startShare("ATShareToEmail", shareObj, view.getContext());
    }

    /**
     * resKey must be one of the four keys in the icon maps; any other key gets null, which fails
     * when unboxed to int. An existing cached file is reused without reading the drawable.
     */
    private static boolean ensureShareIcon(String cachedIconPath, String resKey, final Context context) {
        boolean iconReady = true;
        if (!FileUtils2.isExistingFile(cachedIconPath)) {
            Map<String, Integer> paths = CoordinateValidator.isChinese() ? iconPathsCn : iconPathsEn;
            int resId = paths.get(resKey);
            byte[] bytesContent = CoordinateValidator.drawableToBytes(context.getResources().getDrawable(resId));
            iconReady = ensureFile(bytesContent, cachedIconPath);
        }
        return iconReady;
    }

    /**
     * An existing file returns true without writing; otherwise the result is whether the write
     * succeeded.
     */
    public static boolean ensureFile(byte[] bytesContent, String cachedIconPath) {
        return FileUtils2.isExistingFile(cachedIconPath) ||
                FileUtils2.writeBufferedBytes(bytesContent, cachedIconPath);
    }

    /**
     * 获取分享图片原图的cloudKey
     */

    public static String getSharePhotoCloudKey(Photo photo) {
        // A null photo gives an empty string.
        String cloudKey = "";
        if (photo == null) {
            return cloudKey;
        }
        // Unsynced photos get "share_" before the last path segment. Example: "a/b/c.jpg" becomes
        // "a/b/share_c.jpg"; a key without "/" such as "c.jpg" becomes "share_c.jpg", since
        // lastIndexOf gives -1.
        if (1 != photo.getIndexSync()) { // 在文件名前加上 share_ 前缀
            final String prefix = "share_";
            final String key = photo.getCloudKey();
            final String last = key.substring(key.lastIndexOf("/") + 1, key.length());
            final CharSequence newName = prefix + last;
            cloudKey = TextUtils.replace(key, new String[]{last}, new CharSequence[]{newName}).toString();
        } else {
            cloudKey = photo.getCloudKey();
        }
        return cloudKey;
    }

    /**
     * Uses the same naming as getCacheImagePath with a different suffix, so a key's middle image
     * sits next to its full one in the share directory.
     */
    public static String getMiddleImagePath(String cloudKey) {
        return buildCachePath(cloudKey, "-velvofen-middle.jpg");
    }

    public static void shareDefault(final Context context, final String shareTo, final Map<String, String> params) {
        ShareHelper2.shareWithImage(context, shareTo, params, null);
    }

    /**
     * Wraps text in a Weibo SDK TextObject; createImageObject below does the same for an image
     * path.
     */
    public static TextObject createTextObject(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    public static ImageObject createImageObject(String imagePath) {
        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = imagePath;
        return imageObject;
    }

    /**
     * Undoes the prefix from getSharePhotoCloudKey. Example: "a/b/share_c.jpg" gives "a/b/c.jpg",
     * and a null or empty key gives "".
     */
    public static String removeSharePrefix(String cloudKey) {
        if (TextUtils.isEmpty(cloudKey)) {
            return "";
        }
        return TextUtils.replace(cloudKey, new String[]{"share_"}, new CharSequence[]{""}).toString();
    }

    /**
     * Decodes the whole file, then fits it to the width and height of the SizePreset built with
     * -1.
     */
    public static Bitmap loadShareBitmap(String imagePath) {
        Bitmap largeBitmap = BitmapUtil.decodeFile(imagePath);
        ImageUtils.SizePreset sizePreset = new ImageUtils.SizePreset(-1);
        return BitmapUtils.fitBitmap(largeBitmap, sizePreset.getWidth(), sizePreset.getHeight(), true);
    }
}
