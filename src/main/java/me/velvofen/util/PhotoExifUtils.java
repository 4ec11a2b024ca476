/*
 * Builds an ExtraInfo record of capture details for a photo or video and hands it to an
 * ExifCallback. loadExtraInfo picks the source. With no local file it asks the shared StorageApi
 * for data by cloud key. For a local video it queries MediaStore. For a local image it reads the
 * file's EXIF block. For images, the nested ExifHelper wraps a possibly null ExifData and reads
 * each tag first from IFD 0, then through the plain getTag lookup. It substitutes "-", 0 or a 0/1
 * rational when a tag is absent, so buildExtraInfo can fill its fields without null checks.
 */
package me.velvofen.util;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.solsator.sdk.BaseApi.BusinessCallback;
import com.solsator.sdk.api.StorageApi;
import com.solsator.sdk.exif.ExifData;
import com.solsator.sdk.exif.ExifRational;
import com.solsator.sdk.exif.ExifTag;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.ExtraInfo;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.PhotoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.velvofen.app.VelvofenApp;

public class PhotoExifUtils {
    /**
     * Created on first use by getBusinessManager and then reused for every remote lookup.
     */
    private static StorageApi exifService;

    /**
     * Returned for any text field whose tag is missing or empty; getFirstStringTag compares
     * against it to decide whether to try the next tag id.
     */
    private static String DASH_PLACEHOLDER = "-";

    /**
     * Keys are "0x" plus unpadded lowercase hex, the form Long.toHexString produces, so
     * getFlashStatus can look up a raw flash value directly; only the leading word of each label
     * is used there.
     */
    private static HashMap<String, String> flashLabels = new HashMap<>();

    static {
        flashLabels.put("0x0", "No Flash");
        flashLabels.put("0x1", "Fired");
        flashLabels.put("0x5", "Fired, Return not detected");
        flashLabels.put("0x7", "Fired, Return detected");
        flashLabels.put("0x8", "On, Did not fire");
        flashLabels.put("0x9", "On, Fired");
        flashLabels.put("0xd", "On, Return not detected");
        flashLabels.put("0xf", "On, Return detected");
        flashLabels.put("0x10", "Off, Did not fire");
        flashLabels.put("0x14", "Off, Did not fire, Return not detected");
        flashLabels.put("0x18", "Auto, Did not fire");
        flashLabels.put("0x19", "Auto, Fired");
        flashLabels.put("0x1d", "Auto, Fired, Return not detected");
        flashLabels.put("0x1f", "Auto, Fired, Return detected");
        flashLabels.put("0x20", "No flash function");
        flashLabels.put("0x30", "Off, No flash function");
        flashLabels.put("0x41", "Fired, Red-eye reduction");
        flashLabels.put("0x45", "Fired, Red-eye reduction, Return not detected");
        flashLabels.put("0x47", "Fired, Red-eye reduction, Return detected");
        flashLabels.put("0x49", "On, Red-eye reduction");
        flashLabels.put("0x4d", "On, Red-eye reduction, Return not detected");
        flashLabels.put("0x4f", "On, Red-eye reduction, Return detected");
        flashLabels.put("0x50", "Off, Red-eye reduction");
        flashLabels.put("0x58", "Auto, Did not fire, Red-eye reduction");
        flashLabels.put("0x59", "Auto, Fired, Red-eye reduction");
        flashLabels.put("0x5d", "Auto, Fired, Red-eye reduction, Return not detected");
        flashLabels.put("0x5f", "Auto, Fired, Red-eye reduction, Return detected");
    }

    /**
     * Null-tolerant accessors over one ExifData; when exif is null or a tag is absent the lookups
     * return a default ("-", 0 or 0/1) instead of failing.
     */
    private static class ExifHelper {
        private ExifData exif;

        public ExifHelper(ExifData exifData) {
            exif = exifData;
        }

        /**
         * Uses the IFD 0 then getTag lookup order of getRationalValue, so a missing tag yields the
         * value of the 0/1 default.
         */
        public double getFocalLength() {
            return getRationalValue(ExifData.TAG_FOCAL_LENGTH).toDouble();
        }

        /**
         * Returns any tag found in the given IFD, not only rationals; null when no ExifData was
         * supplied.
         */
        public ExifTag getRationalTag(int tagId, int ifd) {
            if (exif == null) {
                return null;
            }
            return exif.getTagInIfd(tagId, ifd);
        }

