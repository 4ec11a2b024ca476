/*
 * Shows one photo or video page, stepping up from a cached small thumbnail to a large image or a
 * local original. bindView starts the process: loadSmallThumbnail shows a cached small image if
 * there is one, then calls loadImage. loadImage shows a local file, retries while a synced photo's
 * large copy is not yet on disk, or fetches the large image through the Fresco pipeline. Pipeline
 * callbacks post their view work to the handler, and the displayed flag keeps a later large result
 * from replacing a final image already shown. setPhoto registers for original downloads, and
 * recycle removes that registration and closes the held image references.
 */
package me.velvofen.photobrowser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.OrientedDrawable;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.tuya.libraw.RawUtils;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.task.BackgroundTask;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.util.PhotoUtil;
import com.solsator.sdk.util.VideoHelper;

import me.velvofen.R;
import me.velvofen.browser.OriginalDownloader;
import me.velvofen.presenter.PhotoPageView;
import me.velvofen.analytics.Analytics;

public class PhotoImagePresenter extends PhotoPagePresenter {
    /**
     * Screen density, set as the target density of each bitmap drawable.
     */
    private int densityDpi;
    /**
     * True once a large image, a local file or a downloaded original is shown. The small thumbnail
     * never sets it, so the thumbnail can still be replaced.
     */
    private boolean displayed;
    private OriginalDownloader downloader;
    /**
     * "small", "large" or "original", according to what is on screen; null before anything is
     * shown.
     */
    private String quality;
    /**
     * Shows the downloaded original from its local path and marks the page as displayed.
     */
    private OriginalDownloader.DownloadCallback loadListener = new OriginalDownloader.DownloadCallback() {
        @Override
        public void onOriginalDownloaded(Photo downloaded) {
            quality = "original";
            displayed = true;
            view.setImagePath(PhotoUtil.getLocalPath(downloaded));
        }
    };
    /**
     * The current pipeline request. fetchImage closes it before starting another, so starting the
     * large fetch ends the small one.
     */
    private DataSource<CloseableReference<CloseableImage>> dataSource;

    /**
     * Clones of the decoded images. They stay open so the bitmaps behind the shown drawables
     * remain valid until recycle closes them.
     */
    CloseableReference<CloseableImage> smallRef = null;
    CloseableReference<CloseableImage> largeRef = null;

    public PhotoImagePresenter(Context context, PhotoPageView view) {
        super(context, view);
        this.context = context;
        densityDpi = this.context.getResources().getDisplayMetrics().densityDpi;
        this.view = view;
    }

    /**
     * Returns null for a null reference or a non-bitmap image. Static bitmaps are wrapped in an
     * OrientedDrawable; a rotation that is not a multiple of 90 becomes 0, so 270 is kept and 45
     * is dropped.
     */
    private Drawable toDrawable(CloseableReference<CloseableImage> ref) {
        if (ref != null && ref.get() instanceof CloseableBitmap) {
            Bitmap bm = ((CloseableBitmap) ref.get()).getUnderlyingBitmap();
            BitmapDrawable result = new BitmapDrawable(null, bm);
            result.setTargetDensity(densityDpi);
            if (ref.get() instanceof CloseableStaticBitmap) {
                int rotationAngle = ((CloseableStaticBitmap) ref.get()).getRotationAngle();
                if (rotationAngle % 90 != 0) {
                    rotationAngle = 0; // 校正角度
                }
                OrientedDrawable drawable = new OrientedDrawable(result, rotationAngle);
                return drawable;
            }
            return result;
        }
        return null;
    }

    private void fetchImage(final Photo photo, String quality,
                            DataSubscriber<CloseableReference<CloseableImage>> callback) {
        ImageRequest request = ImageCacheHelper.createPhotoRequest(photo, quality);
        if (dataSource != null) {
            dataSource.close();
        }
        dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(request, null);
        // CallerThreadExecutor runs the subscriber on the thread that delivers the result. That is
        // why the subscribers post their view work to the handler.
        dataSource.subscribe(callback, CallerThreadExecutor.getInstance());
    }

