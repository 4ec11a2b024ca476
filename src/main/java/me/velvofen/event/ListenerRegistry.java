/*
 * Keeps two process-wide lists. Upload listeners are told of progress and network type changes by
 * the notify methods. Data listeners receive photo changes through one observer attached to
 * PhotoCache when the first data listener arrives and removed with the last one. Both lists are
 * copy-on-write, so each notify loop walks a snapshot and listeners may register or unregister
 * during a callback.
 */
package me.velvofen.event;

import java.util.concurrent.CopyOnWriteArrayList;

import me.velvofen.cache.Callback;
import me.velvofen.cache.PhotoCache;
import me.velvofen.util.DataChangeListener;

/**
 * Process-wide list of upload listeners. Listeners are told on the thread that notifies.
 */
public class ListenerRegistry {
    private static final CopyOnWriteArrayList<UploadEventListener> listeners = new CopyOnWriteArrayList<>();

    public static void register(UploadEventListener listener) {
        // Null and already-registered listeners are skipped, so a listener is told once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(UploadEventListener listener) {
        listeners.remove(listener);
    }

    private static final CopyOnWriteArrayList<DataChangeListener> dataListeners = new CopyOnWriteArrayList<>();

    /**
     * Added to PhotoCache while any data listener is registered; each change of the photos is
     * passed on to every data listener.
     */
    private static final Callback photoObserver = new Callback() {
        @Override
        public void call() {
            for (DataChangeListener listener : dataListeners) {
                listener.onDataChanged();
            }
        }
    };

    public static void addListener(DataChangeListener listener) {
        if (listener == null || dataListeners.contains(listener)) {
            return;
        }
        if (dataListeners.isEmpty()) {
            PhotoCache.getInstance().addListener(photoObserver);
        }
        dataListeners.add(listener);
    }

    public static void removeListener(DataChangeListener listener) {
        // Detaches the observer only when this call really removed the last listener.
        if (dataListeners.remove(listener) && dataListeners.isEmpty()) {
            PhotoCache.getInstance().removeListener(photoObserver);
        }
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
