package com.solsator.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.Order;
import com.solsator.sdk.model.User;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The API layer against a server on this machine: what a call sends, and how each kind of
 * answer reaches its callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlbumApiTest {

    private HttpServer server;
    /**
     * Filled on the server's thread and read on the test thread, hence a concurrent map; it is
     * cleared at the start of each request, so it holds only the last one.
     */
    private final Map<String, String> sent = new ConcurrentHashMap<>();
    /**
     * The body the server sends next; each test sets it before its call, and one test changes it
     * between two calls. Volatile because the server thread reads it.
     */
    private volatile String answer;
    /**
     * HTTP status of every reply; JUnit makes a new instance for each test, so only the test that
     * sets 500 sees it.
     */
    private volatile int status = 200;

    /** What a callback got: which method ran, and its arguments. */
    private static class Outcome<T> implements BaseApi.BusinessCallback<T> {
        /**
         * Set last in record, after the other fields, so when await stops on a non-null method the
         * other fields are already filled.
         */
        volatile String method;
        BusinessResponse response;
        T result;
        String apiName;

        @Override
        public void onSuccess(BusinessResponse response, T result, String apiName) {
            record("success", response, result, apiName);
        }

        @Override
        public void onFailure(BusinessResponse response, T result, String apiName) {
            record("failure", response, result, apiName);
        }

        private void record(String method, BusinessResponse response, T result, String apiName) {
            this.response = response;
            this.result = result;
            this.apiName = apiName;
            this.method = method;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler runs on the server's own thread for every path under "/".
        server.createContext("/", exchange -> {
            sent.clear();
            // The body is form-encoded: pairs are split on "&", each on its first "=" only, so a
            // value holding "=" stays whole, and both halves are URL-decoded as UTF-8.
            for (String pair : read(exchange.getRequestBody()).split("&")) {
                String[] kv = pair.split("=", 2);
                sent.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The length is the byte count of the UTF-8 body, not its char count.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // What SolsatorSdk.init sets up, less its image cache.
        SolsatorSdk.appContext = RuntimeEnvironment.getApplication();
        SolsatorSdk.appVersion = "1.0";
        SolsatorSdk.channel = "test";
        // The port is the one the server actually bound, since it was created with port 0; calls
        // go to "/do", which the "/" context takes.
        SolsatorSdk.cnApiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/do";
        SolsatorSdk.setServiceAz(false);
        User user = new User();
        user.setObjectId("u1");
        user.setSessionToken("session-1");
        // This token is what the deleteAlbum test later finds as "sid".
        SolsatorSdk.currentUser = user;
    }

    @After
    public void tearDown() {
        // The listener is static SDK state, so it is cleared and does not outlive the test that
        // set it.
        SolsatorSdk.setShutdownListener(null);
        server.stop(0);
    }

    /**
     * Reads until -1 in 4 KB chunks and decodes the whole body as UTF-8 at once, so a multi-byte
     * char split across chunks stays intact.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Volley answers on the main looper: run it until the callback has been called. */
    private static void await(Outcome<?> outcome) throws InterruptedException {
        // Waits at most 10 s; on timeout it returns quietly and the test fails at its first check
        // of outcome.method.
        long end = System.currentTimeMillis() + 10000;
        while (outcome.method == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the server thread time to answer between idles of the looper.
            Thread.sleep(10);
        }
    }

    @Test
    public void deleteAlbumPostsTheCallAndReportsSuccess() throws Exception {
        answer = "{\"status\":\"ok\",\"result\":true}";
        Outcome<Boolean> outcome = new Outcome<>();

        new AlbumApi().deleteAlbum("album-7", outcome);
        await(outcome);

        assertEquals("success", outcome.method);
        assertTrue(outcome.result);
        assertEquals("velvofen.album.delete", outcome.apiName);
        // "a" holds the API name, the same one handed to the callback; "v" is appVersion and "sid"
        // the current user's session token.
        assertEquals("velvofen.album.delete", sent.get("a"));
        assertEquals("1.0", sent.get("v"));
        assertEquals("session-1", sent.get("sid"));
        // postData is a JSON string inside the form, so it is parsed before albumId is read.
        assertEquals("album-7", JSON.parseObject(sent.get("postData")).getString("albumId"));
    }

    @Test
    public void errorAnswerReachesTheFailureCallbackWithTheServerMessage() throws Exception {
        // An HTTP 200 whose body says "status":"error": the server's errorCode becomes resultCode
        // and errorMsg the description.
        answer = "{\"status\":\"error\",\"errorCode\":\"PASSWORD_ERROR\",\"errorMsg\":\"wrong password\"}";
        Outcome<Boolean> outcome = new Outcome<>();

        new AlbumApi().addAlbum("album-7", "Trip", outcome);
        await(outcome);

        assertEquals("failure", outcome.method);
        assertEquals("PASSWORD_ERROR", outcome.response.getResultCode());
        assertEquals("wrong password", outcome.response.getDescription());
    }

    @Test
    public void httpErrorReachesTheFailureCallbackAsNetworkError() throws Exception {
        // A 500 with a non-JSON body: the failure callback gets BaseApi.NETWORK_ERROR, not a code
        // from the body.
        status = 500;
        answer = "down";
        Outcome<Boolean> outcome = new Outcome<>();

        new AlbumApi().updateAlbum("album-7", "Trip", outcome);
        await(outcome);

        assertEquals("failure", outcome.method);
        assertEquals(BaseApi.NETWORK_ERROR, outcome.response.getResultCode());
    }

    @Test
    public void endedSessionStopsWhatRunsForTheUser() throws Exception {
        // SESSION_INVALID both fails the call and runs the shutdown listener set below.
        answer = "{\"status\":\"error\",\"errorCode\":\"SESSION_INVALID\",\"errorMsg\":\"session ended\"}";
        final AtomicBoolean stopped = new AtomicBoolean();
        SolsatorSdk.setShutdownListener(new BaseApi.ShutdownListener() {
            @Override
            public void onShutdown(Context context) {
                stopped.set(true);
            }
        });
        Outcome<Boolean> outcome = new Outcome<>();

        new AlbumApi().deleteAlbumPics("album-7", "k1,k2", outcome);
        await(outcome);

        assertEquals("failure", outcome.method);
        assertTrue(stopped.get());
    }

    @Test
    public void resultIsParsedIntoTheTypeTheCallAsksFor() throws Exception {
        // result is an object; getSessionToken hands back only its "token" string and ignores
        // "other".
        answer = "{\"status\":\"ok\",\"result\":{\"token\":\"t-9\",\"other\":1}}";
        Outcome<String> token = new Outcome<>();

        new UserApi().getSessionToken(token);
        await(token);

        assertEquals("success", token.method);
        assertEquals("t-9", token.result);
        assertEquals("atop.public.session.token", sent.get("a"));
    }

    @Test
    public void resultThatDoesNotParseTurnsIntoFailure() throws Exception {
        // result is a string where listOrders expects a list, so the call fails although status is
        // ok.
        answer = "{\"status\":\"ok\",\"result\":\"not a list\"}";
        Outcome<ArrayList<Order>> orders = new Outcome<>();

        new OrderApi().listOrders(0, 20, orders);
        await(orders);

        assertEquals("failure", orders.method);
        assertFalse(orders.response.isSuccess());
        assertEquals("JSON PARSE EXCEPTION", orders.response.getDescription());
        JSONObject postData = JSON.parseObject(sent.get("postData"));
        // listOrders(0, 20, …) puts 20 into postData as "limit".
        assertEquals(20, postData.getIntValue("limit"));

        // An object that lacks the member the call reads.
        answer = "{\"status\":\"ok\",\"result\":{\"other\":1}}";
        // Same server and test: answer was changed before this call, and the new Outcome starts
        // with method null, so await waits again.
        Outcome<String> token = new Outcome<>();
        new UserApi().getSessionToken(token);
        await(token);
        assertEquals("failure", token.method);
    }
}
