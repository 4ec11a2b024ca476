/*
 * Runs a full round trip against a StandInServer started with port 0 in a temporary folder. setUp
 * points the SDK at that server through the velvofen.server system property, starts the provider,
 * fills in the SDK's static environment fields and registers a user, whose result becomes the
 * current user. Every asynchronous call reports into a field or an AtomicReference, and await
 * pumps the main looper until that value is set or 30 seconds pass. Both tests share
 * uploadAndDownload, which checks the size stored in the library and the exact bytes downloaded.
 */
package com.solsator.sdk.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.ImageUrlBuilder;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.StorageApi;
import com.solsator.sdk.api.Uploader;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.http.ResponseAdapter;
import com.solsator.sdk.model.Photo;
import com.solsator.sdk.model.SyncPhotoData;
import com.solsator.sdk.model.User;
import com.solsator.sdk.provider.TestDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * A photo's file goes up through UploadClient (in one request, or in parts when it is large),
 * joins the library through Uploader, and comes back through DownloadClient, all against the
 * stand-in server that -Dvelvofen.server points the SDK at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    /**
     * success stays null until one of the callbacks runs, which is what await polls for; result is
     * set only on success, and success is volatile so the polling loop sees writes from any
     * thread.
     */
    private static class Outcome<T> implements BaseApi.BusinessCallback<T> {
        volatile Boolean success;
        T result;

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

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0, folder.newFolder("server"));
        server.start();
        System.setProperty("velvofen.server", server.url());
        // The app's provider starts the SDK, which sets its addresses from the setting.
        TestDatabase.start();
        // The environment, context, version, channel and service flag are all set before the
        // register request below, the first request this test sends.
        SolsatorSdk.setEnvironment(SolsatorSdk.Environment2.ONLINE);
        SolsatorSdk.appContext = RuntimeEnvironment.getApplication();
        SolsatorSdk.appVersion = "1.0";
        SolsatorSdk.channel = "test";
        SolsatorSdk.setServiceAz(false);
        Outcome<User> signedUp = new Outcome<>();
        new UserApi().registerWithFetchedToken("dee@example.com", "secret-4", "dee@example.com", signedUp);
        // Sign-up has to finish before any test body runs, because its user becomes
        // SolsatorSdk.currentUser for the later requests.
        await(() -> signedUp.success != null);
        SolsatorSdk.currentUser = signedUp.result;
    }

    @After
    public void tearDown() {
        // Clearing the property and stopping the server keep one test's server away from the next
        // test.
        System.clearProperty("velvofen.server");
        server.stop();
    }

    /**
     * Sleeps 5 ms between checks and idles the main looper each round so that callbacks posted to
     * it are delivered; after 30 seconds it fails with "no answer" instead of hanging.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    private void uploadAndDownload(int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding Random with the size makes the file's bytes the same on every run at that size.
        new Random(size).nextBytes(bytes);
        File file = folder.newFile("photo.jpg");
        Files.write(file.toPath(), bytes);
        // A new timestamp-based id serves as the cloud key for the upload, the library entry and
        // the download.
        String key = ImageUrlBuilder.newTimestampId();
        final AtomicReference<Integer> state = new AtomicReference<>();
        UploadClient.storage().upload(key, file, new UploadClient.UploadListener() {
            @Override
            public void onProgress(int progressState, String cloudKey, int percent, long speed) {
                // Progress state 3 is ignored; any other state, or success recorded as 1, ends the
                // wait, and the test then requires the value to be 1.
                if (progressState != 3) {
                    state.set(progressState);
                }
            }

            @Override
            public void onSuccess(String cloudKey, String etag) {
                state.set(1);
            }
        });
        await(() -> state.get() != null);
        assertEquals(Integer.valueOf(1), state.get());

        Photo photo = new Photo();
        photo.setCloudKey(key);
        photo.setName("photo.jpg");
        photo.setDate(1700000000000L);
        photo.setType(Photo.TYPE_IMAGE);
        // The uploaded key is added to the library through Uploader, with this Outcome as its
        // listener.
        Outcome<JSONObject> added = new Outcome<>();
        Uploader uploader = new Uploader();
        uploader.setListener(added);
        uploader.upload(photo, "");
        await(() -> added.success != null);
        assertTrue(added.success);

        Outcome<SyncPhotoData> library = new Outcome<>();
        // Reads the sync list back; the new photo must come first, carrying the key and the file's
        // byte count.
        new StorageApi().getStorageSyncList(0, 0, 100, library);
        await(() -> library.success != null);
        assertEquals(key, library.result.getList().get(0).getCloudKey());
        // The cast boxes size, so the Object overload of assertEquals compares it by equals with
        // the value getSize() returns.
        assertEquals((Object) size, library.result.getList().get(0).getSize());

        File copy = new File(folder.getRoot(), "copy.jpg");
        final AtomicReference<String> downloaded = new AtomicReference<>();
        // Downloads the original through a signed URL into copy.jpg; onSuccess passes back the
        // path and onError stores "error", so the wait ends either way.
        DownloadClient.downloadFile(ImageUrlBuilder.buildSignedUrl(key, "original", 0, true), copy.getPath(),
                new ResponseAdapter.ResponseCallback() {
                    @Override
                    public void onError() {
                        downloaded.set("error");
                    }

                    @Override
                    public void onProgress(long progress, long totalSize) {
                    }

                    @Override
                    public void onSuccess(String path) {
                        downloaded.set(path);
                    }
                });
        await(() -> downloaded.get() != null);
        assertEquals(copy.getPath(), downloaded.get());
        // Byte-for-byte equality shows the file came through both directions unchanged.
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void smallPhotoGoesUpInOneRequestAndComesBack() throws Exception {
        // A 200 KB file is sent in a single request.
        uploadAndDownload(200 * 1024);
    }

    @Test
    public void largePhotoGoesUpInPartsAndComesBack() throws Exception {
        // Over the 10 MB that Wi-Fi sends in one request.
        uploadAndDownload(11 * 1024 * 1024);
    }
}
