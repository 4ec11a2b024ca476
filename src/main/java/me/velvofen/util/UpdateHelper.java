/*
 * Shows the app update prompt and starts the download service on confirm. It also fetches update
 * info, caching the version and whether an upgrade exists.
 */
package me.velvofen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.ApiClient;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.Update;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.DialogUtil;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.PreferenceUtil;

import me.velvofen.R;
import me.velvofen.service.UpdateService;

public class UpdateHelper {

	public static void showUpdateDialog(final Activity activity, String content, final String update_url, final String md5) {
        // An empty message, a null activity or a finishing activity each return without showing a
        // dialog.
        if (TextUtils.isEmpty(content)) {
			return;
		}
        if (activity == null) return;
        if (activity.isFinishing()) return;
        DialogUtil.showCustomDialog(activity, activity.getString(R.string.update_title), content, activity.getString(R.string.update_later), activity.getString(R.string.update_now), new DialogUtil.ConfirmCallback() {
            @Override
            public void onCancel() {
                // Both buttons clear the new-version red dot flag, so declining also hides it.
                PreferenceUtil.putBoolean("show_new_vision_red_dot", false);
                DialogUtil.dismiss();
            }

            @Override
            public void onConfirm() {

                PreferenceUtil.putBoolean("show_new_vision_red_dot", false);
                DialogUtil.dismiss();

                // The flag is set even when a running service means no new download begins.
                PreferenceUtil.putBoolean("sp_popup_install", true);

                // The service is matched by a string name, which has to stay equal to
                // UpdateService's full class name if that class is moved or renamed.
                if(!CoordinateValidator.isServiceRunning(activity, "me.velvofen.service.UpdateService")) {
                    startUpdateService(activity, update_url, md5);
                }
            }
        },true,true);
	}

	public static void startUpdateService(Context context, String url, String md5) {
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra("update_download_url", url);
		// The md5 travels under the update_apk_etag key.
		intent.putExtra("update_apk_etag", md5);
		Logger.debug("UpdateUtil",url);
        Logger.debug("UpdateUtil",md5);
		context.startService(intent);
	}

	public static void fetchUpdate(final BaseApi.BusinessCallback<Update> callback) {
		ApiClient apiClient = new ApiClient();
		apiClient.checkUpdate(new BaseApi.BusinessCallback<Update>() {
			@Override
			public void onFailure(BusinessResponse response, Update data, String serverTime) {
				// Failures are forwarded unchanged and leave the cached version flags untouched.
				callback.onFailure(response, data, serverTime);
			}
			@Override
			public void onSuccess(BusinessResponse response, Update data, String serverTime) {
				// Both values are stored before the callback runs; any nonzero upgradeLevel counts
				// as a new version.
				PreferenceUtil.putString("update_version_id", data.getVersion());
                PreferenceUtil.putBoolean("update_has_new_version", data.getUpgradeLevel() != 0);
				callback.onSuccess(response, data, serverTime);
			}
		});
	}

    public static void checkUpdate(BaseApi.BusinessCallback<Update> callback)
    {
        fetchUpdate(callback);
    }

}
