// Stand-in for the app's server, which can't be had here: the file buckets that
// com.solsator.sdk.transfer uploads to (a PUT of the file, or POST ?uploads, PUT ?partNumber&uploadId
// and POST ?uploadId to complete), each request carrying the Authorization that
// velvofen.storage.upload.sign gave for its method and resource; the ETag answered is the md5 that
// the upload tasks check. Files go to <data folder>/objects and come back through GET and /down/.
package standin.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks and stores uploads against grants that sign() makes: each grant sits under a random
 * Authorization token, holding the method, resource, owner, category and type, and it lasts
 * fifteen minutes, so sign() must come before the request it covers. Expired grants are swept on
 * each sign(), and a grant stays usable until then. handle() accepts a request only when its token
 * names a live grant with the same method and a resource ending in the request's path and query.
 * It then starts a multipart upload, keeps a part, joins the parts in the order the completion
 * body lists them, or saves a single PUT. stored() records each file in store.objects under its
 * path. GET and /down/ go through serve(), which gives avatars to anyone and other files only to
 * the owner's session.
 */
final class Buckets {
    private static final long GRANT_LIFE_MS = 15 * 60 * 1000;
    private static final Pattern PART = Pattern.compile("<PartNumber>(\\d+)</PartNumber>");

    private Buckets() {
    }

    /** velvofen.storage.upload.sign: the headers one upload request goes out with. */
    static Object sign(Call c) {
        JSONObject user = c.user();
        String resource = c.need("cloudkey");
        if (resource.contains("..")) {
            throw new ApiError("PARAM_ERROR", "Bad resource");
        }
        c.store.grants.values().removeIf(g -> g.getLongValue("expires") < System.currentTimeMillis());
        String auth = "STANDIN " + c.store.newId();
        JSONObject grant = new JSONObject();
        grant.put("method", c.need("method"));
        grant.put("resource", resource);
        grant.put("owner", user.getString("objectId"));
        grant.put("category", c.str("biz") == null ? "storage" : c.str("biz"));
        grant.put("type", c.str("type"));
        grant.put("expires", System.currentTimeMillis() + GRANT_LIFE_MS);
        c.store.grants.put(auth, grant);
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        JSONObject headers = new JSONObject();
        headers.put("Authorization", auth);
        headers.put("Content-Type", c.str("type"));
        headers.put("Date", date.format(new Date()));
        JSONObject answer = new JSONObject();
        answer.put("headers", headers);
        return answer;
    }

    /** The user's file of a category whose key ends its path, e.g. an avatar "<id>/<name>.jpg". */
    static JSONObject find(Store store, JSONObject user, String category, String key) {
        for (JSONObject object : store.objects.values()) {
            if (object.getString("owner").equals(user.getString("objectId"))
                    && category.equals(object.getString("category"))
                    && object.getString("path").endsWith("/" + key)) {
                return object;
            }
        }
        return null;
    }

    static void handle(HttpExchange exchange, Store store) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = StandInServer.form(query);
        if ("GET".equals(method)) {
            serve(exchange, store, store.objects.get(path), params.get("sid"));
            return;
        }
        // The signed resource names the bucket; a request to a bucket's own host leaves it out.
        JSONObject grant = store.grants.get(exchange.getRequestHeaders().getFirst("Authorization"));
        String target = path + (query == null ? "" : "?" + query);
        if (grant == null || grant.getLongValue("expires") < System.currentTimeMillis()
                || !grant.getString("method").equals(method) || !grant.getString("resource").endsWith(target)) {
            StandInServer.reply(exchange, 403, "text/plain", "Not signed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String resource = grant.getString("resource");
        String objectPath = resource.contains("?") ? resource.substring(0, resource.indexOf('?')) : resource;
        byte[] body = StandInServer.read(exchange.getRequestBody());
        if ("POST".equals(method) && "uploads".equals(query)) {
            String uploadId = store.newId();
            store.multiparts.put(uploadId, new JSONObject());
            xml(exchange, "<InitiateMultipartUploadResult><UploadId>" + uploadId + "</UploadId></InitiateMultipartUploadResult>");
        } else if (params.containsKey("partNumber")) {
            JSONObject parts = store.multiparts.get(params.get("uploadId"));
            if (parts == null) {
                StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            File part = new File(store.dir, "parts/" + params.get("uploadId") + "." + params.get("partNumber"));
            write(part, body);
            parts.put(params.get("partNumber"), part.getPath());
            exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            StandInServer.reply(exchange, 200, null, new byte[0]);
        } else if (params.containsKey("uploadId")) {
            JSONObject parts = store.multiparts.remove(params.get("uploadId"));
            if (parts == null) {
                StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            File file = file(store, objectPath);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                Matcher matcher = PART.matcher(new String(body, StandardCharsets.UTF_8));
                while (matcher.find()) {
                    File part = new File(parts.getString(matcher.group(1)));
                    out.write(Files.readAllBytes(part.toPath()));
                    part.delete();
                }
            }
            String etag = md5(Files.readAllBytes(file.toPath()));
            stored(store, grant, objectPath, file, etag);
            xml(exchange, "<CompleteMultipartUploadResult><ETag>\"" + etag + "\"</ETag></CompleteMultipartUploadResult>");
        } else if ("PUT".equals(method)) {
            File file = file(store, objectPath);
            write(file, body);
            String etag = md5(body);
            stored(store, grant, objectPath, file, etag);
            exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
            StandInServer.reply(exchange, 200, null, new byte[0]);
        } else {
            StandInServer.reply(exchange, 400, "text/plain", new byte[0]);
        }
    }

    /** /down/?key=<cloud key>&sid=<session>: a photo of the session's user, as ImageUrlBuilder asks. */
    static void download(HttpExchange exchange, Store store, Map<String, String> params) throws IOException {
        String id = params.get("sid") == null ? null : store.sessions.get(params.get("sid"));
        JSONObject photo = id == null || params.get("key") == null ? null
                : store.table(store.users.get(id), "photos").get(params.get("key"));
        JSONObject object = photo == null || photo.getIntValue("status") != 1 ? null
                : store.objects.get(photo.getString("path"));
        serve(exchange, store, object, params.get("sid"));
    }

    /** Avatars are public; other files go to their owner's session only. */
    private static void serve(HttpExchange exchange, Store store, JSONObject object, String sid) throws IOException {
        if (object == null) {
            StandInServer.reply(exchange, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
        } else if (!"avatar".equals(object.getString("category"))
                && (sid == null || !object.getString("owner").equals(store.sessions.get(sid)))) {
            StandInServer.reply(exchange, 403, "text/plain", "Not yours".getBytes(StandardCharsets.UTF_8));
        } else {
            byte[] body = Files.readAllBytes(new File(object.getString("file")).toPath());
            StandInServer.reply(exchange, 200, object.getString("type"), body);
        }
    }

    private static void stored(Store store, JSONObject grant, String path, File file, String etag) {
        JSONObject object = new JSONObject();
        object.put("path", path);
        object.put("file", file.getPath());
        object.put("owner", grant.getString("owner"));
        object.put("category", grant.getString("category"));
        object.put("type", grant.getString("type"));
        object.put("etag", etag);
        store.objects.put(path, object);
        if ("storage".equals(object.getString("category"))) {
            StorageMethods.fileArrived(store, store.users.get(grant.getString("owner")), object, file.length());
        }
    }

    private static File file(Store store, String path) {
        return new File(store.dir, "objects" + path);
    }

    private static void write(File file, byte[] body) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    private static void xml(HttpExchange exchange, String text) throws IOException {
        StandInServer.reply(exchange, 200, "application/xml", text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
