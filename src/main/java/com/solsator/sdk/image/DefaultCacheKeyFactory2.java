/*
 * Fresco CacheKeyFactory that keys bitmap, encoded and postprocessed cache entries on a source
 * string instead of only the request URI. For a PhotoImageRequest that string comes from
 * getCacheKeySource; for any other request it is the source URI passed through
 * getCacheKeySourceUri, an identity hook that subclasses can override. Bitmap keys add resize,
 * rotation and decode options, and postprocessed keys also add the postprocessor's cache key and
 * class name. One shared instance comes from getInstance.
 */
package com.solsator.sdk.image;

import android.net.Uri;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.cache.BitmapMemoryCacheKey;
import com.facebook.imagepipeline.cache.CacheKeyFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;

public class DefaultCacheKeyFactory2 implements CacheKeyFactory {

    /**
     * Created lazily; getInstance is synchronized so concurrent first calls still share a single
     * instance.
     */
    private static DefaultCacheKeyFactory2 instance;

    /**
     * Protected so that subclasses can exist and override getCacheKeySourceUri.
     */
    protected DefaultCacheKeyFactory2() {
        // don't instantiate directly
    }

    public static synchronized DefaultCacheKeyFactory2 getInstance() {
        if (instance == null) {
            instance = new DefaultCacheKeyFactory2();
        }
        return instance;
    }

    public CacheKey createCacheKey(String key, String variant) {
        // The key is ImageUtils.buildCacheId's hex hash of key joined to variant by "@".
        return new SimpleCacheKey(ImageUtils.buildCacheId(key, variant));
    }

    public String getSourceKey(ImageRequest request) {
        if (request instanceof PhotoImageRequest) {
            return ((PhotoImageRequest) request).getCacheKeySource();
        } else {
            Uri sourceUri = getCacheKeySourceUri(request.getSourceUri());
            return sourceUri.toString();
        }
    }

    @Override
    public CacheKey getBitmapCacheKey(ImageRequest request, Object callerContext) {
        // The two null postprocessor fields set plain bitmap entries apart from postprocessed
        // ones.
        return new BitmapMemoryCacheKey(
                getSourceKey(request),
                request.getResizeOptions(),
                request.getRotationOptions(),
                request.getImageDecodeOptions(),
                null,
                null,
                callerContext);
    }

    public Uri getCacheKeySourceUri(Uri sourceUri) {
        return sourceUri;
    }

    @Override
    public CacheKey getEncodedCacheKey(ImageRequest request, Object callerContext) {
        return new SimpleCacheKey(getSourceKey(request));
    }

    @Override
    public CacheKey getEncodedCacheKey(ImageRequest request, Uri sourceUri, Object callerContext) {
        // This overload ignores the request and keys only on the URI it is given, so a
        // PhotoImageRequest's cloud key plays no part here.
        return new SimpleCacheKey(getCacheKeySourceUri(sourceUri).toString());
    }

    @Override
    public CacheKey getPostprocessedBitmapCacheKey(ImageRequest request, Object callerContext) {
        Postprocessor postprocessor = request.getPostprocessor();
        CacheKey postprocessorCacheKey = null;
        String postprocessorName = null;
        // With no postprocessor both fields stay null, and the key matches what getBitmapCacheKey
        // builds.
        if (postprocessor != null) {
            postprocessorCacheKey = postprocessor.getPostprocessorCacheKey();
            postprocessorName = postprocessor.getClass().getName();
        }
        return new BitmapMemoryCacheKey(
                getSourceKey(request),
                request.getResizeOptions(),
                request.getRotationOptions(),
                request.getImageDecodeOptions(),
                postprocessorCacheKey,
                postprocessorName,
                callerContext);
    }
}
