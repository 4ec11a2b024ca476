/*
 * Shares one or more photos or videos to a chosen target, first uploading them and creating or
 * editing a share page on the server when needed. share() validates the input, takes the first
 * photo as the cover, builds a Share object, and then either uploads the photos one at a time or
 * goes straight to the share request. The upload loop advances through Runnables posted on a
 * Handler and uses the progress dialog's value as its cursor. Once the upload ends, the server
 * share is requested through ShareApi. The success path makes sure the cover image file exists,
 * then hands the Share to ShareHelper and to the caller's callback.
 */
package me.velvofen.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.ShareApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.image.PhotoImageRequest;
import com.solsator.sdk.model.H5ShareProperty;
import com.solsator.sdk.model.Share;
import com.solsator.sdk.model.ShareContent;
import com.solsator.sdk.model.ShareCreate;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.transfer.UploadClient;
import com.solsator.sdk.util.BitmapUtil;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.util.ImageUtils;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.PhotoUtil;

import java.io.File;
import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.cache.PhotoCache;
import me.velvofen.service.ShareHelper;
import me.velvofen.util.BitmapUtils;
import me.velvofen.util.ShareHelper2;
import me.velvofen.util.ShareTargets;

public class PhotoShareTask {
    /**
     * Static, so every task shares one uploader, and startUpload replaces it for whichever task
     * uploads.
     */
    public static UploadClient uploader;

    private Context context;
    private ShareCallback callback;
    private String shareTo;
    private ArrayList<Photo> photos;
    private Photo photo;
    private Share share;
    private ArrayList<ShareContent> shareContents;
    private ProgressDialog progressDialog;
    private String shareUrl;
    private String title;
    private int tpId;
    /**
     * Set by validateShare when the validator returns 2; it decides whether startUpload runs the
     * upload loop or goes straight to the share request.
     */
    private boolean needsUpload = false;
    private boolean isOriginal = false;
    private boolean allPhotosUploaded = false;
    private int musicId;
    private int lbs;
    private String isFast;
    private String shareId;
    private H5ShareProperty property;
    private int showOrigin;

    /**
     * Handler() binds to the looper of the thread that builds the task, so that thread must have a
     * Looper. Every Runnable below runs on that thread.
     */
    Handler handler = new Handler();

    PhotoShareTask(Context context, String shareTo, String shareId, H5ShareProperty property, ShareCallback callback, boolean isOriginal) {
        this.context = context;
        // A null or empty target falls back to save-only, which makes finishShare skip
        // ShareHelper.startShare.
        this.shareTo = TextUtils.isEmpty(shareTo) ? "share_to_save" : shareTo;
        this.shareId = shareId;
        this.callback = callback;
        this.photos = property.getPhotos();
        this.title = property.getTitle();
        this.tpId = property.getTpId();
        this.musicId = property.getMusicId();
        this.lbs = property.getLbs();
        this.showOrigin = property.getShowOrigin();
        // Only emptiness is checked, so any non-empty value from the property becomes "1".
        this.isFast = TextUtils.isEmpty(property.getIsFast()) ? "0" : "1";
        this.shareContents = buildShareContents(property.getShareContents(), property.getPhotos());
        this.isOriginal = isOriginal;
        this.property = property;
    }

    /**
     * Counts images and videos among photos and uses the current user's nickname, falling back to
     * the username. It reads share.isWebPage(), so share must already be assigned;
     * buildShareObject creates it before calling this.
     */
    private String buildTitle(String title, int tpId) {
        int imgCount = 0;
        int videoCount = 0;
        for (Photo photo : photos) {
            if (Photo.isImage(photo)) {
                imgCount++;
            } else if (Photo.isVideo(photo)) {
                videoCount++;
            }
        }

        String nickName;
        if (TextUtils.isEmpty(SolsatorSdk.currentUser.getNickname())) {
            nickName = SolsatorSdk.currentUser.getUsername();
        } else {
            nickName = SolsatorSdk.currentUser.getNickname();
        }

        // For tpId 7 or 8 the title names the user plus a count: the video count when there are no
        // images, otherwise the total number of photos. Example: 2 videos and 1 image give the
        // image title with a count of 3.
        if(tpId == 8 || tpId == 7) {
            if(imgCount == 0) {
                return context.getString(R.string.at_photoListView_quick_share_title_video_android, nickName, videoCount);
            } else {
                return context.getString(R.string.at_photoListView_quick_share_title_image, nickName, photos.size());
            }
        }

        // Order of precedence: the fast-share title (multi or single by photo count), then the
        // caller's title, then an empty string for a webpage share, then the default single title.
        if (property.isFast()) {
            return photos.size() > 1 ? context.getString(R.string.photo_shareto_app_fast_multi_title) : context.getString(R.string.photo_shareto_app_fast_title);
        } else if (!TextUtils.isEmpty(title)) {
            return title;
        } else if (share.isWebPage()) {
            return "";
        } else {
            return context.getString(R.string.photo_shareto_app_one_title);
        }
    }

