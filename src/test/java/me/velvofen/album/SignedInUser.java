package me.velvofen.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.Uploader;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.User;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.transfer.UploadClient;
import com.solsator.sdk.util.MediaStoreUtils;
import com.solsator.server.VelvoFenServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import me.velvofen.app.AppInitializer;
import me.velvofen.cache.PhotoCache;
import me.velvofen.cache.ServerController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.server.StandInServer;

/**
 * A user signed up on a stand-in server and signed in as the sign-up screen leaves it: saved and
 * current; start() then starts the user's store, photo cache and sync service (the service by the
 * host, as Android would start it).
 */
public final class SignedInUser {
    public final StandInServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<VelvoFenServer> service;

    public SignedInUser(File folder, String email) throws Exception {
        server = new StandInServer(0, new File(folder, "server"));
        server.start();
        System.setProperty("velvofen.server", server.url());
        SolsatorSdk.setEnvironment(SolsatorSdk.Environment2.ONLINE);
        // The manifest names no versionName, which an installed app has and every request sends.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        SolsatorSdk.appVersion = "1.0";
        final User[] signedUp = new User[1];
        new UserApi().registerWithFetchedToken(email, "secret-7", email, new BaseApi.BusinessCallback<User>() {
            @Override
            public void onSuccess(BusinessResponse response, User result, String apiName) {
                signedUp[0] = result;
            }

            @Override
            public void onFailure(BusinessResponse response, User result, String apiName) {
                throw new AssertionError(response.getDescription());
            }
        });
        await(() -> signedUp[0] != null);
        User user = signedUp[0];
        user.setService(SolsatorSdk.getServiceCode());
        User.saveData(user);
        SolsatorSdk.currentUser = user;
    }

    /** What follows the sign-up, as SignUpActivity does it. */
    public SignedInUser start() {
        AppInitializer.init();
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(VelvoFenServer.class, started).create().startCommand(0, 1);
        return this;
    }

    /** A photo of the user's library in the app's store, as the app imports a file. */
    public Photo importPhoto(File jpeg) {
        Photo photo = MediaStoreUtils.buildImportedPhoto(jpeg.getAbsolutePath(), 0);
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(photo);
        PhotoStore.insertPhotoBatches(app, photos);
        await(() -> PhotoCache.getInstance().findPhotoByKey(photo.getCloudKey()) != null);
        return photo;
    }

    /**
     * Puts a photo in the user's cloud library, as the app uploads one, from the given source
     * ("import", "camera"); gives its cloud key.
     */
    public String uploadPhoto(File jpeg, String from) {
        Photo imported = MediaStoreUtils.buildImportedPhoto(jpeg.getAbsolutePath(), 0);
        final com.solsator.sdk.model.Photo photo = new com.solsator.sdk.model.Photo();
        photo.setCloudKey(imported.getCloudKey());
        photo.setName(imported.getName());
        photo.setDate(imported.getDate());
        photo.setDay(imported.getDay());
        photo.setSize(imported.getSize());
        photo.setFrom(from);
        // A small file goes up in one request, which reports state 1 when it is stored.
        final int[] state = new int[1];
        UploadClient.storage().upload(photo.getCloudKey(), jpeg, new UploadClient.UploadListener() {
            @Override
            public void onProgress(int progressState, String cloudKey, int percent, long speed) {
                if (progressState != 3) {
                    state[0] = progressState;
                }
            }

            @Override
            public void onSuccess(String cloudKey, String etag) {
            }
        });
        await(() -> state[0] != 0);
        assertEquals(1, state[0]);
        final Boolean[] added = new Boolean[1];
        Uploader uploader = new Uploader();
        uploader.setListener(new BaseApi.BusinessCallback<JSONObject>() {
            @Override
            public void onSuccess(BusinessResponse response, JSONObject result, String apiName) {
                added[0] = true;
            }

            @Override
            public void onFailure(BusinessResponse response, JSONObject result, String apiName) {
                added[0] = false;
            }
        });
        uploader.upload(photo, "");
        await(() -> added[0] != null);
        assertTrue(added[0]);
        return photo.getCloudKey();
    }

    /** Runs the main looper (Volley answers, posted work) until done holds, at most 15 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A small JPEG, as the camera leaves one. */
    public static File jpeg(File dir, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public void stop() {
        if (service != null) {
            service.destroy();
        }
        ServerController.stopServer(app);
        // Signed out locally, as AppManager leaves it, so no later test starts as this user.
        SolsatorSdk.currentUser = new User();
        User.saveData(SolsatorSdk.currentUser);
        server.stop();
        System.clearProperty("velvofen.server");
    }
}
