package me.velvofen.vip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.solsator.sdk.SolsatorSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.velvofen.R;
import me.velvofen.print.ShopServer;
import me.velvofen.util.UrlRouter;

@RunWith(RobolectricTestRunner.class)
public class VipBuyActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        shop = new ShopServer(folder.newFolder("server"), "vera@example.com");
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    /** Paying for VIP with Alipay answers unpaid: no VIP is granted and the screen says so. */
    @Test
    public void vipBuyAnswersUnpaid() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric, start only records the Intent. The next line builds the activity from
        // that recorded Intent, so it receives whatever extras the router set.
        new UrlRouter("velvofen://vipBuy").start(host);
        VipBuyActivity vip = Robolectric.buildActivity(VipBuyActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The price loads asynchronously. Waiting for 68.00 ensures the product data is in before
        // pay is tapped.
        ShopServer.await(() -> "68.00".equals(vip.tvVipPriceNowPrice.getText().toString()));

        vip.findViewById(R.id.tv_vip_to_pay).performClick();
        Dialog payment = ShadowDialog.getLatestDialog();
        ListView methods = payment.findViewById(R.id.list_view);
        assertEquals(3, methods.getAdapter().getCount());
        // Position 0 is clicked with no row view and item id 0.
        methods.performItemClick(null, 0, 0);
        // The pay result arrives asynchronously. The wait ends at the first toast of any text, and
        // the next line checks its words.
        ShopServer.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("No payment was made: this server's billing takes no money", ShadowToast.getTextOfLatestToast());
        // Neither the stored server user nor the client's current user gained VIP, so the unpaid
        // answer granted nothing on either side.
        assertNull(shop.serverUser().getString("vipExpiration"));
        assertFalse(SolsatorSdk.currentUser.isValidVip());
        // The toolbar title still shows the premium plan text after the failed payment.
        assertEquals(vip.getString(R.string.at_vip_premiumplan),
                ((TextView) vip.findViewById(R.id.toolbar).findViewById(R.id.title)).getText().toString());
    }
}
