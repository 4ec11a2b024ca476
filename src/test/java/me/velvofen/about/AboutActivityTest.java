/*
 * Drives the about screen against a local AccountServer whose data folder holds a privacy page, an
 * update manifest and the build it names. One test checks the menu titles and version text,
 * follows the privacy row to a web view and fetches the loaded URL to compare it with the stored
 * page. The other cancels one update check, runs a second, accepts the offer, starts the download
 * service by hand, and checks the install intent and the bytes written to external storage.
 */
package me.velvofen.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsator.sdk.util.PreferenceUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import me.velvofen.R;
import me.velvofen.StartApp;
import me.velvofen.login.AccountServer;
import me.velvofen.sdcard.CardWifi;
import me.velvofen.service.UpdateService;
import me.velvofen.util.ConfigUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private static final String PRIVACY = "<html><body><h1>Privacy</h1><p>Your photos stay yours.</p></body></html>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AccountServer server;
    /**
     * Setup fills this with seeded random bytes, so the same 40000 bytes are written to the server
     * and later compared with the downloaded file.
     */
    private byte[] build = new byte[40000];

    /** The server's privacy page and a newer build, as its operator puts them in its data folder. */
    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("server");
        new File(data, "pages").mkdirs();
        new File(data, "update").mkdirs();
        Files.write(new File(data, "pages/privacy.html").toPath(), PRIVACY.getBytes(StandardCharsets.UTF_8));
        new java.util.Random(11).nextBytes(build);
        Files.write(new File(data, "update/velvofen-1.1.apk").toPath(), build);
        // The manifest's file entry must match the apk name written just above, and its message is
        // the text the offer dialog is awaited by.
        Files.write(new File(data, "update/update.json").toPath(),
                "{\"version\":\"1.1\",\"message\":\"Faster uploads\",\"file\":\"velvofen-1.1.apk\"}".getBytes(StandardCharsets.UTF_8));
        server = new AccountServer(data);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theAboutScreenShowsItsMenusAndTheServersPrivacyPage() throws Exception {
        AboutActivity about = AccountServer.route("velvofen://about");
        List<String> shown = StartApp.texts(about);
        // The tests tap row 1 for the update check and row 3 for the privacy page, which matches
        // the order of these titles.
        for (int title : new int[]{R.string.about_version, R.string.about_check_update, R.string.service_agreement, R.string.privacy}) {
            assertTrue(shown.toString(), shown.contains(about.getString(title)));
        }
        // The shown version 1.0 is below the manifest's 1.1, and the update test needs that gap to
        // get an offer.
        assertTrue(shown.toString(), shown.contains("1.0"));

        // The config is kept process-wide; this app's start asks its own server for it.
        ConfigUtil.clearConfig();
        // Blocks until the refetched config carries this server's whitelist, so the privacy row is
        // not tapped while the old config is still in place.
        AccountServer.await(() -> "127.0.0.1".equals(ConfigUtil.getConfig().getDomainWhiteList()));
        tap(about, 3);
        WebViewActivity page = AccountServer.next(about, WebViewActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The page is served from the server's root URL even though it is stored under pages/.
        assertEquals(server.server.url() + "privacy.html", url);
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(PRIVACY, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** After a cancelled check, the check finds the newer build; its download is checked against the server's md5 and installed. */
    @Test
    public void theUpdateCheckDownloadsTheNewerBuildAndInstallsIt() throws Exception {
        CardWifi.mountStorage();
        Application app = RuntimeEnvironment.getApplication();
        AboutActivity about = AccountServer.route("velvofen://about");
        // A check whose "checking" dialog is cancelled leaves the next check answering.
        tap(about, 1);
        ShadowDialog.getLatestDialog().cancel();
        // Idling the main looper runs the callbacks the cancel posted, before the second tap
        // starts a new check.
        shadowOf(Looper.getMainLooper()).idle();
        tap(about, 1);
        AccountServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Faster uploads") != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        text(offer.getWindow().getDecorView(), about.getString(R.string.update_now)).performClick();
        // Pressing update now sets this preference before any download has begun.
        assertTrue(PreferenceUtil.getBoolean("sp_popup_install"));

        Intent download = shadowOf(about).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        // Robolectric only records a started service and does not run it, so the service is built
        // here and given one start command (flags 0, start id 1).
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        // The download runs off the test thread; the wait ends once the app has asked to start the
        // install activity.
        AccountServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri apk = install.getData();
        // The manifest's file provider names the download by its paths.
        assertEquals("content://me.velvofen.fileProvider/update/velvofen-1.1.apk", apk.toString());
        assertArrayEquals(build, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Velvofen/velvofen-1.1.apk").toPath()));
    }

    private static void tap(AboutActivity about, int row) {
        ListView rows = about.findViewById(R.id.about_list);
        // The row's view comes from the adapter so the click carries a real view; the position and
        // the id are both the row index.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
    }

    private static View text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // The loop condition also checks the type, so a view that is not a group ends at itself.
        // The first match in depth-first order wins, and null means no match.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
