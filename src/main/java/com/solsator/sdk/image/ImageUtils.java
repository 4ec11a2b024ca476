/*
 * Helpers that turn a path or URI string into a Uri and build the hashed cache ids used by the
 * photo requests and the cache key factory.
 */
package com.solsator.sdk.image;

import android.net.Uri;

import com.facebook.common.util.UriUtil;

public class ImageUtils {

    public static Uri toUri(String file) {
        Uri uri = UriUtil.parseUriOrNull(file);
        if (uri != null && UriUtil.getSchemeOrNull(uri) == null) {
            uri = UriUtil.parseUriOrNull("file://"+file);
        }

        if (uri != null) {
            return uri;
        } else {
            return Uri.parse("");
        }
    }

    public static String buildCacheId(String cloudKey, String variant) {
        // "a" hashes to 97, so buildCacheId("a", "small") yields "61@small".
        return Integer.toHexString(cloudKey.hashCode()) + "@" + variant;
    }
}
