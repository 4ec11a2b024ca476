package me.velvofen.util;

import android.view.View;
import android.widget.TextView;

import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.PreferenceStore;

import me.velvofen.app.VelvofenApp;
import me.velvofen.cache.UploadTips;

/**
 * The user's upload pause switch, kept in preferences, and the upload state as UploadTips reads it.
 */
public class UploadPrefs {

    private static final String KEY_PAUSED = "upload_paused";

    public static boolean isPaused() {
        return PreferenceStore.getBoolean(KEY_PAUSED, false);
    }

    public static void setPaused(boolean paused) {
        PreferenceStore.putBoolean(KEY_PAUSED, paused);
    }

    /**
     * Uploads run only on a network the upload settings allow: Wi-Fi, or mobile data when uploads
     * are not limited to Wi-Fi.
     */
    public static boolean isUploadAllowed() {
        return NetworkUtils.isNetworkUsable(VelvofenApp.context);
    }

    /**
     * UploadTips' display code: 0 uploading, 1 paused, 2 waiting for a network, 3 done, 4 error.
     */
    public static int getUploadState() {
        return UploadTips.getUploadStatusCode(VelvofenApp.context);
    }

    /**
     * Writes the state's text into statusView. The optional views show only while uploading.
     */
    public static void bindStatus(TextView statusView, View iconView, View progressView) {
        int state = getUploadState();
        statusView.setText(UploadTips.getStatusText(VelvofenApp.context, state,
                NetworkUtils.isWifiConnected(VelvofenApp.context)));
        int visibility = state == 0 ? View.VISIBLE : View.GONE;
        if (iconView != null) {
            iconView.setVisibility(visibility);
        }
        if (progressView != null) {
            progressView.setVisibility(visibility);
        }
    }
}
