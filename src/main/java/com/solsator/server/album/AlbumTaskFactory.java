/*
 * Builds the sync_album tasks that the album watcher, result listener and controller exchange;
 * each carries its step under the album key, which AlbumSyncController.execute switches on.
 */
package com.solsator.server.album;

import com.solsator.server.DownloadTask;
import com.solsator.server.MessageFactory;

import java.util.HashMap;

final class AlbumTaskFactory {
    public static DownloadTask syncFailMessage() {
        DownloadTask message = MessageFactory.create("sync_album");
        HashMap<String, Object> payload = message.getPayload();
        payload.put("album", "sync_fail");
        return message;
    }

    /**
     * The only step with an extra value: modify_time, the time the next request should start from,
     * stored as a boxed Long.
     */
    public static DownloadTask syncNextMessage(long date) {
        DownloadTask message = MessageFactory.create("sync_album");
        HashMap<String, Object> payload = message.getPayload();
        payload.put("album", "sync_next");
        payload.put("modify_time", date);
        return message;
    }

    public static DownloadTask syncFinishMessage() {
        DownloadTask message = MessageFactory.create("sync_album");
        HashMap<String, Object> payload = message.getPayload();
        payload.put("album", "sync_finish");
        return message;
    }

    /**
     * Sent for every connectivity broadcast, whether the network came up or went down; the
     * controller re-reads the state itself.
     */
    public static DownloadTask networkMessage() {
        DownloadTask message = MessageFactory.create("sync_album");
        HashMap<String, Object> payload = message.getPayload();
        payload.put("album", "network");
        return message;
    }

    /**
     * start_sync and stop_sync only toggle follow-up syncing on the controller; stopping does not
     * cancel a request already in flight.
     */
    public static DownloadTask startSyncMessage() {
        DownloadTask message = MessageFactory.create("sync_album");
        HashMap<String, Object> payload = message.getPayload();
        payload.put("album", "start_sync");
        return message;
    }

    public static DownloadTask stopSyncMessage() {
        DownloadTask message = MessageFactory.create("sync_album");
        HashMap<String, Object> payload = message.getPayload();
        payload.put("album", "stop_sync");
        return message;
    }
}
