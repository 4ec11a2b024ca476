/*
 * Lets the user change the device network password. The old password is compared with the stored
 * DeviceConfig, and the new one must pass format checks and match the repeated entry. After
 * confirmation, setupDevice sends the stored SSID, channel and auth with the new password. The
 * reply arrives as message 20 and is handled by result code.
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

public class SdcardResetPasswordPresenter extends HandlerHolder implements TextInputCallback {
    private CameraConnectPresenter model;
    private Context context;

    public SdcardResetPasswordPresenter(Context context) {
        this.context = context;
        model = new CameraConnectPresenter(context, handler);
    }

    @Override
    public void onTextInput(String oldPassword, String newPassword, String repeat) {
        int resId;
        DeviceConfig config = SdcardPathHelper.getDeviceConfig();
        // A missing config is reported as a wrong old password. So showResetPasswordConfirm only
        // receives a non-null config, which onConfirm uses without a null check.
        if (null == config || !TextUtils.equals(oldPassword, config.getPassword())) {
            resId = R.string.edit_password_notice_old_password_incorrect;
        } else if (TextUtils.isEmpty(newPassword))  {
            resId = R.string.at_sdcard_settings_security_reset_password_error1;
        } else if(8 > newPassword.length() || 63 < newPassword.length()) {
            resId = R.string.at_sdcard_settings_security_reset_password_error2;
        } else if(false == newPassword.matches("^[0-9A-Za-z]+$")) {
            resId = R.string.at_sdcard_settings_security_reset_password_error3;
        }else if(false == TextUtils.equals(newPassword, repeat)) {
            resId = R.string.edit_password_notice_new_password_incorrect;
        } else {
            showResetPasswordConfirm(config, newPassword);
            return;
        }

        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    private void showResetPasswordConfirm(final DeviceConfig config, final String password) {
        DialogUtil.showConfirm(context, context.getString(R.string.notice), context.getString(R.string.at_sdcard_settings_security_reset_password_popout), new DialogUtil.ConfirmCallback() {
            @Override
            public void onCancel() {
                DialogUtil.dismiss();
            }

            @Override
            public void onConfirm() {
                // The loading indicator stays up until message 20 arrives.
                CoordinateValidator.showLoading(context, "", R.string.loading);
                model.setupDevice(config.getSsid(), password, config.getChannel(), config.getAuth());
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
            // On code 1, onPasswordChanged runs before the config is refreshed. Code 0 shows the
            // failure toast. Any other code runs device-error handling and then refreshes the
            // config.
            if (1 == code) {
                Toast.makeText(context, R.string.at_sdcard_settings_security_reset_password_toast, Toast.LENGTH_LONG).show();
                SdcardPathHelper.onPasswordChanged();
                SdcardPathHelper.onDeviceConfigChanged(context);
            } else if (0 == code) {
                Toast.makeText(context, R.string.at_sdcard_settings_security_reset_password_toast_failed, Toast.LENGTH_LONG).show();
            } else {
                SdcardPathHelper.onDeviceError(context);
                SdcardPathHelper.onDeviceConfigChanged(context);
            }
        }
        return super.handleMessage(msg);
    }
}