    /**
     * When the property supplies no contents, this builds one "img" entry per photo, keyed by the
     * photo's share cloud key. A supplied list is returned unchanged, and null photos give an
     * empty list.
     */
    private ArrayList<ShareContent> buildShareContents(ArrayList<ShareContent> shareContents, ArrayList<Photo> photos) {
        if (shareContents == null) {
            shareContents = new ArrayList<>();
            if (photos != null) {
                for (int i = 0; i < photos.size(); i++) {
                    Photo photo = photos.get(i);
                    ShareContent shareContent = new ShareContent();
                    shareContent.setCloudKey(ShareHelper2.getSharePhotoCloudKey(photo));
                    shareContent.setType("img");
                    shareContents.add(shareContent);
                }
            }
        }
        return shareContents;
    }

    private boolean validateShare() {
        // A negative result rejects the share. A result of 2 turns on the upload loop, and any
        // other non-negative value proceeds without uploading.
        int valid = ShareHelper2.validatePhotosForShare(photos, isSimpleShare());
        if (valid < 0) {
            return false;
        } else {
            if (2 == valid) {
                needsUpload = true;
            }
        }
        return true;
    }

    private void loadFirstPhoto() {
        // The first photo is the cover for the Share object. share() calls this before
        // startUpload, and photos must not be empty here.
        this.photo = photos.get(0);
    }

    /**
     * buildShareObject must run first, because reportShareEvent reads the Share that it creates.
     */
    private void startUpload() {
        buildShareObject();
        reportShareEvent();
        if (needsUpload) {
            showUploadDialog();
            // The max is set to the photo count so that the progress value can double as the
            // position of the next photo to upload.
            progressDialog.setMax(photoCount());
            uploader = UploadClient.storage();
            uploadNextPhoto();
        } else {
            submitShareRequest();
        }
    }

    private void buildShareObject() {
        share = new Share();
        // isWebpageShare runs before buildTitle: for a single original image or raw photo it sets
        // tpId to 7, which changes the title chosen on the next line.
        share.setIsWebpage(isWebpageShare());
        share.setTitle(buildTitle(title, tpId));
        share.setImagePath(ShareHelper2.getSharePhotoPath(photo));
        // For an original share, a photo with index sync 1 is shared by its original-page URL.
        // Otherwise its local file path replaces the default share image path.
        if (isOriginal) {
            int indexSynced = photo.getIndexSync();
            if (1 == indexSynced) {
                share.setIsOriginal(true);
                share.setImageUrl(buildOriginalUrl());
            } else {
                String loadPath = PhotoUtil.getLocalPath(photo);
                share.setImagePath(loadPath);
            }
        }
        Logger.debug("SharePhotoTo", isOriginal);
        Logger.debug("SharePhotoTo", share.getImagePath());
    }

    private void reportShareEvent() {
        String eventName = share.isWebPage() ? "event_action_share_multi" : "event_action_share_single";
        Analytics.onEvent(eventName);
    }

    private String buildOriginalUrl() {
        String baseUrl = CoordinateValidator.getBaseUrl(SolsatorSdk.isAzService());
        String photoKey = photo.getCloudKey();

        // Example: a photo key "k1" yields baseUrl + "single.html?s=original&k=k1".
        return baseUrl + "single.html?s=original&k=" + photoKey;
    }

