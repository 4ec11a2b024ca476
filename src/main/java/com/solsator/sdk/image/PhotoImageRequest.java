/*
 * ImageRequest that can carry a Photo and a variant name, which DefaultCacheKeyFactory2 uses to
 * key cache entries by the photo's cloud key instead of its URI.
 */
package com.solsator.sdk.image;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.solsator.sdk.provider.model.Photo;

public class PhotoImageRequest extends ImageRequest {

    private Photo photo;
    private String variant = "small";
    private boolean forceDiskCache;

    public PhotoImageRequest(ImageRequestBuilder builder) {
        super(builder);
    }

    public PhotoImageRequest(ImageRequestBuilder builder, Photo photo, String variant) {
        this(builder);
        this.photo = photo;
        this.variant = variant;
        // The photo constructor turns on forced disk caching.
        this.forceDiskCache = true;
    }

    public String getCacheKeySource() {
        if (this.photo != null) {
            // Without a photo, the key falls back to the source URI string.
            return ImageUtils.buildCacheId(this.photo.getCloudKey(), this.variant);
        } else {
            return getSourceUri().toString();
        }
    }

    public void setForceDiskCache(boolean forceDiskCache) {
        this.forceDiskCache = forceDiskCache;
    }

    @Override
    public boolean isDiskCacheEnabled() {
        // The OR lets forcing turn disk caching on but never off when the builder enabled it.
        return forceDiskCache || super.isDiskCacheEnabled();
    }
}
