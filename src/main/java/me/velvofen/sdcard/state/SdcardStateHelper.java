package me.velvofen.sdcard.state;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.HashMap;

import me.velvofen.sdcard.helper.SdcardPathHelper;

/**
 * While a screen is registered, every change of network makes the card's client forget what it
 * found, so the next check asks the network that is there now.
 */
public class SdcardStateHelper {
    private static final HashMap<Activity, BroadcastReceiver> receivers = new HashMap<>();

    public static void register(Activity activity) {
        if (receivers.containsKey(activity)) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SdcardPathHelper.resetSdcardState();
            }
        };
        activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receivers.put(activity, receiver);
    }

    public static void unregister(Activity activity) {
        BroadcastReceiver receiver = receivers.remove(activity);
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }
}
