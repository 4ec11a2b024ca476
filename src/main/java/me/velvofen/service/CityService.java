/*
 * Groups photos into cities by their city hash and resolves city names from a per-language hash
 * list cached in preferences. loadCities groups the given photos and hands the result to the
 * caller at once. When any hash had no known name, it starts a background task that asks the
 * server for names and stores the JSON reply. That task broadcasts 1 on success, and -1 is
 * broadcast on failure or when offline. The parsed hash list is held in static fields and reparsed
 * after a save or a change of locale language, and server syncs are throttled to one per minute
 * through a stored timestamp.
 */
package me.velvofen.service;

import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.CityApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.City;
import com.solsator.sdk.model.CityHashList;
import com.solsator.sdk.model.GeoHashPhoto;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import me.velvofen.R;
import me.velvofen.app.VelvofenApp;
import me.velvofen.broadcast.BroadcastSender;
import me.velvofen.cache.PhotoCache;

public class CityService {
    /**
     * At most one background sync task is kept; startHashTask cancels the previous one before
     * replacing it.
     */
    private static CityHashTask hashTask;
    /**
     * Parsed copy of the stored list, valid only while cityHashListKey matches the current
     * cacheKey().
     */
    private static CityHashList cityHashList;
    private static String cityHashListKey;

    /**
     * Returns null for a null photo, for a photo that is not a GeoHashPhoto (the cast failure is
     * swallowed), for an unknown city hash, or for a hash absent from the cached list.
     */
    public static String getCityName(Photo photo) {
        if (photo == null) {
            return null;
        }
        String cityName = null;
        try {
            GeoHashPhoto geoHashPhoto = (GeoHashPhoto) photo;
            String cityHash = geoHashPhoto.getCityHash();
            if (!cityHash.equals(GeoHashPhoto.CITY_HASH_UNKNOWN)) {
                cityName = getCityName(cityHash);
            }
        } catch (Exception e) {
        }
        return cityName;
    }

    private static String getCityName(String cityHash) {
        CityHashList cityHashList = getCityHashList();
        return cityHashList.getCityName(cityHash);
    }

    public interface CityListCallback {
        public void onCitiesLoaded(ArrayList<City> cities);
    }

    public interface CityGroupCallback {
        public void onCitiesGrouped(ArrayList<City> cities, boolean needUpdate);
    }

    /**
     * Collapses cities sharing a display name into the first one seen and moves later photos into
     * it. Cities named like the earth string are merged into one entry placed last, and entries
     * named like the loading string are never merged. A null name is compared as unknown. Example:
     * hashes A and B both named Paris, then C named earth, give [Paris with A and B photos, earth
     * with C photos].
     */
    private static ArrayList<City> mergeCities(ArrayList<City> cities) {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<City> newCities = new ArrayList<>();
        City earth = null;
        for (City city : cities) {
            String name = city.getCityName();
            if (name == null) {
                name = "unknown";
            }
            if (name.equals(SolsatorSdk.appContext.getString(R.string.city_earth))) {
                if (earth == null) {
                    earth = city;
                } else {
                    //合并
                    earth.addPhotos(city.getPhotoArrayList());
                }
            } else if (name.equals(SolsatorSdk.appContext.getString(R.string.city_loading)) ||
                    !names.contains(name)) {
                names.add(name);
                newCities.add(city);
            } else {
                //合并
                for (City item : newCities) {
                    if (item.getCityName().equals(city.getCityName())) {
                        item.addPhotos(city.getPhotoArrayList());
                    }
                }
            }
        }

        if (earth != null) {
            newCities.add(earth);
        }

        return newCities;
    }

    public interface BusinessCallbackLookup {
        public void onCityFound(City city);

        public void onCityNotFound();
    }

    /**
     * Regroups the currently visible photos and reports the first merged city whose hash equals
     * cityHash. A hash whose city was merged into an earlier city of the same name no longer
     * appears in the list, so it reports not found. Triggers the same name sync as loadCities.
     */
    public static void findCity(final String cityHash, final BusinessCallbackLookup callback) {
        ArrayList<Photo> photos = PhotoCache.getInstance().listVisible();
        loadCities(photos, new CityListCallback() {
            @Override
            public void onCitiesLoaded(ArrayList<City> cities) {
                for (City city : cities) {
                    if (city.getCityHash().equals(cityHash)) {
                        callback.onCityFound(city);
                        return;
                    }
                }
                callback.onCityNotFound();
            }
        });
    }


