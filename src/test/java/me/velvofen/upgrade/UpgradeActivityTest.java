/*
 * Tests the storage-upgrade screen against a local ShopServer. The server is created for each test
 * in its own temporary folder and stopped afterwards. The screen's product list loads from that
 * server. The test waits for both products, clicks the second and reads the latest toast.
 */
package me.velvofen.upgrade;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.velvofen.R;
import me.velvofen.print.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        // The second argument is the account address the server is created with.
        shop = new ShopServer(folder.newFolder("server"), "uma@example.com");
    }

    @After
    public void tearDown() {
        // Stopping the server after each test lets the next test start a fresh one.
        shop.stop();
    }

    /** The storage products come from the server; buying one answers that billing is unavailable. */
    @Test
    public void buyingStorageAnswersUnpaid() throws Exception {
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UpgradeActivity.class)).setup().get();
        ListView products = upgrade.findViewById(R.id.buy_list);
        // The products arrive asynchronously. The test polls until the adapter exists and holds
        // exactly two rows, so the click below lands on a loaded item.
        ShopServer.await(() -> products.getAdapter() != null && products.getAdapter().getCount() == 2);

        // This clicks position 1, the second product, with no row view and with item id 1.
        products.performItemClick(null, 1, 1);

        assertEquals(upgrade.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
