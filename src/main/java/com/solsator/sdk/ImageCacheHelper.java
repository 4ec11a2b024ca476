/*
 * Wraps the Fresco image pipeline for the SDK. It configures the pipeline through init, builds
 * image requests and Drawee controllers for photos, URLs and resources, and reads, writes and
 * evicts entries in the two disk caches and the memory caches. Photos are keyed by their cloudKey
 * plus a size string. The size "small" sends photo lookups, writes and requests to the small-image
 * disk cache, and any other size goes to the main one. The fetch helpers check disk first,
 * otherwise run a pipeline fetch and report through ResultCallback. init has to run first, because
 * every method goes through Fresco's global factory or pipeline.
 */
package com.solsator.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.WriterCallback;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.cache.disk.FileCache;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.internal.Predicate;
import com.facebook.common.internal.Supplier;
import com.facebook.common.logging.FLog;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.solsator.sdk.image.DefaultCacheKeyFactory2;
import com.solsator.sdk.image.ImageDrawableSubscriber;
import com.solsator.sdk.image.ImageUtils;
import com.solsator.sdk.image.PhotoImageRequest;
import com.solsator.sdk.image.PipelineConfigFactory;
import com.solsator.sdk.util.BitmapUtil;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.PhotoUtil;
import com.solsator.sdk.util.StorageUtil;
import com.solsator.sdk.provider.model.Photo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class ImageCacheHelper {

    /**
     * Builds the same DEFAULT-cache URL request that the fetch helpers use, so the encoded key
     * lines up with the one fetchUrlFile writes. It looks only in the main disk cache, and a miss
     * comes back as null.
     */
    public static FileBinaryResource getCachedResource(String imageUrl) {
        return (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache()
                .getResource(
                        DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(buildUrlRequestBuilder(imageUrl).build(), null)
                );
    }

    /**
     * Uses DefaultCacheKeyFactory2, the same factory that buildPipelineConfig installs as the
     * pipeline's cache key factory.
     */
    public static CacheKey buildCacheKey(String key, String size) {
        return DefaultCacheKeyFactory2.getInstance().createCacheKey(key, size);
    }

    /**
     * Only size picks the cache. "small" selects the small-image cache, and any other value,
     * including null, selects the main cache.
     */
    public static FileCache getDiskCache(Photo photo, String size) {
        ImageRequest.CacheChoice imageType = ImageRequest.CacheChoice.DEFAULT;
        if ("small".equals(size)) imageType = ImageRequest.CacheChoice.SMALL;
        return imageType.equals(ImageRequest.CacheChoice.SMALL) ? Fresco.getImagePipelineFactory().getSmallImageFileCache()
                : Fresco.getImagePipelineFactory().getMainFileCache();
    }

    @Deprecated
    public static DataSource fetchDrawable(ImageRequest request, final ResultCallback<Drawable> resultHandler) {
        // Subscribing with CallerThreadExecutor runs the callbacks on whatever thread the pipeline
        // delivers on, and ResultCallback.deliver then moves them to its handler if it has one. A
        // failure delivers null, so handlers must accept null. The data source is returned so the
        // caller can close or cancel it.
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
        dataSource.subscribe(new ImageDrawableSubscriber() {

            @Override
            protected void onDrawable(Drawable drawable) {
                if (resultHandler != null) resultHandler.deliver(drawable);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (resultHandler != null) resultHandler.deliver(null);
            }
        }, CallerThreadExecutor.getInstance());

        return dataSource;
    }
    @Deprecated
    public static DataSource fetchPhotoFile(final Photo photo, final String size, final ResultCallback<FileBinaryResource> resultHandler) {
        // On a disk hit the result is delivered at once and null is returned in place of a data
        // source, so callers must accept a null return.
        if (isPhotoOnDisk(photo, size)) {
            if (resultHandler != null) resultHandler.deliver(getPhotoResource(photo, size));
            return null;
        }

        PhotoImageRequest request = createPhotoRequest(photo, size);
        // Overrides the true that createPhotoRequest sets on the request.
        request.setForceDiskCache(false);

        // The anonymous subscriber below needs a final reference to read the source URI.
        final ImageRequest finalRequest = request;

        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    // A network source is left to the pipeline. A local source is re-encoded as
                    // JPEG under the photo key so that getPhotoResource below can find it.
                    if (UriUtil.isNetworkUri(finalRequest.getSourceUri()) == false) {
                        cachePhotoBitmap(photo, size, bitmap);
                    }
                }

                // Reads the file back from disk after the write. This can still be null if the
                // write failed.
                if (resultHandler != null) resultHandler.deliver(getPhotoResource(photo, size));
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Failure still checks disk, so an entry written earlier is returned if one
                // exists, and null otherwise.
                if (resultHandler != null) resultHandler.deliver(getPhotoResource(photo, size));
            }
        }, CallerThreadExecutor.getInstance());

        return dataSource;
    }

    @Deprecated
    public static DataSource fetchUrlFile(final String imageUrl, final ResultCallback<FileBinaryResource> resultHandler) {
        FileBinaryResource fileBinaryResource = getCachedResource(imageUrl);
        if (fileBinaryResource != null) {
            if (resultHandler != null) resultHandler.deliver(fileBinaryResource);
            return null;
        }

        ImageRequest request = buildUrlRequestBuilder(imageUrl).build();

        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (UriUtil.isNetworkUri(ImageUtils.toUri(imageUrl)) == false) {
                        // The key comes from DefaultCacheKeyFactory on the same URL request, so
                        // that getCachedResource finds this entry afterwards.
                        cacheBitmap(DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(buildUrlRequestBuilder(imageUrl).build(), null), ImageRequest.CacheChoice.DEFAULT, bitmap);
                    }
                }

                if (resultHandler != null) resultHandler.deliver(getCachedResource(imageUrl));
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (resultHandler != null) resultHandler.deliver(getCachedResource(imageUrl));
            }
        }, CallerThreadExecutor.getInstance());

        return dataSource;
    }

    /**
     * FULL_FETCH lets the request go all the way to its source rather than stopping at a cache.
     * Progressive rendering is off here.
     */
    public static ImageRequest buildResourceRequest(DraweeView view, int resId) {
        return ImageRequestBuilder
                .newBuilderWithResourceId(resId)
                .setAutoRotateEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .build();
    }

    /**
     * Unlike the resource and buildUrlRequestBuilder paths, this request renders progressively.
     */
    public static ImageRequest buildUrlRequest(DraweeView view, String url) {
        return ImageRequestBuilder
                .newBuilderWithSource(ImageUtils.toUri(url))
                .setAutoRotateEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(true)
                .build();
    }

    /**
     * Unlike createPhotoRequest, this leaves the force-disk-cache flag untouched. An empty url
     * falls back to the photo's own URI inside buildPhotoRequest.
     */
    public static PhotoImageRequest createRequest(Photo photo, String size, String url) {
        return new PhotoImageRequest(buildPhotoRequest(photo, size, url), photo, size);
    }

    public static void clearMemory() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    public static void showResource(int resId, DraweeView view) {
        // Negative ids are ignored, and zero passes through.
        if (view == null || resId < 0) return;
        showRequest(buildResourceRequest(view, resId), view);
    }

    public static void init(Context context) {
        // Verbose pipeline logging happens only when the SDK is in debug mode.
        FLog.setMinimumLoggingLevel(SolsatorSdk.debug ? FLog.VERBOSE : FLog.ERROR);
        Fresco.initialize(context, buildPipelineConfig(context));
    }

    /**
     * Read once when the class loads. cacheSize is a tenth of the heap limit; for a 256 MiB heap
     * that is 268435456 / 10 = 26843545 bytes.
     */
    static final int maxMemory = (int) Runtime.getRuntime().maxMemory();
    static final int cacheSize = maxMemory / 10;

    public static void attachController(DraweeController controller, DraweeView view) {
        if (view != null) view.setController(controller);
    }

    /**
     * Only DEFAULT picks the main cache here, and any other choice empties the small-image cache.
     * trimToNothing removes every entry.
     */
    public static void trimDiskCache(ImageRequest.CacheChoice imageType) {
        final FileCache cache = imageType.equals(ImageRequest.CacheChoice.DEFAULT) ? Fresco.getImagePipelineFactory().getMainFileCache()
                : Fresco.getImagePipelineFactory().getSmallImageFileCache();
        cache.trimToNothing();
    }

    public static void showRequest(ImageRequest request, DraweeView view) {
        if (view == null) return;

        // The new controller replaces the view's current one. buildController passes the old
        // controller to the builder.
        attachController(buildController(request, view), view);
    }

    public static void showRequestWithListener(ImageRequest request, DraweeView view, BaseControllerListener<ImageInfo> listener) {
        if (view == null) return;

        attachController(buildControllerWithListener(request, view, listener), view);
    }

    /**
     * Clears the small and large disk entries first, then every size of the photo in both memory
     * caches.
     */
    public static void evictPhoto(Photo photo) {
        evictFromDisk(photo);
        removePhotoFromMemory(photo);
    }

    public static void cachePhotoBitmap(Photo photo, String size, Bitmap bitmap) {
        ImageRequest.CacheChoice imageType = ImageRequest.CacheChoice.DEFAULT;
        if ("small".equals(size)) imageType = ImageRequest.CacheChoice.SMALL;
        // cacheBitmap replaces any entry already under this key.
        cacheBitmap(buildPhotoKey(photo, size), imageType, bitmap);
    }

    @Deprecated
    public static void showPhotoInImageView(Photo photo, String size, ImageView view) {
        if (view == null) return;
        if (photo == null) return;

        // The default ResultCallback constructor posts to the main looper, so setImageDrawable
        // runs on the UI thread. ViewResultCallback drops null drawables, so a failed fetch leaves
        // the view unchanged.
        fetchPhoto(photo, size, new ViewResultCallback(view) {
            @Override
            protected void onResultView(Drawable drawable, WeakReference<ImageView> viewRef) {
                ImageView view = viewRef.get();
                if (view != null) view.setImageDrawable(drawable);
            }
        });
    }

    public static void showPhoto(Photo photo, String size, DraweeView view) {
        if (view == null || photo == null) return;

        // createPhotoRequest turns on the force-disk-cache flag for this request.
        showRequest(createPhotoRequest(photo, size), view);
    }

    public static void showPhotoWithListener(Photo photo, String size, DraweeView view, BaseControllerListener<ImageInfo> listener) {
        if (view == null || photo == null) return;

        showRequestWithListener(createPhotoRequest(photo, size), view, listener);
    }

    public static void showUrl(String url, DraweeView view) {
        // A null or empty url leaves the view as it is.
        if (view == null || TextUtils.isEmpty(url)) return;

        showRequest(buildUrlRequest(view, url), view);
    }

    public static FileBinaryResource getPhotoResource(Photo photo, String size) {
        // Uses the same size-to-cache rule and key as cachePhotoBitmap. A miss returns null.
        return (FileBinaryResource) getDiskCache(photo, size).getResource(buildPhotoKey(photo, size));
    }

    @Deprecated
    public static DataSource fetchPhoto(Photo photo, String size, ResultCallback<Drawable> resultHandler) {
        return fetchDrawable(createPhotoRequest(photo, size), resultHandler);
    }

    public static DraweeController buildController(ImageRequest request, DraweeView view) {
        return buildControllerWithListener(request, view, null);
    }

    /**
     * view must be non-null because its current controller is read here. Passing that controller
     * as the old one lets Drawee reuse it. Taps never retry, and animations do not start on their
     * own.
     */
    public static DraweeController buildControllerWithListener(ImageRequest request, DraweeView view, BaseControllerListener<ImageInfo> listener) {
        final PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(false)
                .setImageRequest(request)
                .setOldController(view.getController())
                .setTapToRetryEnabled(false);
        if (listener != null) builder.setControllerListener(listener);
        return builder.build();
    }

    static ImagePipelineConfig buildPipelineConfig(Context context) {

        // The decoded bitmap cache may hold 2 × cacheSize bytes, a fifth of the heap, with an
        // eviction queue of the same size. Entry counts and the single-entry size are unbounded.
        // For a 512 MiB heap, cacheSize is about 53.7 MB, so the limit is about 107 MB.
        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                cacheSize * 2, // Max total size of elements in the cache
                Integer.MAX_VALUE,                     // Max entries in the cache
                cacheSize * 2, // Max total size of elements in eviction queue
                Integer.MAX_VALUE,                     // Max length of eviction queue
                Integer.MAX_VALUE);

        // The encoded cache gets twice the bitmap limit, 4 × cacheSize or two fifths of the heap,
        // but keeps a 2 × cacheSize eviction queue.
        final MemoryCacheParams encodedCacheParams = new MemoryCacheParams(
                cacheSize * 4, // Max total size of elements in the cache
                Integer.MAX_VALUE,                     // Max entries in the cache
                cacheSize * 2, // Max total size of elements in eviction queue
                Integer.MAX_VALUE,                     // Max length of eviction queue
                Integer.MAX_VALUE);

        // The supplier returns the same fixed params every time, so memory limits stay as set at
        // init.
        Supplier<MemoryCacheParams> bitmapCacheParamsSupplier = new Supplier<MemoryCacheParams>() {

            public MemoryCacheParams memoryParams() {
                return bitmapCacheParams;
            }

            @Override
            public MemoryCacheParams get() {
                return memoryParams();
            }
        };

        Supplier<MemoryCacheParams> encodedMemoryCacheParamsSupplier = new Supplier<MemoryCacheParams>() {

            public MemoryCacheParams memoryParams() {
                return encodedCacheParams;
            }

            @Override
            public MemoryCacheParams get() {
                return memoryParams();
            }
        };

        // Both disk caches live under the photo directory, in subfolders "s" and "l". Each is
        // capped at 1 GiB (1073741824 bytes, which still fits in int), 512 MiB when disk is low,
        // and 128 MiB when it is very low.
        DiskCacheConfig smallConfig = DiskCacheConfig.newBuilder(context).setBaseDirectoryPath(StorageUtil.getPhotoDir().getAbsoluteFile())
                .setBaseDirectoryName("s").setMaxCacheSize(1024 * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(512 * 1024 * 1024).setMaxCacheSizeOnVeryLowDiskSpace(128 * 1024 * 1024)
                .build();
        DiskCacheConfig mainConfig = DiskCacheConfig.newBuilder(context).setBaseDirectoryPath(StorageUtil.getPhotoDir().getAbsoluteFile())
                .setBaseDirectoryName("l").setMaxCacheSize(1024 * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(512 * 1024 * 1024).setMaxCacheSizeOnVeryLowDiskSpace(128 * 1024 * 1024)
                .build();


        // Enabling downsampling lets the ResizeOptions from buildPhotoRequest be applied while
        // decoding, and resize/rotate also applies to network images.
        return PipelineConfigFactory.createConfig(context, SolsatorSdk.getHttpClient())
                .setBitmapMemoryCacheParamsSupplier(bitmapCacheParamsSupplier)
                .setCacheKeyFactory(DefaultCacheKeyFactory2.getInstance())
                .setEncodedMemoryCacheParamsSupplier(encodedMemoryCacheParamsSupplier)
                .setMainDiskCacheConfig(mainConfig)
                .setSmallImageDiskCacheConfig(smallConfig)
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true)
                .build();
    }

    /**
     * Holds the view weakly so a pending fetch does not keep it alive. Null drawables never reach
     * onResultView.
     */
    abstract public static class ViewResultCallback extends ResultCallback<Drawable> {
        WeakReference<ImageView> viewRef;

        public ViewResultCallback(final ImageView view) {
            viewRef = new WeakReference<ImageView>(view);
        }

        @Override
        protected void onResult(final Drawable drawable) {
            if (drawable != null) onResultView(drawable, viewRef);
        }

        protected abstract void onResultView(final Drawable drawable, WeakReference<ImageView> viewRef);
    }

    /**
     * size must not be null, because both size.equals and the switch in getSizeOptions dereference
     * it. "small" gives a 480×640 resize, "large" gives 1200×1600, and any other size gives {0,
     * 0}, which sets no resize.
     */
    public static ImageRequestBuilder buildPhotoRequest(Photo photo, final String size, String imageUrl) {
        final ImageRequestBuilder requestBuilder = buildUrlRequestBuilder(imageUrl);

        requestBuilder.setCacheChoice(size.equals("small") ? ImageRequest.CacheChoice.SMALL : ImageRequest.CacheChoice.DEFAULT);

        // A null or empty URL switches the source to the photo's own URI.
        if (TextUtils.isEmpty(imageUrl)) requestBuilder.setSource(PhotoUtil.getPhotoUri(photo, size));

        int[] sizes = ImageUrlBuilder.getSizeOptions(size);
        if (sizes[0] > 0 && sizes[1] > 0) requestBuilder.setResizeOptions(new ResizeOptions(sizes[0], sizes[1]));
        return requestBuilder;
    }

    /**
     * Common base for URL and photo requests, with the DEFAULT cache choice and no progressive
     * rendering.
     */
    public static ImageRequestBuilder buildUrlRequestBuilder(String imageUrl) {
        return ImageRequestBuilder
                .newBuilderWithSource(ImageUtils.toUri(imageUrl))
                .setAutoRotateEnabled(true)
                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false);
    }

    /**
     * Without a handler, onResult runs inline on the delivering thread. The no-argument
     * constructor creates a main-looper Handler at construction time.
     */
    abstract public static class ResultCallback<T> {
        Handler handler;

        public ResultCallback() {
            this(true);
        }

        public ResultCallback(Handler handler) {
            this.handler = handler;
        }

        public ResultCallback(boolean runInUi) {
            this(runInUi ? new Handler(Looper.getMainLooper()) : null);
        }

        protected abstract void onResult(final T result);

        /**
         * Final so that every subclass result goes through the handler hop.
         */
        public final void deliver(final T result) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    onResult(result);
                }
            };

            if (handler != null) handler.post(runnable);
            else runnable.run();
        }
    }


    public static void removePhotoFromMemory(Photo photo) {
        // The empty size gives a key whose text is shared by the keys of every size.
        final CacheKey prefixKey = buildPhotoKey(photo, "");
        // Matches every cached size of this photo by key prefix
        final Predicate<CacheKey> predicate = new Predicate<CacheKey>() {
            @Override
            public boolean apply(CacheKey key) {
                String ks = key.toString();
                String ps = prefixKey.toString();
                return ks.startsWith(ps);
            }
        };

        // Both the decoded bitmap cache and the encoded memory cache are purged.
        Fresco.getImagePipelineFactory().getBitmapMemoryCache().removeAll(predicate);
        Fresco.getImagePipelineFactory().getEncodedMemoryCache().removeAll(predicate);
    }

    public static void evictFromDisk(Photo photo) {
        // Only the "small" and "large" sizes are evicted, so entries under any other size string
        // stay on disk.
        Fresco.getImagePipeline().evictFromDiskCache(createPhotoRequest(photo, "small"));
        Fresco.getImagePipeline().evictFromDiskCache(createPhotoRequest(photo, "large"));
    }

    public static boolean isPhotoInMemory(Photo photo, String size) {
        PhotoImageRequest request = createPhotoRequest(photo, size);
        // Checks only the decoded bitmap memory cache, not the encoded cache.
        return Fresco.getImagePipeline().isInBitmapMemoryCache(request);
    }

    public static File getVideoFile(Photo photo) {
        // Returns null for anything that is not a video.
        if (Photo.isVideo(photo) == false) return null;

        File file = null;
        // If no large entry exists yet, the local file is decoded and stored as JPEG under the
        // large key. If decoding yields null, cacheBitmap's writer throws, the exception is
        // caught, and nothing is stored.
        if (isPhotoOnDisk(photo, "large") == false) {
            String path = PhotoUtil.getLocalPath(photo);
            Logger.info("requestUrl.path = %s", path);
            if (TextUtils.isEmpty(path) == false && FileUtils2.isExistingFile(path))
                cachePhotoBitmap(photo, "large", BitmapUtil.decodeFile(path));
        }
        FileBinaryResource r = getPhotoResource(photo, "large");
        if (r != null) file = r.getFile();
        return file;
    }
    
    /**
     * True when the photo is not on disk in that size yet and its source can be read: a local
     * file, or a network address while the network may be used.
     */
    public static boolean canFetch(Photo photo, String size) {
        // A source equal to Uri.EMPTY counts as unreadable. Network sources also need a usable
        // network, checked against the SDK's app context.
        Uri source = PhotoUtil.getPhotoUri(photo, size);
        return !isPhotoOnDisk(photo, size) && !Uri.EMPTY.equals(source)
                && (!UriUtil.isNetworkUri(source) || NetworkUtils.isNetworkUsable(SolsatorSdk.appContext));
    }

    public static boolean isPhotoOnDisk(Photo photo, String size) {
        ImageRequest.CacheChoice imageType = ImageRequest.CacheChoice.DEFAULT;
        if ("small".equals(size)) imageType = ImageRequest.CacheChoice.SMALL;

        // The cache choice follows the same "small" rule as getDiskCache.
        CacheKey key = buildPhotoKey(photo, size);
        return (imageType.equals(ImageRequest.CacheChoice.SMALL) ? Fresco.getImagePipelineFactory().getSmallImageFileCache()
                : Fresco.getImagePipelineFactory().getMainFileCache()).hasKey(key);
    }

    public static CacheKey buildPhotoKey(Photo photo, String size) {
        // photo must be non-null. Keys differ only by size for the same cloudKey.
        return buildCacheKey(photo.cloudKey, size);
    }

    public static PhotoImageRequest createPhotoRequest(Photo photo, String size) {
        // A null URL makes buildPhotoRequest take its source from the photo.
        final PhotoImageRequest request = new PhotoImageRequest(buildPhotoRequest(photo, size, null), photo, size);
        request.setForceDiskCache(true);

        return request;
    }

    public static void cacheBitmap(CacheKey key, ImageRequest.CacheChoice imageType, final Bitmap bitmap) {
        final FileCache cache = imageType.equals(ImageRequest.CacheChoice.SMALL) ? Fresco.getImagePipelineFactory().getSmallImageFileCache() :
                Fresco.getImagePipelineFactory().getMainFileCache();
        // The old entry is removed before inserting, so it is gone even if the new write then
        // fails.
        if (cache.hasKey(key)) cache.remove(key);

        try {
            cache.insert(key, new WriterCallback() {
                @Override
                public void write(OutputStream os) throws IOException {
                    // Throwing here makes the insert fail with an IOException, which the catch
                    // below only prints. The caller gets no signal, and the key is left empty.
                    if (bitmap == null || bitmap.isRecycled())
                        throw new IOException("Bitmap is null or recycled");

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
