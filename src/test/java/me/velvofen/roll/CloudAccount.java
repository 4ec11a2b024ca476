package me.velvofen.roll;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.StorageApi;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.SyncPhoto;
import com.solsator.sdk.model.SyncPhotoData;
import com.solsator.sdk.model.User;

import java.io.File;
import java.util.List;

import me.velvofen.app.AppInitializer;
import me.velvofen.cache.ServerController;
import me.velvofen.sdcard.CardWifi;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.server.StandInServer;

/**
 * Test help: the server replacement on this machine, the phone on Wi-Fi, and a user signed up
 * there and signed in, as the sign-up screen leaves it.
 */
public final class CloudAccount {
    public final StandInServer server;
    public final User user;

    public CloudAccount(File folder, String email) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new StandInServer(0, folder);
        server.start();
        System.setProperty("velvofen.server", server.url());
        SolsatorSdk.setEnvironment(SolsatorSdk.Environment2.ONLINE);
        // An installed app has a versionName, which every request sends; the manifest names none.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        SolsatorSdk.appVersion = "1.0";
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        user = signUp(email);
        user.setService(SolsatorSdk.getServiceCode());
        User.saveData(user);
        SolsatorSdk.currentUser = user;
        // What follows a sign-in: the user's store and photo cache open.
        AppInitializer.init();
    }

    /** Signs a user up on the server and gives it, signed in there; the app's user stays as it is. */
    public static User signUp(String email) throws InterruptedException {
        final User[] signedUp = new User[1];
        final boolean[] answered = new boolean[1];
        new UserApi().registerWithFetchedToken(email, "secret-4", email, new BaseApi.BusinessCallback<User>() {
            @Override
            public void onSuccess(BusinessResponse response, User result, String apiName) {
                signedUp[0] = result;
                answered[0] = true;
            }

            @Override
            public void onFailure(BusinessResponse response, User result, String apiName) {
                answered[0] = true;
            }
        });
        CardWifi.await(() -> answered[0]);
        assertNotNull("sign-up failed", signedUp[0]);
        return signedUp[0];
    }

    /** The last start of the given service that the app asked the host for, or null. */
    public static Intent startedService(Class<? extends Service> type) {
        Intent found = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                found = next;
            }
        }
        return found;
    }

    /** The photos the server holds for the user, as the app's sync list asks for them. */
    public List<SyncPhoto> library() {
        final Object[] answer = new Object[1];
        new StorageApi().getStorageSyncList(0, 0, 100, new BaseApi.BusinessCallback<SyncPhotoData>() {
            @Override
            public void onSuccess(BusinessResponse response, SyncPhotoData result, String apiName) {
                answer[0] = result.getList();
            }

            @Override
            public void onFailure(BusinessResponse response, SyncPhotoData result, String apiName) {
                answer[0] = response;
            }
        });
        try {
            CardWifi.await(() -> answer[0] != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertTrue("no list", answer[0] instanceof List);
        return (List<SyncPhoto>) answer[0];
    }

    public void stop() {
        ServerController.stopServer(RuntimeEnvironment.getApplication());
        server.stop();
        System.clearProperty("velvofen.server");
    }
}
