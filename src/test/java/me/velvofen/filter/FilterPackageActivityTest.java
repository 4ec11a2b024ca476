/*
 * Tests the filter shop against a local HTTP server that serves files from a temp directory; it
 * starts once before the class and stops after it. The online test writes a two-package catalogue
 * into that directory, points the SDK's API addresses at the server and registers a user through
 * it. It then opens the shop and reads the name each row binds. The offline test clears the active
 * network and counts the rows. Both waits poll the main looper with a fixed bound, so a missing
 * answer fails an assertion and never hangs the test.
 */
package me.velvofen.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.User;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.velvofen.R;
import standin.server.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The filter shop lists the packages the server offers, or offline the packages on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterPackageActivityTest {

    private static StandInServer server;
    private static File data;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is created with port 0 on this folder, and tests reach it only through url(),
        // never through a fixed port.
        data = Files.createTempDirectory("filter-server").toFile();
        server = new StandInServer(0, data);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void listShowsThePackagesTheServerOffers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // mkdirs returns false when the folder already exists. That result is ignored, so the
        // write below works either way.
        new File(data, "filters").mkdirs();
        // The first package has one filter and the second has none, so a package with an empty
        // filter list must still get its own row.
        Files.write(new File(data, "filters/packages.json").toPath(), ("["
                + "{\"packageId\":\"901\",\"versionId\":\"1\",\"name\":\"Harbour Blues\",\"maskColor\":\"#336699\","
                + "\"filters\":[{\"filterId\":\"9011\",\"name\":\"Tide\"}]},"
                + "{\"packageId\":\"902\",\"versionId\":\"1\",\"name\":\"Dune Gold\",\"maskColor\":\"#cc9933\","
                + "\"filters\":[]}]").getBytes(StandardCharsets.UTF_8));
        // The SDK starts once a process, and an earlier test may have started it: it is pointed at
        // the server here. The manifest names no versionName, which an installed app has.
        SolsatorSdk.cnApiUrl = SolsatorSdk.usApiUrl = server.url() + "api";
        // The version is set on Robolectric's package record, and SolsatorSdk.appVersion is given
        // the same string.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        SolsatorSdk.appVersion = "1.0";
        // The callback hands its user back through this one-slot array, because a local that an
        // inner class captures must be effectively final.
        final User[] signedUp = new User[1];
        // onFailure leaves the slot null, so a failed sign-up ends in the "not signed up"
        // assertion after the wait.
        new UserApi().registerWithFetchedToken("fay@example.com", "secret-6", "fay@example.com",
                new BaseApi.BusinessCallback<User>() {
                    @Override
                    public void onSuccess(BusinessResponse response, User user, String apiName) {
                        signedUp[0] = user;
                    }

                    @Override
                    public void onFailure(BusinessResponse response, User user, String apiName) {
                    }
                });
        // At most 500 rounds. Each round idles the main looper so that a posted callback runs,
        // then sleeps 20 ms for work on other threads: about ten seconds in all.
        for (int i = 0; i < 500 && signedUp[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("not signed up", signedUp[0]);
        // The registered user becomes the SDK's current user before the shop opens.
        SolsatorSdk.currentUser = signedUp[0];

        FilterPackageActivity shop = Robolectric.buildActivity(FilterPackageActivity.class,
                new Intent(app, FilterPackageActivity.class)).setup().get();
        RecyclerView list = shop.findViewById(R.id.rv_filter_package_list);
        // The adapter being set marks the server's answer as arrived. The wait has the same bound
        // of 500 rounds of 20 ms.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The shop must still be open when its list is read.
        assertFalse(shop.isFinishing());
        assertNotNull("no answer shown", list.getAdapter());
        // Exactly the server's two packages are listed, none of the phone's own, each row showing its name.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.tv_filter_package_name)).getText().toString());
        }
        assertEquals(Arrays.asList("Harbour Blues", "Dune Gold"), names);
    }

    @Test
    public void offlineTheListShowsThePackagesOnThePhone() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the active network to null makes the connectivity service report no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        FilterPackageActivity shop = Robolectric.buildActivity(FilterPackageActivity.class,
                new Intent(app, FilterPackageActivity.class)).setup().get();
        RecyclerView list = shop.findViewById(R.id.rv_filter_package_list);
        // The four packages that come with the app.
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
