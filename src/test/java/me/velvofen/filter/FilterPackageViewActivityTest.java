/*
 * Serves a zip built in memory from the JDK's HTTP server on a loopback port, then opens the
 * package screen online with a package whose URL points at it. The download test taps the
 * operation view and waits for the button label to change to the downloaded string. It then asks
 * FilterManager for the package's status and for the filter by id, and checks the paths the filter
 * was given. A second test passes a package extra that is not JSON and expects the screen to
 * finish. packageZip and put build the archive: a folder entry, then filter.json and package.json
 * inside it.
 */
package me.velvofen.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solsator.sdk.filter.FilterInfo;
import com.solsator.sdk.model.Filter;
import com.solsator.sdk.model.FilterPackage;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.velvofen.R;
import me.velvofen.widget.filter.FilterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A package's screen, opened as the package list opens it, downloads the package from its
 * address, unpacks it and registers it with the filters.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterPackageViewActivityTest {

    @Test
    public void downloadButtonFetchesUnpacksAndRegistersThePackage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The archive is built before the server starts, so the handler only writes fixed bytes.
        final byte[] zip = packageZip("pk1");
        // Where the package's file is published (a static file host).
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/pk1.zip", exchange -> {
            // Passing the exact byte count sends the body with a fixed Content-Length instead of
            // chunked encoding.
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        });
        host.start();
        try {
            Filter filter = new Filter();
            filter.setFilterId("pk1_warm");
            filter.setName("Warm");
            filter.setPackageId("pk1");
            FilterPackage pack = new FilterPackage();
            pack.setPackageId("pk1");
            pack.setName("Sunny");
            pack.setVersionId("1");
            pack.setMaskColor("#336699");
            pack.setPackageUrl("http://127.0.0.1:" + host.getAddress().getPort() + "/pk1.zip");
            pack.setFilters(Collections.singletonList(filter));
            Intent intent = new Intent(app, FilterPackageViewActivity.class);
            intent.putExtra("package", JSON.toJSONString(pack));
            intent.putExtra("offline_mode", false);

            FilterPackageViewActivity screen = Robolectric.buildActivity(FilterPackageViewActivity.class, intent)
                    .setup().get();
            TextView button = screen.findViewById(R.id.tv_package_view_btn_text);
            // The screen opens online with the package not yet on the phone, so the label must
            // start as the download string.
            assertEquals(app.getString(R.string.filter_package_download), button.getText().toString());

            // The tap goes to rl_package_view_operation, not to the label. The label is then
            // watched for the result.
            screen.findViewById(R.id.rl_package_view_operation).performClick();
            String done = app.getString(R.string.filter_package_downloaded);
            // Up to 500 rounds of idling the main looper and sleeping 20 ms, stopping once the
            // label reads the downloaded string. contentEquals compares with the CharSequence
            // without converting it first.
            for (int i = 0; i < 500 && !done.contentEquals(button.getText()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(done, button.getText().toString());
            // The manager is asked directly, so the test does not rest on the label alone.
            assertEquals(1, FilterManager.getInstance().getPackageStatus(pack, app));
            FilterInfo warm = FilterManager.getInstance().findFilter(app, "pk1_warm");
            assertEquals("Sunny", warm.getMaskPath());
            // The LUT path must be a folder that holds the unpacked filter.json.
            assertTrue(new File(warm.getLutPath(), "filter.json").isFile());
        } finally {
            // stop(0) shuts the server without waiting for open exchanges. The finally block makes
            // it run even when an assertion fails.
            host.stop(0);
        }
    }

    @Test
    public void packageThatIsNotJsonClosesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FilterPackageViewActivity.class);
        // The extra is plain text, not JSON, and no offline_mode extra is given.
        intent.putExtra("package", "pk1");

        FilterPackageViewActivity screen = Robolectric.buildActivity(FilterPackageViewActivity.class, intent)
                .setup().get();
        assertTrue(screen.isFinishing());
    }

    /** A package archive as the server publishes it: a folder named by its id. */
    private static byte[] packageZip(String id) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The folder entry comes first: the id with a trailing slash, which is how zip marks a
            // folder.
            zip.putNextEntry(new ZipEntry(id + "/"));
            // filter.json holds one filter whose name field is itself a JSON string of names by
            // language, hence the doubled escapes.
            put(zip, id + "/filter.json", "[{\"filterId\":\"" + id + "_warm\",\"imageName\":\"warm\","
                    + "\"isSupportRealRender\":1,\"maskColor\":\"#336699\","
                    + "\"name\":\"{\\\"en\\\":\\\"Warm\\\",\\\"zh-Hans\\\":\\\"暖\\\",\\\"zh-Hant\\\":\\\"暖\\\"}\","
                    + "\"params\":{\"strength\":80,\"curve\":\"warm_curve.png\",\"cover\":\"warm_cover.png\"}}]");
            // package.json names the package by language. Its English entry, Sunny, is the value
            // checked after the download.
            put(zip, id + "/package.json", "{\"name\":{\"en\":\"Sunny\",\"zh-Hans\":\"阳光\",\"zh-Hant\":\"陽光\"},"
                    + "\"imageName\":\"cover\"}");
        }
        return bytes.toByteArray();
    }

    /**
     * Each entry is written as UTF-8 and closed before the next one starts.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
