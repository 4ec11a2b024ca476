/*
 * Registers app-wide receivers for two in-app broadcasts, the city-name sync result and the
 * photo-edit result, and defines abstract receivers that turn each broadcast's extra into a
 * boolean callback. Each register method builds a filter for one action string and registers on
 * the application instance, so the caller must later pass the same receiver object to
 * unregisterReceiver. The action strings must match those used by BroadcastSender, which also
 * reuses each action string as the extra key.
 */
package me.velvofen.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solsator.sdk.util.Logger;

import me.velvofen.app.VelvofenApp;

public class BroadcastRegistry {
    /**
     * A null receiver is ignored, so nothing is registered and nothing is logged.
     */
    public static void registerSyncCityNameReceiver(SyncCityNameReceiver receiver) {
        if (receiver == null)
            return;
        Logger.debug("Broadcast.register", "SyncCityName");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_action_sync_city_name");
        VelvofenApp.instance.registerReceiver(receiver, intentFilter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        if (receiver != null)
            VelvofenApp.instance.unregisterReceiver(receiver);
    }

    public static void registerEditPhotoReceiver(EditPhotoReceiver receiver) {
        if (receiver == null)
            return;
        Logger.debug("Broadcast.register", "EditPhoto");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_action_edit_photo");
        VelvofenApp.instance.registerReceiver(receiver, intentFilter);
    }

    public static abstract class SyncCityNameReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra key equals the action name, and a missing extra reads as 0. Only the value
            // 1 counts as success, so 0 or 2 both give onSyncResult(false).
            int syncSuccess = intent.getIntExtra("broadcast_action_sync_city_name", 0);
            onSyncResult(syncSuccess == 1);

            Logger.debug("Broadcast.onReceive", "syncSuccess:" + syncSuccess);
        }

        public abstract void onSyncResult(boolean synced);
    }

    public static abstract class EditPhotoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isEdited = intent.getBooleanExtra("broadcast_action_edit_photo", false);
            onEditPhotoResult(isEdited);
        }

        public abstract void onEditPhotoResult(boolean isEdited);
    }
}