    /**
     * The callback sees the cities before any sync starts, so names still unknown stay unset in
     * that result; fresh names arrive only later through the sync broadcast.
     */
    public static void loadCities(final ArrayList<Photo> photos,
                                  final CityListCallback callback) {
        groupByCity(photos, new CityGroupCallback() {
            @Override
            public void onCitiesGrouped(ArrayList<City> cities, boolean needUpdate) {
                callback.onCitiesLoaded(cities);
                Logger.debug("CityService", "isConnect" + needUpdate);
                if (needUpdate) {
                    // Without a network no request is tried, and -1 is broadcast, the same signal
                    // as a failed sync.
                    if (NetworkUtils.isNetworkConnected(VelvofenApp.instance)) {
                        Logger.debug("CityService", "isConnect 1");
                        startHashTask();
                    } else {
                        Logger.debug("CityService", "isConnect 2");
                        BroadcastSender.sendSyncCityName(-1);
                    }
                }
            }
        });
    }


    /**
     * Builds one City per distinct city hash, positioned at its first photo's coordinates and
     * given that photo's cloud key, then adds every photo to its city. Photos that are not
     * GeoHashPhoto fall into the unknown hash. needUpdateCityList becomes true when any hash other
     * than the literal unknown has no name in the cached list.
     */
    private static void groupByCity(ArrayList<Photo> photos, CityGroupCallback callback) {
        ArrayList<City> cityList = new ArrayList<>();
        HashMap<String, City> cityMap = new HashMap<>();
        boolean needUpdateCityList = false;

        CityHashList hashList = getCityHashList();

        for (Photo photo : photos) {
            String latitude = photo.getLatitude();
            String longitude = photo.getLongitude();

            String cityHash;
            try {
                GeoHashPhoto geoHashPhoto = (GeoHashPhoto) photo;
                cityHash = geoHashPhoto.getCityHash();
            } catch (Exception e) {
                cityHash = GeoHashPhoto.CITY_HASH_UNKNOWN;
            }
            // Unknown-city photos are placed at latitude and longitude 0 regardless of their own
            // coordinates.
            if (cityHash.equals(GeoHashPhoto.CITY_HASH_UNKNOWN)) {//没有城市信息
                latitude = "0";
                longitude = "0";
            }

            City city = cityMap.get(cityHash);
            if (city == null) {
                Log.d("getCityList", cityHash);
                // Double.valueOf throws on a null or non-numeric coordinate for a known hash, and
                // that exception is not caught here.
                city = new City(cityHash, Double.valueOf(latitude), Double.valueOf(longitude),
                        photo.getCloudKey());
                if (!cityHash.equals("unknown")) {
                    String cityName = hashList.getCityName(cityHash);
                    if (cityName == null) {
                        Logger.debug("CityService", "needUpdate:" + cityHash);
                        needUpdateCityList = true;
                    } else {
                        city.setCityName(cityName);
                    }
                } else {
                    // Only the literal hash unknown gets the earth label, and it is never looked
                    // up in the hash list.
                    city.setCityName(VelvofenApp.instance.getString(R.string.earth));
                }
                cityMap.put(cityHash, city);
                cityList.add(city);
            }
            city.addPhoto(photo);
        }
        callback.onCitiesGrouped(mergeCities(cityList), needUpdateCityList);
    }


    /*
    cache key of the stored city hash list, per language
     */
    private static String cacheKey() {
        // For a default language of fr the key reads city_hash_infofr.
        return "city_hash_info" + Locale.getDefault().getLanguage();
    }

