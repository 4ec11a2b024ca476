/*
 * The test drives the receiver-address screen against a ShopServer. It opens the screen with the
 * intent the navigator builds when no address is chosen, fills the four text fields, and submits
 * the district popup unchanged. It then saves from the toolbar, reads the server's receivers table
 * through ShopServer and checks each stored field.
 */
package me.velvofen.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import me.velvofen.R;
import me.velvofen.util.ActivityNavigator;

@RunWith(RobolectricTestRunner.class)
public class ReceiverActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server and signed-in user, so the receivers table starts empty
        // and exactly one row is expected after saving.
        shop = new ShopServer(folder.newFolder("server"), "rita@example.com");
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    /** The address typed on the screen, with a district from the picker, is saved to the server. */
    @Test
    public void savesTheAddressToTheServer() throws Exception {
        // As the order detail opens it when no address is chosen yet.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openReceiver(host, -1, null, false);
        ReceiverActivity screen = Robolectric.buildActivity(ReceiverActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        ((EditText) screen.findViewById(R.id.receiver_name_input)).setText("Rita Lee");
        ((EditText) screen.findViewById(R.id.receiver_phone_input)).setText("13800138000");
        ((EditText) screen.findViewById(R.id.receiver_address_input)).setText("1 Long Street");
        ((EditText) screen.findViewById(R.id.receiver_postcode_input)).setText("100010");
        screen.findViewById(R.id.ll_receiver_district_selecter).performClick();
        // The picker is a PopupWindow found through the application's shadow. Submitting it
        // without changing anything saves its current selection, which is checked below as
        // province, city and area.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.btn_submit).performClick();
        View save = screen.findViewById(R.id.toolbar).findViewById(R.id.right);
        // The save button must be laid out with a real height, not merely present in the view
        // tree, before its click is counted as the save.
        assertTrue(save.getHeight() > 0);
        save.performClick();
        // The save request is answered through Volley on the main looper. ShopServer.await runs
        // that looper until the screen finishes and fails after 15 s.
        ShopServer.await(screen::isFinishing);

        // The row is read back from the server's own store, not from the app, so it proves the
        // request reached the server.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Map<String, JSONObject> receivers = shop.table("receivers");
        assertEquals(1, receivers.size());
        JSONObject saved = receivers.values().iterator().next();
        assertEquals("Rita Lee", saved.getString("receiverName"));
        assertEquals("13800138000", saved.getString("phone"));
        assertEquals("北京市", saved.getString("province"));
        assertEquals("北京市", saved.getString("city"));
        assertEquals("东城区", saved.getString("area"));
        assertEquals("1 Long Street", saved.getString("address"));
        assertEquals("100010", saved.getString("postcode"));
        assertEquals(1, saved.getIntValue("status"));
    }
}
