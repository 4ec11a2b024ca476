/*
 * Configures the security-settings screen for resetting the password, with the reset-password
 * title and note. The new-password field is capped at 32 characters, and a
 * SdcardResetPasswordPresenter receives the old, new and confirmation text. All three fields stay
 * visible.
 */
package me.velvofen.sdcard.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.widget.TextView;

import me.velvofen.R;
import me.velvofen.sdcard.connect.SdcardResetPasswordPresenter;
import me.velvofen.sdcard.connect.TextInputCallback;

public class SdcardSafeSettingEditWifiPasswordActivity extends SdcardSafeSettingsActivity{
    @Override
    public String getPageName() {
        return "SdcardSafeSettingEditWifiPasswordActivity";
    }

    @Override
    protected void setupToolbar() {
        TextView titleTV = (TextView) this.findViewById(R.id.toolbar).findViewById(R.id.title);
        titleTV.setText(R.string.at_sdcard_settings_security_reset_password);
    }

    @Override
    protected void setupViews() {
        mainTitle.setText(R.string.at_sdcard_settings_security_reset_password_note);
        // setFilters replaces the field's whole filter array, so any filters set earlier are
        // dropped.
        newPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
    }

    @Override
    protected TextInputCallback createPresenter() {
        return new SdcardResetPasswordPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
