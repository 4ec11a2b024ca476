package me.velvofen.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.util.EventBusProvider;

import de.greenrobot.event.EventBus;
import me.velvofen.event.EventPoster;
import me.velvofen.event.ListenerRegistry;
import me.velvofen.network.NetworkChangeManager;
import me.velvofen.network.NetworkChangeReceiver;
import me.velvofen.service.MediaUploadService;

/**
 * The application. onCreate sets up the SDK (which also starts Fresco's image pipeline through
 * ImageCacheHelper), the app-wide event bus, the network watcher and the auto upload switch's
 * receiver; the signed-in user's server and receivers start from AppInitializer once a screen
 * needs them.
 */
public class VelvofenApp extends Application {
    public static VelvofenApp instance;
    public static Context context;
    public static Context appContext;
    /**
     * Cleared when the camera screen exits the app.
     */
    public static boolean cameraActive;

    /**
     * Network changes go out as an event-bus post for the sd card screens and to the upload
     * listeners.
     */
    private final NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver() {
        @Override
        public void onNetworkChanged(boolean isOnline) {
            EventPoster.postNetWorkStatus(isOnline);
            ListenerRegistry.notifyNetConnTypeChange();
        }
    };

    /**
     * Turning auto upload on (PushSettings sends auto_upload_change) starts the upload service.
     */
    private final BroadcastReceiver autoUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PushSettings.isAutoUploadEnabled(context)) {
                MediaUploadService.initUpload();
            }
        }
    };

    public static VelvofenApp getInstance() {
        return instance;
    }

    public EventBus getEventBus() {
        return EventBusProvider.getEventBus();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        appContext = context;
        SolsatorSdk.init(this, SolsatorSdk.Environment2.ONLINE);
        EventBusProvider.initEventBus();
        NetworkChangeManager.register(networkReceiver);
        registerReceiver(autoUploadReceiver, new IntentFilter("auto_upload_change"));
    }
}
