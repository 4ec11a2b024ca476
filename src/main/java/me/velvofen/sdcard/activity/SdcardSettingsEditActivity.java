package me.velvofen.sdcard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.velvofen.R;
import me.velvofen.sdcard.presenter.SettingsEditPresenter;
import me.velvofen.sdcard.presenter.SettingsPresenter;

public class SdcardSettingsEditActivity extends SdcardSettingsActivity {

    private SettingsEditPresenter presenter;

    @Override
    public String getPageName() {
        return "SdcardSettingsEditActivity";
    }

    @Override
    protected void setupTitle() {
        View titleView = findViewById(R.id.common_title_bar);
        TextView titleText = (TextView) titleView.findViewById(R.id.common_title_text);
        titleText.setText(R.string.sdcard_settings_edit_title);
    }

    @Override
    protected SettingsPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is created and started before super.onCreate, so getPresenter() already
        // returns it while the parent sets up.
        presenter = new SettingsEditPresenter(this);
        presenter.start();
        super.onCreate(savedInstanceState);
    }
}