        public String getStringTag(int tagId) {
            if (exif == null) {
                return DASH_PLACEHOLDER;
            }
            // An empty or null string maps to the dash; otherwise surrounding whitespace is
            // trimmed.
            String value = exif.getTagStringValue(tagId);
            if (TextUtils.isEmpty(value)) {
                return DASH_PLACEHOLDER;
            }
            return value.trim();
        }

        /**
         * Tries each id in order, reading it as a long through getLongTagAsString, and stops at
         * the first one present; for {PIXEL_WIDTH, IMAGE_WIDTH} the image-width tag is used only
         * when pixel width is missing. An empty array leaves the dash.
         */
        public String getFirstStringTag(int[] tagIds) {
            String result = DASH_PLACEHOLDER;
            for (int tagId : tagIds) {
                result = getLongTagAsString(tagId);
                if (!result.equals(DASH_PLACEHOLDER)) {
                    break;
                }
            }
            return result;
        }

        /**
         * Exactly 0/1 counts as "no value" because that is the default the lookup helpers build,
         * so a genuine 0/1 stored in the file is also treated as missing.
         */
        public boolean isInvalidRational(ExifRational rational) {
            return 1L == rational.getDenominator() && 0L == rational.getNumerator();
        }

        /**
         * Falls back in three steps: APERTURE_VALUE via getTag, then F_NUMBER via getTag, then
         * F_NUMBER read from IFD 0, moving on whenever the previous result is 0/1.
         */
        public double getApertureValue() {
            ExifRational rational = getRationalOrDefault(ExifData.TAG_APERTURE_VALUE);
            if (isInvalidRational(rational)) {
                rational = getRationalOrDefault(ExifData.TAG_F_NUMBER);
            }
            if (isInvalidRational(rational)) {
                rational = findRationalOrDefault(ExifData.TAG_F_NUMBER, 0);
            }
            return rational.toDouble();
        }

        public ExifTag getIfdEntry(int tagId) {
            if (exif == null) {
                return null;
            }
            return exif.getTag(tagId);
        }

        /**
         * Same as getRationalOrDefault but restricted to one IFD.
         */
        public ExifRational findRationalOrDefault(int tagId, int ifd) {
            ExifTag tagEntry = getRationalTag(tagId, ifd);
            if (tagEntry != null) {
                return tagEntry.getValueAsRational(0L);
            } else {
                return new ExifRational(0L, 1L);
            }
        }

        /**
         * Reads the first value of the tag as a rational, or builds 0/1 when the tag is absent.
         */
        public ExifRational getRationalOrDefault(int tagId) {
            ExifTag tagEntry = getIfdEntry(tagId);
            if (tagEntry != null) {
                return tagEntry.getValueAsRational(0L);
            } else {
                return new ExifRational(0L, 1L);
            }
        }

        /**
         * Formats the exposure as a fraction. Numerator 1 gives "1/den" and 0 gives "0/1". A
         * numerator above the denominator is kept as is, e.g. 2/1 gives "2/1". Otherwise den/num
         * is rounded up, e.g. 3/1000 gives 333.3 and so "1/334".
         */
        public String getExposureTimeText() {
            ExifRational value = getRationalValue(ExifData.TAG_EXPOSURE_TIME);
            switch ((int) value.getNumerator()) {
                case 1:
                    return "1/" + value.getDenominator();
                case 0:
                    return "0/1";
            }
            if (value.getNumerator() > value.getDenominator()) {
                return value.getNumerator() + "/" + value.getDenominator();
            }
            // Rounded up, e.g. 10/1250 gives 1250/10 = 125 and so "1/125".
            return "1/" + ((int) Math.ceil((double) value.getDenominator() / value.getNumerator()));
        }

        /**
         * Lookup order is IFD 0, then getTag, then a 0/1 default.
         */
        public ExifRational getRationalValue(int tagId) {
            ExifTag tagEntry = getRationalTag(tagId, 0);
            if (tagEntry != null) {
                return tagEntry.getValueAsRational(0L);
            } else {
                tagEntry = getIfdEntry(tagId);
                if (tagEntry != null) {
                    return tagEntry.getValueAsRational(0L);
                } else {
                    return new ExifRational(0L, 1L);
                }
            }
        }

        public String getImageWidthTag() {
            return getFirstStringTag(new int[]{ExifData.TAG_PIXEL_WIDTH, ExifData.TAG_IMAGE_WIDTH});
        }

