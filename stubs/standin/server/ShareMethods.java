// Stand-in for the app's server, which can't be had here: the photo stories that ShareApi and
// ShareBusiness send (create, edit, detail, the user's own, the most liked of everyone, cancel),
// and the page at /share/<id> that a shared link opens, which counts its views.
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ShareMethods {
    private static final String[] SETTINGS = {"shareTo", "title", "lbs", "isFast", "showOrigin", "tpId", "musicId"};

    private ShareMethods() {
    }

    static void register(Map<String, Call.Method> m) {
        m.put("velvofen.share.create.v4", c -> {
            JSONObject share = new JSONObject();
            share.put("id", c.store.newId());
            share.put("uid", c.user().getString("objectId"));
            share.put("createTime", System.currentTimeMillis() / 1000);
            share.put("hits", 0);
            share.put("totalPraise", 0);
            c.store.shares.put(share.getString("id"), share);
            return save(c, share);
        });
        m.put("velvofen.share.edit.v4", c -> save(c, own(c)));
        m.put("velvofen.share.detail", c -> story(c, own(c)));
        m.put("velvofen.share.cancel", c -> {
            c.store.shares.remove(own(c).getString("id"));
            return true;
        });
        m.put("velvofen.share.my", c -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject share : c.store.shares.values()) {
                if (share.getString("uid").equals(c.user().getString("objectId"))) {
                    mine.add(0, share);
                }
            }
            return list(c, mine);
        });
        m.put("velvofen.share.nice.list", c -> {
            c.user();
            List<JSONObject> all = new ArrayList<>(c.store.shares.values());
            all.sort(Comparator.comparingInt((JSONObject s) -> s.getIntValue("totalPraise"))
                    .thenComparingInt(s -> s.getIntValue("hits")).reversed());
            return list(c, all);
        });
    }

    private static JSONObject own(Call c) {
        JSONObject share = c.store.shares.get(c.need("shareId"));
        if (share == null || !share.getString("uid").equals(c.user().getString("objectId"))) {
            throw new ApiError("SHARE_NOT_EXIST", "This story does not exist");
        }
        return share;
    }

    private static Object save(Call c, JSONObject share) {
        JSONArray items = c.data.getJSONArray("shareContent");
        if (items == null || items.isEmpty()) {
            throw new ApiError("PARAM_ERROR", "A story needs at least one photo or text");
        }
        share.putAll(Views.copy(c.data, SETTINGS));
        share.put("items", items);
        JSONObject answer = new JSONObject();
        answer.put("shareId", share.getString("id"));
        answer.put("shareurl", c.base + "share/" + share.getString("id"));
        return answer;
    }

    private static JSONObject list(Call c, List<JSONObject> shares) {
        JSONObject answer = new JSONObject();
        List<JSONObject> stories = new ArrayList<>();
        for (JSONObject share : Views.page(shares, c.num("offset", 0), c.num("limit", 20))) {
            stories.add(story(c, share));
        }
        answer.put("list", stories);
        answer.put("total", shares.size());
        return answer;
    }

    /** A story as PhotoStory reads it; its first photo is its cover. */
    private static JSONObject story(Call c, JSONObject share) {
        JSONObject story = Views.copy(share, "id", "title", "createTime", "hits", "totalPraise", "lbs",
                "showOrigin", "tpId", "musicId");
        String url = c.base + "share/" + share.getString("id");
        story.put("shareUrl", url);
        List<JSONObject> data = new ArrayList<>();
        JSONArray items = share.getJSONArray("items");
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject datum = new JSONObject();
            datum.put("id", i + 1);
            datum.put("order", i);
            datum.put("shareId", share.getString("id"));
            datum.put("uid", share.getString("uid"));
            datum.put("cloudKey", item.getString("cloudKey"));
            datum.put("describe", item.getString("text"));
            datum.put("type", item.getString("type"));
            datum.put("status", 1);
            if (item.getString("cloudKey") != null && story.get("cloudKey") == null) {
                story.put("cloudKey", item.getString("cloudKey"));
                story.put("defaultImage", url + "/" + i);
                story.put("defaultLargeImage", url + "/" + i);
            }
            data.add(datum);
        }
        story.put("totalStorages", data.stream().filter(d -> d.get("cloudKey") != null).count());
        story.put("shareDataDOList", data);
        return story;
    }

    /** /share/<id>: the story's page; /share/<id>/<n>: the photo of its n-th part. */
    static void page(HttpExchange exchange, Store store, String rest, String base) throws IOException {
        String[] parts = rest.split("/");
        JSONObject share = store.shares.get(parts[0]);
        JSONArray items = share == null ? null : share.getJSONArray("items");
        if (items == null) {
            StandInServer.reply(exchange, 404, "text/plain", "No such story".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (parts.length > 1) {
            int n = Integer.parseInt(parts[1]);
            String key = n < items.size() ? items.getJSONObject(n).getString("cloudKey") : null;
            JSONObject object = key == null ? null : Buckets.find(store, store.users.get(share.getString("uid")), "storage", key);
            if (object == null) {
                StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
            } else {
                StandInServer.reply(exchange, 200, object.getString("type"),
                        Files.readAllBytes(new File(object.getString("file")).toPath()));
            }
            return;
        }
        share.put("hits", share.getIntValue("hits") + 1);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(share.getString("title"))).append("</title></head><body><h1>")
                .append(escape(share.getString("title"))).append("</h1>");
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getString("cloudKey") != null) {
                html.append("<p><img style=\"max-width:100%\" src=\"").append(base).append("share/")
                        .append(share.getString("id")).append('/').append(i).append("\"></p>");
            }
            if (item.getString("text") != null) {
                html.append("<p>").append(escape(item.getString("text"))).append("</p>");
            }
        }
        StandInServer.reply(exchange, 200, "text/html; charset=utf-8",
                html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
