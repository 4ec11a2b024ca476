package me.velvofen.about;

import static org.junit.Assert.assertTrue;

import java.util.List;

import me.velvofen.R;
import me.velvofen.StartApp;
import me.velvofen.login.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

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
}
