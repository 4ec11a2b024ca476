/*
 * Turns the JPG and RAW auto-push switches into stored settings, and shows an autosave alert the
 * first time each switch is turned on. The switch listener reads the switch state and its string
 * tag, writes the matching setting through SdcardPathHelper, and then checks a first-use flag for
 * that switch in PreferenceStore. The flag defaults to true and is set to false before the alert
 * appears. The menu rows come from a SdcardSettingsPresenter built with the handler this class
 * inherits.
 */
package me.velvofen.sdcard.connect;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;

import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.model.Menu;
import com.solsator.sdk.util.DialogUtil;
import com.solsator.sdk.util.PreferenceStore;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.sdcard.helper.SdcardPathHelper;
import me.velvofen.sdcard.wifi.SdcardSettingsPresenter;

/**
 * Handles the JPG and RAW auto-push switches. Row selection through onMenuClick is ignored.
 */
public class SdcardAutoPushPresenter extends HandlerHolder implements MenuProvider {
    private SdcardSettingsPresenter model;
    private Context context;

    public SdcardAutoPushPresenter(Context context) {
        this.context = context;
        // The model gets the handler inherited from HandlerHolder, so its messages go to this
        // holder's handler.
        model = new SdcardSettingsPresenter(context, handler);
    }

    @Override
    public void onMenuClick(int position) {
    }

    @Override
    public View.OnClickListener createSwitchListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked =((SwitchCompat) v).isChecked();
                String target = (String) v.getTag();
                // A null tag would make the string switch below throw, so both null and empty tags
                // end the click here.
                if(TextUtils.isEmpty(target)) {
                    return;
                }

                // The JPG flag key is the default. A non-empty tag that matches neither case
                // changes no setting but is still checked against the JPG flag.
                String preKey = "sdcard_settings_auto_push_jpg_first_in";
                switch (target) {
                    case "target_auto_push_jpg":
                        SdcardPathHelper.setAutoPushJpg(checked);
                        break;
                    case "target_auto_push_raw":
                        SdcardPathHelper.setAutoPushRaw(checked);
                        preKey = "sdcard_settings_auto_push_raw_first_in";
                        break;
                    default:
                        break;
                }

                // The prompt is shown only the first time a switch is turned on
                if(checked && isFirstTurnOn(preKey)) {
                    // Only turning a switch on clears its flag. Turning it off and on again later
                    // finds false and shows no alert.
                    clearFirstTurnOn(preKey);
                    showAutoSavePrompt();
                }
            }
        };
    }

    private boolean isFirstTurnOn(String key) {
        // A key that was never written reads as true, so a fresh install counts as a first turn-on
        // for each switch.
        return PreferenceStore.getBoolean(key, true);
    }

    private void clearFirstTurnOn(String key) {
        PreferenceStore.putBoolean(key, false);
    }

    @Override
    public ArrayList<Menu> getMenus() {
        return model.buildMenus();
    }

    private void showAutoSavePrompt() {
        DialogUtil.showAlert(context, context.getString(R.string.at_sdcard_prompt_autosave));
    }
}
