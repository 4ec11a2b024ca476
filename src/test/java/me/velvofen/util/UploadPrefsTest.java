/*
 * Drives UploadPrefs through Robolectric shadows, with a helper for each input. The helpers set
 * the active network, send an uploader state broadcast and drain the main looper, or queue a photo
 * by cloud key. Each test then reads isUploadAllowed, getUploadState or bindStatus. The
 * UploadProgressReceiver singleton is registered before each test and released after it, so its
 * state does not carry from one test into the next.
 */
package me.velvofen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.solsator.sdk.broadcast.BroadcastHelper;
import com.solsator.sdk.broadcast.UploadProgressReceiver;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.provider.dao.TransferDao;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.provider.model.Transfer;

import me.velvofen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Whether and how uploads run, as the upload service and the upload status screen read it: the
 * network against PushSettings' Wi-Fi-only setting, and the uploader's state broadcast against the
 * transfer list.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadPrefsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registering first gives the state broadcasts sent by uploaderState a receiver in this
        // application.
        UploadProgressReceiver.getInstance().register(app);
    }

    @After
    public void tearDown() {
        // Releasing the singleton means the next test registers a new one instead of reusing this
        // one.
        UploadProgressReceiver.releaseInstance(app);
    }

    /**
     * A negative type means no active network at all, which is a null NetworkInfo. Any other type
     * gives a connected network; for example, network(TYPE_MOBILE, NETWORK_TYPE_LTE) is LTE mobile
     * data.
     */
    private void network(int type, int subtype) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    private void uploaderState(int state) {
        BroadcastHelper.sendTransferState(app, "action_upload_state_update", null, state);
        // Broadcasts are handled on the main looper. Idling it makes the receiver process the
        // state before the caller asserts, so the assertion does not see the previous state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call adds one photo under the given cloud key. The state test later marks it finished
     * by that key.
     */
    private void queuePhoto(String key) {
        Photo photo = new Photo();
        photo.setCloudKey(key);
        photo.setDate(1000);
        PhotoStore.insertPhotoWithRecord(app, photo);
    }

    @Test
    public void mobileDataIsUsedOnlyWhenUploadsAreNotWifiOnly() {
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // never set: Wi-Fi only
        assertFalse(UploadPrefs.isUploadAllowed());
        // With Wi-Fi only turned off, LTE mobile data is enough to upload.
        PushSettings.setUploadWifiOnly(app, false);
        assertTrue(UploadPrefs.isUploadAllowed());

        PushSettings.setUploadWifiOnly(app, true);
        // With Wi-Fi only on, a Wi-Fi network allows uploads, and no network at all does not.
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertTrue(UploadPrefs.isUploadAllowed());
        network(-1, 0);
        assertFalse(UploadPrefs.isUploadAllowed());
    }

    @Test
    public void uploadStateFollowsTheUploaderAndTheTransferList() {
        queuePhoto("u/a.jpg");
        uploaderState(48);
        assertEquals(1, UploadPrefs.getUploadState()); // stopped with photos left: paused
        // No broadcast is sent between these two asserts. Finishing the only queued photo is
        // enough to turn 1 into 3, so getUploadState reads the transfer list on each call.
        TransferDao.updateStatusByCloudKey(app, TransferDao.transferUri, "u/a.jpg", Transfer.STATUS_FINISH);
        assertEquals(3, UploadPrefs.getUploadState()); // all done

        queuePhoto("u/b.jpg");
        // The network is cleared before the broadcast, so state 64 with one photo left is read
        // against no connection.
        network(-1, 0);
        uploaderState(64);
        assertEquals(2, UploadPrefs.getUploadState()); // waiting for a network
        // State 32 reads as 4 even though a photo is still queued and there is no network.
        uploaderState(32);
        assertEquals(4, UploadPrefs.getUploadState());
    }

    @Test
    public void statusLineShowsProgressOnlyWhileUploading() {
        // The network is mobile data and Wi-Fi only was never turned off. Yet the status below
        // still reads uploading for state 16.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        queuePhoto("u/a.jpg");
        // Plain views stand in for the status row. bindStatus sets their text and visibility
        // directly.
        TextView status = new TextView(app);
        View icon = new View(app);
        View progress = new View(app);

        uploaderState(16);
        UploadPrefs.bindStatus(status, icon, progress);
        assertEquals(app.getString(R.string.upload_list_tip_uploading), status.getText().toString());
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());

        uploaderState(48);
        UploadPrefs.bindStatus(status, icon, progress);
        // The paused text takes the number of photos left, here the one photo queued above.
        assertEquals(app.getString(R.string.upload_pause, 1), status.getText().toString());
        // Both views are GONE rather than INVISIBLE, so they also give up their space in the
        // layout.
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
    }
}
