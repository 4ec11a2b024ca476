/*
 * Checks a new network name for the device, asks the user to confirm it, and then sends it with
 * setupDevice. The password, channel and auth are taken unchanged from the stored DeviceConfig.
 * The request shows a loading indicator. The reply arrives as message 20, which hides the
 * indicator and picks a toast or error handling from the result code.
 */
package me.velvofen.sdcard.connect;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.b.xml.DeviceConfig;
import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.result.Result;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.DialogUtil;

import me.velvofen.R;
import me.velvofen.sdcard.helper.SdcardPathHelper;
import me.velvofen.sdcard.wifi.CameraConnectPresenter;

public class SdcardResetNamePresenter extends HandlerHolder implements TextInputCallback {
    private CameraConnectPresenter model;
    private Context context;

    public SdcardResetNamePresenter(Context context) {
        this.context = context;
        model = new CameraConnectPresenter(context, handler);
    }

    @Override
    public void onTextInput(String oldSsid, String newSsid, String repeatedSsid) {
        // The config is read before any check. A null config is only caught when the user
        // confirms.
        final DeviceConfig config = SdcardPathHelper.getDeviceConfig();
        int resId;
        // Checks run in order and the first failure picks the toast. A 33-character name gets
        // error2 even if it also has symbols. The 6-character name "cam_01" passes the length
        // check but fails the letters-and-digits pattern, so it gets error3.
        if(TextUtils.isEmpty(newSsid)) {
            resId = R.string.at_sdcard_settings_security_reset_name_error1;
        } else if(32 < newSsid.length()) {
            resId = R.string.at_sdcard_settings_security_reset_name_error2;
        }else if(false == newSsid.matches("^[0-9A-Za-z]+$")) {
            resId = R.string.at_sdcard_settings_security_reset_name_error3;
        } else {
            showResetNameConfirm(config, newSsid);
            return;
        }

        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    private void showResetNameConfirm(final DeviceConfig config, final String ssid) {
        DialogUtil.showConfirm(context, context.getString(R.string.notice), context.getString(R.string.at_sdcard_settings_security_reset_name_popout), new DialogUtil.ConfirmCallback() {
            @Override
            public void onCancel() {
                DialogUtil.dismiss();
            }

            @Override
            public void onConfirm() {
                // With no stored config there is nothing to keep channel and auth from, so the
                // dialog closes and no request is sent.
                if (config == null) {
                    DialogUtil.dismiss();
                    return;
                }
                // The loading indicator stays up until message 20 arrives.
                CoordinateValidator.showLoading(context, "", R.string.loading);
                model.setupDevice(ssid, config.getPassword(), config.getChannel(), config.getAuth());
                DialogUtil.dismiss();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 20: result of the device settings update
        if (msg.what == 20) {
            CoordinateValidator.hideLoading();
            Result<Integer> result = (Result) msg.obj;
            int code = result.getData();
            // Code 1 is success: a toast, then the stored config is refreshed. Code 0 is a
            // reported failure and changes nothing. Any other value, such as -3, runs the
            // device-error handling and then refreshes the config.
            if (1 == code) {
                Toast.makeText(context, R.string.at_sdcard_settings_security_reset_name_toast, Toast.LENGTH_LONG).show();
                SdcardPathHelper.onDeviceConfigChanged(context);
            } else if (0 == code) {
                Toast.makeText(context, R.string.at_sdcard_settings_security_reset_name_toast_failed, Toast.LENGTH_LONG).show();
            } else {
                SdcardPathHelper.onDeviceError(context);
                SdcardPathHelper.onDeviceConfigChanged(context);
            }
        }
        return super.handleMessage(msg);
    }
}
