/*
 * Settings screen that changes only the page name, the title and the controller of
 * SdcardSettingsActivity. The parent gets its MenuProvider from createController, which here hands
 * back a SdcardSafeSettingPresenter built around this activity.
 */
package me.velvofen.sdcard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.velvofen.R;
import me.velvofen.sdcard.connect.MenuProvider;
import me.velvofen.sdcard.connect.SdcardSafeSettingPresenter;

public class SdcardSettingsEditActivity extends SdcardSettingsActivity {

    private SdcardSafeSettingPresenter presenter;

    @Override
    public String getPageName() {
        return "SdcardSettingsEditActivity";
    }

    @Override
    protected void setupToolbar() {
        View titleView = findViewById(R.id.common_title_bar);
        TextView titleText = (TextView) titleView.findViewById(R.id.common_title_text);
        titleText.setText(R.string.sdcard_settings_edit_title);
    }

    @Override
    protected MenuProvider createController() {
        // This is null until onCreate assigns the field, because presenter has no initializer.
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is created before super.onCreate, so createController() already returns it
        // while the parent sets up.
        presenter = new SdcardSafeSettingPresenter(this);
        super.onCreate(savedInstanceState);
    }
}
