// Stand-in for the app's server, which can't be had here: the photo library methods that
// StorageApi, AlbumApi and Uploader send (photos and their files, favourites, hidden photos,
// deletes, albums and the photos in them, and the sync lists that page through what changed
// since a modify time).
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

final class StorageMethods {
    private static final String[] ALBUM = {"albumId", "albumName", "gmtCreate", "status"};
    private static final String[] RELATION = {"albumId", "cloudKey", "status"};

    private StorageMethods() {
    }

    static void register(Map<String, Call.Method> m) {
        m.put("velvofen.storage.upload.sign", Buckets::sign);
        m.put("velvofen.storage.add", StorageMethods::add);
        m.put("velvofen.storage.get.list", c -> {
            List<JSONObject> rows = rows(c, "photos", -1, true);
            rows.sort(Comparator.comparingLong((JSONObject p) -> p.getLongValue("date")));
            if (c.num("isRevert", 0) == 1) {
                Collections.reverse(rows);
            }
            return Views.syncPage(rows, c.num("offset", 0), c.num("limit", 100), "list", "maxModifyTime", 0, Views.PHOTO);
        });
        m.put("velvofen.storage.get.list.sync", c -> Views.syncPage(rows(c, "photos", c.lng("date"), false),
                c.num("offset", 0), c.num("limit", 100), "list", "maxModifyTime", c.lng("date"), Views.PHOTO));
        m.put("velvofen.storage.fav", c -> {
            for (JSONObject photo : photos(c)) {
                photo.put("fav", "true".equals(c.str("isFav")) ? 1 : 0);
                photo.put("modifyTime", c.store.clock());
            }
            return new JSONObject();
        });
        m.put("velvofen.storage.opt.hidden", c -> {
            for (JSONObject photo : photos(c)) {
                photo.put("hidden", "true".equals(c.str("hidden")) ? 1 : 0);
                photo.put("modifyTime", c.store.clock());
            }
            return true;
        });
        m.put("velvofen.storage.delete", StorageMethods::delete);
        m.put("velvofen.storage.get.extraInfo", c -> {
            List<JSONObject> infos = new ArrayList<>();
            for (JSONObject photo : photos(c)) {
                JSONObject info = new JSONObject();
                int[] size = imageSize(c.store, photo);
                if (size != null) {
                    info.put("imageWidth", String.valueOf(size[0]));
                    info.put("imageHeight", String.valueOf(size[1]));
                }
                info.put("gmtCreate", photo.getLongValue("date") / 1000);
                if (photo.get("latitude") != null && photo.get("longitude") != null) {
                    info.put("latitude", photo.getDouble("latitude"));
                    info.put("longitude", photo.getDouble("longitude"));
                }
                infos.add(info);
            }
            return infos;
        });
        m.put("velvofen.storage.get.size", c -> {
            List<JSONObject> sizes = new ArrayList<>();
            for (JSONObject photo : photos(c)) {
                int[] size = imageSize(c.store, photo);
                JSONObject view = Views.copy(photo, "cloudKey");
                view.put("imageWidth", size == null ? 0 : size[0]);
                view.put("imageHeight", size == null ? 0 : size[1]);
                sizes.add(view);
            }
            return sizes;
        });
        m.put("velvofen.storage.video.presignedurl", c -> {
            JSONObject photo = c.store.table(c.user(), "photos").get(c.need("cloudkey"));
            if (photo == null || photo.getIntValue("status") != 1 || photo.getString("path") == null) {
                throw new ApiError("CANT_NOT_FIND_STORE_INDEX", "No such photo");
            }
            JSONObject answer = new JSONObject();
            answer.put("url", c.base + photo.getString("path").substring(1) + "?sid=" + c.sid());
            return answer;
        });
        registerAlbums(m);
    }

    /** A photo joins the library once its file is in the storage bucket. */
    private static Object add(Call c) {
        JSONObject user = c.user();
        String key = c.need("cloudKey");
        JSONObject object = Buckets.find(c.store, user, "storage", key);
        if (object == null) {
            throw new ApiError("FILE_NOT_UPLOADED", "The photo's file has not been uploaded");
        }
        String albumId = c.str("albumId");
        if (albumId != null && !albumId.isEmpty()) {
            relate(c, album(c, albumId), key, 1);
        }
        JSONObject photo = Views.copy(c.data, "cloudKey", "name", "date", "day", "type", "from", "filter",
                "latitude", "longitude");
        JSONObject old = c.store.table(user, "photos").get(key);
        photo.put("fav", old != null && old.getIntValue("status") == 1 ? old.getIntValue("fav") : 0);
        c.store.table(user, "photos").put(key, photo);
        fileArrived(c.store, user, object, new File(object.getString("file")).length());
        return new JSONObject();
    }

    /** Links a file that reached the storage bucket to its photo, by the key that ends its path. */
    static void fileArrived(Store store, JSONObject user, JSONObject object, long size) {
        String path = object.getString("path");
        JSONObject photo = null;
        // The app's keys are paths themselves ("hash/day/name.jpg").
        for (Map.Entry<String, JSONObject> row : store.table(user, "photos").entrySet()) {
            if (path.endsWith("/" + row.getKey())) {
                photo = row.getValue();
            }
        }
        if (photo != null) {
            photo.put("path", path);
            photo.put("size", size);
            photo.put("status", 1);
            // What the app keeps for an uploaded photo.
            photo.put("indexSync", 1);
            photo.put("modifyTime", store.clock());
        }
    }

