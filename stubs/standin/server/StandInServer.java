// Stand-in for the app's server, which can't be had here: a small server on 127.0.0.1 that answers
// the business API methods of com.solsator.sdk.api (the "velvofen.*" and "atop.*" calls that
// ApiRequest posts as a form and BusinessRequest reads back as {"status":"ok","result":...}),
// takes the files that com.solsator.sdk.transfer uploads (signed with velvofen.storage.upload.sign,
// single or multipart) into its data folder, and serves them back to FileDownloadRequest.
// Start: java -cp <classes>:<fastjson> standin.server.StandInServer [port] [data folder]
// Paths: /api (business calls), /down/?key=..&sid=.. (downloads), /share/<id> (a shared story),
// /filters/<name>, /update/<name> (the filter packages and the newer build that the operator put in
// <data folder>/filters/ and update/, see AppMethods), /<name>.html (a page of <data folder>/pages/,
// such as terms.html and privacy.html), /cardshop (the SD card shop, see OrderMethods);
// any other path is a file of the upload buckets, e.g. /media-bucket/00/21/0021/<key>.
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StandInServer {
    private final Store store;
    private final HttpServer server;
    private final Map<String, Call.Method> methods = new HashMap<>();

    public StandInServer(int port, File dataFolder) throws IOException {
        store = new Store(dataFolder);
        UserMethods.register(methods);
        StorageMethods.register(methods);
        ShareMethods.register(methods);
        OrderMethods.register(methods);
        AppMethods.register(methods);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One thread answers every request, so the store needs no locks.
        server.createContext("/", exchange -> {
            try {
                route(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "standin-server-data");
        StandInServer server = new StandInServer(port, data);
        server.start();
        System.out.println("[standin server] listening on " + server.url() + " (API at " + server.url()
                + "api), files in " + data.getAbsolutePath());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** e.g. "http://127.0.0.1:8080/" */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        if (path.equals("/api")) {
            answer(exchange, form(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)), base);
        } else if (path.startsWith("/down")) {
            Buckets.download(exchange, store, form(exchange.getRequestURI().getRawQuery()));
        } else if (path.startsWith("/share/")) {
            ShareMethods.page(exchange, store, path.substring("/share/".length()), base);
        } else if (path.startsWith("/filters/") || path.startsWith("/update/")) {
            AppMethods.dataFile(exchange, store, path.substring(1));
        } else if (path.matches("/[^/]+\\.html")) {
            AppMethods.dataFile(exchange, store, "pages" + path);
        } else if (path.equals("/cardshop")) {
            OrderMethods.cardShop(exchange, base);
        } else {
            Buckets.handle(exchange, store);
        }
    }

    private void answer(HttpExchange exchange, Map<String, String> form, String base) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            Call.Method method = methods.get(form.get("a"));
            if (method == null) {
                throw new ApiError("API_NOT_FOUND", "No such method: " + form.get("a"));
            }
            Object result = method.answer(new Call(store, form, base));
            answer.put("status", "ok");
            answer.put("result", result);
        } catch (ApiError e) {
            System.out.println("[standin server] " + form.get("a") + ": " + e.code);
            answer.put("status", "error");
            answer.put("errorCode", e.code);
            answer.put("errorMsg", e.getMessage());
        }
        reply(exchange, 200, "application/json; charset=utf-8",
                JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> form(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return form;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
