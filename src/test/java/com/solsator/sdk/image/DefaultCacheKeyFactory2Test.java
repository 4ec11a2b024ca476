/*
 * Checks that DefaultCacheKeyFactory2 keys a PhotoImageRequest by its photo's cloud key and
 * variant rather than by the URL it is fetched from.
 */
package com.solsator.sdk.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.solsator.sdk.provider.model.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultCacheKeyFactory2Test {

    /**
     * Wraps a Fresco request for the URL together with a Photo that has only a cloud key, plus the
     * variant.
     */
    private static PhotoImageRequest request(String cloudKey, String url, String variant) {
        Photo photo = new Photo();
        photo.setCloudKey(cloudKey);
        return new PhotoImageRequest(ImageRequestBuilder.newBuilderWithSource(ImageUtils.toUri(url)), photo, variant);
    }

    @Test
    public void aPhotoIsCachedUnderItsCloudKeyWhateverUrlFetchesIt() {
        DefaultCacheKeyFactory2 factory = DefaultCacheKeyFactory2.getInstance();
        // The two URLs differ only in their "time" value, as a URL signed again would; their keys
        // must still match.
        PhotoImageRequest signed = request("u/2024/a.jpg", "http://host/dl?key=a&time=1", "small");
        PhotoImageRequest resigned = request("u/2024/a.jpg", "http://host/dl?key=a&time=2", "small");

        assertEquals(factory.getEncodedCacheKey(signed, null), factory.getEncodedCacheKey(resigned, null));
        // The key equals createCacheKey(cloudKey, variant), so code that builds a key from those
        // two values finds the same entry.
        assertEquals(factory.createCacheKey("u/2024/a.jpg", "small"), factory.getEncodedCacheKey(signed, null));
        // The same cloud key with "large" in place of "small" gives a different key.
        assertNotEquals(factory.getEncodedCacheKey(signed, null),
                factory.getEncodedCacheKey(request("u/2024/a.jpg", "http://host/dl?key=a", "large"), null));
    }
}
