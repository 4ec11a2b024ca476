/*
 * Lets the signed-in user change their password. submit checks the new password's length and that
 * it matches the confirmation field, shows a loading indicator, and then changePassword sends the
 * old and new values through UserApi for SolsatorSdk.currentUser's username. Both callbacks hide
 * the loading indicator. A successful change logs the user out, while a refusal or a failure only
 * shows a toast and keeps this screen open. The forget-password link leaves for
 * ForgetPasswordAndValidation instead.
 */
package me.velvofen.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.util.CoordinateValidator;

import me.velvofen.R;
import me.velvofen.app.AppManager;
import me.velvofen.app.BaseActivity;
import me.velvofen.login.ForgetPasswordAndValidation;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.LoginUtils;

public class EditPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldPassword, newPassword, confirmNewPassword;
    private TextView editPasswordButton, forgetPasswordTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        setupToolbar(R.string.edit_password_title);

        bindViews();
        setListeners();
    }

    @Override
    public String getPageName() {
        return "EditPasswordActivity";
    }

    private void bindViews() {
        oldPassword = (EditText) this.findViewById(R.id.old_password);
        newPassword = (EditText) this.findViewById(R.id.new_password);
        confirmNewPassword = (EditText) this.findViewById(R.id.confirm_new_password);
        editPasswordButton = (TextView) this.findViewById(R.id.edit_password);
        forgetPasswordTip = (TextView) this.findViewById(R.id.forget_password_tip);
    }

    private void setListeners() {
        editPasswordButton.setOnClickListener(this);
        forgetPasswordTip.setOnClickListener(this);

        LoginUtils.bindLoginButtonState3(newPassword, oldPassword, confirmNewPassword, editPasswordButton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_password:
                submit();
                break;
            case R.id.forget_password_tip:
                // Starts ForgetPasswordAndValidation without the "mode" extra that
                // MyProfileActivity adds when it opens that screen.
                ActivityNavigator.startIntent(EditPasswordActivity.this, new Intent(EditPasswordActivity.this, ForgetPasswordAndValidation.class), 0, false);
                break;
            default:
                break;
        }
    }

    private void submit() {
        // Length counts the characters in the EditText, so the accepted range is 6 to 255
        // inclusive: 5 characters is too short and 256 is too long. Only the new password is
        // checked; the old one is sent as typed.
        if (newPassword.length() < 6) {
            Toast.makeText(this, R.string.edit_password_notice_too_short, Toast.LENGTH_LONG).show();
            return;
        }
        if (newPassword.length() > 255) {
            Toast.makeText(this, R.string.edit_password_notice_too_long, Toast.LENGTH_LONG).show();
            return;
        }

        // if new password doesn't equal to confirm password -- change failed
        if (!TextUtils.equals(newPassword.getText(), confirmNewPassword.getText())) {
            Toast.makeText(this, R.string.edit_password_notice_new_password_incorrect, Toast.LENGTH_LONG).show();

            return;
        }
        // This loading indicator is hidden only inside changePassword's callbacks, in
        // handleSuccess or handleFailure.
        CoordinateValidator.showLoading(EditPasswordActivity.this, "", R.string.loading);
        changePassword(oldPassword.getText().toString(), newPassword.getText().toString());
    }

    /**
     * change API
     *
     * @param password origin password
     * @param newValue new password
     */
    private void changePassword(String password, String newValue) {
        UserApi userApi = new UserApi();
        // Requires SolsatorSdk.currentUser to be set, because its username names the account to
        // change.
        userApi.resetPasswordWithFetchedToken(SolsatorSdk.currentUser.getUsername(), password, newValue, new BaseApi.BusinessCallback() {
            public void handleSuccess(BusinessResponse businessResponse, Boolean succeed, String description) {
                CoordinateValidator.hideLoading();
                // A true result ends the session through AppManager.logout; a false result shows
                // the failure toast and leaves the fields in place for another try.
                if (succeed) {
                    Toast.makeText(EditPasswordActivity.this, R.string.edit_password_submit_success, Toast.LENGTH_LONG).show();
                    AppManager.logout(EditPasswordActivity.this);
                } else {
                    Toast.makeText(EditPasswordActivity.this, R.string.edit_password_submit_failure, Toast.LENGTH_LONG).show();
                }
            }

            public void handleFailure(BusinessResponse businessResponse, Boolean succeed, String description) {
                CoordinateValidator.hideLoading();
                // The toast uses the response object's description, not the description parameter
                // passed to this method.
                Toast.makeText(EditPasswordActivity.this, businessResponse.getDescription(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(BusinessResponse businessResponse, Object result, String description) {
                // Both framework callbacks receive an untyped result and forward it, cast to
                // Boolean, to the typed handlers above.
                handleFailure(businessResponse, (Boolean) result, description);
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Object result, String description) {
                handleSuccess(businessResponse, (Boolean) result, description);
            }
        });
    }
}
