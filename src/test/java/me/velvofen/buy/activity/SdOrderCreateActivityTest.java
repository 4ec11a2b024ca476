/*
 * Runs the card-order flow end to end against a ShopServer kept in a fresh temporary folder for
 * each test. Each test first stores a receiver address through OrderApi and waits for the server's
 * answer. It then opens the settlement screen from a UrlRouter link on a blank host activity, and
 * builds each following screen from the intent the previous one recorded. Waits go through
 * ShopServer.await, because the server answers off the main thread. The first test checks the
 * stored order and the detail screen; the second checks that a cancelled pay wait starts nothing.
 */
package me.velvofen.buy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.api.OrderApi;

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

import java.util.Map;

import me.velvofen.R;
import me.velvofen.print.ShopServer;
import me.velvofen.util.UrlRouter;

@RunWith(RobolectricTestRunner.class)
public class SdOrderCreateActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One server per test: setUp starts it and tearDown stops it, so no order or receiver carries
     * over between tests.
     */
    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        shop = new ShopServer(folder.newFolder("server"), "sam@example.com");
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    /**
     * The card settlement page, opened by its link, prices two cards and creates the order to
     * the user's address; the order page then asks to pay, and billing leaves the order unpaid.
     */
    @Test
    public void sdCardOrderIsCreatedAndStaysUnpaid() throws Exception {
        ShopServer.Answer<Boolean> address = new ShopServer.Answer<>();
        new OrderApi().addReceiver("Sam Wu", "13700137000", "天津市", "天津市", "和平区", "3 River Lane", "", address);
        // The settlement page fills in the receiver from the server, so the address must exist
        // before the page opens; the phone-number wait below depends on it.
        ShopServer.await(() -> address.success != null);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new UrlRouter("velvofen://cardSettlement?productId=1&buyNum=2").start(host);
        // Robolectric only records the intent the router started, so the test builds
        // SdOrderCreateActivity from that intent to give it the link's productId and buyNum.
        SdOrderCreateActivity create = Robolectric.buildActivity(SdOrderCreateActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShopServer.await(() -> "13700137000".equals(create.receiverPhone.getText().toString()));
        // Two 16 GB cards at 199.00.
        assertEquals("398.00", create.totalFee.getText().toString());
        create.toPay.performClick();
        ShopServer.await(() -> shadowOf(create).peekNextStartedActivity() != null);

        SdOrderDetailActivity detail = Robolectric.buildActivity(SdOrderDetailActivity.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
        // The toast is the detail screen's report on the pay attempt, so the order table is read
        // only after that attempt has finished.
        ShopServer.await(() -> ShadowToast.getLatestToast() != null);

        Map<String, JSONObject> orders = shop.table("sdOrders");
        assertEquals(1, orders.size());
        JSONObject order = orders.values().iterator().next();
        assertEquals(1, order.getIntValue("specId"));
        assertEquals(2, order.getIntValue("buyNum"));
        // The stored fee is in cents: 2 × 19900 = 39800, shown above as 398.00.
        assertEquals(39800, order.getIntValue("realFee"));
        assertEquals("alipay", order.getString("payValue"));
        assertEquals("Sam Wu", order.getJSONObject("receiverDO").getString("receiverName"));
        assertEquals(1, order.getIntValue("status"));
        assertEquals("No payment was made: this server's billing takes no money", ShadowToast.getTextOfLatestToast());
        // A visible cancel button and the pay label both show that the detail screen still treats
        // the order as unpaid.
        assertEquals(View.VISIBLE, detail.orderCancel.getVisibility());
        assertEquals(detail.getString(R.string.order_detail_status_pay), ((TextView) detail.toPay).getText().toString());
    }

    /**
     * Cancelling the wait after pay keeps the user on the settlement page; paying again goes on
     * to the order.
     */
    @Test
    public void cancelledPayStaysOnThePageAndPayingAgainGoesOn() throws Exception {
        ShopServer.Answer<Boolean> address = new ShopServer.Answer<>();
        new OrderApi().addReceiver("Sam Wu", "13700137000", "天津市", "天津市", "和平区", "3 River Lane", "", address);
        ShopServer.await(() -> address.success != null);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new UrlRouter("velvofen://cardSettlement?productId=1&buyNum=1").start(host);
        SdOrderCreateActivity create = Robolectric.buildActivity(SdOrderCreateActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShopServer.await(() -> "13700137000".equals(create.receiverPhone.getText().toString()));
        create.toPay.performClick();
        // Cancels the progress dialog that the pay click opened, before the main looper runs the
        // server's answer.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The server still makes the order; its answer no longer leads anywhere.
        long end = System.currentTimeMillis() + 15000;
        // Polls in real time because the order is created on the server's thread, not on the main
        // looper; the limit is 15 s.
        while (shop.table("sdOrders").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(1, shop.table("sdOrders").size());
        // The pause followed by idling lets the server's answer reach the main looper, so the null
        // check proves that the answer started no screen.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(create).peekNextStartedActivity());

        // This second request is not cancelled, so its answer opens the order detail screen.
        create.toPay.performClick();
        ShopServer.await(() -> shadowOf(create).peekNextStartedActivity() != null);
        assertEquals(SdOrderDetailActivity.class.getName(),
                shadowOf(create).getNextStartedActivity().getComponent().getClassName());
    }
}
