/*
 * Reuses the security-settings screen for renaming with the reset-name title, note and hint. Only
 * the new-value field stays visible, capped at 63 characters, and input goes to a
 * SdcardResetNamePresenter. The old and confirmation fields are hidden rather than removed, so the
 * base confirmButton still sends their text alongside the new name.
 */
package me.velvofen.sdcard.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import me.velvofen.R;
import me.velvofen.sdcard.connect.SdcardResetNamePresenter;
import me.velvofen.sdcard.connect.TextInputCallback;

public class SdcardSafeSettingEditSsidActivity extends SdcardSafeSettingsActivity {

    @Override
    public String getPageName() {
        return "SdcardSafeSettingEditSsidActivity";
    }

    @Override
    protected void setupToolbar() {
        TextView titleTV = (TextView) this.findViewById(R.id.toolbar).findViewById(R.id.title);
        titleTV.setText(R.string.at_sdcard_settings_security_reset_name);
    }

    @Override
    protected void setupViews() {
        // setupViews runs after ButterKnife.bind, so the bound fields used here are already set.
        mainTitle.setText(R.string.at_sdcard_settings_security_reset_name_note);
        newPassword.setHint(R.string.at_sdcard_settings_security_reset_name_tip);
        newPassword.setFilters( new InputFilter[]{new InputFilter.LengthFilter(63)});
        oldPassword.setVisibility(View.GONE);
        confirmNewPassword.setVisibility(View.GONE);
    }

    @Override
    protected TextInputCallback createPresenter() {
        return new SdcardResetNamePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
