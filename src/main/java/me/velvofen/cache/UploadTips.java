/*
 * Upload-list variant of TransferCache, plus static helpers that map the upload receiver's state
 * to a display code and that code to tip text. getUploadStatusCode queries TransferDao directly
 * instead of a started cache. getStatusText formats the chosen string resource with the unfinished
 * upload count, falling back to a wifi tip built from PhotoCache counts and wait time.
 */
package me.velvofen.cache;

import android.content.Context;

import com.solsator.sdk.broadcast.UploadProgressReceiver;
import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.provider.dao.TransferDao;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.PreferenceStore;

import me.velvofen.R;

public class UploadTips extends TransferCache {

    public UploadTips(Context context, boolean observeChanges) {
        // Type 0 makes the base class track the upload list and its receiver.
        super(context, 0, observeChanges);
    }

    private boolean hidden;

    /**
     * Whether the tips are hidden from the user; AlbumPresenter shows them again on resume.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    // Maps the upload state code to the display state code.
    public static int getUploadStatusCode(Context context) {
        // Same mapping as TransferCache.getDisplayState, but counts come from database queries so
        // no started cache is needed. Example: state 64 with the network unusable gives 1 when no
        // rows are pending and 2 otherwise; an unlisted state prints a stack trace and gives 3.
        int cloudState = UploadProgressReceiver.getInstance().getState();
        if (cloudState == 16) {
            return 0;
        }
        if (cloudState == 32) {
            return 4;
        }
        if (cloudState == 48) {
            int unfinished = TransferDao.countUnfinished(context,
                    TransferDao.transferUri);
            return unfinished > 0 ?
                    1 :
                    3;
        }
        if (cloudState == 64) {
            boolean networkReady = NetworkUtils.isNetworkUsable(context);
            if (!networkReady) {
                int count = TransferDao.countPending(context);
                return count == 0 ?
                        1 :
                        2;
            }
            return 1;
        }
        new IllegalArgumentException("返回状态错误，state=" + cloudState).printStackTrace();
        return 3;
    }

    /**
     * Codes 0, 1, 2 and 4 format their text with the unfinished upload count. When that count is
     * zero they fall back to the wifi tip. wifiConnected affects only code 0.
     */
    public static String getStatusText(Context context, int statusCode,
                                       boolean wifiConnected) {
        int resId;
        switch (statusCode) {
            case 0:
                resId = wifiConnected ?
                        R.string.upload_list_tip_uploading_with_wifi :
                        R.string.upload_list_tip_uploading;
                break;
            case 2:
                resId = PushSettings.isUploadWifiOnly(context) ?
                        R.string.upload_no_wifi :
                        R.string.upload_no_network;
                break;
            case 1:
                resId = R.string.upload_pause;
                break;
            case 4:
                resId = R.string.upload_error;
                break;
            case 3:
                return getWifiTip(context);
            default:
                return context.getString(R.string.upload_done);
        }

        // Example: with 3 unfinished uploads the text is formatted with 3 and an empty suffix,
        // with 1 it gets the suffix s, and with 0 the wifi tip is returned instead.
        int pendingCount = TransferDao
                .countUnfinished(context, TransferDao.transferUri);
        return pendingCount > 0 ?
                String.format(context.getString(resId), pendingCount,
                        pendingCount > 1 ? "" : "s") :
                getWifiTip(context);
    }

    /**
     * Formats upload_via_wifi with the waiting count and the wait time joined from the first two
     * parts of toDisplayParts; with nothing waiting it returns the no-charge text.
     */
    private static String getWifiTip(Context context) {
        int count = getWifiWaitingCount();
        if (count > 0) {
            String[] timesStrings = CoordinateValidator
                    .toDisplayParts(PhotoCache.getInstance().getWaitTime());
            return String.format(context.getString(R.string.upload_via_wifi),
                    count,
                    timesStrings[0] + timesStrings[1]);
        }
        return context.getString(R.string.upload_via_wifi_no_charge);
    }

    /**
     * Picks PhotoCache's hidden or shown count from the setting_hiden preference, which defaults
     * to true.
     */
    private static int getWifiWaitingCount() {
        return PreferenceStore
                .getBoolean("setting_hiden", true) ?
                PhotoCache.getInstance().getCountWhenHidden() :
                PhotoCache.getInstance().getCountWhenShown();
    }

}
