/*
 * Builds and sends broadcasts through the application instance. Each static helper creates a
 * sender for one action, attaches a single extra keyed by that same action string, and sends it,
 * matching the receivers in BroadcastRegistry. Extras must be put before send, because send
 * broadcasts the intent as it stands.
 */
package me.velvofen.broadcast;

import android.content.Intent;
import android.net.Uri;

import me.velvofen.app.VelvofenApp;

public class BroadcastSender {
    private Intent intent;

    public BroadcastSender(String action) {
        intent = new Intent(action);
    }

    public static void sendSyncCityName(int syncSuccess) {
        BroadcastSender broadcastSender = new BroadcastSender("broadcast_action_sync_city_name");
        broadcastSender.putIntExtra("broadcast_action_sync_city_name", syncSuccess);
        broadcastSender.send();
    }

    public static void sendEditPhoto(boolean isEdited) {
        BroadcastSender broadcastSender = new BroadcastSender("broadcast_action_edit_photo");
        broadcastSender.putBooleanExtra("broadcast_action_edit_photo", isEdited);
        broadcastSender.send();
    }

    public static void scanMediaFile(String filePath) {
       Uri uri = Uri.parse("file://" + filePath);
       Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
       VelvofenApp.instance.sendBroadcast(scanIntent);
    }

    public void send() {
        VelvofenApp.instance.sendBroadcast(intent);
    }

    public void putIntExtra(String extraKey, int value) {
        intent.putExtra(extraKey, value);
    }

    public void putBooleanExtra(String extraKey, boolean value) {
        intent.putExtra(extraKey, value);
    }
}
