package me.velvofen.buy.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solsator.sdk.api.OrderApi;
import com.solsator.sdk.api.OrderApi2;
import com.solsator.sdk.model.OrderCreate;
import com.solsator.sdk.model.buy.OrderCancel;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.velvofen.R;
import me.velvofen.print.ShopServer;
import me.velvofen.util.UrlRouter;

@RunWith(RobolectricTestRunner.class)
public class SdOrderListActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        shop = new ShopServer(folder.newFolder("server"), "olga@example.com");
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    /**
     * The card order list, opened by its link, shows the user's unpaid order and opens it; back
     * from it, the row shows the order's new status.
     */
    @Test
    public void listsTheCardOrderAndOpensIt() throws Exception {
        ShopServer.Answer<Boolean> address = new ShopServer.Answer<>();
        new OrderApi().addReceiver("Olga Li", "13600136000", "重庆市", "重庆市", "渝中区", "4 Hill Street", "", address);
        ShopServer.await(() -> address.success != null);
        ShopServer.Answer<OrderCreate> created = new ShopServer.Answer<>();
        new OrderApi2().createSdOrder(2, 1, "alipay", Integer.parseInt(shop.table("receivers").keySet().iterator().next()), created);
        ShopServer.await(() -> created.success != null);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new UrlRouter("velvofen://cardOrderList").start(host);
        SdOrderListActivity list = Robolectric.buildActivity(SdOrderListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShopServer.await(() -> list.adapter.getCount() == 1);

        View row = list.adapter.getView(0, null, list.listView);
        assertEquals("Wi-Fi SD card 32 GB", ((TextView) row.findViewById(R.id.order_list_num)).getText().toString());
        assertEquals("Unpaid", ((TextView) row.findViewById(R.id.order_list_status)).getText().toString());
        assertEquals(View.VISIBLE, list.hasOrder.getVisibility());
        list.listView.performItemClick(row, 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(SdOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(created.result.getOrderId(), detail.getStringExtra("orderId"));

        ShopServer.Answer<OrderCancel> cancelled = new ShopServer.Answer<>();
        new OrderApi2().cancelSdOrder(created.result.getOrderId(), cancelled);
        ShopServer.await(() -> cancelled.success != null);
        shadowOf(list).receiveResult(detail, Activity.RESULT_CANCELED, null);
        TextView status = row.findViewById(R.id.order_list_status);
        // The row, bound again as the list binds it, shows the refreshed order.
        ShopServer.await(() -> {
            list.adapter.getView(0, row, list.listView);
            return !"Unpaid".equals(status.getText().toString());
        });
        assertEquals("Cancelled", status.getText().toString());
    }

    /**
     * The list's own refresh, started once it is laid out, overlaps its first load, as it does on
     * a device; load-more still brings the next page: all twelve orders show.
     */
    @Test
    public void refreshWhileTheFirstPageLoadsKeepsTheNextPage() throws Exception {
        ShopServer.Answer<Boolean> address = new ShopServer.Answer<>();
        new OrderApi().addReceiver("Olga Li", "13600136000", "重庆市", "重庆市", "渝中区", "4 Hill Street", "", address);
        ShopServer.await(() -> address.success != null);
        int receiver = Integer.parseInt(shop.table("receivers").keySet().iterator().next());
        for (int i = 0; i < 12; i++) {
            ShopServer.Answer<OrderCreate> created = new ShopServer.Answer<>();
            new OrderApi2().createSdOrder(2, 1, "alipay", receiver, created);
            ShopServer.await(() -> created.success != null);
        }

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new UrlRouter("velvofen://cardOrderList").start(host);
        SdOrderListActivity list = Robolectric.buildActivity(SdOrderListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The first frame, which a device draws at once, lays the list out while the first page
        // still loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShopServer.await(() -> list.adapter.getCount() == 10);
        // Every first-page answer is in before the user scrolls to the end.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        list.onLoadMore();
        ShopServer.await(() -> list.adapter.getCount() == 12);
    }
}
