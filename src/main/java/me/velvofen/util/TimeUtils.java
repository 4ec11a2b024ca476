/*
 * Formatting helpers for photo times, plus a null-safe city name lookup and a numeric code for a
 * media type string.
 */
package me.velvofen.util;

import android.text.TextUtils;
import android.text.format.Time;

import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;

import me.velvofen.service.CityService;

public class TimeUtils {
    public static String formatMonthDay(Time diff) {
        return diff.format("%m-%d");
    }

    public static String formatTimeByLocale(Time diff) {
        return CoordinateValidator.formatTime(diff);
    }

    public static String formatHourMinute(Time time) {
        return time.format("%H:%M");
    }

    /**
     * Photo dates are in seconds and are scaled to milliseconds, e.g. 86400 becomes 86400000; a
     * null photo uses the current time.
     */
    public static Time createTimeFromPhoto(Photo photo) {
        Time time = new Time();
        long timestampInMs = System.currentTimeMillis();
        if (photo != null) {
            timestampInMs = photo.getDate() * 1000L;
        }
        time.set(timestampInMs);
        return time;
    }

    public static String getCityNameOrEmpty(Photo photo) {
        String cityName = CityService.getCityName(photo);
        return cityName == null ? "" : cityName;
    }

    /**
     * Matching is case-insensitive and checks "VIDEO" first, e.g. "video/mp4" gives 2,
     * "image/jpeg" gives 0 and "audio/mpeg" gives -1.
     */
    public static int getMediaTypeCode(String mediaType) {
        if (TextUtils.isEmpty(mediaType)) {
            return -1;
        }
        mediaType = mediaType.toUpperCase();
        if (mediaType.contains("VIDEO")) {
            return 2;
        } else if (mediaType.contains("IMAGE")) {
            return 0;
        } else {
            return -1;
        }
    }
}