        public String getImageHeightTag() {
            return getFirstStringTag(new int[]{ExifData.TAG_PIXEL_HEIGHT, ExifData.TAG_IMAGE_HEIGHT});
        }

        /**
         * Same lookup order as getRationalValue, but reads the first value as a long and returns
         * it as decimal text, or "-" when neither lookup finds the tag.
         */
        public String getLongTagAsString(int tagId) {
            long value;
            ExifTag tagEntry = getRationalTag(tagId, 0);
            if (tagEntry != null) {
                value = tagEntry.getValueAsLong(0L);
            } else {
                tagEntry = getIfdEntry(tagId);
                if (tagEntry == null) {
                    return DASH_PLACEHOLDER;
                } else {
                    value = tagEntry.getValueAsLong(0L);
                }
            }
            return String.valueOf(value);
        }

        /**
         * Numeric counterpart of getLongTagAsString that returns 0 when absent, so a missing flash
         * tag and a stored 0 reach the caller alike.
         */
        public long getLongTag(int tagId) {
            ExifTag tagEntry = getRationalTag(tagId, 0);
            if (tagEntry != null) {
                return tagEntry.getValueAsLong(0L);
            }
            tagEntry = getIfdEntry(tagId);
            if (tagEntry != null) {
                return tagEntry.getValueAsLong(0L);
            }
            return 0;
        }
    }

    /**
     * Receives the outcome of every load path. The ExtraInfo is null when a local video file is
     * missing, when the MediaStore cursor is null, or when the remote lookup fails or returns an
     * empty list.
     */
    public interface ExifCallback {
        void onExtraInfoLoaded(ExtraInfo extraInfo);
    }

