/*
 * Shows one card photo in a page: it decodes a thumbnail and a full image through the Fresco
 * pipeline and, when the full image is not on disk, asks photoLoader to download it. setPhoto
 * resets the per-photo flags and runs loadImages, which picks which fetches to start and whether
 * to show a loading spinner or the raw hint. Each fetch subscribes on the calling thread, clones
 * the decoded bitmap into smallImageRef or largeImageRef, and posts the view update to handler.
 * largeShown stops a late thumbnail from replacing the full image, and stopped keeps
 * showLoadFailure quiet after cancelLoads. recycle closes the kept references, and release closes
 * the pending requests and the loader.
 */
package me.velvofen.sdcard.connect;

import android.app.Activity;
import com.solsator.sdk.util.FileUtils2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.OrientedDrawable;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.util.VideoHelper;
import com.solsator.sdk.model.SdcardPhotoBean;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.result.Result;

import me.velvofen.R;
import me.velvofen.photobrowser.PhotoPagePresenter;
import me.velvofen.presenter.PhotoPageView;
import me.velvofen.sdcard.wifi.SdcardDownloadPresenter;

public class PhotoImagePresenter extends PhotoPagePresenter {
    /**
     * Clones of the decoded bitmaps, kept open so the drawables built from them stay valid;
     * recycle() closes both.
     */
    private CloseableReference<CloseableImage> smallImageRef;
    private CloseableReference<CloseableImage> largeImageRef;
    /**
     * The last pipeline requests started, closed by release().
     */
    private DataSource<CloseableReference<CloseableImage>> smallRequest;
    private DataSource<CloseableReference<CloseableImage>> largeRequest;
    /**
     * Given this presenter's handler; handleMessage treats message 1 as a Result whose data is the
     * photo to load at full size, and message 2 as a failure.
     */
    public SdcardDownloadPresenter photoLoader;

    /**
     * True once the full image is on screen; a later thumbnail callback or message 1 is then
     * ignored.
     */
    private boolean largeShown;
    /**
     * Set by cancelLoads and cleared by setPhoto; while set, showLoadFailure shows nothing.
     */
    private boolean stopped;
    /**
     * "small" or "large" by the last image set on the view, and null before any; returned by
     * getQuality.
     */
    private String quality;

    public PhotoImagePresenter(Context context, PhotoPageView view) {
        super(context, view);
        photoLoader = new SdcardDownloadPresenter(this.context, handler);
    }

    /**
     * Wraps the decoded bitmap in a drawable without copying it, so the reference must stay open
     * while the drawable is used. Static bitmaps are wrapped in OrientedDrawable with their
     * rotation angle, other bitmap kinds are returned unrotated, and a null reference or
     * non-bitmap image gives null.
     */
    private Drawable toDrawable(CloseableReference<CloseableImage> ref) {
        Drawable drawable = null;
        if (ref != null && ref.get() instanceof CloseableBitmap) {
            Bitmap bitmap = ((CloseableBitmap)ref.get()).getUnderlyingBitmap();
            drawable = new BitmapDrawable(null, bitmap);
            if (ref.get() instanceof CloseableStaticBitmap) {
                return new OrientedDrawable(drawable, ((CloseableStaticBitmap)ref.get()).getRotationAngle());
            }
        }
        return drawable;
    }

    /**
     * Last step for the full image: sets the video badge by photo kind, removes the spinner and
     * marks the shown quality as large.
     */
    private void showDrawable(Photo photo, Drawable drawable) {
        if (Photo.isVideo(photo)) {
            view.showVideoIcon();
        } else {
            view.hideVideoIcon();
        }
        view.hideLoading();
        quality = "large";
        view.setDrawable(drawable);
    }

