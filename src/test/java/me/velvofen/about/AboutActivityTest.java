package me.velvofen.about;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import java.util.List;

import me.velvofen.R;
import me.velvofen.StartApp;
import me.velvofen.login.AccountServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theAboutScreenShowsItsMenus() throws Exception {
        AccountServer.installed();
        AboutActivity about = AccountServer.route("velvofen://about");
        List<String> shown = StartApp.texts(about);
        for (int title : new int[]{R.string.about_version, R.string.about_check_update, R.string.service_agreement, R.string.privacy}) {
            assertTrue(shown.toString(), shown.contains(about.getString(title)));
        }
        assertTrue(shown.toString(), shown.contains("1.0"));
    }

    /** A check for updates whose "checking" dialog was cancelled leaves the next check answering. */
    @Test
    public void aCheckAfterACancelledOneSaysThereIsNoUpdate() throws Exception {
        AccountServer server = new AccountServer(folder.getRoot());
        try {
            AboutActivity about = AccountServer.route("velvofen://about");
            ListView menus = about.findViewById(R.id.about_list);
            menus.performItemClick(null, 1, 0);
            Dialog checking = ShadowDialog.getLatestDialog();
            checking.cancel();
            shadowOf(Looper.getMainLooper()).idle();
            menus.performItemClick(null, 1, 0);
            AccountServer.await(() -> about.getString(R.string.no_update).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.stop();
        }
    }
}
