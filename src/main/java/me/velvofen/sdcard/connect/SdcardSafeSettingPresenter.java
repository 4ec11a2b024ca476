/*
 * Runs the SD card safety settings screen. Menu rows come from SdcardSettingsMenu. A click on one
 * of the three security rows opens its editor directly once the device password has been verified;
 * otherwise it asks for the password and sends it with login. The clicked target is kept in a
 * field so the login reply, message 19, can open the right editor. That reply also sets the
 * verified flag and requests the device info, which comes back as message 21 and is stored. The
 * auto-push row and the save-to-phone switch need no verification.
 */
package me.velvofen.sdcard.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.b.xml.DeviceConfig;
import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.result.Result;
import com.solsator.sdk.model.Menu;
import com.solsator.sdk.util.DialogUtil;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.sdcard.activity.SdcardSafeSettingEditAuthActivity;
import me.velvofen.sdcard.activity.SdcardSafeSettingEditSsidActivity;
import me.velvofen.sdcard.activity.SdcardSafeSettingEditWifiPasswordActivity;
import me.velvofen.sdcard.activity.SdcardSettingsAutoPushActivity;
import me.velvofen.sdcard.helper.SdcardPathHelper;
import me.velvofen.sdcard.wifi.CameraConnectPresenter;
import me.velvofen.sdcard.wifi.SdcardSettingsMenu;
import me.velvofen.analytics.Analytics;

public class SdcardSafeSettingPresenter extends HandlerHolder implements MenuProvider {
    private SdcardSettingsMenu model;
    private CameraConnectPresenter safeModel;
    private Context context;
    /**
     * Becomes true on a message 19 whose code is neither -1 nor -3, and stays true for the life of
     * this presenter.
     */
    private boolean verified = false;
    /**
     * Holds the target of the last row clicked that had one. handleMessage reads it when the login
     * reply arrives.
     */
    private String target;

    public SdcardSafeSettingPresenter(Context context) {
        this.context = context;
        model = new SdcardSettingsMenu(context, handler);
        safeModel = new CameraConnectPresenter(context, handler);
    }

    @Override
    public void onMenuClick(int position) {
        // The list is rebuilt on every click, so position must be valid for the freshly built
        // list.
        ArrayList<Menu> menus = getMenus();
        Menu menu = menus.get(position);
        // A row without a target is ignored and leaves the previous target as it was.
        if (TextUtils.isEmpty(menu.getTarget())) return;
        target = menu.getTarget();
        switch (target) {
            case "target_edit_auth":
                // Analytics are logged on every click of this row, verified or not. The cast
                // requires the context to be an Activity.
                Analytics.logEventWithLabel((Activity) context, "event_sdcard", "key_sdcard_save_settings", "value_sdcard_edit_auth");
                if (verified) {
                    openSafeAuthEdit();
                    return;
                }
                break;
            case "target_edit_ssid":
                Analytics.logEventWithLabel((Activity) context, "event_sdcard", "key_sdcard_save_settings", "value_sdcard_edit_wifi_ssid");
                if (verified) {
                    openSsidEdit();
                    return;
                }
                break;
            case "target_edit_wifi_password":
                Analytics.logEventWithLabel((Activity) context, "event_sdcard", "key_sdcard_save_settings", "value_sdcard_edit_wifi_password");
                if (verified) {
                    openWifiPasswordEdit();
                    return;
                }
                break;
            // Auto-push opens at once, with no password and no analytics event.
            case "target_auto_push":
                openAutoPushSettings();
                return;
            // Unknown targets return here, so only the three security rows can reach the password
            // dialog.
            default:
                return;
        }
        // Security settings need the device password first
        showPasswordDialog();
    }

    @Override
    public ArrayList<Menu> getMenus() {
        return model.buildMenus();
    }

    @Override
    public View.OnClickListener createSwitchListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((SwitchCompat) v).isChecked();
                // The choice is logged before it is stored.
                Analytics.logEventWithLabel((Activity) context, "event_sdcard", "key_sdcard_save_to_phone",
                        checked ? "value_sdcard_save_to_phone_yes" : "value_sdcard_save_to_phone_no");
                setSaveToPhone(checked);
            }
        };
    }

    private void setSaveToPhone(boolean enabled) {
        SdcardPathHelper.setSaveToPhone(enabled);
    }

    /**
     * The transition call casts the context, so the presenter must be built with an Activity.
     */
    private void openAutoPushSettings() {
        Intent intent = new Intent(context, SdcardSettingsAutoPushActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
    }

    private void showPasswordDialog() {
        DialogUtil.showInput(context, "", context.getString(R.string.at_sdcard_prompt_security_title), context.getString(R.string.at_sdcard_prompt_security_subtitle), new DialogUtil.InputCallback() {
            @Override
            public void onCancel() {
                DialogUtil.dismiss();
            }

            @Override
            public void onConfirm(String password) {
                // The password goes to the device through login; the reply comes back
                // as message 19.
                safeModel.login(password);
                // The dialog closes right after login is called and does not wait for the reply.
                DialogUtil.dismiss();
            }
        });
    }

    private void openSafeAuthEdit() {
        Intent intent = new Intent(context, SdcardSafeSettingEditAuthActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
    }

    private void openSsidEdit() {
        Intent intent = new Intent(context, SdcardSafeSettingEditSsidActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
    }

    private void openWifiPasswordEdit() {
        Intent intent = new Intent(context, SdcardSafeSettingEditWifiPasswordActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 19: result of the password check
            case 19:
                // Code -3 runs device-error handling, code -1 shows the wrong-password toast, and
                // every other value, 0 or 1 for example, counts as verified.
                int code = ((Result<Integer>) msg.obj).getData();
                if (-3 == code) {
                    SdcardPathHelper.onDeviceError(context);
                } else if (-1 != code) {
                    verified = true;
                    // The info request is answered as message 21, whose handler stores the
                    // received config.
                    safeModel.fetchInfo();
                    // The target is the row from the most recent click. If that row is not a
                    // security target, verification still succeeds but no editor opens.
                    switch (target) {
                        case "target_edit_auth":
                            openSafeAuthEdit();
                            break;
                        case "target_edit_ssid":
                            openSsidEdit();
                            break;
                        case "target_edit_wifi_password":
                            openWifiPasswordEdit();
                            break;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(context, R.string.wrong_password_try_again, Toast.LENGTH_LONG).show();
                }
                break;
            // 21: device config received
            case 21:
                Result<DeviceConfig> result = (Result<DeviceConfig>) msg.obj;
                DeviceConfig config = result.getData();
                // A null config leaves the config already stored unchanged.
                if (null != config) {
                    SdcardPathHelper.setDeviceConfig(config);
                }
                break;
            default:
                break;
        }

        return super.handleMessage(msg);
    }
}
