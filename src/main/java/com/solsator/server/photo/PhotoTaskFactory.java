/*
 * Builds the sync_photo tasks exchanged by the photo watcher, the two result listeners and
 * PhotoSyncController, each carrying its step under the photo key, and computes the polling delay
 * between incremental rounds.
 */
package com.solsator.server.photo;

import com.solsator.server.DownloadTask;
import com.solsator.server.MessageFactory;

import java.util.HashMap;

final class PhotoTaskFactory {
    /**
     * Picks the wait before the next incremental round: 30 s when this round changed data, 60 s
     * when only the previous one did, and 120 s when neither did. E.g. a round with data followed
     * by two empty ones gives 30 s, then 60 s, then 120 s.
     */
    public static long incrementDelay(boolean lastTimeSync, boolean hasData) {
        if (hasData) {
            return 30 * 1000;
        }
        if (lastTimeSync) {
            return 60 * 1000;
        }
        return 120 * 1000;
    }

    public static DownloadTask initNextMessage() {
        DownloadTask message = MessageFactory.create("sync_photo");
        HashMap<String, Object> payload = message.getPayload();
        payload.put("photo", "init_next");
        return message;
    }

    /**
     * Same step as incrementMessage, but held back on the queue until the delay in milliseconds
     * has passed.
     */
    public static DownloadTask incrementWithDelayMessage(long delay) {
        DownloadTask message = MessageFactory.create("sync_photo");
        HashMap<String, Object> payload = message.getPayload();
        payload.put("photo", "increment");
        message.setDelay(delay);
        return message;
    }

    /**
     * date is the newest modify time from the finished round and has_data whether it changed any
     * rows; onIncrementFinish reads both as boxed values.
     */
    public static DownloadTask incrementFinishMessage(long date, boolean result) {
        DownloadTask message = MessageFactory.create("sync_photo");
        HashMap<String, Object> payload = message.getPayload();
        payload.put("photo", "increment_finish");
        payload.put("date", date);
        payload.put("has_data", result);
        return message;
    }

    public static DownloadTask initFinishMessage() {
        DownloadTask message = MessageFactory.create("sync_photo");
        HashMap<String, Object> payload = message.getPayload();
        payload.put("photo", "init_finish");
        return message;
    }

    public static DownloadTask initFailMessage() {
        DownloadTask message = MessageFactory.create("sync_photo");
        HashMap<String, Object> payload = message.getPayload();
        payload.put("photo", "init_fail");
        return message;
    }

    /**
     * Carries no state; the controller answers by rebroadcasting whatever currentAction it holds.
     */
    public static DownloadTask currentInitActionMessage() {
        DownloadTask message = MessageFactory.create("sync_photo");
        HashMap<String, Object> payload = message.getPayload();
        payload.put("photo", "current_init_action");
        return message;
    }

    public static DownloadTask incrementMessage() {
        DownloadTask message = MessageFactory.create("sync_photo");
        HashMap<String, Object> payload = message.getPayload();
        payload.put("photo", "increment");
        return message;
    }

    /**
     * Unlike incrementWithDelayMessage, follow-up pages within one round are queued without
     * setting a delay.
     */
    public static DownloadTask incrementNextMessage() {
        DownloadTask message = MessageFactory.create("sync_photo");
        HashMap<String, Object> payload = message.getPayload();
        payload.put("photo", "increment_next");
        return message;
    }

    public static DownloadTask incrementFailMessage() {
        DownloadTask message = MessageFactory.create("sync_photo");
        HashMap<String, Object> payload = message.getPayload();
        payload.put("photo", "increment_fail");
        return message;
    }

    public static DownloadTask startIncrementMessage() {
        DownloadTask message = MessageFactory.create("sync_photo");
        HashMap<String, Object> payload = message.getPayload();
        payload.put("photo", "start_increment");
        return message;
    }

    public static DownloadTask stopIncrementMessage() {
        DownloadTask message = MessageFactory.create("sync_photo");
        HashMap<String, Object> payload = message.getPayload();
        payload.put("photo", "stop_increment");
        return message;
    }

    /**
     * Sent for every connectivity broadcast, up or down; the controller queries the network
     * itself.
     */
    public static DownloadTask networkChangeMessage() {
        DownloadTask message = MessageFactory.create("sync_photo");
        HashMap<String, Object> payload = message.getPayload();
        payload.put("photo", "network_change");
        return message;
    }
}
