package me.velvofen.sdcard.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.velvofen.sdcard.helper.SdcardPathHelper;

/**
 * The screens opened for one connection to the card. When the connection is made again they
 * close, so no screen of the old connection stays behind the new one.
 */
public class SdcardEventBus {
    private static final ArrayList<WeakReference<Activity>> screens = new ArrayList<>();

    public static synchronized void register(Activity activity) {
        screens.add(new WeakReference<>(activity));
    }

    /**
     * A new connection was made; the photo list opens afresh after this.
     */
    public static synchronized void notifyConnected() {
        finishScreens(null);
    }

    /**
     * The connection is being set up again from current: the other card screens close and the
     * card is probed anew.
     */
    public static synchronized void resetConnection(Activity current) {
        SdcardPathHelper.resetSdcardState();
        finishScreens(current);
    }

    private static void finishScreens(Activity keep) {
        for (WeakReference<Activity> ref : screens) {
            Activity activity = ref.get();
            if (activity != null && activity != keep) {
                activity.finish();
            }
        }
        screens.clear();
        if (keep != null) {
            screens.add(new WeakReference<>(keep));
        }
    }
}
