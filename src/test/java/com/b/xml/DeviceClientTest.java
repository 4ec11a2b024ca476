/*
 * Each test goes through connect, which starts a CardStandIn on a temporary photo folder, points
 * the static DeviceClient.deviceAddress at its port, fakes the Wi-Fi through Robolectric shadows
 * and checks detectConnection before any request. The tests then list folders and files, fetch a
 * photo through HttpFetcher, rename the card's network, search for newer files and make a request
 * after a 404. The CardStandIn is kept in a field so tearDown can stop it whatever the test did.
 */
package com.b.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.b.card.CardStandIn;
import com.b.wifi.HttpFetcher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * DeviceClient against the card stand-in on 127.0.0.1: the phone is on the card's Wi-Fi, whose
 * gateway and DNS are 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceClientTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CardStandIn card;

	@After
	public void tearDown() {
		// card is still null when a test fails before connect has created it, hence the check.
		if (card != null) card.stop();
	}

	private static void joinCardWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports the Wi-Fi type as connected and available, so the client sees a live Wi-Fi link;
		// the DHCP info set below gives that link its gateway.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007f; // 127.0.0.1, lowest byte first
		dhcp.dns1 = dhcp.gateway;
		shadowOf(wm).setDhcpInfo(dhcp);
	}

	/** Starts the card stand-in on the given folder and joins its Wi-Fi; the client finds the card. */
	private DeviceClient connect(File photos) throws Exception {
		card = new CardStandIn(photos, 0);
		// The address is static, so it must be set before getInstance hands out the client and
		// before any request; it carries the port the CardStandIn reports, not a fixed one.
		DeviceClient.deviceAddress = "127.0.0.1:" + card.getPort();
		DeviceClient client = DeviceClient.getInstance(RuntimeEnvironment.getApplication());
		// The Wi-Fi is faked on the client's own context and only after getInstance, so
		// detectConnection on the next line finds it.
		joinCardWifi(client.getContext());
		assertTrue(client.detectConnection());
		return client;
	}

	@Test
	public void listsFetchesAndRenamesTheCard() throws Exception {
		File photos = tmp.newFolder("100CARD");
		// The bytes include 0x00, 0x80 and 0xFF, so the later comparison catches any charset step
		// that alters bytes outside ASCII.
		byte[] first = {(byte) 0xFF, (byte) 0xD8, (byte) 0xE0, 0, 0x10, (byte) 0x80};
		Files.write(new File(photos, "IMG_0001.JPG").toPath(), first);
		Files.write(new File(photos, "IMG_0002.JPG").toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1});
		DeviceClient client = connect(photos);
		List<FolderEntry> folders = client.listFolders(0);
		assertEquals(1, folders.size());
		assertEquals(2, folders.get(0).getFileCount());

		List<FileEntry> files = client.listFilesByType(0);
		assertEquals(2, files.size());
		// Files are written with ".JPG" but are listed as ".jpg"; the test does not rely on the
		// listing order, so it picks the entry by name.
		FileEntry entry = files.get(0).getName().equals("IMG_0001.jpg") ? files.get(0) : files.get(1);
		String body = new HttpFetcher(client).httpGet(entry.getImgUrl(), true);
		// ISO-8859-1 turns each char of the body back into one byte, so the six bytes compare one
		// for one with first, 0x80 included.
		assertArrayEquals(first, body.getBytes(StandardCharsets.ISO_8859_1));

		DeviceConfig config = client.fetchConfig();
		// Only the SSID changes: password, channel and auth go back as fetchConfig read them, and
		// a second fetchConfig shows the new name.
		assertTrue(client.configureDevice("NewCard", config.getPassword(), config.getChannel(), config.getAuth()));
		assertEquals("NewCard", client.fetchConfig().getSsid());
	}

	@Test
	public void searchGoesOnAfterAFileWithASpaceInItsName() throws Exception {
		File photos = tmp.newFolder("100CARD");
		File first = new File(photos, "IMG 0001.JPG");
		Files.write(first.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1});
		first.setLastModified(1577880000000L);
		File second = new File(photos, "IMG_0002.JPG");
		Files.write(second.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 2});
		// The second file is 86 400 000 ms, one day, newer than the first, so by time it is the
		// only file after it.
		second.setLastModified(1577880000000L + 86400000L);
		DeviceClient client = connect(photos);

		// The photo loader asks for what came after the newest file it has seen, by time and name.
		List<FileEntry> files = client.listFilesByType(0);
		// The name with a space also comes back with a lower-case ".jpg".
		FileEntry seen = files.get(0).getName().equals("IMG 0001.jpg") ? files.get(0) : files.get(1);
		// The create time comes back as a string and is parsed to a long; given the time and name
		// of the first file, only IMG_0002.jpg must come back, so the space does not end the
		// search.
		List<FileEntry> newer = client.searchFiles(0, Long.parseLong(seen.getCreateTime()), seen.getName());
		assertNotNull(newer);
		assertEquals(1, newer.size());
		assertEquals("IMG_0002.jpg", newer.get(0).getName());
	}

	@Test
	public void aFileTheCardNoLongerHasLeavesTheNextRequestWorking() throws Exception {
		File photos = tmp.newFolder("100CARD");
		Files.write(new File(photos, "IMG_0001.JPG").toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1});
		DeviceClient client = connect(photos);
		assertEquals(1, client.listFilesByType(0).size());

		// The card answers 404.
		assertNull(new HttpFetcher(client).httpGet("http://" + DeviceClient.deviceAddress + "/IMG_0009.JPG", true));
		// After the failed fetch the same client must still list the one file, so the 404 leaves
		// nothing behind that breaks the next request.
		List<FileEntry> files = client.listFilesByType(0);
		assertNotNull(files);
		assertEquals(1, files.size());
	}
}
