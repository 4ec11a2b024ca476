/*
 * Checks that starting the app sets three things: the SDK's application context, an initialized
 * Fresco image pipeline, and a NetworkChangeReceiver registered for connectivity changes.
 * Robolectric creates the configured application before the test body runs, so the test only
 * inspects the state that start left behind.
 */
package me.velvofen.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.solsator.sdk.SolsatorSdk;

import me.velvofen.network.NetworkChangeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/**
 * The application here is FreshProcessApp, so Robolectric builds it in place of the default test
 * application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VelvofenAppTest.FreshProcessApp.class)
public class VelvofenAppTest {

    /**
     * Robolectric keeps static state between tests in one JVM; a device starts the app in a new
     * process. This clears what earlier tests left in the SDK and the image pipeline first.
     */
    public static class FreshProcessApp extends TestVelvofenApp {
        @Override
        public void onCreate() {
            // These steps run before super.onCreate, so the app's own setup meets an uninitialized
            // SDK and a shut-down Fresco. Otherwise the assertions could pass on state left by an
            // earlier test in the same JVM.
            SolsatorSdk.resetInitialized();
            SolsatorSdk.appContext = null;
            Fresco.shutDown();
            super.onCreate();
        }
    }

    @Test
    public void startSetsUpSdkImagePipelineAndNetworkWatcher() {
        Application app = RuntimeEnvironment.getApplication();

        assertSame(app, SolsatorSdk.appContext);
        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull(Fresco.getImagePipeline());
        boolean watching = false;
        // The |= keeps any earlier match. The flag ends true if at least one registered receiver
        // is a NetworkChangeReceiver whose filter has CONNECTIVITY_ACTION.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            watching |= wrapper.getBroadcastReceiver() instanceof NetworkChangeReceiver
                    && wrapper.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(watching);
    }
}
