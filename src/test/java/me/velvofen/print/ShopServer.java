package me.velvofen.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.ImageUrlBuilder;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.Uploader;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.User;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.transfer.UploadClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import me.velvofen.cache.PhotoCache;
import me.velvofen.cache.ServerController;

import standin.server.StandInServer;

/**
 * The stand-in server for the order screens' tests: started on this machine, the SDK pointed at
 * it as -Dvelvofen.server does, a user signed up through the SDK and left signed in as the login
 * screen leaves one, and the rows the server keeps for that user.
 */
public final class ShopServer {
    public final StandInServer server;
    public final User user;

    /** What a callback got. */
    public static class Answer<T> implements BaseApi.BusinessCallback<T> {
        public volatile Boolean success;
        public T result;

        @Override
        public void onSuccess(BusinessResponse response, T result, String apiName) {
            this.result = result;
            success = true;
        }

        @Override
        public void onFailure(BusinessResponse response, T result, String apiName) {
            success = false;
        }
    }

    public ShopServer(File folder, String email) throws Exception {
        server = new StandInServer(0, folder);
        server.start();
        System.setProperty("velvofen.server", server.url());
        SolsatorSdk.setEnvironment(SolsatorSdk.Environment2.ONLINE);
        appVersion();
        Answer<User> signedUp = new Answer<>();
        new UserApi().registerWithFetchedToken(email, "secret-1", email, signedUp);
        await(() -> signedUp.success != null);
        assertTrue(signedUp.success);
        user = signedUp.result;
        User.saveData(user);
        // As the login screen leaves it: the user's database and photo cache open, which starts
        // the SDK again for that user. The flag that guards them is static, so one an earlier
        // test left open is closed first.
        Application app = RuntimeEnvironment.getApplication();
        ServerController.stopServer(app);
        ServerController.startServer(app);
        appVersion();
        await(() -> PhotoCache.getInstance().isLoaded());
    }

    /** The manifest names no versionName, which an installed app has and the API sends. */
    private static void appVersion() {
        if (SolsatorSdk.appVersion == null) {
            SolsatorSdk.appVersion = "1.0";
        }
    }

    public void stop() {
        ServerController.stopServer(RuntimeEnvironment.getApplication());
        System.clearProperty("velvofen.server");
        server.stop();
    }

    /** Runs the main looper, where Volley answers, until done holds (at most 15 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /**
     * Photos in the library: each a JPEG written to dir, uploaded and added on the server, and
     * kept on the phone as uploaded.
     */
    public ArrayList<Photo> libraryPhotos(File dir, int count) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone is on Wi-Fi, which uploads a photo in one request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        ArrayList<Photo> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "print" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(900, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            String key = ImageUrlBuilder.newRandomId(i);
            final int[] uploaded = new int[1];
            UploadClient.storage().upload(key, file, new UploadClient.UploadListener() {
                @Override
                public void onProgress(int progressState, String cloudKey, int percent, long speed) {
                    if (progressState != 3) {
                        uploaded[0] = progressState;
                    }
                }

                @Override
                public void onSuccess(String cloudKey, String etag) {
                    uploaded[0] = 1;
                }
            });
            await(() -> uploaded[0] != 0);
            assertEquals(1, uploaded[0]);
            com.solsator.sdk.model.Photo added = new com.solsator.sdk.model.Photo();
            added.setCloudKey(key);
            added.setName(file.getName());
            added.setDate(1700000000000L + i);
            added.setType(com.solsator.sdk.model.Photo.TYPE_IMAGE);
            Answer<JSONObject> joined = new Answer<>();
            Uploader uploader = new Uploader();
            uploader.setListener(joined);
            uploader.upload(added, "");
            await(() -> joined.success != null);
            assertTrue(joined.success);

            Photo photo = new Photo();
            photo.setCloudKey(key);
            photo.setName(file.getName());
            photo.setDate(1700000000L + i);
            photo.setImageWidth(900);
            photo.setImageHeight(640);
            photo.setIndexSync(1);
            photos.add(photo);
        }
        PhotoStore.insertPhotoBatches(app, photos);
        return photos;
    }

    /** One of the user's tables in the server's store, e.g. "orders", "sdOrders", "receivers". */
    @SuppressWarnings("unchecked")
    public Map<String, JSONObject> table(String name) throws Exception {
        Object store = store();
        Method table = store.getClass().getDeclaredMethod("table", JSONObject.class, String.class);
        table.setAccessible(true);
        return (Map<String, JSONObject>) table.invoke(store, serverUser(), name);
    }

    /** The user as the server keeps it. */
    @SuppressWarnings("unchecked")
    public JSONObject serverUser() throws Exception {
        Object store = store();
        Field users = store.getClass().getDeclaredField("users");
        users.setAccessible(true);
        return ((Map<String, JSONObject>) users.get(store)).get(user.getObjectId());
    }

    private Object store() throws Exception {
        Field field = StandInServer.class.getDeclaredField("store");
        field.setAccessible(true);
        return field.get(server);
    }
}