    private boolean isSimpleShare() {
        // Returns true when there is more than one photo, when any of tpId, musicId or lbs is
        // positive, when a title is given, or when the target is save-only.
        if (photoCount() > 1 || tpId > 0 || musicId > 0 || lbs > 0 || !TextUtils.isEmpty(title)) {
            return true;
        }
        if (isSaveOnly()) {
            return true;
        }
        return false;
    }

    /**
     * Side effect: a single original image or raw photo forces tpId to 7 before the method returns
     * true.
     */
    private boolean isWebpageShare() {
        if (isRawOriginal() || isImageOriginal()) {
            tpId = 7;
            return true;
        } else {
            return isSimpleShare() || Photo.isVideo(photo);
        }
    }

    private boolean isSaveOnly() {
        return TextUtils.equals(shareTo, "share_to_save");
    }

    private boolean isRawOriginal() {
        return Photo.isRaw(photo) && isOriginal && photoCount() == 1;
    }

    private boolean isImageOriginal() {
        return Photo.isImage(photo) && isOriginal && photoCount() == 1;
    }

    private void submitShareRequest() {
        CoordinateValidator.showLoading(context, null, R.string.saving, true);
        Logger.debug("SharePhotoTo", "share.isWebPage():" + share.isWebPage());
        Logger.debug("SharePhotoTo", "shareId:" + shareId);
        Logger.debug("SharePhotoTo", "isFast:" + isFast);
        // These three targets always go through the server request, even when the Share is not in
        // webpage form.
        boolean isWebShare = TextUtils.equals(shareTo, "ATShareToQzone") || TextUtils.equals(shareTo, "ATShareToSina") || TextUtils.equals(shareTo, "ATShareToTwitter");
        if (share.isWebPage() || isWebShare) {
            // With no shareId a new share is created; with one, the existing share is edited. Both
            // report back to uploadResultListener.
            if (TextUtils.isEmpty(shareId)) {
                new ShareApi().createShare(shareTo, shareContents, buildTitle(title, tpId), tpId, musicId, lbs, showOrigin, isFast, uploadResultListener);
            } else {
                new ShareApi().editShare(shareTo, shareId, shareContents, buildTitle(title, tpId), tpId, musicId, lbs, showOrigin, isFast, uploadResultListener);
            }
        } else {
            prepareImageAndShare();
        }
    }

