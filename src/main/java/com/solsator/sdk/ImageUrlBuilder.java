/*
 * Builds identifiers, signed download URLs and hashed storage paths. A signed URL hashes the
 * client id, key and session token into one MD5, then hashes that with the server time and a
 * secret into the sign parameter. Storage paths put a directory tree taken from the folder's MD5
 * in front of the date and key. That prefix is kept in static fields between calls. Size names map
 * to fixed pixel boxes.
 */
package com.solsator.sdk;

import android.text.TextUtils;

import com.solsator.sdk.util.Md5Utils;
import com.solsator.sdk.util.PhotoUtil;
import com.solsator.sdk.util.StringDecoder;

public class ImageUrlBuilder {
    /**
     * Memo of the last folder's hash path. It is recomputed only when a different non-empty folder
     * arrives.
     */
    private static String pathPrefix = "";
    private static String lastObjectId = "";
    private static String clientId = "26";
    private static String signSecret;
    /**
     * The pairs are width then height, as passed to ResizeOptions.
     */
    private static final int[] smallSize = {480, 640};
    private static final int[] largeSize = {1200, 1600};
    private static final int[] defaultSize = {0, 0};

    static {
        // The signing secret is decoded in two passes, dropping the outer characters in between
        final String s = StringDecoder.decode("236g>9f3g@697j<f7f8;e94>?j16685339");
        signSecret = StringDecoder.decode(s.substring(1, s.length() - 1));
    }

    public static String newTimestampId() {
        return newRandomId(System.currentTimeMillis());
    }
    public static String newRandomId(long seed) {
        // The random fraction plus the seed is hashed, so equal seeds still give different ids.
        return formatUuid("" + (Math.random() + seed));
    }

    /**
     * The MD5 is split 8-4-4-4-12 in upper case, for example "0A1B2C3D-4E5F-…". If the MD5 is
     * null, the input comes back unchanged.
     */
    public static String formatUuid(String text) {
        String key = text;

        String md5 = Md5Utils.md5HexOfString(key);
        if (md5 != null) {
            md5 = md5.toUpperCase();
            key = md5.substring(0, 8);
            key += "-" + md5.substring(8, 12);
            key += "-" + md5.substring(12, 16);
            key += "-" + md5.substring(16, 20);
            key += "-" + md5.substring(20);
        }
        return key;
    }

    public static String buildKeyedUrl(String key, long date) {
        return buildStoragePath(key, PhotoUtil.formatDate(date), SolsatorSdk.currentUser.getObjectId());
    }

    public static String buildUrl(String key, String size, int sizeType) {
        return buildSignedUrl(key, size, sizeType, false);
    }

    public static String buildSignedUrl(String key, String size, int sizeType, boolean useCache) {
        String sec = SolsatorSdk.getServerTimestamp();
        String subsign = Md5Utils.md5HexOfString(clientId + "||" + key + "||" + SolsatorSdk.currentUser.getSessionToken());
        // The second layer binds the server time and secret to the per-user subsign.
        // useCache=false appends nocache=1.
        String sign = Md5Utils.md5HexOfString(sec + subsign + signSecret);
        String params = "key=" + key + "&style=" + size + "&clientid=" +clientId + "&time=" + sec + "&sign="
                + sign + "&sid=" + SolsatorSdk.currentUser.getSessionToken();
        params += "&profile=true&v=" + SolsatorSdk.appVersion;
        if (!useCache) params += "&nocache=1";
        params += "&st=" + sizeType;

        return SolsatorSdk.getDownloadUrl() + params;
    }

    public static String buildStoragePath(String key, String dateString, String folder) {
        // An empty folder keeps the previous prefix. Before any folder is seen, the result is "/"
        // + date + "/" + key.
        if (!TextUtils.isEmpty(folder) && (TextUtils.isEmpty(pathPrefix) || TextUtils.isEmpty(lastObjectId) || !lastObjectId.equals(folder))) {
            pathPrefix = buildHashPath(folder);
            lastObjectId = folder;
        }
        return pathPrefix + "/" + dateString + "/" + key;
    }

    /**
     * Returns the shared static arrays, so callers must not modify them. A null size throws.
     */
    public static int[] getSizeOptions(String size) {
        int[] sizes;
        switch (size) {
            case "small":
                sizes = smallSize;
                break;
            case "large":
                sizes = largeSize;
                break;
            default:
                sizes = defaultSize;
        }
        return sizes;
    }

    public static String buildHashPath(String path) {
        String pathHash = null;
        String md5s = Md5Utils.md5HexOfString(path);
        if (!TextUtils.isEmpty(md5s)) {
            // For a hash starting "a1b2c3d4e5", the result is "a1/b2/c3/d4/e5/" followed by the
            // full hash. An empty hash returns null.
            pathHash = md5s.substring(0, 2) + "/" + md5s.substring(2, 4);
            pathHash += "/" + md5s.substring(4, 6);
            pathHash += "/" + md5s.substring(6, 8);
            pathHash += "/" + md5s.substring(8, 10);
            pathHash += "/" + md5s;
        }
        return pathHash;
    }
}
