/*
 * Covers two print flows on a ShopServer. The first takes ten library photos, an address and one
 * coupon through PrintActivity, InchSelectActivity and OrderDetailActivity to the pay button. It
 * then checks the single order in the server's orders table and that the detail still offers pay
 * and cancel. The second leaves and re-enters the print basket's select mode and checks select
 * all. Each screen is built from the intent its predecessor started, since Robolectric only
 * records started activities.
 */
package me.velvofen.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.api.CouponApi;
import com.solsator.sdk.api.OrderApi;
import com.solsator.sdk.model.Coupon;
import com.solsator.sdk.provider.model.Photo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import me.velvofen.R;
import me.velvofen.order.OrderDetailActivity;
import me.velvofen.util.ActivityNavigator;

@RunWith(RobolectricTestRunner.class)
public class PrintActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server directory, so orders, receivers and coupons do not carry
        // over.
        shop = new ShopServer(folder.newFolder("server"), "paul@example.com");
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    /**
     * Ten photos go from the print basket through the size to the order detail, which prices
     * them with the user's coupon and address; paying creates the order, and billing leaves it
     * unpaid.
     */
    @Test
    public void printOrderIsCreatedWithCouponAndAddressAndStaysUnpaid() throws Exception {
        ArrayList<Photo> photos = shop.libraryPhotos(folder.getRoot(), 10);
        ShopServer.Answer<Boolean> address = new ShopServer.Answer<>();
        new OrderApi().addReceiver("Paul Ho", "13900139000", "上海市", "上海市", "黄浦区", "2 Bund Road", "200001", address);
        ShopServer.await(() -> address.success != null);
        ShopServer.Answer<Coupon> coupon = new ShopServer.Answer<>();
        // This coupon is the one the detail's price and the created order are later checked
        // against.
        new CouponApi().exchangeCoupon("七日红包", coupon);
        ShopServer.await(() -> coupon.success != null);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openPrint(host, photos, 0, false);
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView tips = print.findViewById(R.id.price_tips);
        // The flow goes on only after the price tips text contains 10.0, so PrintActivity has
        // filled it in before the order button is pressed.
        ShopServer.await(() -> tips.getText().toString().contains("10.0"));

        print.findViewById(R.id.goto_order_detail).performClick();
        // The next screen starts after an asynchronous step, so the test waits for the started
        // intent before taking it.
        ShopServer.await(() -> shadowOf(print).peekNextStartedActivity() != null);
        InchSelectActivity inch = Robolectric.buildActivity(InchSelectActivity.class,
                shadowOf(print).getNextStartedActivity()).setup().get();
        ListView sizes = inch.findViewById(R.id.listview);
        // Position 1 of the three sizes is the one the order later records as 6 inches. Passing a
        // null view works because the click is addressed by position.
        ShopServer.await(() -> sizes.getAdapter().getCount() == 3);
        sizes.performItemClick(null, 1, 1);

        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(inch).getNextStartedActivity()).setup().get();
        TextView receiver = detail.findViewById(R.id.receiver_phone);
        // Once the phone shows, the price is final: 10 × 1.29 = 12.90, minus 10.00 is 2.90, plus
        // 8.00 is 10.90.
        ShopServer.await(() -> receiver.getText().toString().equals("13900139000"));
        // Ten 6 inch prints at 1.29, less the 10.00 coupon, plus 8.00 shipping.
        assertEquals("10.90", ((TextView) detail.findViewById(R.id.total_price)).getText().toString());
        // A height above zero shows the pay button is laid out, not just present.
        assertTrue(detail.findViewById(R.id.to_pay).getHeight() > 0);
        detail.findViewById(R.id.to_pay).performClick();
        Map<String, JSONObject> orders = shop.table("orders");
        // The await polls this same map. It waits for both the order and the toast, so the
        // assertions below run after billing has answered.
        ShopServer.await(() -> !orders.isEmpty() && ShadowToast.getLatestToast() != null);

        assertEquals(1, orders.size());
        JSONObject order = orders.values().iterator().next();
        assertEquals(String.valueOf(coupon.result.getId()), order.getString("couponId"));
        assertEquals("Paul Ho", order.getJSONObject("receiverDO").getString("receiverName"));
        assertEquals(6, order.getIntValue("inch"));
        assertEquals(10, order.getIntValue("photoNum"));
        // realFee is the same 10.90 total stored in hundredths: 10.90 × 100 = 1090.
        assertEquals(1090, order.getIntValue("realFee"));
        assertEquals(1, order.getIntValue("status"));
        assertEquals("No payment was made: this server's billing takes no money", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_order_detail_cancel).getVisibility());
        assertEquals(detail.getString(R.string.order_detail_status_to_pay),
                ((TextView) detail.findViewById(R.id.to_pay)).getText().toString());
    }

    /** After select mode was left with every photo selected, select all selects them all again. */
    @Test
    public void selectAllSelectsAgainAfterSelectModeWasLeft() throws Exception {
        ArrayList<Photo> photos = shop.libraryPhotos(folder.getRoot(), 3);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openPrint(host, photos, 0, false);
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // R.id.right is the select all button. After all photos are selected its text is expected
        // to read deselect.
        TextView selectAll = print.findViewById(R.id.right);
        // Select mode is entered, every photo selected, then left through left_text. The same
        // steps are then repeated.
        print.findViewById(R.id.delete_icon).performClick();
        selectAll.performClick();
        print.findViewById(R.id.left_text).performClick();

        print.findViewById(R.id.delete_icon).performClick();
        selectAll.performClick();
        PhotoGridAdapter grid = (PhotoGridAdapter) ((AdapterView<?>) print.findViewById(R.id.grid_view)).getAdapter();
        // All three photos must be selected again on the second pass.
        assertEquals(3, grid.getSelectedCount());
        assertEquals(print.getString(R.string.deselect), selectAll.getText().toString());
    }
}