    /**
     * Returns null only when the local file does not exist. If readExif throws, the exception is
     * printed and the ExifData created just before is still returned. Only a failure in the
     * constructor itself leaves null.
     */
    public static ExifData readExif(Photo photo) {
        String photoPath = PhotoUtil.getLocalPath(photo);
        File photoFile = new File(photoPath);
        if (!photoFile.exists()) {
            return null;
        }

        ExifData exif = null;
        try {
            exif = new ExifData();
            exif.readExif(photoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exif;
    }

    /**
     * Accepts a null exifData: ExifHelper then supplies its defaults and the GPS fields stay
     * unset, so the result is never null.
     */
    private static ExtraInfo buildExtraInfo(ExifData exifData, Photo photo) {
        ExtraInfo extraInfo = new ExtraInfo();

        ExifHelper exif = new ExifHelper(exifData);
        extraInfo.setApertureValue(exif.getApertureValue());
        extraInfo.setFocalLength(exif.getFocalLength());
        extraInfo.setIsoSpeedRatings(exif.getLongTagAsString(ExifData.TAG_ISO_SPEED_RATINGS));
        extraInfo.setFlash(exif.getLongTag(ExifData.TAG_FLASH));
        extraInfo.setExposureTime(exif.getExposureTimeText());
        extraInfo.setModel(exif.getStringTag(ExifData.TAG_MODEL));

        // Stored dimensions are used only when both are positive; otherwise both come from EXIF,
        // so width and height always share one source.
        if (photo.getImageWidth() > 0 && photo.getImageHeight() > 0) {
            extraInfo.setImageWidth(photo.getImageWidth() + "");
            extraInfo.setImageHeight(photo.getImageHeight() + "");
        } else {
            extraInfo.setImageWidth(exif.getImageWidthTag());
            extraInfo.setImageHeight(exif.getImageHeightTag());
        }

        double[] latLon = null;
        if (exifData != null) {
            latLon = exifData.getLatLong();
        }
        // getLatLong may return null, and the location fields are then left unset.
        if (latLon != null) {
            extraInfo.setLatitude(latLon[0]);
            extraInfo.setLongitude(latLon[1]);
        }
        return extraInfo;
    }

    /**
     * Reduces a raw flash value to "On", "Off", "Fired", "Auto" or "-" using only the first word
     * of its table label. For example, 25 becomes "0x19", whose label "Auto, Fired" yields "Auto".
     * 32 finds "No flash function" and gives "-", as does any value not in the table.
     */
    public static String getFlashStatus(long flashNumberDecimal) {
        String status = "";
        try {
            Logger.debug("PhotoExifUtilsPhotoExifDetailView getFlashStatus", Long.toHexString(flashNumberDecimal));
            status = flashLabels.get("0x" + Long.toHexString(flashNumberDecimal));
        } catch (Exception e) {
            Logger.debug("PhotoExifUtilsPhotoExifDetailView getFlashStatus Exception");
        }

        // A value missing from the map gives null here, which isEmpty also treats as empty.
        if (TextUtils.isEmpty(status)) {
            return "-";
        }
        if (status.startsWith("On")) {
            return "On";
        }
        if (status.startsWith("Off")) {
            return "Off";
        }
        if (status.startsWith("Fired")) {
            return "Fired";
        }
        if (status.startsWith("Auto")) {
            return "Auto";
        }
        return "-";
    }

    /**
     * Runs synchronously on the caller's thread, including the file read.
     */
    public static void loadExif(Photo photo, ExifCallback callback) {
        ExifData exif = readExif(photo);
        notifyCallback(callback, buildExtraInfo(exif, photo));
    }

    private static StorageApi getBusinessManager() {
        if (exifService == null) {
            exifService = new StorageApi();
        }
        return exifService;
    }

    /**
     * Returns null when the file is missing or the query cursor is null. Otherwise it returns an
     * ExtraInfo filled from the rows whose DATA column equals the path, each row overwriting the
     * previous one. The ExtraInfo stays empty when no row matches.
     */
    private static ExtraInfo readVideoInfo(Photo photo) {
        String videoPath = PhotoUtil.getLocalPath(photo);
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            return null;
        }
        ExtraInfo extraInfo = new ExtraInfo();
        Cursor cursor = VelvofenApp.instance.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Video.Media.DATA + "=?", new String[]{videoPath}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws if the provider lacks the column, and that
                // exception propagates to the caller.
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.LATITUDE));
                double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.LONGITUDE));
                // MediaStore durations are in milliseconds; integer division gives whole seconds,
                // e.g. 65432 becomes 65.
                extraInfo.setDuration(duration / 1000);
                extraInfo.setLatitude(latitude);
                extraInfo.setLongitude(longitude);

                // Stored dimensions win when both are positive; otherwise the "WxH" resolution
                // string is split, e.g. "1920x1080" gives "1920" and "1080".
                if (photo.getImageWidth() > 0 && photo.getImageHeight() > 0) {
                    extraInfo.setImageWidth(photo.getImageWidth() + "");
                    extraInfo.setImageHeight(photo.getImageHeight() + "");
                } else {
                    String resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                    if (TextUtils.isEmpty(resolution)) {
                        // A row without a resolution keeps its duration and location but leaves
                        // the size unset, and the loop moves to the next row.
                        continue;
                    }
                    String[] size = resolution.split("x");
                    extraInfo.setImageWidth(size[0]);
                    extraInfo.setImageHeight(size[1]);
                }
            }
            cursor.close();
            return extraInfo;
        } else {
            return null;
        }
    }

    public static void loadVideoInfo(Photo photo, ExifCallback callback) {
        ExtraInfo extraInfo = readVideoInfo(photo);
        notifyCallback(callback, extraInfo);
    }

    /**
     * A null callback makes every load a no-op for the caller.
     */
    private static void notifyCallback(ExifCallback callback, ExtraInfo extraInfo) {
        if (callback != null) {
            callback.onExtraInfoLoaded(extraInfo);
        }
    }

    /**
     * Chooses the source. With no local file, the remote path returns at once and the callback
     * fires later with the first returned item. A local video goes through MediaStore, and
     * anything else through EXIF. Both local paths call back before this method returns.
     */
    public static void loadExtraInfo(Photo photo, final ExifCallback callback) {
        if (!PhotoUtil.hasLocalFile(photo)) {
            getBusinessManager().getExtraInfo(photo.getCloudKey(), new BusinessCallback<ArrayList<ExtraInfo>>() {
                @Override
                public void onSuccess(BusinessResponse response, ArrayList<ExtraInfo> object, String serviceTag) {
                    // An empty result list is reported as null rather than as an empty ExtraInfo.
                    notifyCallback(callback, object.size() > 0 ? object.get(0) : null);
                }

                @Override
                public void onFailure(BusinessResponse response, ArrayList<ExtraInfo> object, String serviceTag) {
                    notifyCallback(callback, null);
                }
            });
        } else if (Photo.isVideo(photo)) {
            loadVideoInfo(photo, callback);
        } else {
            loadExif(photo, callback);
        }
    }
}
