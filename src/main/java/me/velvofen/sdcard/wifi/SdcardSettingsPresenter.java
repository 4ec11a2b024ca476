/*
 * Builds the SD card auto-save settings list: a header row followed by two switch rows for
 * automatic JPEG and raw pushing, whose checked state is read from SdcardPathHelper on each call.
 */
package me.velvofen.sdcard.wifi;

import android.content.Context;

import com.solsator.sdk.model.Menu;
import com.solsator.sdk.base.BasePresenter;
import com.solsator.sdk.weak.WeakHandler;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.sdcard.helper.SdcardPathHelper;

public class SdcardSettingsPresenter extends BasePresenter {


    public SdcardSettingsPresenter(Context context, WeakHandler handler) {
        super(context, handler);
    }

    @Override
    public void release() {
    }

    public ArrayList<Menu> buildMenus(){
        Menu title = new Menu();
        title.setTitle(context.getString(R.string.at_sdcard_settings_autosave_note));
        // The tag and target strings are what a consumer of this list can match rows by; the two
        // switches share a tag and differ only by target.
        title.setTag("tag_title");
        title.setTarget("target_title");
        Menu pushJpg = new Menu();
        pushJpg.setTitle(context.getString(R.string.sdcard_setting_auto_push_two));
        pushJpg.setTag("tag_item_switch");
        // Only the JPEG switch row gets a divider.
        pushJpg.setDivider(true);
        pushJpg.setTarget("target_auto_push_jpg");
        pushJpg.setIsChecked(SdcardPathHelper.isAutoPushJpgEnabled());

        Menu pushRaw = new Menu();
        pushRaw.setTitle(context.getString(R.string.sdcard_setting_auto_push_three));
        pushRaw.setTag("tag_item_switch");
        pushRaw.setTarget("target_auto_push_raw");
        pushRaw.setIsChecked(SdcardPathHelper.isAutoPushRawEnabled());
        ArrayList<Menu> list = new ArrayList<>();
        list.add(title);
        list.add(pushJpg);
        list.add(pushRaw);
        return list;
    }
}
