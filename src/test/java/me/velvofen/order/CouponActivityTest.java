/*
 * Tests the coupon picker against a ShopServer kept in the rule's temporary folder. Two coupon
 * codes are exchanged through CouponApi, one after the other. CouponActivity is then built from
 * the intent ActivityNavigator starts on a bare host activity. The second row is clicked, and the
 * test checks the result code and the coupon id and amount extras the activity hands back.
 */
package me.velvofen.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.solsator.sdk.api.CouponApi;
import com.solsator.sdk.model.Coupon;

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
import me.velvofen.util.ActivityNavigator;

@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server directory, so coupons from one test do not show up in
        // another.
        shop = new ShopServer(folder.newFolder("server"), "cora@example.com");
    }

    @After
    public void tearDown() {
        // Because this runs in @After, the server is stopped even when an assertion fails.
        shop.stop();
    }

    /** The coupon page lists the user's coupons and hands the chosen one back with its reward. */
    @Test
    public void choosesACouponForTheOrder() throws Exception {
        ShopServer.Answer<Coupon> first = new ShopServer.Answer<>();
        new CouponApi().exchangeCoupon("次日红包", first);
        // Each exchange is awaited before the next starts, so the second code is exchanged only
        // after the first has succeeded.
        ShopServer.await(() -> first.success != null);
        ShopServer.Answer<Coupon> second = new ShopServer.Answer<>();
        new CouponApi().exchangeCoupon("七日红包", second);
        ShopServer.await(() -> second.success != null);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the started intent instead of launching it, so the intent is taken
        // from the host's shadow and used to build CouponActivity.
        ActivityNavigator.openCoupon(host, first.result.getId(), 0, false);
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = coupons.findViewById(R.id.coupon_list);
        ShopServer.await(() -> list.getCount() == 2);
        // Row 1 must hold the second exchanged coupon, because the id assertion below compares
        // against second.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
        Intent chosen = shadowOf(coupons).getResultIntent();
        assertEquals(second.result.getId(), chosen.getIntExtra("extra_coupon_id", 0));
        // The amount is a float extra, so it is compared with a tolerance of 0.001. The default of
        // 0 would only appear if the extra were missing.
        assertEquals(10f, chosen.getFloatExtra("extra_coupon_num", 0f), 0.001f);
    }
}
