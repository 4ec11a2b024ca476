package me.velvofen.network;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import me.velvofen.app.VelvofenApp;

/**
 * Registers receivers for connectivity changes on the application context; each stays registered
 * until it is passed to unregister.
 */
public class NetworkChangeManager {
    public static void register(NetworkChangeReceiver receiver) {
        if (receiver != null) {
            VelvofenApp.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void unregister(BroadcastReceiver receiver) {
        if (receiver != null) {
            VelvofenApp.context.unregisterReceiver(receiver);
        }
    }
}
