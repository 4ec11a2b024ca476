package me.velvofen.app;

import com.solsator.sdk.broadcast.ReceiverManager;
import com.solsator.sdk.provider.dao.PushSettings;

import me.velvofen.cache.ServerController;
import me.velvofen.service.MediaUploadService;

/**
 * Starts what a signed-in user needs: the local database and photo cache with their server, the
 * transfer progress receivers, and auto upload when it is on. Repeated calls open nothing twice.
 */
public class AppInitializer {
    public static void init() {
        ServerController.startServer(VelvofenApp.context);
        ReceiverManager.start();
        if (PushSettings.isAutoUploadEnabled(VelvofenApp.context)) {
            MediaUploadService.initUpload();
        }
    }
}