    /**
     * A non-video share needs an image file at the share path. If that file is missing, the large
     * version is fetched through Fresco, decoded, saved there as PNG, and then shared. Videos and
     * existing files go straight to finishShare.
     */
    private void prepareImageAndShare() {
        boolean fileExist = FileUtils2.isExistingFile(share.getImagePath());
        boolean isVideoShare = Photo.isVideo(photo);
        if (!fileExist && !isVideoShare) {
            Logger.debug("SharePhotoTo", "ImagePool.loadImage");

            CoordinateValidator.hideLoading();

            PhotoImageRequest request = ImageCacheHelper.createPhotoRequest(photo, "large");
            request.setForceDiskCache(false);
            DataSource<CloseableReference<CloseableImage>> dataSource =
                    Fresco.getImagePipeline().fetchDecodedImage(request, null);
            // CallerThreadExecutor runs these callbacks on whatever thread delivers the result,
            // which is why toasts are posted through handler.
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    // Intermediate results are ignored, and only the final image is written.
                    if (!dataSource.isFinished()) {
                        return;
                    }

                    CloseableReference<CloseableImage> result = dataSource.getResult();
                    try {
                        if (result != null && result.get() instanceof CloseableBitmap) {
                            Bitmap bitmap = ((CloseableBitmap) result.get()).getUnderlyingBitmap();
                            //额外处理旋转角度
                            if (result.get() instanceof CloseableStaticBitmap) {
                                int rotate = ((CloseableStaticBitmap) result.get()).getRotationAngle();
                                // Angles that are not multiples of 90 are treated as 0, and only a
                                // non-zero multiple is applied. Example: 90 rotates the bitmap,
                                // while 45 and 0 leave it unchanged.
                                if (rotate % 90 != 0) {
                                    rotate = 0;
                                }
                                if (rotate % 90 == 0 && rotate != 0) {
                                    bitmap = BitmapUtil.transform(bitmap, rotate, false, false, false);
                                }
                            }
                            BitmapUtils.saveAsPng(bitmap, share.getImagePath());
                            finishShare();
                        } else {
                            showFailureToast();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showFailureToast();
                    } finally {
                        // The reference is closed on every path after the bitmap has been written,
                        // so the bitmap must not be kept beyond this callback.
                        CloseableReference.closeSafely(result);
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    CoordinateValidator.hideLoading();
                    showFailureToast();
                }
            }, CallerThreadExecutor.getInstance());
        } else {
            CoordinateValidator.hideLoading();
            Logger.debug("SharePhotoTo", "checkShareTo shareTo");
            finishShare();
        }
    }


    private void showFailureToast() {
        // Posted so that the toast appears on the handler's thread even when this is called from a
        // pipeline callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, context.getString(R.string.shareto_status_failure), Toast.LENGTH_LONG).show();
            }
        });
    }

    private int photoCount() {
        return photos.size();
    }

    private void finishShare() {
        // A save-only share stops once the image is prepared. Any other target hands the Share to
        // ShareHelper first.
        if (!isSaveOnly()) {
            ShareHelper.startShare(shareTo, share, context);
        }

        handler.post(completeShareRunnable);
    }

    /**
     * Runs on the handler thread and passes the shareId, which may have come from the server,
     * together with the Share's webpage URL.
     */
    Runnable completeShareRunnable = new Runnable() {
        @Override
        public void run() {
            CoordinateValidator.hideLoading();
            if (callback != null) {
                callback.onShareReady(shareId, share.getWebpageUrl(), share);
            }
        }
    };

    private void showUploadDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(context.getString(R.string.notice));
        progressDialog.setMessage(context.getString(R.string.uploading));
        progressDialog.setProgress(100);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private BaseApi.BusinessCallback<ShareCreate> uploadResultListener = new BaseApi.BusinessCallback<ShareCreate>() {

        @Override
        public void onSuccess(BusinessResponse response, ShareCreate resultData, String herf) {
            // The server's id and URL replace the local values, and the Share is switched to
            // webpage form, so the final callback receives them.
            shareUrl = resultData.getShareurl();
            shareId = resultData.getShareId();
            share.setIsWebpage(true);
            share.setWebpageUrl(shareUrl);
            prepareImageAndShare();
        }

        @Override
        public void onFailure(BusinessResponse responseData, ShareCreate resultData, String herf) {
            Logger.debug("SharePhotoTo", "ResultListener onFailure");
            // On this path only the loading indicator is cleared, and the caller's callback is not
            // reached.
            Toast.makeText(context, responseData.getDescription(), Toast.LENGTH_LONG).show();
            CoordinateValidator.hideLoading();
        }
    };

    /**
     * The dialog's progress counts the photos handed out so far. The next photo sits at that
     * index, and progress is then raised by one. Example: with 3 photos and progress 1, progress
     * becomes 2 and photos.get(1) is returned. Past the last photo, allPhotosUploaded is set and
     * null is returned; a null or empty list returns null without setting the flag.
     */
    private Photo nextPhoto() {
        if (photos == null || photos.size() <= 0) {
            return null;
        }
        int progress = progressDialog.getProgress() + 1;
        Photo photo = null;
        if (progress <= photos.size()) {
            progressDialog.setProgress(progress);
            photo = photos.get(progress - 1);
        } else {
            allPhotosUploaded = true;
        }
        return photo;
    }

    private void uploadNextPhoto() {
        Photo photo = nextPhoto();
        if (photo != null) {
            // Photos with index sync 1 and videos are not uploaded, and the loop moves on to the
            // next photo.
            if (1 == photo.getIndexSync() || Photo.isVideo(photo)) {
                onUploadComplete();
                return;
            } else {
                // A photo missing from the cache is recorded in the store before upload. A cached
                // copy with index sync 1 is skipped like the case above.
                Photo photoCached = PhotoCache.getInstance().findPhotoByKey(photo.getCloudKey());
                if (photoCached == null) {
                    PhotoStore.insertPhotoWithRecord(context, photo);
                } else if (1 == photoCached.getIndexSync()) {
                    onUploadComplete();
                    return;
                }
            }

            String filePath = PhotoUtil.getLocalPath(photo);
            String middleImgPath = ShareHelper2.getMiddleImagePath(photo.getName());
            String shareCloudKey = ShareHelper2.getSharePhotoCloudKey(photo);
            File imgFile = new File(middleImgPath);
            // The upload uses a compressed middle-size copy, made at quality 80 the first time it
            // is needed. If the copy still cannot be made, the whole share fails.
            if (!imgFile.exists()) {
                ImageUtils.compressFile(filePath, middleImgPath, 80, new ImageUtils.SizePreset(1));
                imgFile = new File(middleImgPath);
            }
            if (imgFile.exists()) {
                Logger.debug("SharePhotoTo", "shareCloudKey:" + shareCloudKey);
                // Completion arrives through uploadProgressListener, which posts the next step.
                uploader.upload(shareCloudKey, imgFile, uploadProgressListener);
            } else {
                onShareFailed();
            }
        } else if (allPhotosUploaded) {
            finishUploadAndShare();
        } else {
            onShareFailed();
        }
    }

    private UploadClient.UploadListener uploadProgressListener = new UploadClient.UploadListener() {

        @Override
        public void onProgress(int status, String cloudKey, int percent, long transferred) {
            Logger.debug("SharePhotoTo", "status:" + status + ",percent:" + percent);
            Logger.debug("SharePhotoTo", "cloudKey:" + cloudKey);
            // Status 1 marks this file as done and moves to the next photo, and a percent of -1
            // fails the share. onSuccess is empty, so the progress callback alone drives the loop.
            if (1 == status) {
                onUploadComplete();
            } else if (-1 == percent) {
                onShareFailed();
            }
        }

        @Override
        public void onSuccess(String cloudKey, String etag) {
        }
    };

    Runnable nextPhotoRunnable = new Runnable() {
        @Override
        public void run() {
            uploadNextPhoto();
        }
    };

    /**
     * Posting instead of calling directly keeps the loop on the handler thread and stops skipped
     * photos from nesting calls on the stack.
     */
    private void onUploadComplete() {
        handler.post(nextPhotoRunnable);
    }

    private void onShareFailed() {
        handler.post(failureRunnable);
    }

    private void finishUploadAndShare() {
        UploadClient.cancelAll();
        // When the context is an Activity that is finishing, the dialog is left alone and the
        // share request is not sent.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            progressDialog.dismiss();
            handler.post(startShareRunnable);
        }
    }

    Runnable startShareRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug("SharePhotoTo", "startShareTo");
            submitShareRequest();
        }
    };

    Runnable failureRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops pending uploads and clears both the progress dialog and the loading indicator
            // before reporting failure.
            UploadClient.cancelAll();
            progressDialog.dismiss();
            CoordinateValidator.hideLoading();
            Toast.makeText(context, context.getString(R.string.shareto_status_failure), Toast.LENGTH_LONG).show();
        }
    };

    public void share() {
        // Nothing happens when validation fails or the target check refuses. The target check runs
        // only after validation has set needsUpload.
        if (validateShare() && ShareTargets.checkShareTarget(shareTo, context)) {
            loadFirstPhoto();
            startUpload();
        }
    }

    /**
     * Collects the inputs for a task. The property is required, because the constructor reads the
     * photos and all share settings from it.
     */
    public static class Builder {
        private Context context;
        private H5ShareProperty property;
        private String shareTo;
        private String shareId;
        private ShareCallback callback;
        private boolean original;

        public Builder(Context context, H5ShareProperty property) {
            this.context = context;
            this.property = property;
        }

        public Builder setShareTo(String target) {
            shareTo = target;
            return this;
        }

        public Builder setCallback(ShareCallback callback) {
            this.callback = callback;
            return this;
        }

        public PhotoShareTask build() {
            return new PhotoShareTask(context, shareTo, shareId, property, callback, original);
        }

        /**
         * Returns void, so it cannot be chained with the other setters.
         */
        public void setOriginal(boolean original) {
            this.original = original;
        }

        public Builder setShareId(String shareId) {
            this.shareId = shareId;
            return this;
        }
    }

    public interface ShareCallback {
        /**
         * Called on the handler thread once the share has been handed off. shareId and shareUrl
         * may be values returned by the server.
         */
        void onShareReady(String shareId, String shareUrl, Share share);
    }
}
