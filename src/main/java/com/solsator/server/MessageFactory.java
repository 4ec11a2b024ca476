package com.solsator.server;

import android.database.DatabaseUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the queue messages that TaskDispatcher routes: "server_type" names the event, and the
 * handler name is stored under the event as key.
 */
public final class MessageFactory {

    private static DownloadTask event(String event, String handlerName) {
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("server_type", event);
        if (handlerName != null) {
            payload.put(event, handlerName);
        }
        return new DownloadTask(payload);
    }

    /**
     * A message the dispatcher hands to the handler registered under name; callers add their own
     * parameters to its payload.
     */
    public static DownloadTask createMessage(String name) {
        return event("execute", name);
    }

    public static DownloadTask create(String name) {
        return createMessage(name);
    }

    /**
     * Makes the dispatcher remove and release the handler registered under name.
     */
    public static DownloadTask createStopMessage(String name) {
        return event("remove", name);
    }

    public static DownloadTask createQuitMessage() {
        return event("quit", null);
    }

    /**
     * The keys as escaped SQL literals for an IN (...) list, e.g. 'a','b'.
     */
    public static String joinKeys(Map<String, ?> keys) {
        StringBuilder builder = new StringBuilder();
        for (String key : keys.keySet()) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(DatabaseUtils.sqlEscapeString(key));
        }
        return builder.toString();
    }
}
