/*
 * Configures the shared security-settings screen with the admin title and note strings. It limits
 * the new-password field to 8 characters and hands the three inputs to a SdcardPasswordPresenter.
 * All three fields stay visible, and onCreate adds nothing beyond the base class's setup order.
 */
package me.velvofen.sdcard.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.widget.TextView;

import me.velvofen.R;
import me.velvofen.sdcard.connect.SdcardPasswordPresenter;
import me.velvofen.sdcard.connect.TextInputCallback;

public class SdcardSafeSettingEditAuthActivity extends SdcardSafeSettingsActivity {
    @Override
    public String getPageName() {
        return "SdcardSafeSettingEditAuthActivity";
    }

    @Override
    protected void setupToolbar() {
        TextView titleTV = (TextView) this.findViewById(R.id.toolbar).findViewById(R.id.title);
        titleTV.setText(R.string.at_sdcard_settings_security_admin);
    }

    @Override
    protected void setupViews() {

        mainTitle.setText(R.string.at_sdcard_settings_security_admin_note);
        // LengthFilter stops typing at 8 characters and truncates pasted text, so pasting 10
        // characters keeps the first 8.
        newPassword.setFilters( new InputFilter[]{new InputFilter.LengthFilter(8)});
    }

    @Override
    protected TextInputCallback createPresenter() {
        return new SdcardPasswordPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
