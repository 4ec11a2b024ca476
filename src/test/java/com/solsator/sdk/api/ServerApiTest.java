/*
 * Drives UserApi, AlbumApi, StorageApi and RequestManager against a StandInServer that keeps its
 * data in a temporary folder, so an account or album made by one call is seen by the next. setUp
 * starts the server and sets the SDK's static settings with a blank User. Tests register or sign
 * in, then put the signed-in user into SolsatorSdk.currentUser before calls that need a session.
 * Each call is awaited through the main looper until its Outcome records success or failure, and
 * tearDown clears the static shutdown listener and stops the server.
 */
package com.solsator.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.SyncAlbum;
import com.solsator.sdk.model.SyncAlbumData;
import com.solsator.sdk.model.SyncAlbumRelation;
import com.solsator.sdk.model.SyncAlbumRelationData;
import com.solsator.sdk.model.User;
import com.solsator.sdk.util.RsaKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.server.StandInServer;

/**
 * The account and album calls of the SDK against the stand-in server, as the app makes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerApiTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A new server on a new temporary folder for each test, so no account carries over between
     * tests.
     */
    private StandInServer server;

    /** What a callback got. */
    private static class Outcome<T> implements BaseApi.BusinessCallback<T> {
        /**
         * Null until a callback runs, then true or false; volatile so the polling in await sees
         * the change.
         */
        volatile Boolean success;
        BusinessResponse response;
        T result;

        @Override
        public void onSuccess(BusinessResponse response, T result, String apiName) {
            this.response = response;
            this.result = result;
            success = true;
        }

        @Override
        public void onFailure(BusinessResponse response, T result, String apiName) {
            this.response = response;
            this.result = result;
            success = false;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0, folder.newFolder("server"));
        server.start();
        // What SolsatorSdk.init sets up, less its image cache, with the API address of the server.
        SolsatorSdk.appContext = RuntimeEnvironment.getApplication();
        SolsatorSdk.appVersion = "1.0";
        SolsatorSdk.channel = "test";
        // The API address is built from server.url(), not from a fixed port, with "api" after it.
        SolsatorSdk.cnApiUrl = server.url() + "api";
        SolsatorSdk.setServiceAz(false);
        // A blank User, so register and login run without a session; tests replace it before calls
        // that need one.
        SolsatorSdk.currentUser = new User();
    }

    @After
    public void tearDown() {
        SolsatorSdk.setShutdownListener(null);
        server.stop();
    }

    /** Volley answers on the main looper: run it until the callback has been called. */
    private static <T> Outcome<T> await(Outcome<T> outcome) throws InterruptedException {
        // Up to 15 s; the helper fails at once with "no answer" and returns the outcome so a check
        // can chain on it.
        long end = System.currentTimeMillis() + 15000;
        while (outcome.success == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no answer", outcome.success);
        return outcome;
    }

    private User register(String email, String password) throws InterruptedException {
        Outcome<User> signedUp = new Outcome<>();
        // The email is passed both as account name and as the third argument; success is asserted
        // here, so a test stops at once if sign-up is refused.
        new UserApi().registerWithFetchedToken(email, password, email, signedUp);
        assertTrue(await(signedUp).success);
        return signedUp.result;
    }

    @Test
    public void signUpSignInAndKeepAnAlbumWithAPhoto() throws Exception {
        User registered = register("ann@example.com", "secret-1");
        assertNotNull(registered.getSessionToken());

        Outcome<User> signedIn = new Outcome<>();
        new UserApi().loginWithUsername("ann@example.com", "secret-1", signedIn);
        assertTrue(await(signedIn).success);
        User user = signedIn.result;
        // Login returns the same account as sign-up, by objectId, but with a new session token.
        assertEquals(registered.getObjectId(), user.getObjectId());
        assertEquals("ann@example.com", user.getUsername());
        assertNotEquals(registered.getSessionToken(), user.getSessionToken());
        // The password went out encrypted with the server's key, padded afresh on each sending.
        assertNotEquals(RsaKeys.encryptString("secret-1"), RsaKeys.encryptString("secret-1"));
        // From here on, album and storage calls carry this user's session.
        SolsatorSdk.currentUser = user;

        Outcome<Boolean> added = new Outcome<>();
        new AlbumApi().addAlbum("album-1", "Trip", added);
        assertTrue(await(added).success);
        Outcome<Boolean> photoAdded = new Outcome<>();
        new AlbumApi().addAlbumPics("album-1", "photo-1", photoAdded);
        assertTrue(await(photoAdded).success);

        Outcome<SyncAlbumData> albums = new Outcome<>();
        new StorageApi().getAlbumSync(0, albums);
        assertTrue(await(albums).success);
        // The album just added comes back alone, with its id, its name and status 1.
        assertEquals(1, albums.result.getLists().size());
        SyncAlbum album = albums.result.getLists().get(0);
        assertEquals("album-1", album.getAlbumId());
        assertEquals("Trip", album.getAlbumName());
        assertEquals(Integer.valueOf(1), album.getStatus());

        Outcome<SyncAlbumRelationData> relations = new Outcome<>();
        new StorageApi().getAlbumRelationSync(0, 0, 100, relations);
        assertTrue(await(relations).success);
        // The relation links the album to the photo's cloud key, also with status 1.
        SyncAlbumRelation relation = relations.result.getLists().get(0);
        assertEquals("album-1", relation.getAlbumId());
        assertEquals("photo-1", relation.getCloudKey());
        assertEquals(1, relation.getStatus());
    }

    @Test
    public void wrongPasswordAndUnknownAccountAreTheErrorsTheLoginPageShows() throws Exception {
        register("bob@example.com", "right-one");

        Outcome<User> wrong = new Outcome<>();
        new UserApi().loginWithUsername("bob@example.com", "wrong-one", wrong);
        // Compared with false because success is a Boolean; the wrong password gives
        // PASSWORD_ERROR and a message.
        assertEquals(false, await(wrong).success);
        assertEquals("PASSWORD_ERROR", wrong.response.getResultCode());
        assertNotNull(wrong.response.getDescription());

        Outcome<JSONObject> unknown = new Outcome<>();
        // An account never registered gives USERNAME_NO_EXISTENT from lookupAccount.
        new RequestManager().lookupAccount("nobody@example.com", unknown);
        assertEquals(false, await(unknown).success);
        assertEquals("USERNAME_NO_EXISTENT", unknown.response.getResultCode());
    }

    @Test
    public void afterSignOutTheSessionHasEndedAndTheAppIsTold() throws Exception {
        // The registered user becomes current so logout ends that user's session.
        SolsatorSdk.currentUser = register("cy@example.com", "secret-3");
        final AtomicBoolean stopped = new AtomicBoolean();
        SolsatorSdk.setShutdownListener(new BaseApi.ShutdownListener() {
            @Override
            public void onShutdown(Context context) {
                stopped.set(true);
            }
        });
        Outcome<JSONObject> signedOut = new Outcome<>();
        new UserApi().logout(signedOut);
        // Logout itself succeeds; the next call with the same user meets the ended session.
        assertTrue(await(signedOut).success);

        Outcome<User> info = new Outcome<>();
        new UserApi().getUserInfo(info);
        assertEquals(false, await(info).success);
        // That call fails with SESSION_INVALID and the shutdown listener has run.
        assertEquals(BaseApi.SESSION_INVALID, info.response.getResultCode());
        assertTrue(stopped.get());
    }
}