    public static void syncCityHashList(final CityHashCallback callback) {
        Logger.debug("CityService", "syncCityHashList 1");
        // Within 60 seconds of the last recorded attempt the call returns without invoking the
        // callback, so CityHashTask broadcasts nothing in that case.
        if (!isSyncDue()) {
            Logger.debug("CityService", "syncCityHashList 3");
            return;
        }
        // The timestamp is written before the request, so a failed request also blocks another
        // attempt for a minute.
        markSynced();

        Logger.debug("CityService", "syncCityHashList 2");
        ArrayList<Photo> photos = PhotoCache.getInstance().listVisible();
        HashMap<String, HashMap<String, Double>> cityHashMap = new HashMap<>();
        // Maps each hash to a lat/lon pair from photos with valid coordinates; when several photos
        // share a hash, the last one's coordinates are sent. An item that is not a GeoHashPhoto
        // throws on the cast, prints its trace and is skipped.
        for (Photo photo : photos) {
            try {
                GeoHashPhoto geoHashPhoto = (GeoHashPhoto) photo;
                if (!CoordinateValidator.isValid(geoHashPhoto.getLatitude(), geoHashPhoto.getLongitude())) {
                    continue;
                }

                HashMap<String, Double> location = new HashMap<>();
                location.put("lat", Double.valueOf(geoHashPhoto.getLatitude()));
                location.put("lon", Double.valueOf(geoHashPhoto.getLongitude()));
                cityHashMap.put(geoHashPhoto.getCityHash(), location);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With no valid coordinates nothing is requested and the callback is never called.
        if (cityHashMap.size() > 0) {
            CityApi cityApi = new CityApi();
            cityApi.getCitys(cityHashMap, new BaseApi.BusinessCallback() {
                public void handleFailure(BusinessResponse business, JSONObject data, String desc) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }

                public void handleSuccess(BusinessResponse busines, JSONObject data, String desc) {
                    // Saving clears the parsed cache, so the next getCityHashList reparses the
                    // stored JSON; the callback receives its own list built from the same data.
                    saveCityHashList(data);
                    if (callback != null) {
                        CityHashList cityHashList = new CityHashList(data);
                        callback.onSuccess(cityHashList);
                    }
                }

                // The SDK passes untyped data; these overrides cast it to JSONObject and delegate
                // to the handle methods.
                @Override
                public void onFailure(BusinessResponse business, Object data, String desc) {
                    handleFailure(business, (JSONObject) data, desc);
                }

                @Override
                public void onSuccess(BusinessResponse business, Object data, String desc) {
                    handleSuccess(business, (JSONObject) data, desc);
                }
            });
        }
    }

    private static void startHashTask() {
        if (hashTask != null) {
            hashTask.cancel(true);
        }
        hashTask = new CityHashTask();
        hashTask.execute();

    }

    private static void saveCityHashList(JSONObject data) {
        cityHashList = null;
        PreferenceStore.putString(cacheKey(), data.toJSONString());
    }

    private static CityHashList getCityHashList() {
        String key = cacheKey();
        String cacheJson = PreferenceStore.getString(key);
        // Parsed once and reused until saveCityHashList clears it or the language changes.
        if (cityHashList == null || !key.equals(cityHashListKey)) {
            JSONObject cacheHashData = JSON.parseObject(cacheJson);
            cityHashList = new CityHashList(cacheHashData);
            cityHashListKey = key;
        }
        return cityHashList;
    }


    public interface CityHashCallback {
        public void onSuccess(CityHashList hashList);

        public void onFailure();
    }

    /**
     * Runs syncCityHashList off the main thread and turns its outcome into the sync broadcast, 1
     * for success and -1 for failure; the Boolean result is always true.
     */
    private static class CityHashTask extends AsyncTask<Object, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {

            CityService.syncCityHashList(new CityHashCallback() {
                @Override
                public void onSuccess(CityHashList hashList) {
                    BroadcastSender.sendSyncCityName(1);
                }

                @Override
                public void onFailure() {
                    Logger.debug("CityService", "onFailure");
                    BroadcastSender.sendSyncCityName(-1);
                }
            });

            return true;
        }
    }

    private static boolean isSyncDue() {
        // Example: a last sync at 100000 ms and a current time of 150000 ms give 50000, which is
        // not above 60000, so the sync is skipped.
        if (System.currentTimeMillis() - PreferenceStore.getLong("last_sync_city_hash_time") > 60000L) {
            return true;
        }
        return false;
    }

    private static void markSynced() {
        PreferenceStore.putLong("last_sync_city_hash_time", System.currentTimeMillis());
    }
}
