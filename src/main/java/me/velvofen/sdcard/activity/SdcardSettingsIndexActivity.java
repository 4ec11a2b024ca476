/*
 * The main sdcard settings screen. It titles the toolbar, supplies an SdcardSafeSettingPresenter
 * as the menu provider, and registers itself with SdcardEventBus once the parent has built the
 * list.
 */
package me.velvofen.sdcard.activity;

import android.os.Bundle;
import android.widget.TextView;

import me.velvofen.R;
import me.velvofen.sdcard.connect.MenuProvider;
import me.velvofen.sdcard.connect.SdcardSafeSettingPresenter;
import me.velvofen.sdcard.util.SdcardEventBus;

public class SdcardSettingsIndexActivity extends SdcardSettingsActivity {

    @Override
    public String getPageName() {
        return "SdcardSettingsIndexActivity";
    }

    @Override
    protected void setupToolbar() {
        TextView textView = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title);
        textView.setText(R.string.at_sdcard_settings_title);
    }

    @Override
    protected MenuProvider createController() {
        return new SdcardSafeSettingPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the provider and list already exist when this activity is
        // registered on the bus.
        SdcardEventBus.register(this);
    }
}
