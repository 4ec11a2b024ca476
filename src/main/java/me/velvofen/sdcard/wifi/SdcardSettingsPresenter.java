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
    public void refresh() {
    }

    /**
     * Returns three menus in fixed order: a title row, then the JPG and RAW auto-push switches.
     * Tags separate the header from switches, and targets name the setting each switch controls.
     * Switch states come from SdcardPathHelper, and only the first switch draws a divider.
     */
    public ArrayList<Menu> buildMenus(){
        Menu title = new Menu();
        title.setTitle(context.getString(R.string.at_sdcard_settings_autosave_note));
        title.setTag("tag_title");
        title.setTarget("target_title");
        Menu push2 = new Menu();
        push2.setTitle(context.getString(R.string.sdcard_setting_auto_push_two));
        push2.setTag("tag_item_switch");
        push2.setDivider(true);
        push2.setTarget("target_auto_push_jpg");
        push2.setIsChecked(SdcardPathHelper.isAutoPushJpgEnabled());

        Menu push3 = new Menu();
        push3.setTitle(context.getString(R.string.sdcard_setting_auto_push_three));
        push3.setTag("tag_item_switch");
        push3.setTarget("target_auto_push_raw");
        push3.setIsChecked(SdcardPathHelper.isAutoPushRawEnabled());
        ArrayList<Menu> list = new ArrayList<>();
        list.add(title);
        list.add(push2);
        list.add(push3);
        return list;
    }
}
