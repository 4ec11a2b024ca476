package me.velvofen.app;

import com.solsator.sdk.broadcast.ReceiverManager;

import me.velvofen.cache.ServerController;

/**
 * Starts what a signed-in user needs: the local database and photo cache with their server, and
 * the transfer progress receivers. Repeated calls do nothing more.
 */
public class AppInitializer {
    public static void init() {
        ServerController.startServer(VelvofenApp.context);
        ReceiverManager.start();
    }
}
