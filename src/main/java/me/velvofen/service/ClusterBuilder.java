/*
 * Groups the visible photos into map clusters keyed by a shortened geohash. A GeoHashLevel sets
 * the geohash length and how the last character is bucketed. The photo list is read once when the
 * builder is created. The clusters for the most recent level are reused for any level with the
 * same hash length and block number.
 */
package me.velvofen.service;

import com.solsator.sdk.model.Cluster;
import com.solsator.sdk.model.GeoHashPhoto;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;
import java.util.HashMap;

import me.velvofen.cache.PhotoCache;

public class ClusterBuilder {
    private ArrayList<Photo> photos = new ArrayList<>();
    private GeoHashLevel cachedLevel;

    private HashMap<String, Cluster> clusters;

    private boolean loaded = false;
    private boolean building = false;

    public ClusterBuilder() {
        photos = PhotoCache.getInstance().listVisible();
    }


    /**
     * Partitions the 32 geohash characters into buckets: 8 gives four groups of eight characters,
     * 4 gives eight groups of four, and any other value gives null.
     */
    private ArrayList<String> getCharGroups(int blockNums) {
        if (blockNums == 8) {
            ArrayList<String> charGroups = new ArrayList<>();
            charGroups.add("01234567");
            charGroups.add("89bcdefg");
            charGroups.add("hjkmnpqr");
            charGroups.add("stuvwxyz");
            return charGroups;
        } else if (blockNums == 4) {
            ArrayList<String> charGroups = new ArrayList<>();
            charGroups.add("0123");
            charGroups.add("4567");
            charGroups.add("89bc");
            charGroups.add("defg");
            charGroups.add("hjkm");
            charGroups.add("npqr");
            charGroups.add("stuv");
            charGroups.add("wxyz");
            return charGroups;
        }
        return null;
    }

    /**
     * Keeps the first hashLength characters and, unless blockNums is 1, replaces the last one with
     * its whole character group. Example: length 3, blockNums 4 and geohash wx4g0b give wx4, tail
     * 4, group 4567, so wx-4567; with blockNums 8 the result is wx-01234567. A tail in no group
     * yields a trailing dash, and a geohash shorter than hashLength throws from substring.
     */
    public String truncateGeoHash(GeoHashLevel level, String geoHash) {
        //先根据hashLength截取字母
        int hashLength = level.hashLength;
        String hash = geoHash.substring(0, hashLength);
        if (level.blockNums == 1) {
            return hash;
        } else {
            ArrayList<String> charGroups = getCharGroups(level.blockNums);
            if (charGroups == null) {
                return hash;
            }
            //黑魔法 先把最后一个字母拿出来 再配上新的最后一个字母
            String tail = hash.substring(hash.length() - 1);
            String head = hash.substring(0, hash.length() - 1);
            String newTail = "";
            for (String group : charGroups) {
                if (group.contains(tail)) {
                    newTail = group;
                    break;
                }
            }
            return head + "-" + newTail;
        }
    }

    public ArrayList<Photo> getPhotos(String hash, GeoHashLevel level) {
        HashMap<String, Cluster> cellMap = buildClusters(level);
        Cluster cell = cellMap.get(hash);
        if (cell == null) {
            return new ArrayList<>();
        }
        // Returns a new list, so callers can change it without altering the cached cluster.
        return new ArrayList<>(cell.getPhotoArrayList());
    }


    /**
     * The cache check uses matches, which ignores the zoom number. Photos with the unknown hash
     * are skipped, and a failed cast or coordinate parse is printed and skips only that photo.
     * Each cluster takes its first photo's coordinates and cloud key.
     */
    public HashMap<String, Cluster> buildClusters(GeoHashLevel level) {
        if (cachedLevel != null && cachedLevel.matches(level)) {
            return clusters;
        }

        cachedLevel = level;
        clusters = new HashMap<>();
        Cluster cluster;

        for (Photo photo : photos) {
            building = true;
            try {
                GeoHashPhoto geoHashPhoto = (GeoHashPhoto) photo;
                if (geoHashPhoto.getGeoHash().equals(GeoHashPhoto.CITY_HASH_UNKNOWN)) {
                    continue;
                }
                double latitudeD = Double.valueOf(photo.getLatitude());
                double longitudeD = Double.valueOf(photo.getLongitude());

                String cellName = truncateGeoHash(level, geoHashPhoto.getGeoHash());

                cluster = clusters.get(cellName);

                if (cluster == null) {
                    cluster = new Cluster(cellName, latitudeD, longitudeD, 0, photo.getCloudKey());
                    clusters.put(cellName, cluster);
                }
                cluster.addPhoto(photo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        building = false;
        return clusters;
    }
}
