/*
 * Drives the card's settings screens against a card server running from a temporary folder,
 * checking the rename flow end to end. The first test finds the reset-name row by its title and
 * answers the password dialog. It then waits for the edit screen's intent and for the fetched
 * device config, confirms a new name, and checks the card's own config and the screens that
 * follow. The second test opens the edit screen directly with no config fetched and expects the
 * card's name to stay as it was. Both rely on answer() acting on the dialog DialogUtil last
 * showed, so each call must come after the click that opens that dialog.
 */
package me.velvofen.sdcard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.b.card.CardStandIn;
import com.b.xml.DeviceClient;
import com.solsator.sdk.model.Menu;
import com.solsator.sdk.util.DialogUtil;

import me.velvofen.R;
import me.velvofen.sdcard.CardWifi;
import me.velvofen.sdcard.helper.SdcardPathHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdcardSettingsIndexActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by each test; tearDown stops it whenever it was set, so a failing assertion does not
     * leave the card running into the next test.
     */
    private CardStandIn card;

    @After
    public void tearDown() {
        if (card != null) card.stop();
    }

    /**
     * Acts on the dialog DialogUtil last showed. With non-null text it fills the edit field first;
     * with null it only presses confirm, for a plain confirmation dialog.
     */
    private static void answer(String text) {
        Dialog dialog = DialogUtil.dialog;
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.material_dialog_edit)).setText(text);
        }
        dialog.findViewById(R.id.material_dialog_confirm).performClick();
    }

    @Test
    public void renamesTheCardThroughItsSettings() throws Exception {
        card = CardWifi.start(tmp.newFolder("100CARD"));
        DeviceClient client = DeviceClient.getInstance(RuntimeEnvironment.getApplication());
        // Clearing the cached device config makes the later await meaningful: it passes only once
        // the settings flow has fetched the card's config anew.
        SdcardPathHelper.setDeviceConfig(null);

        // The photo list opens the settings with a plain intent (ActivityNavigator.openActivityClass).
        SdcardSettingsIndexActivity settings = Robolectric.buildActivity(SdcardSettingsIndexActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SdcardSettingsIndexActivity.class)).setup().get();
        ListView list = settings.mListView;
        // Rows are matched by title, not by a fixed index, so a change in menu order does not send
        // the click to the wrong row.
        int row = 0;
        while (!settings.getString(R.string.at_sdcard_settings_security_reset_name)
                .equals(((Menu) list.getAdapter().getItem(row)).getTitle())) {
            row++;
        }
        shadowOf(list).performItemClick(row);
        answer("admin"); // the card's admin password
        CardWifi.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SdcardSafeSettingEditSsidActivity.class.getName(), next.getComponent().getClassName());
        // The card's settings, asked for once the password held, arrive before the user has typed.
        CardWifi.await(() -> SdcardPathHelper.getDeviceConfig() != null);

        SdcardSafeSettingEditSsidActivity edit = Robolectric.buildActivity(SdcardSafeSettingEditSsidActivity.class, next)
                .setup().get();
        edit.newPassword.setText("NewCard");
        edit.findViewById(R.id.button_sure).performClick();
        answer(null);
        // Polls the card's live config rather than the app's cache, so the rename is checked where
        // it lands; the auth check after it shows the password was kept.
        CardWifi.await(() -> "NewCard".equals(client.fetchConfig().getSsid()));
        assertEquals("admin", client.fetchConfig().getAuth());

        // The card restarts under the new name: the app says so and has the network chosen again.
        CardWifi.await(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(settings.getString(R.string.at_sdcard_settings_security_reset_name_toast),
                ShadowToast.getTextOfLatestToast());
        assertEquals(ConfigWifiActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // The settings screen opened first must be finishing too, not only the edit screen.
        assertTrue(settings.isFinishing());
    }

    /** A new name confirmed before the card's settings have arrived leaves the card as it is. */
    @Test
    public void renamingBeforeTheCardsSettingsArriveKeepsItsName() throws Exception {
        card = CardWifi.start(tmp.newFolder("100CARD"));
        DeviceClient client = DeviceClient.getInstance(RuntimeEnvironment.getApplication());
        // The connection must be up before fetchConfig reads the current name that the end of the
        // test compares against.
        assertTrue(client.detectConnection());
        String name = client.fetchConfig().getSsid();
        // With the config cleared and the edit screen opened straight from an intent, nothing
        // fetches the card's settings before the confirm click.
        SdcardPathHelper.setDeviceConfig(null);

        SdcardSafeSettingEditSsidActivity edit = Robolectric.buildActivity(SdcardSafeSettingEditSsidActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SdcardSafeSettingEditSsidActivity.class)).setup().get();
        edit.newPassword.setText("NewCard");
        edit.findViewById(R.id.button_sure).performClick();
        answer(null);
        // The dialog going away marks the end of the attempt; the name read after it must equal
        // the one read before.
        CardWifi.await(() -> DialogUtil.dialog == null);
        assertEquals(name, client.fetchConfig().getSsid());
    }
}
