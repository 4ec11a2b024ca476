package me.velvofen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.model.User;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.MediaStoreUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import me.velvofen.R;
import me.velvofen.StartApp;
import me.velvofen.adapter.PhotosAdapter;
import me.velvofen.about.GuideActivity;
import me.velvofen.album.TabsActivity;
import me.velvofen.cache.ServerController;
import me.velvofen.login.LoginActivity;
import me.velvofen.roll.FirstScreenActivity;
import me.velvofen.util.LoginUtils;
import me.velvofen.view.RecyclerWithHeaderView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The app's start as its host runs it: the manifest's launcher opens the guide on a first run, the
 * login screen once the guide is done, and for a signed-in user who chose the album as first screen
 * the gallery tabs, which list the photo the user put in the library.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static StandInServer server;
    private static final String TERMS = "<html><body><h1>Terms</h1><p>Keep your own photos.</p></body></html>";

    @BeforeClass
    public static void startServer() throws Exception {
        File data = Files.createTempDirectory("standin").toFile();
        // The server's terms page, as its operator puts it in the data folder.
        new File(data, "pages").mkdirs();
        Files.write(new File(data, "pages/terms.html").toPath(), TERMS.getBytes(StandardCharsets.UTF_8));
        server = new StandInServer(0, data);
        server.start();
        // Read by SolsatorSdk.init when the app starts.
        System.setProperty("velvofen.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("velvofen.server");
        server.stop();
    }

    @Before
    public void installedVersion() {
        // The installed package's version, which the manifest leaves to the build tool.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
    }

    @After
    public void stopUserServices() {
        ServerController.stopServer(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startShowsGuideThenLoginThenTabsWithThePhoto() throws Exception {
        Activity guide = start(GuideActivity.class);
        guide.findViewById(R.id.tv_guide_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View startButton = guide.findViewById(R.id.btn_guide_start);
        assertEquals(View.VISIBLE, startButton.getVisibility());
        startButton.performClick();
        assertEquals(VelvofenLauncher.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // The next start: the guide is done and no one is signed in.
        LoginActivity login = (LoginActivity) start(LoginActivity.class);
        String texts = StartApp.texts(login).toString();
        assertTrue(texts, texts.contains(login.getString(R.string.login))
                && texts.contains(login.getString(R.string.service_agreement)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.findViewById(R.id.login_social_wx).getHeight() > 0
                && login.findViewById(R.id.tv_privacy_agreement).getHeight() > 0);
        // Its terms link opens the server's terms page.
        TextView agreement = login.findViewById(R.id.tv_privacy_agreement);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        Uri terms = shadowOf(login).getNextStartedActivity().getData();
        assertEquals(server.url() + "terms.html", terms.toString());
        try (InputStream in = new URL(terms.toString()).openStream()) {
            assertEquals(TERMS, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // Sign up with the SDK, then sign in as the login screen does.
        Boolean[] signedUp = new Boolean[1];
        new UserApi().registerWithFetchedToken("eve@example.com", "secret-1", "eve@example.com",
                new BaseApi.ResultCallback<User>() {
                    @Override
                    public void onResult(boolean success, User result) {
                        signedUp[0] = success;
                    }
                });
        await(() -> signedUp[0] != null);
        assertTrue(signedUp[0]);
        LoginUtils.signInWithPassword(login, "eve@example.com", "secret-1");
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(VelvofenLauncher.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SolsatorSdk.currentUser.isLogin());

        // The user picks the album as first screen; a start then opens the tabs with the photo.
        FirstScreenActivity choice = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View albumRow = choice.findViewById(R.id.click_first_album);
        assertTrue(albumRow.getHeight() > 0);
        albumRow.performClick();
        Activity launcher = Robolectric.buildActivity(VelvofenLauncher.class).setup().get();
        addPhoto(launcher);
        TabsActivity tabs = (TabsActivity) StartApp.show(shadowOf(launcher).getNextStartedActivity());
        RecyclerView list = ((RecyclerWithHeaderView) tabs.findViewById(R.id.prv_photos)).getRecyclerView();
        await(() -> ((PhotosAdapter) list.getAdapter()).getPhotoCount() == 1);
    }

    /** Starts the manifest's launcher and brings up the screen it opens, which must be of type. */
    private static Activity start(Class<? extends Activity> type) {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = Robolectric.buildActivity(VelvofenLauncher.class, main).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return StartApp.show(next);
    }

    /** A JPEG written to the app's files, taken into the library as a shared-in file is. */
    private static void addPhoto(Activity activity) throws Exception {
        File file = new File(activity.getFilesDir(), "beach.jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Photo photo = MediaStoreUtils.buildImportedPhoto(file.getAbsolutePath(), 0);
        assertEquals(1, PhotoStore.insertPhotoBatches(activity, new ArrayList<>(Collections.singletonList(photo))));
    }

    /** Runs the main looper (Volley answers, posted work) until done holds, at most 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