    private static Object delete(Call c) {
        JSONObject user = c.user();
        for (JSONObject photo : photos(c)) {
            photo.put("status", 2);
            photo.put("modifyTime", c.store.clock());
            JSONObject object = c.store.objects.remove(photo.getString("path"));
            if (object != null) {
                new File(object.getString("file")).delete();
            }
            for (JSONObject relation : c.store.table(user, "relations").values()) {
                if (relation.getString("cloudKey").equals(photo.getString("cloudKey"))) {
                    relation.put("status", 2);
                    relation.put("modifyTime", c.store.clock());
                }
            }
        }
        return new JSONObject();
    }

    private static void registerAlbums(Map<String, Call.Method> m) {
        m.put("velvofen.album.add", c -> {
            JSONObject album = new JSONObject();
            album.put("albumId", c.need("albumId"));
            album.put("albumName", c.need("albumName"));
            album.put("gmtCreate", System.currentTimeMillis() / 1000);
            album.put("status", 1);
            album.put("modifyTime", c.store.clock());
            // Adding an album again is no change; a deleted one comes back.
            JSONObject old = c.store.table(c.user(), "albums").get(album.getString("albumId"));
            if (old == null || old.getIntValue("status") != 1) {
                c.store.table(c.user(), "albums").put(album.getString("albumId"), album);
            }
            return true;
        });
        m.put("velvofen.album.update", c -> {
            JSONObject album = album(c, c.need("albumId"));
            album.put("albumName", c.need("albumName"));
            album.put("modifyTime", c.store.clock());
            return true;
        });
        m.put("velvofen.album.delete", c -> {
            JSONObject album = album(c, c.need("albumId"));
            album.put("status", 2);
            album.put("modifyTime", c.store.clock());
            for (JSONObject relation : c.store.table(c.user(), "relations").values()) {
                if (relation.getString("albumId").equals(album.getString("albumId"))) {
                    relation.put("status", 2);
                    relation.put("modifyTime", c.store.clock());
                }
            }
            return true;
        });
        m.put("velvofen.album.addPic", c -> {
            JSONObject album = album(c, c.need("albumId"));
            for (String key : c.list("cloudKeys")) {
                relate(c, album, key, 1);
            }
            return true;
        });
        m.put("velvofen.album.deletePic", c -> {
            JSONObject album = album(c, c.need("albumId"));
            for (String key : c.list("cloudKeys")) {
                relate(c, album, key, 2);
            }
            return true;
        });
        m.put("velvofen.album.getlist.sync", c -> {
            List<JSONObject> rows = rows(c, "albums", c.lng("date"), false);
            return Views.syncPage(rows, 0, rows.size(), "lists", "time", c.lng("date"), ALBUM);
        });
        m.put("velvofen.album.relation.sync", c -> Views.syncPage(rows(c, "relations", c.lng("date"), false),
                c.num("offset", 0), c.num("limit", 100), "lists", "time", c.lng("date"), RELATION));
        m.put("velvofen.album.relation.getlist", c -> Views.syncPage(rows(c, "relations", c.lng("date"), true),
                c.num("offset", 0), c.num("limit", 100), "lists", "time", c.lng("date"), RELATION));
    }

    private static JSONObject album(Call c, String albumId) {
        JSONObject album = c.store.table(c.user(), "albums").get(albumId);
        if (album == null || album.getIntValue("status") != 1) {
            throw new ApiError("ALBUM_NO_EXIT", "This album does not exist");
        }
        return album;
    }

    /** A photo may join an album before its own upload is done: the app syncs both on their own. */
    private static void relate(Call c, JSONObject album, String key, int status) {
        JSONObject relation = new JSONObject();
        relation.put("albumId", album.getString("albumId"));
        relation.put("cloudKey", key);
        relation.put("status", status);
        relation.put("modifyTime", c.store.clock());
        c.store.table(c.user(), "relations").put(album.getString("albumId") + "|" + key, relation);
    }

    /** A table's rows changed after since, oldest change first; live ones only if asked. */
    private static List<JSONObject> rows(Call c, String table, long since, boolean liveOnly) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : c.store.table(c.user(), table).values()) {
            if (row.getLongValue("modifyTime") > since && (!liveOnly || row.getIntValue("status") == 1)) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong((JSONObject row) -> row.getLongValue("modifyTime")));
        return rows;
    }

    /** The user's live photos named by "cloudKeys"; none of them is CANT_NOT_FIND_STORE_INDEX. */
    private static List<JSONObject> photos(Call c) {
        Map<String, JSONObject> table = c.store.table(c.user(), "photos");
        List<JSONObject> photos = new ArrayList<>();
        for (String key : c.list("cloudKeys")) {
            JSONObject photo = table.get(key);
            if (photo != null && photo.getIntValue("status") == 1) {
                photos.add(photo);
            }
        }
        if (photos.isEmpty()) {
            throw new ApiError("CANT_NOT_FIND_STORE_INDEX", "No such photo");
        }
        return photos;
    }

    /** Width and height from the image file's header, or null for a video or an unknown format. */
    private static int[] imageSize(Store store, JSONObject photo) {
        JSONObject object = store.objects.get(photo.getString("path"));
        if (object == null) {
            return null;
        }
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(object.getString("file")))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            reader.setInput(in);
            return new int[]{reader.getWidth(0), reader.getHeight(0)};
        } catch (Exception e) {
            return null;
        }
    }
}