    /**
     * Keeps the data source in largeRequest so release() can close it. CallerThreadExecutor runs
     * the subscriber on whatever thread delivers the result, which is why the subscribers post all
     * view work to handler.
     */
    private void fetchLargeImage(Photo photo,
                                 String fresco_type,
                                 String imageUrl,
                                 DataSubscriber<CloseableReference<CloseableImage>> subscriber) {
        ImageRequest imageRequest = ImageCacheHelper.createRequest(photo, fresco_type, imageUrl);
        largeRequest = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
        largeRequest.subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

    private void loadSmallImage(String url) {
        fetchSmallImage(photo, "small", url, new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Only the final result is used; intermediate results are skipped.
                if (!dataSource.isFinished()) {
                    return;
                }
                CloseableReference<CloseableImage> result = dataSource.getResult();
                if (result != null) {
                    try {
                        Object image = result.get();
                        if (image instanceof CloseableBitmap) {
                            // The clone keeps the bitmap alive after the callback's own reference
                            // is closed in finally. recycle() closes it.
                            smallImageRef = CloseableReference.cloneOrNull(result);
                            if (smallImageRef != null) {
                                final Drawable drawable = toDrawable(smallImageRef);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A thumbnail that arrives after the full image must not
                                        // replace it.
                                        if (view == null || largeShown) return;
                                        if (drawable == null) {
                                            return;
                                        }
                                        largeShown = false;
                                        quality = "small";
                                        view.setDrawable(drawable);
                                    }
                                });
                            }
                        }
                    } finally {
                        CloseableReference.closeSafely(result);
                    }
                }
            }

            @Override
            protected void onFailureImpl(DataSource dataSource) {

            }
        });
    }

    /**
     * Chooses fetches by disk cache and kind. Example: a raw photo with neither size cached and
     * index 0 shows the raw hint and spinner, then requests a download; with only the thumbnail
     * cached, the thumbnail loads and a download is still requested. A video never requests a
     * download, and its image loads only when its asset file already exists.
     */
    private void loadImages(Photo photo) {
        boolean largeExists = ImageCacheHelper.isPhotoOnDisk(photo, "large");
        boolean smallExists = ImageCacheHelper.isPhotoOnDisk(photo, "small");
        if (smallExists) {
            loadSmallImage(((SdcardPhotoBean)photo).getThumbUrl());
        }
        if (largeExists) {
            loadLargeImage(photo);
        } else {
            if (Photo.isRaw(photo)) {
                // The hint appears only when there is no thumbnail to show and getIndexSync
                // returns 0.
                if (!smallExists && photo.getIndexSync() == 0) {
                    view.showRawHint();
                }
                view.showLoading();
            } else if (Photo.isImage(photo)) {
                if (!smallExists) {
                    // An image with no cached thumbnail still fetches it from the thumbnail URL
                    // while the full file downloads.
                    loadSmallImage(((SdcardPhotoBean)photo).getThumbUrl());
                }
                view.showLoading();
            } else if (Photo.isVideo(photo)) {
                if (FileUtils2.isExistingFile(photo.getAssetPath())) {
                    loadLargeImage(photo);
                }
                return;
            }
            // Raw, image and other non-video kinds reach this; the full image then waits for
            // message 1 in handleMessage.
            photoLoader.requestDownload((SdcardPhotoBean) photo);
        }
    }

    private void fetchSmallImage(Photo photo,
                                 String fresco_type,
                                 String imageUrl,
                                 DataSubscriber<CloseableReference<CloseableImage>> subscriber) {
        ImageRequest imageRequest = ImageCacheHelper.createRequest(photo, fresco_type, imageUrl);
        smallRequest = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
        smallRequest.subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

    /**
     * A local asset file takes priority: the URL stays null when the file exists, and only
     * otherwise is the card's image URL passed to createRequest.
     */
    private void loadLargeImage(Photo photo) {
        String imageUrl = null;
        if (!FileUtils2.isExistingFile(photo.getAssetPath())) {
            imageUrl = ((SdcardPhotoBean)photo).getImageUrl();
        }
        fetchLargeImage(photo, "large", imageUrl, new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (!dataSource.isFinished()) {
                    return;
                }
                CloseableReference<CloseableImage> result = dataSource.getResult();
                if (result != null) {
                    try {
                        Object image = result.get();
                        if (image instanceof CloseableBitmap) {
                            largeImageRef = CloseableReference.cloneOrNull(result);
                            if (largeImageRef != null) {
                                final Drawable drawable = toDrawable(largeImageRef);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A missing view or a result that gave no drawable counts
                                        // as a failure.
                                        if (view == null || drawable == null) {
                                            showLoadFailure();
                                            return;
                                        }
                                        // Reads the presenter's current photo, not the captured
                                        // parameter, to decide whether to clear the raw hint.
                                        if (Photo.isRaw(PhotoImagePresenter.this.photo)) {
                                            view.hideRawHint();
                                        }
                                        // Set before showDrawable so any thumbnail runnable still
                                        // queued sees it and returns.
                                        largeShown = true;
                                        showDrawable(photo, drawable);
                                    }
                                });
                            }
                        }
                    } finally {
                        CloseableReference.closeSafely(result);
                    }
                }
            }

            @Override
            protected void onFailureImpl(DataSource dataSource) {
                // A failure always hides the spinner; only the error text depends on stopped.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        showLoadFailure();
                    }
                });
            }
        });
    }

    private void showLoadFailure() {
        if (stopped) {
            return;
        }
        view.showError(R.string.image_load_failure);
    }

    /**
     * Flags are reset before loadImages so results for the new photo are not blocked by state left
     * from the previous one.
     */
    @Override
    public void setPhoto(Photo photo) {
        super.setPhoto(photo);
        stopped = false;
        largeShown = false;
        loadImages(photo);
    }

    /**
     * Stops the download and, when the photo's status is still 0, deletes any file at its asset
     * path. Status 0 is the value downloadPhotos and saveToVelvofen treat as not yet queued.
     */
    @Override
    public void cancelLoads() {
        stopped = true;

        photoLoader.cancelDownload();

        if (((SdcardPhotoBean)photo).getStatus() == 0) {
            String pathName = photo.getAssetPath();
            if (FileUtils2.isExistingFile(pathName)) {
                FileUtils2.deleteFileByPath(pathName);
            }
        }
    }

    @Override
    public String getQuality() {
        return quality;
    }

    @Override
    public void playVideo() {
        VideoHelper.playVideo((Activity) context, photo);
    }

    /**
     * After this the drawables built from the two references should no longer be drawn.
     */
    @Override
    public void recycle() {
        CloseableReference.closeSafely(smallImageRef);
        CloseableReference.closeSafely(largeImageRef);
    }

    /**
     * Message 1 returns true without the base handler once the full image is shown; otherwise its
     * Result data is loaded at full size. Message 2 shows the failure text unless stopped. Both
     * then reach the base handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (largeShown) {
                    return true;
                }
                Result result = (Result) msg.obj;
                Photo image = (Photo) result.getData();
                loadLargeImage(image);
                break;
            case 2:
                showLoadFailure();
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Closes both data sources, stops the loader and drops any queued message 4.
     */
    @Override
    public void release() {
        super.release();
        if (largeRequest != null) {
            largeRequest.close();
        }
        if (smallRequest != null) {
            smallRequest.close();
        }
        photoLoader.release();
        handler.removeMessages(4);
    }
}