    /**
     * A local file counts as final, so later large results are ignored.
     */
    private void showLocalFile(String localPath) {
        view.setImagePath(localPath);
        displayed = true; // local file displayed;
        quality = "original";
        endLoading();
    }

    private OriginalDownloader getDownloader() {
        if (downloader == null) {
            downloader = new OriginalDownloader();
        }
        return downloader;
    }

    /**
     * A small image already in memory or on disk is fetched and shown first, and loadImage runs
     * after it. With no cached small image, loading is shown and loadImage runs directly.
     */
    private void loadSmallThumbnail() {
        if (ImageCacheHelper.isPhotoInMemory(photo, "small") || ImageCacheHelper.isPhotoOnDisk(photo, "small")) {
            fetchImage(photo, "small", new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    // Only the final result is used; intermediate results return early.
                    if (!dataSource.isFinished()) {
                        return;
                    }
                    CloseableReference<CloseableImage> ref = dataSource.getResult();
                    try {
                        if (ref != null && ref.get() instanceof CloseableBitmap) {
                            // The clone outlives the closing of ref below.
                            smallRef = CloseableReference.cloneOrNull(ref);
                            if (smallRef != null) {
                                final Drawable drawable = toDrawable(smallRef);
                                if (drawable != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (view == null) {
                                                return;
                                            }
                                            // The thumbnail goes up only if no final image is
                                            // shown yet, but loadImage runs in both cases.
                                            if (!displayed && drawable != null) {
                                                quality = "small";
                                                view.setImageDrawable(drawable);
                                                if (Photo.isRaw(photo)) {
                                                    view.showRawNotice();
                                                }
                                                endLoading();
                                                // show the loading state if the large image takes too long
                                                handler.sendEmptyMessageDelayed(1, 3000L);
                                            }
                                            loadImage();
                                        }
                                    });
                                }
                            }
                        } else {
                            // A non-bitmap result skips the thumbnail and moves straight to
                            // loadImage on the handler's thread.
                            postLoadImage();
                        }
                    } catch (Throwable t) {
                        // The result reference is closed on both the normal path and the failing
                        // path; only the clone is kept.
                        CloseableReference.closeSafely(ref);
                        throw t;
                    }
                    CloseableReference.closeSafely(ref);
                }

                @Override
                protected void onFailureImpl(DataSource dataSource) {
                    postLoadImage();
                }
            });
        } else {
            // A raw photo whose indexSync is 0 gets the preparing notice before the loading state.
            if (Photo.isRaw(photo) && photo.getIndexSync() == 0) {
                view.showRawPreparing();
            }
            view.showLoading();
            loadImage();
        }
    }

    /**
     * A photo that still has indexSync 3 after being re-read needs its large copy on disk before
     * any fetch. Other photos, except videos, whose large URI is a local file are shown straight
     * from that path, and a raw photo first has its thumbnail extracted there. Everything else
     * goes to loadLargeImage.
     */
    private void loadImage() {
        if (view == null) {
            return;
        }
        if (photo.getIndexSync() == 3) {
            // 本地照片有可能被更新了，刷新一下
            Photo individual = PhotoStore.queryByCloudKey(context, photo.getCloudKey());
            if (individual != null) {
                photo.setIndexSync(individual.getIndexSync());
            }
        }
        if (photo.getIndexSync() == 3) {
            if (!ImageCacheHelper.isPhotoOnDisk(photo, "large")) {
                // retry until the large image is cached
                handler.removeMessages(3);
                handler.sendEmptyMessageDelayed(3, 1000L);
                return;
            }
        } else {
            final Uri uri = PhotoUtil.getPhotoUri(photo, "large");
            if (!Photo.isVideo(photo) && UriUtil.isLocalFileUri(uri)) {
                final String path = uri.getPath();
                if (Photo.isRaw(photo) && !FileUtils2.isExistingFile(path)) {
                    // 解析ROID，存到磁盘里
                    new BackgroundTask(new Runnable() {
                        @Override
                        public void run() {
                            // The thumbnail is written to the same path that the large URI points
                            // to. Only a successful write shows it; on failure the page stays as
                            // it is.
                            final boolean saveThumbnailToFile = RawUtils.saveThumbnailToFile(photo.getAssetPath(), path);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (saveThumbnailToFile) {
                                        showLocalFile(path);
                                    }
                                }
                            });
                        }
                    }, 1).start();
                } else {
                    showLocalFile(path);
                }
                // Local files never go through the pipeline.
                return;
            }
        }
        loadLargeImage();
    }

    /**
     * Moves loadImage onto the handler's thread, because the failure and non-bitmap callbacks run
     * on the delivering thread.
     */
    private void postLoadImage() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadImage();
            }
        });
    }

    /**
     * Drops any pending timeout and hides loading through message 0.
     */
    private void endLoading() {
        handler.removeMessages(1);
        handler.sendEmptyMessage(0);
    }

    /**
     * Follows the thumbnail's clone-and-post pattern. The posted step does nothing if a final
     * image is already displayed; otherwise it marks the page displayed, shows the large image and
     * ends loading.
     */
    private void loadLargeImage() {
        fetchImage(photo, "large", new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (!dataSource.isFinished()) return;
                CloseableReference<CloseableImage> ref = dataSource.getResult();
                try {
                    if (ref != null && ref.get() instanceof CloseableBitmap) {
                        largeRef = CloseableReference.cloneOrNull(ref);
                        if (largeRef != null) {
                            final Drawable drawable = toDrawable(largeRef);
                            if (drawable != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (view == null) {
                                            return;
                                        }
                                        if (displayed) {
                                            return;
                                        }
                                        displayed = true;
                                        view.setImageDrawable(drawable);
                                        quality = "large";
                                        if (Photo.isRaw(photo)) {
                                            view.showRawNotice();
                                        }
                                        endLoading();
                                    }
                                });
                            }
                        }
                    }
                } catch (Throwable t) {
                    CloseableReference.closeSafely(ref);
                    throw t;
                }
                CloseableReference.closeSafely(ref);
            }

            @Override
            protected void onFailureImpl(DataSource dataSource) {
                // Unless a final image is already up, the loading state and its pending timeout
                // end and the failure is shown.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (displayed) {
                            return;
                        }
                        handler.removeMessages(1);
                        view.hideLoading();
                        view.showError(R.string.image_load_failure);
                    }
                });
            }
        });
    }

    /**
     * Registers for the original download by this photo's cloud key; recycle removes the
     * registration under the same key.
     */
    @Override
    public void setPhoto(Photo photo) {
        super.setPhoto(photo);
        getDownloader().addCallback(this.photo.getCloudKey(), loadListener);
    }

    /**
     * Clears the queued retry, timeout and hide messages; the pipeline request stays open until
     * release.
     */
    @Override
    public void cancelLoads() {
        if (handler != null) {
            handler.removeMessages(3);
            handler.removeMessages(1);
            handler.removeMessages(0);
        }
    }

    @Override
    public String getQuality() {
        return quality;
    }

    @Override
    public void bindView() {
        super.bindView();
        loadSmallThumbnail();
    }

    @Override
    public void playVideo() {
        if (Photo.isVideo(photo)) {
            Analytics.onEvent("event_action_play_video");
            VideoHelper.playVideo((Activity) context, photo);
        }
    }

    /**
     * Beyond clearing messages, it unregisters the download callback and closes both image clones.
     */
    @Override
    public void recycle() {
        if (handler != null) {
            handler.removeMessages(3);
            handler.removeMessages(1);
            handler.removeMessages(0);
        }
        getDownloader().removeCallback(photo.getCloudKey());

        CloseableReference.closeSafely(smallRef);
        CloseableReference.closeSafely(largeRef);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 0: hide loading, 1: loading timeout, 3: retry loading the image
        switch (msg.what) {
            case 0:
                view.hideLoading();
                break;
            // While nothing final is displayed, the timeout brings back the loading state;
            // otherwise it only hides it.
            case 1:
                if (!displayed) {
                    view.showLoading();
                } else {
                    view.hideLoading();
                }
                break;
            case 3:
                view.showLoading();
                loadImage();
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Also closes the open pipeline request.
     */
    @Override
    public void release() {
        super.release();
        if (dataSource != null) {
            dataSource.close();
        }
    }
}
