/*
 * Shows the current user's email and verification state and lets the user request a verification
 * email. On open it also asks the server whether a pending verification has completed. The state
 * is read once from SolsatorSdk.currentUser into validateStatus, and every change is written back
 * to currentUser and persisted with User.saveData. onCreate fills the views, wires the button and
 * then runs the server check. That check only sends a request when the status was verifying, and
 * it finishes the screen once the server reports verified.
 */
package me.velvofen.profile;

import android.os.Bundle;
import com.solsator.sdk.util.CoordinateValidator;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.User;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;

public class VerifyEmailActivity extends BaseActivity {

    private TextView emailView;
    TextView statusView;
    private TextView verifyButton;

    /**
     * A snapshot of the email state taken at create. sendVerifyEmail updates currentUser but
     * leaves this field unchanged.
     */
    private int validateStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email);
        (getTitleBar()).setTitle(getString(R.string.profile_email), 5);
        emailView = (TextView) findViewById(R.id.email);
        statusView = (TextView) findViewById(R.id.status);
        verifyButton = (TextView) findViewById(R.id.verify);
        // Read once on create. SolsatorSdk.currentUser must already be set.
        validateStatus = SolsatorSdk.currentUser.getEmailState();
        showEmailAndStatus();
        setupVerifyButton();
        checkVerifiedStatus();
    }

    /**
     * Writes the status into the shared currentUser and persists it, so a later create of this
     * screen reads the new value.
     */
    final void saveValidateStatus(int status) {
        SolsatorSdk.currentUser.setEmailState(status);
        User.saveData(SolsatorSdk.currentUser);
    }

    private void showEmailAndStatus() {
        emailView.setText(SolsatorSdk.currentUser.getEmail());
        // Only the verifying state changes the label. For any other state the layout's own text
        // stays.
        if (validateStatus == User.EMAIL_STATUS_VERIFYING) {
            statusView.setText(R.string.verify_email_unverified);
        }
    }

    private void setupVerifyButton() {
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the request starts, and both callbacks in
                // sendVerifyEmail dismiss it.
                CoordinateValidator.showProgress(VerifyEmailActivity.this, "", R.string.please_wait);
                sendVerifyEmail();
            }
        });
    }

    final void sendVerifyEmail() {
        UserApi userService = new UserApi();
        userService.sendEmailCode(SolsatorSdk.currentUser.getEmail(), new BaseApi.BusinessCallback<JSONObject>() {
            @Override
            public void onFailure(BusinessResponse apiResponse, JSONObject result, String s) {
                CoordinateValidator.dismissProgress();
                Toast.makeText(VerifyEmailActivity.this, apiResponse.getDescription(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(BusinessResponse apiResponse, JSONObject result, String s) {
                CoordinateValidator.dismissProgress();
                // Success marks the saved user as verifying. The next time this screen is created,
                // that status makes checkVerifiedStatus ask the server.
                saveValidateStatus(User.EMAIL_STATUS_VERIFYING);
                statusView.setText(R.string.verify_email_sent);
                statusView.setTextColor(getResources().getColor(R.color.color_fa6));
            }
        });
    }

    private void checkVerifiedStatus() {
        // Runs only when the status at create was verifying. For any other state no request is
        // made.
        if (User.EMAIL_STATUS_VERIFYING == validateStatus) {
            CoordinateValidator.dismissProgress();
            UserApi userService = new UserApi();
            userService.getUserInfo(new BaseApi.BusinessCallback<User>() {
                @Override
                public void onFailure(BusinessResponse apiResponse, User user, String s) {

                }

                @Override
                public void onSuccess(BusinessResponse apiResponse, User user, String s) {
                    // The state is taken from the user the server returns. Only the verified value
                    // saves the status, shows the toast and finishes the screen; any other value
                    // saves nothing and leaves the screen open.
                    CoordinateValidator.dismissProgress();
                    int status = user.getEmailState();
                    if (User.EMAIL_STATUS_VERIFYED == status) {
                        saveValidateStatus(User.EMAIL_STATUS_VERIFYED);
                        Toast.makeText(VerifyEmailActivity.this, R.string.verify_email_ok,
                                Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            });
        }
    }
}
