/*
 * Reaches the discover tab by the app's own route: the config is fetched again, the guide is
 * marked as done, the first screen's album button is pressed, and the launcher's next screen is
 * shown as the tabs. One test opens the profile and checks that each named menu row from the
 * server starts its screen. The other points the device address at a closed port and opens the
 * card shop from the SD card tile. It then follows the shop's links to create an order for a
 * stored receiver and to the order list.
 */
package me.velvofen.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.b.xml.DeviceClient;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.OrderApi;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.PreferenceUtil;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.velvofen.R;
import me.velvofen.StartApp;
import me.velvofen.about.AboutActivity;
import me.velvofen.about.FeedbackListActivity;
import me.velvofen.about.SettingActivity;
import me.velvofen.about.WebViewActivity;
import me.velvofen.app.VelvofenLauncher;
import me.velvofen.buy.activity.SdOrderCreateActivity;
import me.velvofen.buy.activity.SdOrderDetailActivity;
import me.velvofen.buy.activity.SdOrderListActivity;
import me.velvofen.login.AccountServer;
import me.velvofen.print.ShopServer;
import me.velvofen.roll.BackupActivity;
import me.velvofen.roll.FirstScreenActivity;
import me.velvofen.util.ConfigUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The discover tab, reached from the app's start by a signed-in user whose first screen is the
 * album: its user row opens the profile with the server's menu, and its SD card tile, with no card
 * in reach, opens the server's card shop.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SignedInUser user;

    @Before
    public void signIn() throws Exception {
        user = new SignedInUser(folder.getRoot(), "dora@example.com").start();
    }

    @After
    public void signOut() {
        user.stop();
    }

    /** The app's start to the tabs, then the discover tab, once the server's config has come. */
    public static TabsActivity discover() {
        // The config is kept process-wide; this app's start asks its own server for it.
        ConfigUtil.clearConfig();
        // Clearing the config and waiting for the card shop URL means the tile later opens this
        // server's page and not one from an earlier config.
        SignedInUser.await(() -> ConfigUtil.getConfig().getSdcardUrl() != null);
        // The guide was done on an earlier start.
        PreferenceUtil.putString("guide_first_in_string", CoordinateValidator.getVersionName(SolsatorSdk.appContext));
        // The album button on the first screen is pressed before the launcher runs; the launcher's
        // next activity is then shown and cast to the tabs.
        Robolectric.buildActivity(FirstScreenActivity.class).setup().get()
                .findViewById(R.id.click_first_album).performClick();
        Activity launcher = Robolectric.buildActivity(VelvofenLauncher.class).setup().get();
        TabsActivity tabs = (TabsActivity) StartApp.show(shadowOf(launcher).getNextStartedActivity());
        tabs.findViewById(R.id.tabHost_find).performClick();
        // The discover tab's views appear only after the tab click, so waiting for its user row
        // keeps the tests from a null lookup.
        SignedInUser.await(() -> tabs.findViewById(R.id.rl_discover_user_info) != null);
        return tabs;
    }

    @Test
    public void theProfileShowsTheServersMenuAndEachRowOpensItsScreen() throws Exception {
        TabsActivity tabs = discover();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.rl_discover_monkey).getVisibility());
        tabs.findViewById(R.id.rl_discover_user_info).performClick();
        ProfileActivity profile = AccountServer.next(tabs, ProfileActivity.class);
        ListView rows = profile.findViewById(R.id.profile_menulist);
        // The server's menu has nine rows, and six of them are checked against the screens they
        // open.
        SignedInUser.await(() -> rows.getAdapter().getCount() == 9);

        Object[][] opens = {{"Settings", SettingActivity.class}, {"Backup", BackupActivity.class},
                {"Free space", FreeSpaceActivity.class}, {"Rewards", RewardListActivity.class},
                {"Feedback", FeedbackListActivity.class}, {"About", AboutActivity.class}};
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            titles.add(((com.solsator.sdk.model.Menu) rows.getAdapter().getItem(i)).getTitle());
        }
        for (Object[] row : opens) {
            // Rows are found by title and not by position; a missing title fails with the full
            // title list.
            int position = titles.indexOf((String) row[0]);
            assertTrue(titles.toString(), position >= 0);
            rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // row that was just clicked.
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        }
        // The rewards row tells what the user has earned, none yet.
        assertEquals("0M", ((com.solsator.sdk.model.Menu) rows.getAdapter().getItem(titles.indexOf("Rewards"))).getSubTitle().toString());
    }

    @Test
    public void withNoCardTheSdcardTileOpensTheShopWhoseCardIsOrderedAndListedUnpaid() throws Exception {
        ShopServer.Answer<Boolean> address = new ShopServer.Answer<>();
        // The receiver is stored first so the order screen has an address to fill in; its phone
        // number is what the create screen is awaited on.
        new OrderApi().addReceiver("Dora Ma", "13500135000", "天津市", "天津市", "和平区", "5 Lake Road", "", address);
        SignedInUser.await(() -> address.success != null);
        // No card answers on this machine.
        try (ServerSocket closed = new ServerSocket(0)) {
            DeviceClient.deviceAddress = "127.0.0.1:" + closed.getLocalPort();
        }
        TabsActivity tabs = discover();
        tabs.findViewById(R.id.rl_discover_sdcard).performClick();
        SignedInUser.await(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        WebViewActivity shop = AccountServer.next(tabs, WebViewActivity.class);
        WebView web = shop.findViewById(R.id.web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        // The shop page comes from this test's server, whose URL the refetched config carried.
        assertEquals(user.server.url() + "cardshop", page);

        List<String> links = new ArrayList<>();
        try (InputStream in = new URL(page).openStream()) {
            Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (href.find()) {
                // The page's HTML escapes ampersands, so they are restored before the links are
                // used as app URLs.
                links.add(href.group(1).replace("&amp;", "&"));
            }
        }
        // Link 1 is the settlement link for product 2 with quantity 1; the last link on the page
        // opens the order list.
        assertEquals(links.toString(), "velvofen://cardSettlement?productId=2&buyNum=1", links.get(1));
        // Handing a link to the client's URL override stands for a tap on that link in the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.get(1));
        SdOrderCreateActivity create = AccountServer.next(shop, SdOrderCreateActivity.class);
        SignedInUser.await(() -> "13500135000".equals(create.receiverPhone.getText().toString()));
        assertEquals("259.00", create.totalFee.getText().toString());
        create.toPay.performClick();
        SignedInUser.await(() -> shadowOf(create).peekNextStartedActivity() != null);
        AccountServer.next(create, SdOrderDetailActivity.class);
        SignedInUser.await(() -> ShadowToast.getLatestToast() != null);

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.get(links.size() - 1));
        SdOrderListActivity list = AccountServer.next(shop, SdOrderListActivity.class);
        // The list view wraps its adapter to add header or footer views, so orders are counted on
        // the wrapped adapter.
        ListAdapter orders = ((HeaderViewListAdapter) list.listView.getAdapter()).getWrappedAdapter();
        SignedInUser.await(() -> orders.getCount() == 1);
        View row = orders.getView(0, null, list.listView);
        assertEquals("Wi-Fi SD card 32 GB", ((TextView) row.findViewById(R.id.order_list_num)).getText().toString());
        // The single order is listed with its product name and the unpaid status.
        assertEquals("Unpaid", ((TextView) row.findViewById(R.id.order_list_status)).getText().toString());
    }
}
