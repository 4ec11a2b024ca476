// Stand-in for the app's server, which can't be had here: the app-wide methods (server time,
// settings, updates, push, the profile menu, the discover counts, the service state), captions and
// footers (CaptionApi), feedback (FeedbackApi), city names of photo places (CityApi), filter
// packages and face detection (DetectionApi).
// The face engine is a plain stand-in: the face of an uploaded photo is its centre square, and the
// baby face is the blend of the two parents' faces.
// What the operator puts in the data folder, read afresh on each query:
// - filters/packages.json, a JSON array of packages as com.solsator.sdk.model.FilterPackage reads
//   them (packageId, versionId, name, describe, maskColor "#RRGGBB", filters [{filterId, name,
//   previewUrl, ...}], ...), and the files they name. A URL that is a bare file name (e.g.
//   "packageUrl": "warm.zip", "middleUrl": "warm.png") is that file of filters/, served at
//   /filters/<name>; a package without packageUrl gets <packageId>.zip when that file is there.
// - update/update.json, the newest build: {"version": "1.1", "message": "what is new", "file":
//   "velvofen-1.1.apk"} with that file in update/; a caller of an older version is offered it,
//   served at /update/<file> with its md5.
// - captions/captions.json, a JSON array of caption libraries as QuatrainLibData reads them
//   (tagId, tagName, orderNum, captionListV3 [{captionId, caption}]).
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class AppMethods {
    /** The rows of the profile menu: click, title, target (an app link or an ActionDispatcher action). */
    private static final String[][] PROFILE_MENU = {{"cameraSetting", "Settings", "velvofen://cameraSetting"},
            {"Backup", "Backup", "velvofen://Backup"}, {"transferList", "Transfers", "velvofen://transferList"},
            {"getfree", "Free space", "velvofen://getfree"}, {"rewardHistory", "Rewards", "velvofen://rewardHistory"},
            {"invite", "Invite friends", "velvofen://invite"}, {"feedback", "Feedback", "velvofen://feedback"},
            {"about", "About", "velvofen://about"}, {"rate", "Rate Velvofen", "rateVelvofen"}};
    private static final int BABY_FACE_SIZE = 256;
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
        m.put("velvofen.app.update.check", AppMethods::update);
        m.put("velvofen.config.get", c -> {
            JSONObject config = new JSONObject();
            config.put("velvofenWebsite", c.base);
            config.put("domainWhiteList", c.base.replaceAll("^https?://|[:/].*$", ""));
            config.put("totalSpace", Views.mb(Store.MAX_REWARD_SPACE));
            config.put("perSpace", Views.mb(Store.INVITE_SPACE));
            config.put("enablePhotoPrint", "1");
            config.put("showSdcard", "1");
            config.put("monkey", "1");
            JSONObject shareDomain = new JSONObject();
            shareDomain.put("zh", c.base + "share/");
            shareDomain.put("en", c.base + "share/");
            config.put("shareDomain", shareDomain);
            for (String page : new String[]{"forgetpassword", "indexAd", "promotionUrl"}) {
                config.put(page, new JSONObject());
            }
            JSONObject cardShop = new JSONObject();
            cardShop.put("zh", c.base + "cardshop");
            cardShop.put("en", c.base + "cardshop");
            config.put("sdcardUrl", cardShop);
            return config;
        });
        m.put("velvofen.push.info", c -> {
            c.user();
            JSONObject push = new JSONObject();
            push.put("needPopUp", false);
            return push;
        });
        m.put("velvofen.profile.menu", c -> {
            JSONObject user = c.user();
            JSONObject menu = new JSONObject();
            for (String block : new String[]{"block_top", "block_1", "block_2"}) {
                menu.put(block, new JSONArray());
            }
            for (String[] row : PROFILE_MENU) {
                JSONObject item = new JSONObject();
                item.put("click", row[0]);
                item.put("title", row[1]);
                item.put("target", row[2]);
                if (row[0].equals("rewardHistory")) {
                    item.put("subTitle", Views.mb(Views.space(c.store, user).getLongValue("rewardSpace")));
                }
                menu.getJSONArray("block_1").add(item);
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
            BufferedImage photo = monkeyPhoto(c, c.need("cloudKey"));
            JSONArray faces = new JSONArray();
            if (photo != null) {
                int side = Math.min(photo.getWidth(), photo.getHeight());
                JSONObject face = new JSONObject();
                face.put("left", (photo.getWidth() - side) / 2);
                face.put("top", (photo.getHeight() - side) / 2);
                face.put("right", (photo.getWidth() + side) / 2);
                face.put("bottom", (photo.getHeight() + side) / 2);
                faces.add(face);
            }
            return faces;
        });
        m.put("velvofen.detection.monkey.getbabyface", AppMethods::babyFace);
        registerCaptions(m);
        registerFeedback(m);
        m.put("velvofen.citys.get", AppMethods::cities);
    }

    /** A JSON file of the data folder, e.g. "captions/captions.json"; an empty array when it is not there. */
    private static String dataText(Call c, String name, String otherwise) {
        File file = new File(c.store.dir, name);
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : otherwise;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JSONArray dataList(Call c, String name) {
        return JSON.parseArray(dataText(c, name, "[]"));
    }

    /** The build of update/update.json when it is newer than the caller's, else no update. */
    private static Object update(Call c) {
        JSONObject newest = JSON.parseObject(dataText(c, "update/update.json", "{}"));
        String version = c.form.get("appVersion");
        File file = new File(c.store.dir, "update/" + newest.getString("file"));
        JSONObject update = new JSONObject();
        if (newest.getString("version") == null || !file.isFile() || !newer(newest.getString("version"), version)) {
            update.put("version", version);
            update.put("upgradeLevel", 0);
            return update;
        }
        update.put("version", newest.getString("version"));
        update.put("upgradeLevel", 1);
        update.put("message", newest.getString("message"));
        update.put("url", c.base + "update/" + file.getName());
        try {
            update.put("eTag", Buckets.md5(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return update;
    }

    /** Whether dotted version a is above b, e.g. 1.10 above 1.9. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    /** The user's uploaded monkey photo of a key, decoded; null when it is missing or no image. */
    private static BufferedImage monkeyPhoto(Call c, String key) {
        JSONObject object = Buckets.find(c.store, c.user(), "monkey", key);
        try {
            return object == null ? null : ImageIO.read(new File(object.getString("file")));
        } catch (IOException e) {
            return null;
        }
    }

    /** The centre square of a photo, scaled to the baby face's size. */
    private static BufferedImage face(BufferedImage photo) {
        int side = Math.min(photo.getWidth(), photo.getHeight());
        BufferedImage face = new BufferedImage(BABY_FACE_SIZE, BABY_FACE_SIZE, BufferedImage.TYPE_INT_RGB);
        face.createGraphics().drawImage(photo, 0, 0, BABY_FACE_SIZE, BABY_FACE_SIZE, (photo.getWidth() - side) / 2,
                (photo.getHeight() - side) / 2, (photo.getWidth() + side) / 2, (photo.getHeight() + side) / 2, null);
        return face;
    }

    /**
     * The blend of the father's and mother's faces, kept as the user's file; its score is how alike
     * the two faces are, in percent.
     */
    private static Object babyFace(Call c) {
        BufferedImage father = monkeyPhoto(c, c.need("fatherCloudKey"));
        BufferedImage mother = monkeyPhoto(c, c.need("motherCloudKey"));
        if (father == null || mother == null) {
            throw new ApiError("NO_FACE", "No face was found in the photos");
        }
        BufferedImage a = face(father);
        BufferedImage b = face(mother);
        BufferedImage baby = new BufferedImage(BABY_FACE_SIZE, BABY_FACE_SIZE, BufferedImage.TYPE_INT_RGB);
        long difference = 0;
        for (int y = 0; y < BABY_FACE_SIZE; y++) {
            for (int x = 0; x < BABY_FACE_SIZE; x++) {
                int p = a.getRGB(x, y);
                int q = b.getRGB(x, y);
                int blend = 0;
                for (int shift = 0; shift < 24; shift += 8) {
                    int u = p >> shift & 0xFF;
                    int v = q >> shift & 0xFF;
                    blend |= (u + v) / 2 << shift;
                    difference += Math.abs(u - v);
                }
                baby.setRGB(x, y, blend);
            }
        }
        int score = (int) (100 - difference * 100 / (255L * 3 * BABY_FACE_SIZE * BABY_FACE_SIZE));
        String path = "/monkey-faces/" + c.store.newId() + ".jpg";
        File file = new File(c.store.dir, "objects" + path);
        file.getParentFile().mkdirs();
        try {
            ImageIO.write(baby, "jpg", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JSONObject object = new JSONObject();
        object.put("path", path);
        object.put("file", file.getPath());
        object.put("owner", c.user().getString("objectId"));
        object.put("category", "monkey");
        object.put("type", "image/jpeg");
        c.store.objects.put(path, object);
        JSONObject answer = new JSONObject();
        answer.put("url", c.base + path.substring(1) + "?sid=" + c.sid());
        answer.put("score", score);
        answer.put("subTitle", "Parents " + score + "% alike");
        return answer;
    }

    /** The operator's packages of <data folder>/filters/packages.json, file names made URLs here. */
    private static JSONArray filterPackages(Call c) {
        JSONArray packages = dataList(c, "filters/packages.json");
        File dir = new File(c.store.dir, "filters");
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

    /** A file of a folder of the data folder, e.g. "filters/warm.zip", as a package's URLs name it. */
    static void dataFile(HttpExchange exchange, Store store, String name) throws IOException {
        File file = new File(store.dir, name);
        InputStream shipped = file.isFile() ? null : StandInServer.class.getResourceAsStream(name);
        if (name.indexOf('/') == name.lastIndexOf('/') && shipped != null) {
            // The plain pages that ship with the server, where its data folder has none of its own
            StandInServer.reply(exchange, 200, "text/html; charset=utf-8", StandInServer.read(shipped));
        } else if (name.indexOf('/') != name.lastIndexOf('/') || !file.isFile()) {
            StandInServer.reply(exchange, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
        } else {
            StandInServer.reply(exchange, 200, name.endsWith(".zip") ? "application/zip" : name.endsWith(".html")
                    ? "text/html; charset=utf-8" : "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
    }

    private static void registerCaptions(Map<String, Call.Method> m) {
        m.put("velvofen.caption.query", c -> {
            c.user();
            JSONObject answer = new JSONObject();
            answer.put("captionRepo", dataList(c, "captions/captions.json"));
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
