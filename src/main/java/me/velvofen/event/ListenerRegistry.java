package me.velvofen.event;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide list of upload listeners. Listeners are told on the thread that notifies.
 */
public class ListenerRegistry {
    private static final CopyOnWriteArrayList<UploadEventListener> listeners = new CopyOnWriteArrayList<>();

    public static void register(UploadEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(UploadEventListener listener) {
        listeners.remove(listener);
    }

    public static void notifyUploadProgress(String cloudKey, int progress) {
        for (UploadEventListener listener : listeners) {
            listener.onUploadProgress(cloudKey, progress);
        }
    }

    public static void notifyNetConnTypeChange() {
        for (UploadEventListener listener : listeners) {
            listener.onNetConnTypeChange();
        }
    }
}
