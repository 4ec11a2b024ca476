// Stand-in for the app's server, which can't be had here: the app-wide methods (server time,
// settings, updates, push, the profile menu, the discover counts, the service state), captions and
// footers (CaptionApi), feedback (FeedbackApi), city names of photo places (CityApi), filter
// packages and face detection (DetectionApi). No face engine runs here: no face is ever found.
// Filter packages are what the operator puts in <data folder>/filters/: packages.json, a JSON array
// of packages as com.solsator.sdk.model.FilterPackage reads them (packageId, versionId, name,
// describe, maskColor "#RRGGBB", filters [{filterId, name, previewUrl, ...}], ...), read afresh on
// each query, and the files they name. A URL that is a bare file name (e.g. "packageUrl":
// "warm.zip", "middleUrl": "warm.png") is that file of filters/, served at /filters/<name>; a
// package without packageUrl gets <packageId>.zip when that file is there.
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AppMethods {
    /** Chinese name, English name, latitude, longitude: the places that photos are named by. */
    private static final Object[][] CITIES = {{"北京", "Beijing", 39.90, 116.41}, {"上海", "Shanghai", 31.23, 121.47},
            {"广州", "Guangzhou", 23.13, 113.26}, {"深圳", "Shenzhen", 22.54, 114.06}, {"杭州", "Hangzhou", 30.27, 120.16},
            {"成都", "Chengdu", 30.57, 104.07}, {"香港", "Hong Kong", 22.32, 114.17}, {"台北", "Taipei", 25.03, 121.57},
            {"东京", "Tokyo", 35.68, 139.69}, {"首尔", "Seoul", 37.57, 126.98}, {"新加坡", "Singapore", 1.35, 103.82},
            {"伦敦", "London", 51.51, -0.13}, {"巴黎", "Paris", 48.86, 2.35}, {"纽约", "New York", 40.71, -74.01},
            {"旧金山", "San Francisco", 37.77, -122.42}, {"悉尼", "Sydney", -33.87, 151.21}};
    private static final double CITY_RADIUS_KM = 80;

    private AppMethods() {
    }

    static void register(Map<String, Call.Method> m) {
        m.put("velvofen.server.time", c -> System.currentTimeMillis() / 1000);
        m.put("velvofen.app.update.check", c -> {
            // No newer build is published here than the one asking.
            JSONObject update = new JSONObject();
            update.put("version", c.form.get("appVersion"));
            update.put("upgradeLevel", 0);
            return update;
        });
        m.put("velvofen.config.get", c -> {
            JSONObject config = new JSONObject();
            config.put("velvofenWebsite", c.base);
            config.put("domainWhiteList", c.base.replaceAll("^https?://|[:/].*$", ""));
            config.put("totalSpace", Views.mb(Store.MAX_REWARD_SPACE));
            config.put("perSpace", Views.mb(Store.INVITE_SPACE));
            config.put("enablePhotoPrint", "1");
            config.put("showSdcard", "1");
            config.put("monkey", "0");
            JSONObject shareDomain = new JSONObject();
            shareDomain.put("zh", c.base + "share/");
            shareDomain.put("en", c.base + "share/");
            config.put("shareDomain", shareDomain);
            for (String page : new String[]{"forgetpassword", "indexAd", "promotionUrl", "sdcardUrl"}) {
                config.put(page, new JSONObject());
            }
            return config;
        });
        m.put("velvofen.push.info", c -> {
            c.user();
            JSONObject push = new JSONObject();
            push.put("needPopUp", false);
            return push;
        });
        m.put("velvofen.profile.menu", c -> {
            c.user();
            JSONObject menu = new JSONObject();
            for (String block : new String[]{"block_top", "block_1", "block_2"}) {
                menu.put(block, new JSONArray());
            }
            return menu;
        });
        m.put("velvofen.user.stats", c -> {
            JSONObject user = c.user();
            int shares = 0;
            for (JSONObject share : c.store.shares.values()) {
                if (share.getString("uid").equals(user.getString("objectId"))) {
                    shares++;
                }
            }
            JSONObject stats = new JSONObject();
            stats.put("shareTotalNum", shares);
            stats.put("printTotalNum", c.store.table(user, "orders").size());
            return stats;
        });
        m.put("velvofen.service.query", c -> {
            JSONObject state = new JSONObject();
            state.put("serviceStatus", 1);
            state.put("refundableVip", false);
            return state;
        });
        m.put("velvofen.filter.package.query", c -> {
            c.user();
            JSONObject packages = new JSONObject();
            packages.put("body", filterPackages(c));
            return packages;
        });
        m.put("velvofen.detection.monkey.getfaces", c -> {
            c.user();
            c.need("cloudKey");
            return new JSONArray();
        });
        m.put("velvofen.detection.monkey.getbabyface", c -> {
            c.user();
            throw new ApiError("NO_FACE", "No face was found in the photos");
        });
        registerCaptions(m);
        registerFeedback(m);
        m.put("velvofen.citys.get", AppMethods::cities);
    }

    /** The operator's packages of <data folder>/filters/packages.json, file names made URLs here. */
    private static JSONArray filterPackages(Call c) {
        File dir = new File(c.store.dir, "filters");
        File list = new File(dir, "packages.json");
        if (!list.isFile()) {
            return new JSONArray();
        }
        JSONArray packages;
        try {
            packages = JSON.parseArray(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (int i = 0; i < packages.size(); i++) {
            JSONObject pack = packages.getJSONObject(i);
            if (pack.getString("packageUrl") == null && new File(dir, pack.getString("packageId") + ".zip").isFile()) {
                pack.put("packageUrl", pack.getString("packageId") + ".zip");
            }
            fileUrls(pack, c.base);
            JSONArray filters = pack.getJSONArray("filters");
            for (int j = 0; filters != null && j < filters.size(); j++) {
                fileUrls(filters.getJSONObject(j), c.base);
            }
        }
        return packages;
    }

    private static void fileUrls(JSONObject item, String base) {
        for (String key : new String[]{"packageUrl", "previewUrl", "middleUrl", "iconUrl"}) {
            String url = item.getString(key);
            if (url != null && !url.isEmpty() && !url.contains("://")) {
                item.put(key, base + "filters/" + url);
            }
        }
    }

    /** /filters/<name>: a file of <data folder>/filters/, as a package's URLs name it. */
    static void filterFile(HttpExchange exchange, Store store, String name) throws IOException {
        File file = new File(store.dir, "filters/" + name);
        if (name.contains("/") || !file.isFile()) {
            StandInServer.reply(exchange, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
        } else {
            StandInServer.reply(exchange, 200, name.endsWith(".zip") ? "application/zip"
                    : "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
    }

    private static void registerCaptions(Map<String, Call.Method> m) {
        m.put("velvofen.caption.query", c -> {
            c.user();
            JSONObject answer = new JSONObject();
            answer.put("captionRepo", new JSONArray());
            return answer;
        });
        m.put("velvofen.caption.footer.add", c -> add(c, "footers", "footerId", "footer"));
        m.put("velvofen.caption.footer.get", c -> list(c, "footers", "customFooters"));
        m.put("velvofen.caption.footer.delete", c -> remove(c, "footers", "footerId"));
        m.put("velvofen.caption.custom.add", c -> add(c, "captions", "captionId", "caption"));
        m.put("velvofen.caption.custom.get", c -> list(c, "captions", "customCaptions"));
        m.put("velvofen.caption.custom.delete", c -> remove(c, "captions", "captionId"));
        m.put("velvofen.caption.usedsum.add", c -> {
            c.user();
            JSONArray uses = c.data.getJSONArray("data");
            for (int i = 0; uses != null && i < uses.size(); i++) {
                JSONObject use = uses.getJSONObject(i);
                c.store.captionUses.merge(use.getIntValue("captionId"), use.getIntValue("count"), Integer::sum);
            }
            return new JSONObject();
        });
    }

    private static Object add(Call c, String table, String idKey, String textKey) {
        JSONObject row = new JSONObject();
        row.put(idKey, c.store.seq());
        row.put(textKey, c.need(textKey));
        c.store.table(c.user(), table).put(row.getString(idKey), row);
        return row;
    }

    private static Object list(Call c, String table, String listKey) {
        JSONObject answer = new JSONObject();
        answer.put(listKey, new ArrayList<>(c.store.table(c.user(), table).values()));
        return answer;
    }

    private static Object remove(Call c, String table, String idKey) {
        c.store.table(c.user(), table).remove(c.need(idKey));
        return new JSONObject();
    }

    private static void registerFeedback(Map<String, Call.Method> m) {
        m.put("velvofen.feedback.submit", c -> {
            JSONObject message = new JSONObject();
            message.put("id", c.store.seq());
            message.put("content", c.need("content"));
            message.put("ctime", System.currentTimeMillis() / 1000);
            message.put("type", 0);
            c.store.table(c.user(), "feedback").put(message.getString("id"), message);
            System.out.println("[standin server] feedback from " + c.user().getString("username") + ": "
                    + message.getString("content"));
            return message;
        });
        m.put("velvofen.feedback.list", c -> {
            List<JSONObject> newer = new ArrayList<>();
            long last = c.lng("lastTime");
            for (JSONObject message : c.store.table(c.user(), "feedback").values()) {
                if (message.getLongValue("ctime") > c.lng("lastTime") && newer.size() < c.num("limit", 20)) {
                    newer.add(message);
                    last = Math.max(last, message.getLongValue("ctime"));
                }
            }
            JSONObject answer = new JSONObject();
            answer.put("list", newer);
            answer.put("lastTime", last);
            return answer;
        });
    }

    /** Each place hash gets the nearest known city within reach, named in the caller's language. */
    private static Object cities(Call c) {
        c.user();
        boolean chinese = String.valueOf(c.form.get("lang")).startsWith("zh");
        JSONObject places = c.data.getJSONObject("data");
        JSONObject answer = new JSONObject();
        for (String hash : places == null ? new ArrayList<String>() : places.keySet()) {
            JSONObject place = places.getJSONObject(hash);
            double lat = place.getDoubleValue("lat");
            double lon = place.getDoubleValue("lon");
            Object[] nearest = null;
            double best = CITY_RADIUS_KM;
            for (Object[] city : CITIES) {
                double km = distanceKm(lat, lon, (Double) city[2], (Double) city[3]);
                if (km <= best) {
                    best = km;
                    nearest = city;
                }
            }
            if (nearest != null) {
                JSONObject city = new JSONObject();
                city.put("cityName", chinese ? nearest[0] : nearest[1]);
                city.put("cnName", nearest[0]);
                city.put("enName", nearest[1]);
                city.put("lat", nearest[2]);
                city.put("lon", nearest[3]);
                answer.put(hash, city);
            }
        }
        return answer;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
