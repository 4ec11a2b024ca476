/*
 * Creates one print order on a ShopServer: two library photos, a receiver address, then
 * createOrder with the receiver taken from the server's receivers table. OrderListActivity is then
 * opened, its only row is checked to read Unpaid and is clicked. OrderDetailActivity, built from
 * the started intent, must show the receiver's phone, carry the order id extra, show a total
 * matching the row's money text, and offer cancel and pay.
 */
package me.velvofen.print;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solsator.sdk.api.OrderApi;
import com.solsator.sdk.model.OrderCreate;
import com.solsator.sdk.provider.model.Photo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.order.OrderDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server directory, so orders and receivers do not carry over.
        shop = new ShopServer(folder.newFolder("server"), "lena@example.com");
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    /** The print order list shows the user's unpaid order, and its detail offers to pay or cancel it. */
    @Test
    public void listsTheUnpaidPrintOrderAndShowsItsDetail() throws Exception {
        ArrayList<Photo> photos = shop.libraryPhotos(folder.getRoot(), 2);
        ShopServer.Answer<Boolean> address = new ShopServer.Answer<>();
        new OrderApi().addReceiver("Lena Ma", "13500135000", "北京市", "北京市", "海淀区", "5 Park Road", "", address);
        ShopServer.await(() -> address.success != null);
        ShopServer.Answer<OrderCreate> created = new ShopServer.Answer<>();
        // The receiver id is the first key of the receivers table, the only receiver this test
        // adds. Keys are strings, hence parseInt. The two photo keys are joined with a comma.
        new OrderApi().createOrder(Integer.parseInt(shop.table("receivers").keySet().iterator().next()), 5, "0",
                photos.get(0).getCloudKey() + "," + photos.get(1).getCloudKey(), created);
        ShopServer.await(() -> created.success != null);

        // As the print basket's order button opens it.
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class)).setup().get();
        ListView orders = list.findViewById(R.id.order_list_view);
        // Footer rows are subtracted, so only order rows are counted.
        ShopServer.await(() -> orders.getCount() - orders.getFooterViewsCount() == 1);
        // The row view is built from the adapter at position 0 and passed to performItemClick for
        // that same position.
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("Unpaid", ((TextView) row.findViewById(R.id.order_list_status)).getText().toString());
        String money = ((TextView) row.findViewById(R.id.order_list_money)).getText().toString();
        orders.performItemClick(row, 0, 0);

        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TextView phone = detail.findViewById(R.id.receiver_phone);
        // Once the phone text shows, the detail has loaded the order, so the fields below are read
        // after it.
        ShopServer.await(() -> "13500135000".equals(phone.getText().toString()));
        assertEquals(created.result.getOrderId(), detail.getIntent().getStringExtra("intent_order_id"));
        // The row shows the fee in yuan, as the detail does.
        float fee = Float.parseFloat(((TextView) detail.findViewById(R.id.total_price)).getText().toString());
        // The row's text must equal the order_list_money2 format applied to the total parsed from
        // the detail.
        assertEquals(String.format(list.getString(R.string.order_list_money2), fee), money);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_order_detail_cancel).getVisibility());
        assertEquals(detail.getString(R.string.order_detail_status_to_pay),
                ((TextView) detail.findViewById(R.id.to_pay)).getText().toString());
    }
}
