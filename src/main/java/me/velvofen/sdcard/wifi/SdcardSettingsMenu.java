/*
 * Builds the SD card settings list as Menu rows in a fixed order. A security header comes first,
 * with administrator, network name and password rows. A system-album header follows with one
 * switch row, then an auto-save header with one row. Headers carry the tag "tag_title", plain rows
 * "tag_item" and the switch "tag_item_switch"; each selectable row's target string names its
 * action.
 */
package me.velvofen.sdcard.wifi;

import android.content.Context;
import android.text.SpannedString;

import com.solsator.sdk.base.BasePresenter;
import com.solsator.sdk.weak.WeakHandler;
import com.solsator.sdk.model.Menu;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.sdcard.helper.SdcardPathHelper;

/**
 * 构造menu列表
 */
public class SdcardSettingsMenu extends BasePresenter {

    public SdcardSettingsMenu(Context context, WeakHandler handler) {
        super(context, handler);
    }

    /**
     * 设置提供menu信息
     */
    public ArrayList<Menu> buildMenus() {

        ArrayList<Menu> menus = new ArrayList<Menu>();

        Menu menuTitle = new Menu();
        menuTitle.setTitle(context.getString(R.string.at_sdcard_settings_security));
        menuTitle.setTag("tag_title");


            Menu menuAdmin = new Menu();
            menuAdmin.setTitle(context.getString(R.string.at_sdcard_settings_security_admin));
            // "Velvofen" fills the placeholder in each security subtitle. The password subtitle
            // uses the same "66666666" literal that ConnectPresenter shows and compares against,
            // so keep them in step.
            menuAdmin.setSubTitle(new SpannedString(String.format(context.getString(R.string.at_sdcard_settings_security_admin_subtitle), "Velvofen")));
            menuAdmin.setTag("tag_item");
            menuAdmin.setTarget("target_edit_auth");
            menuAdmin.setDivider(true);

            Menu menuSsid = new Menu();
            menuSsid.setTitle(context.getString(R.string.at_sdcard_settings_security_reset_name));
            menuSsid.setSubTitle(new SpannedString(String.format(context.getString(R.string.at_sdcard_settings_security_reset_name_subtitle_android), "Velvofen")));
            menuSsid.setTag("tag_item");
            menuSsid.setDivider(true);
            menuSsid.setTarget("target_edit_ssid");
            menuSsid.setDivider(true);

            Menu menuPwd = new Menu();
            menuPwd.setTitle(context.getString(R.string.at_sdcard_settings_security_reset_password));
            menuPwd.setSubTitle(new SpannedString(String.format(context.getString(R.string.at_sdcard_settings_security_reset_password_subtitle_android), "66666666")));
            menuPwd.setTag("tag_item");
            menuPwd.setTarget("target_edit_wifi_password");

        Menu menuAlbumTitle = new Menu();
        menuAlbumTitle.setTitle(context.getString(R.string.at_sdcard_settings_save_to_system_album_title));
        menuAlbumTitle.setTag("tag_title");
        //保存到系统相册
        Menu menuTopc = new Menu();
        menuTopc.setTitle(context.getString(R.string.at_sdcard_settings_save_to_system_album));
        menuTopc.setSubTitle(new SpannedString(context.getString(R.string.at_sdcard_settings_save_to_system_album_note)));
        menuTopc.setTag("tag_item_switch");
        menuTopc.setTarget("target_save_to_phone");
        // The checked state is read once when the list is built, so a change to the stored setting
        // shows only after buildMenus runs again.
        menuTopc.setIsChecked(SdcardPathHelper.isSaveToSystemAlbum());


        Menu menuAutosaveTitle = new Menu();
        menuAutosaveTitle.setTitle(context.getString(R.string.at_sdcard_settings_autosave_title));
        menuAutosaveTitle.setTag("tag_title");

        Menu menuAutosave = new Menu();
        menuAutosave.setTitle(context.getString(R.string.at_sdcard_settings_autosave));
        menuAutosave.setTag("tag_item");
        // This row has no subtitle and no switch; its target alone tells it apart.
        menuAutosave.setTarget("target_auto_push");


            // The add order, not the order the objects were built in, sets the row order, with
            // positions 0 to 7 from here.
            menus.add(menuTitle);
            menus.add(menuAdmin);
            menus.add(menuSsid);
            menus.add(menuPwd);
        menus.add(menuAlbumTitle);
        menus.add(menuTopc);
        menus.add(menuAutosaveTitle);
        menus.add(menuAutosave);

        return menus;
    }

    /**
     * Nothing to free: this class holds no receivers, threads or tasks of its own.
     */
    @Override
    public void release() {
        //do nothing

    }
}
