/*
 * Validates a change of the device admin password and, after the user confirms, sends it to the
 * device together with the saved network settings. onTextInput checks the inputs in a fixed order
 * and toasts the first failure; confirmPassword shows the dialog and calls setupDevice on
 * controller. handleMessage reads message 20, hides the loading view and, by the integer in its
 * Result, reconnects, reports failure, or clears the config and reconnects.
 */
package me.velvofen.sdcard.connect;

import android.content.Context;
import com.solsator.sdk.util.CoordinateValidator;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.b.xml.DeviceConfig;
import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.result.Result;
import com.solsator.sdk.util.DialogUtil;

import me.velvofen.R;
import me.velvofen.sdcard.helper.SdcardPathHelper;
import me.velvofen.sdcard.wifi.CameraConnectPresenter;

public class SdcardPasswordPresenter extends HandlerHolder implements TextInputCallback {
    private Context context;
    /**
     * Given this presenter's handler, so its messages reach handleMessage.
     */
    private CameraConnectPresenter controller;

    public SdcardPasswordPresenter(Context context) {
        this.context = context;
        controller = new CameraConnectPresenter(context, handler);
    }

    /**
     * Checks stop at the first failure, in order: old password equals the saved auth value, new
     * one is not empty, at most 8 characters, only ASCII letters and digits, and equal to the
     * repeat. Example: "abc_1" passes the length check but fails the pattern, giving error3. A
     * missing config reports the old-password message.
     */
    @Override
    public void onTextInput(String oldPassword, String newPassword, String repeatPassword) {
        DeviceConfig config = SdcardPathHelper.getDeviceConfig();
        boolean error = config == null;
        int messageId;
        if (!error) {
            error = !TextUtils.equals(oldPassword, config.getAuth());
            if (error) {
                messageId = R.string.edit_password_notice_old_password_incorrect;
            } else if (TextUtils.isEmpty(newPassword)) {
                error = true;
                messageId = R.string.at_sdcard_settings_security_admin_error1;
            } else if (8 < newPassword.length()) {
                error = true;
                messageId = R.string.at_sdcard_settings_security_admin_error2;
            } else if (!newPassword.matches("^[0-9A-Za-z]+$")) {
                error = true;
                messageId = R.string.at_sdcard_settings_security_admin_error3;
            } else {
                error = !TextUtils.equals(newPassword, repeatPassword);
                if (error) {
                    messageId = R.string.edit_password_notice_new_password_incorrect;
                } else {
                    // Only fully valid input reaches the dialog, and the return skips the toast.
                    confirmPassword(config, newPassword);
                    return;
                }
            }
        } else {
            messageId = R.string.edit_password_notice_old_password_incorrect;
        }
        if (error) {
            Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On confirm, keeps the saved SSID, network password and channel and changes only the admin
     * password, with a loading view shown until message 20 hides it.
     */
    private void confirmPassword(final DeviceConfig config, final String newPassword) {
        String title = context.getString(R.string.notice);
        String message = context.getString(R.string.at_sdcard_settings_security_admin_popout);
        DialogUtil.showConfirm(context, title, message, new DialogUtil.ConfirmCallback() {
            @Override
            public void onCancel() {
                DialogUtil.dismiss();
            }

            @Override
            public void onConfirm() {
                CoordinateValidator.showLoading(context, "", R.string.loading);
                controller.setupDevice(config.getSsid(), config.getPassword(), config.getChannel(), newPassword);
                DialogUtil.dismiss();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 20:
                CoordinateValidator.hideLoading();
                Result result = (Result) msg.obj;
                int data = (Integer) result.getData();
                // 1 toasts success and restarts the connection, 0 toasts failure and keeps it, and
                // any other value clears the saved config before restarting.
                if (data == 1) {
                    Toast.makeText(context, R.string.at_sdcard_settings_security_admin_toast, Toast.LENGTH_LONG).show();
                    SdcardPathHelper.restartConnection(context);
                } else if (data == 0) {
                    Toast.makeText(context, R.string.at_sdcard_settings_security_admin_toast_failed, Toast.LENGTH_LONG).show();
                } else {
                    SdcardPathHelper.clearConfig(context);
                    SdcardPathHelper.restartConnection(context);
                }
                break;
        }
        return super.handleMessage(msg);
    }
}
