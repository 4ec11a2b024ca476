/*
 * Checks for an app update at most once per process session and at most once every five days. It
 * keeps a static flag for the session and a stored timestamp for the interval. On a successful
 * response with a normal or forced upgrade level, it sets a red-dot preference and shows a
 * reminder dialog if none was shown in the last seven days. On Wi-Fi it also starts the download
 * service. The activity is held weakly, and the response is dropped if the activity is gone by
 * then.
 */
package me.velvofen.stats.session;

import android.app.Activity;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.Update;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.PreferenceUtil;

import java.lang.ref.WeakReference;

import me.velvofen.util.UpdateHelper;

public class UpdateChecker {

    public interface OnUpdateListener {
        public void onUpdateDismissed();
    }

    /**
     * Static, so it is shared by all instances and stays true until resetSession is called.
     */
    private static boolean checkedThisSession;
    private WeakReference<Activity> activityRef;

    public UpdateChecker(Activity activity, final OnUpdateListener listener) {
        // All the work happens in the constructor; later instances in the same session do nothing.
        if (!checkedThisSession) {
            activityRef = new WeakReference<Activity>(activity);
            checkForUpdate(listener);
            checkedThisSession = true;
        }
    }

    /**
     * Reset the session marker
     */
    public static void resetSession() {
        checkedThisSession = false;
    }

    private void checkForUpdate(final OnUpdateListener listener) {
        long currentTime = System.currentTimeMillis();
        long lastCheckTime = PreferenceUtil.getLong("update_apk_check_time");
        // The timestamp is saved before the request is sent, so a failed fetch still counts: a
        // failure on day 0 means the next check is no earlier than day 5.
        if (lastCheckTime == 0L || currentTime - lastCheckTime >= CHECK_INTERVAL) {
            PreferenceUtil.putLong("update_apk_check_time", currentTime);
            UpdateHelper.fetchUpdate(new BaseApi.BusinessCallback<Update>() {
                @Override
                public void onSuccess(BusinessResponse response, Update data, String result) {
                    handleSuccess(response, data, result);
                }

                @Override
                public void onFailure(BusinessResponse response, Update data, String result) {
                    handleFailure(response, data, result);
                }

                public void handleSuccess(BusinessResponse response, Update data, String result) {
                    Activity activity = activityRef.get();
                    // The activity may be finished by the time the response arrives; then nothing
                    // is shown or started.
                    if (activity == null) {
                        return;
                    }
                    if (data != null && (data.getUpgradeLevel() == Update.UPDATE_LEVEL || data.getUpgradeLevel() == Update.UPDATE_LEVEL_FORCE)) {
                        PreferenceUtil.putBoolean("show_new_vision_red_dot", true);
                        if (shouldRemind()) {
                            // Show Popup to remind user to upgrade
                            UpdateHelper.showUpdateDialog(activity, data.getMessage(), data.getUrl(),
                                    data.geteTag());
                            // Called right after showUpdateDialog returns, and only when a
                            // reminder was shown, not for every update found.
                            listener.onUpdateDismissed();
                        }
                        if (NetworkUtils.isWifiConnected(activity)) {
                            // Clears the popup flag before starting the download service.
                            PreferenceUtil.putBoolean("sp_popup_install", false);
                            UpdateHelper.startUpdateService(activity, data.getUrl(), data.geteTag());
                        }
                    }
                }

                public void handleFailure(BusinessResponse response, Update data, String result) {

                }
            });
        }
    }

    /**
     * 7 days is 604,800,000 ms; 5 days below is 432,000,000 ms.
     */
    private static final long REMIND_INTERVAL = 7L * 24L * 60L * 60L * 1000L;
    private static final long CHECK_INTERVAL = 5L * 24L * 60L * 60L * 1000L;

    /**
     * 是否应该弹对话框提醒用户升级
     */
    private boolean shouldRemind() {
        // 如果最近提醒过用户升级（这7天内提醒过），则不再提醒
        long currentTime = System.currentTimeMillis();
        long lastRemindTime = PreferenceUtil.getLong("update_apk_remind_time");
        // A stored 0 means no reminder has been recorded yet.
        if (lastRemindTime != 0 && currentTime - lastRemindTime < REMIND_INTERVAL) {
            return false;
        }
        // Recording the time here means every true result must lead to a dialog; calling this only
        // as a query would suppress reminders for a week.
        PreferenceUtil.putLong("update_apk_remind_time", currentTime);
        return true;
    }
}
