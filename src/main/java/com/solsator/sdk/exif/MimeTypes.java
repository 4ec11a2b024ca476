package com.solsator.sdk.exif;

import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * Guesses a MIME type from the file extension of a URI.
 */
class MimeTypes {

    static String getMimeType(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (extension == null || extension.isEmpty()) return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
