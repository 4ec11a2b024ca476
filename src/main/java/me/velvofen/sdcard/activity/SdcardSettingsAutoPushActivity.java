/*
 * A menu settings screen for automatic saving. It titles the toolbar with the autosave string and
 * supplies an SdcardAutoPushPresenter as the menu provider, leaving list setup to the parent
 * class.
 */
package me.velvofen.sdcard.activity;

import android.os.Bundle;
import android.widget.TextView;

import me.velvofen.R;
import me.velvofen.sdcard.connect.MenuProvider;
import me.velvofen.sdcard.connect.SdcardAutoPushPresenter;

public class SdcardSettingsAutoPushActivity extends SdcardSettingsActivity {

    @Override
    public String getPageName() {
        return "SdcardSettingsAutoPushActivity";
    }

    @Override
    protected void setupToolbar() {
        // The title view is looked up inside the toolbar, so the layout set by the parent's
        // onCreate must contain both ids.
        TextView textView = (TextView)findViewById(R.id.toolbar).findViewById(R.id.title);
        textView.setText(R.string.at_sdcard_settings_autosave);
    }

    @Override
    protected MenuProvider createController() {
        return new SdcardAutoPushPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
