/*
 * Fills missing Photo fields before insertion and builds comma-separated, SQL-escaped literal
 * lists for the IN clauses in PhotoStore. Every join method drops the last character after its
 * loop, so an empty list throws rather than returning an empty string.
 */
package com.solsator.sdk.provider.dao;

import android.database.DatabaseUtils;

import com.solsator.sdk.model.SdcardPhotoBean;
import com.solsator.sdk.provider.model.Album;
import com.solsator.sdk.provider.model.AlbumRelation;
import com.solsator.sdk.provider.model.Photo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Photo记录的填充与拼装, 内部工具
 */
public final class PhotoUtils {

    /**
     * SimpleDateFormat is not thread-safe, so fillDefaults formats only while holding this
     * instance's lock.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Fills missing fields on the passed object itself and returns that same object. date is taken
     * as seconds and multiplied by 1000 before formatting in the default time zone. A missing name
     * becomes the text after the last slash of cloudKey, so "a/b/c.jpg" gives "c.jpg" and a key
     * without a slash is used whole. A null cloudKey with no name throws.
     */
    public static Photo fillDefaults(Photo photo) {
        if (photo.getAssetPath() == null) {
            photo.setAssetPath("");
        }
        if (photo.getDay() == null) {
            synchronized (dateFormat) {
                photo.setDay(dateFormat.format(new Date(photo.getDate() * 1000)));
            }
        }
        if (photo.getFilter() == null) {
            photo.setFilter("");
        }
        if (photo.getFrom() == null) {
            photo.setFrom("import");
        }
        if (photo.getLatitude() == null) {
            photo.setLatitude("");
        }
        if (photo.getLongitude() == null) {
            photo.setLongitude("");
        }
        if (photo.getName() == null) {
            String key = photo.getCloudKey();
            photo.setName(key.substring(key.lastIndexOf("/") + 1));
        }
        return photo;
    }

    private static String toKeyLiteral(String key) {
        // Strips one leading and one trailing double quote before escaping, so "\"abc\"" becomes
        // the literal 'abc'.
        int start = key.startsWith("\"") ? 1 : 0;
        int end = key.endsWith("\"") && key.length() > start ? key.length() - 1 : key.length();
        return DatabaseUtils.sqlEscapeString(key.substring(start, end));
    }

    public static String joinCloudKeys(ArrayList<Photo> photos) {
        StringBuilder builder = new StringBuilder();
        for (Photo temp : photos) {
            builder.append(toKeyLiteral(temp.getCloudKey())).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    public static String joinQuoted(List<String> values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(value))).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Appends to the caller's builders, with the two lists kept in the same relation order. With
     * an empty relation list, the final deleteCharAt removes a character the caller had already
     * put there, or throws if the builder is empty.
     */
    public static void appendRelationKeys(ArrayList<AlbumRelation> relations,
                                          StringBuilder albumIdBuilder,
                                          StringBuilder cloudKeyBuilder) {
        for (AlbumRelation relation : relations) {
            albumIdBuilder.append(DatabaseUtils.sqlEscapeString(String.valueOf(relation.getAlbumId()))).append(",");
            cloudKeyBuilder.append(toKeyLiteral(relation.getCloudKey())).append(",");
        }
        albumIdBuilder.deleteCharAt(albumIdBuilder.length() - 1);
        cloudKeyBuilder.deleteCharAt(cloudKeyBuilder.length() - 1);
    }

    public static String joinSdcardCloudKeys(ArrayList<SdcardPhotoBean> photos) {
        StringBuilder builder = new StringBuilder();
        // The loop variable is typed as Photo, which compiles only because each SdcardPhotoBean
        // element is used as a Photo.
        for (Photo temp : photos) {
            builder.append(toKeyLiteral(temp.getCloudKey())).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    public static String joinAlbumIds(ArrayList<Album> albums) {
        StringBuilder builder = new StringBuilder();
        for (Album temp : albums) {
            builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(temp.getAlbumId()))).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

}
