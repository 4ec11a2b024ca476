package me.velvofen.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsator.sdk.util.NetworkUtils;

/**
 * Receives connectivity broadcasts once registered through NetworkChangeManager and reports
 * whether a network is connected.
 */
public abstract class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        onNetworkChanged(NetworkUtils.isNetworkConnected(context));
    }

    public abstract void onNetworkChanged(boolean isOnline);
}
