/*
 * Two tests drive the card's photo list against the CardStandIn that CardWifi.start serves over a
 * folder of JPEGs. The first lists one photo, ticks it and imports it. It then checks the card
 * list's status, the saved file's size and the asset path stored for it. The second points the app
 * at a local HttpServer that records each query, and holds the background threads on a latch so
 * that the list's load is queued. It closes the list, frees the latch, and checks that only mac
 * probes were asked. tearDown stops the card.
 */
package me.velvofen.sdcard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.b.card.CardStandIn;
import com.b.xml.DeviceClient;
import com.solsator.sdk.model.SdcardPhotoBean;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.dao.SdcardPhotoStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.task.BackgroundTask;
import com.solsator.sdk.util.PhotoUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import me.velvofen.sdcard.CardWifi;
import me.velvofen.sdcard.adapter.PhotoAdapter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdcardPhotoListActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CardStandIn card;

    @After
    public void tearDown() {
        if (card != null) card.stop();
    }

    /**
     * Searches every stored card photo for the key and returns its status, or -1 when no photo has
     * that key; for example, 0 before the import and 1 after it.
     */
    private static int cardStatus(String key) {
        for (SdcardPhotoBean bean : SdcardPhotoStore.queryAll(RuntimeEnvironment.getApplication())) {
            if (bean.getCloudKey().equals(key)) return bean.getStatus();
        }
        return -1;
    }

    @Test
    public void listsTheCardsPhotosAndImportsOne() throws Exception {
        File folder = tmp.newFolder("100CARD");
        File shot = CardWifi.jpeg(folder, "IMG_0001.JPG");
        card = CardWifi.start(folder);

        // DiscoverFragment opens the list with a plain intent.
        SdcardPhotoListActivity activity = Robolectric.buildActivity(SdcardPhotoListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SdcardPhotoListActivity.class)).setup().get();
        RecyclerView grid = activity.mGridView.getRecyclerView();
        PhotoAdapter adapter = (PhotoAdapter) grid.getAdapter();
        // The photo is read at adapter position 1 here and below. Waiting for its view holder
        // ensures the grid has laid it out before anything is clicked.
        CardWifi.await(() -> adapter.getPhotoCount() == 1 && grid.findViewHolderForAdapterPosition(1) != null);
        SdcardPhotoBean photo = (SdcardPhotoBean) adapter.getPhoto(1);
        // Status 0 is the state before any import.
        assertEquals(0, photo.getStatus());

        // Tick the photo, then import the ticked ones.
        ((PhotoAdapter.PhotoViewHolder) grid.findViewHolderForAdapterPosition(1)).selectView.performClick();
        // One tick shows "1" in the count label.
        assertEquals("1", activity.mChoosePhotoNumTips.getText().toString());
        activity.mChoosePhoto.performClick();

        // The import ends with the card's list marking the photo imported.
        CardWifi.await(() -> cardStatus(photo.getCloudKey()) == 1);
        File saved = new File(PhotoUtil.getDefaultDirPath(), photo.getName());
        assertTrue(saved.isFile());
        // The saved copy has the same byte size as the card's original.
        assertEquals(Files.size(shot.toPath()), saved.length());
        Photo stored = PhotoStore.queryByCloudKey(activity, photo.getCloudKey());
        // The photo store points the imported photo at the saved file.
        assertEquals(saved.getPath(), stored.getAssetPath());
    }

    /** A list closed before its load ran never asks the card for its photos. */
    @Test
    public void closingTheListCancelsItsLoad() throws Exception {
        // The card is started to set up Wi-Fi and storage; its address is replaced below.
        card = CardWifi.start(tmp.newFolder("100CARD"));
        // The card as the app reaches it, noting what it is asked.
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer seen = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        seen.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getQuery());
            // Every request gets the same device XML with a MAC, whatever it asks.
            byte[] body = "<device><mac>00:11:22:33:44:55</mac></device>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        seen.start();
        // Set after start, so the app's requests reach the recording server instead of the card.
        DeviceClient.deviceAddress = "127.0.0.1:" + seen.getAddress().getPort();
        // The app's background threads are all busy, so the list's load waits for one.
        CountDownLatch busy = new CountDownLatch(1);
        // The tasks are queued before the activity exists; until the latch opens, none of them
        // ends.
        for (int i = 0; i < 4; i++) {
            new BackgroundTask(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }, 2).execute();
        }

        Robolectric.buildActivity(SdcardPhotoListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SdcardPhotoListActivity.class)).setup().pause().stop().destroy();
        busy.countDown();
        // The connection probe still asks; a load would ask for the card's folders after it.
        CardWifi.await(() -> !asked.isEmpty());
        // Gives a late load a second to reach the server before it stops.
        Thread.sleep(1000);
        seen.stop(0);
        for (String query : asked) {
            // A query without "devicemac" would be a folder request from the load; the recorded
            // list is the failure message.
            assertTrue(asked.toString(), query.contains("devicemac"));
        }
    }
}
