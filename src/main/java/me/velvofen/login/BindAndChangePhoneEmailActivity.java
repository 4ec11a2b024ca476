/*
 * Runs a single screen that binds a phone number to the current account, changes the bound phone,
 * or changes the account email, chosen by an int mode taken from the launching intent. onCreate
 * reads the mode, finds the views, reshapes the layout for that mode and attaches listeners;
 * onResume fills the country prefix view. The code button sends a phone or email verification code
 * and, on success, blocks resending while a 60-second countdown runs through Handler messages.
 * Submit validates the fields, calls the server, and on success updates and saves
 * SolsatorSdk.currentUser, sets LoginUtils.allowRegionCheck and finishes.
 */
package me.velvofen.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.User;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.PreferenceStore;

import me.velvofen.R;
import me.velvofen.about.VelvofenWebActivity;
import me.velvofen.app.BaseActivity;
import me.velvofen.login.country.data.CountryData;
import me.velvofen.analytics.Analytics;
import me.velvofen.util.LoginUtils;
import me.velvofen.util.UiHelper;

/**
 * Serves as the click listener for the code button and the submit button; the country view gets
 * its own handler from LoginUtils.bindCountrySelector.
 */
public class BindAndChangePhoneEmailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Intent extra key read by readMode; a missing extra falls back to MODE_BIND.
     */
    public static final String MODE_KEY = "mode";
    public static final int MODE_BIND = 0;
    public static final int MODE_CHANGE_PHONE = 1;
    public static final int MODE_CHANGE_EMAIL = 2;
    /**
     * Behaves like MODE_BIND except for the tip text and for opening VelvofenWebActivity after a
     * successful bind.
     */
    public static final int MODE_BIND_FOR_VELVOFEN_PLUS = 3;
    private int mode;
    private EditText phoneInput;
    private TextView countryView;
    private EditText codeInput;
    private TextView getCodeButton;
    private EditText passwordInput;
    private Button submitButton;
    private TextView forgetTip;

    /**
     * Gate for sending a code: set false after a code is sent successfully and set back to true
     * only by resetGetCodeButton when the countdown ends.
     */
    private boolean sendEnabled = true;
    /**
     * Seconds still shown on the code button; startCountdown resets it to 60 and each tick lowers
     * it by one.
     */
    private int countdownSeconds = 60;
    private static final int MSG_MODE_COUNT_DOWN = 101;
    /**
     * Drives the resend countdown by posting MSG_MODE_COUNT_DOWN to itself; returning false lets
     * Handler.handleMessage run as well, which does nothing by default.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_MODE_COUNT_DOWN) {
                tickCountdown();
            }
            return false;
        }
    });

    /**
     * Launches this screen with the given mode; a value that matches no MODE_ constant leaves
     * setupByMode, onGetCodeClick and submitByMode all doing nothing.
     */
    public static void start(Activity activity, int mode) {
        Intent intent = new Intent(activity, BindAndChangePhoneEmailActivity.class);
        intent.putExtra(MODE_KEY, mode);
        activity.startActivity(intent);
    }

    /**
     * Builds the prefix label from the country key, e.g. a known country with dialing code 44
     * shows "key  +44" or "name  +44", and an unknown name shows just "+44".
     */
    private void showCountry(String countryCode) {
        String countryName = CountryData.getCountryName(countryCode);
        String code = CountryData.getCode(countryCode);
        String showText;
        if (!TextUtils.isEmpty(countryName)) {
            // Outside a localized language the raw country key is shown in place of the country
            // name.
            if (!CoordinateValidator.isLocalizedLanguage()) {
                showText = countryCode + "  " + "+" + code;
            } else {
                showText = countryName + "  " + "+" + code;
            }
        } else {
            showText = "+" + code;
        }
        if (countryView != null) {
            countryView.setText(showText);
        }
        if (countryView != null) {
            countryView.setText(showText);
        }
    }
    @Override
    protected void initAnalytics() {

    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in bindListeners reach this switch; other ids fall through
        // and are ignored.
        switch (v.getId()) {
            case R.id.tv_bind_phone_code_button:
                onGetCodeClick();
                break;
            case R.id.tv_bind_phone_submit:
                submitByMode();
                break;
        }
    }

    /**
     * The two bind modes and the phone-change mode send an SMS code; only the email-change mode
     * sends an email code.
     */
    public void onGetCodeClick() {
        if (mode == MODE_BIND || mode == MODE_CHANGE_PHONE || mode == MODE_BIND_FOR_VELVOFEN_PLUS) {
            sendPhoneCode();
        }
        if (mode == MODE_CHANGE_EMAIL) {
            sendEmailCode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // Order matters: the mode must be read before setupByMode uses it, and views must be found
        // before setupByMode and bindListeners dereference them.
        readMode();
        bindViews();
        setupByMode();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored default region is used as is; without one, the country list is loaded first and
        // the detected country is shown from the callback once loading completes.
        String countryRegion = PreferenceStore.getString("country_key_default");
        if (TextUtils.isEmpty(countryRegion)) {
            CountryData.loadCountries(new CountryData.CountryLoadCallback() {
                @Override
                public void onLoaded() {
                    String detectCountryCode = CountryData.detectCountryCode(BindAndChangePhoneEmailActivity.this);
                    showCountry(detectCountryCode);
                }
            });
        } else {
            showCountry(countryRegion);
        }

    }

    @Override
    protected void onDestroy() {
        // Drops pending ticks so no delayed countdown message reaches the views of a destroyed
        // activity.
        handler.removeMessages(MSG_MODE_COUNT_DOWN);
        super.onDestroy();
    }

    private void readMode() {
        mode = getIntent().getIntExtra(MODE_KEY, MODE_BIND);
    }

    private void bindViews() {
        phoneInput = (EditText) findViewById(R.id.et_bind_phone_phone);
        countryView = (TextView) findViewById(R.id.tv_bind_phone_country);
        codeInput = (EditText) findViewById(R.id.et_bind_phone_code_input);
        getCodeButton = (TextView) findViewById(R.id.tv_bind_phone_code_button);
        passwordInput = (EditText) findViewById(R.id.et_bind_phone_password);
        submitButton = (Button) findViewById(R.id.tv_bind_phone_submit);
        forgetTip = (TextView) findViewById(R.id.forget_tip);
    }

    /**
     * Each branch sets the toolbar title; the change modes hide the password field because their
     * submit paths never read it.
     */
    private void setupByMode() {
        switch (mode) {
            case MODE_BIND:
            case MODE_BIND_FOR_VELVOFEN_PLUS:
                setupBindTitle();
                break;
            case MODE_CHANGE_PHONE:
                setupChangePhone();
                break;
            case MODE_CHANGE_EMAIL:
                setupChangeEmail();
                break;
        }
    }

    private void setupBindTitle() {
        setupToolbar(R.string.bind_phone_title_bind);
        // The tip text is the only difference at setup time between a plain bind and a bind for
        // Velvofen Plus.
        forgetTip.setText(mode == MODE_BIND ? getString(R.string.bind_phone_tip) :
                getString(R.string.bind_phone_tip_for_web_velvofen));
    }

    private void setupChangePhone() {
        setupToolbar(R.string.bind_phone_title_change);
        passwordInput.setVisibility(View.GONE);
        forgetTip.setText(getString(R.string.bind_phone_change_tip));
    }

    private void setupChangeEmail() {
        setupToolbar(R.string.bind_email_title_change);
        // Email mode reuses the phone field as the email field, which is why sendEmailCode and
        // submitChangeEmail read the email from phoneInput.
        phoneInput.setHint(R.string.bind_email_email);
        phoneInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordInput.setVisibility(View.GONE);
        // The country prefix has no meaning for email, so it is hidden.
        countryView.setVisibility(View.GONE);
        forgetTip.setText(getString(R.string.bind_email_change_tip));
    }

    private void bindListeners() {
        // Bind country choose handling
        LoginUtils.bindCountrySelector(this, countryView);
        getCodeButton.setOnClickListener(this);
        // Bind submit
        submitButton.setOnClickListener(this);
    }

    private void sendPhoneCode() {
        // Ignored while a countdown is running; each validator returns null for unusable input and
        // the method stops there.
        if (!sendEnabled) return;
        final String phone = LoginUtils.validatePhoneNumber(this, phoneInput.getEditableText());
        if (phone == null) return;
        // The dialing code is taken from the country view's text, so it depends on showCountry
        // having filled it in.
        final String countryCode = LoginUtils.getNumberWithoutPrefix(countryView);
        if (countryCode == null) return;
        // Both bind modes send with source "BIND"; the phone-change mode sends "CHANGE".
        String source = (mode == MODE_BIND || mode == MODE_BIND_FOR_VELVOFEN_PLUS) ? "BIND" : "CHANGE";
        LoginUtils.sendResetCode(this, countryCode, phone, source, new BaseApi.BindResultListener() {
            @Override
            public void onResult(boolean success) {
                // On failure the button stays enabled so the user can try again immediately.
                if (success) {
                    // Resend handling
                    sendEnabled = false;
                    startCountdown();
                }
            }
        });
    }

    private void sendEmailCode() {
        if (!sendEnabled) return;
        final String email = LoginUtils.validateEmail(this, phoneInput.getEditableText());
        if (email == null) return;
        final UserApi userApi = new UserApi();
        // The dialog is cancelable; cancelling it cancels every request made through this UserApi
        // instance.
        CoordinateValidator.showProgressDialog(this, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                userApi.cancelAll();
            }
        });
        userApi.sendChangeEmailCode(email, new BaseApi.BusinessCallback() {
            // Shows the server's description of the error; the dialog is dismissed on both
            // outcomes.
            public void handleFailure(BusinessResponse bResp, JSONObject nil, String tag) {
                CoordinateValidator.dismissProgressDialog();
                Toast.makeText(BindAndChangePhoneEmailActivity.this, bResp.getDescription(), Toast.LENGTH_LONG).show();
            }

            public void handleSuccess(BusinessResponse nil, JSONObject resp, String token) {
                CoordinateValidator.dismissProgressDialog();
                UiHelper.showToast(BindAndChangePhoneEmailActivity.this, R.string.validation_code_is_sended);
                // Resend handling
                sendEnabled = false;
                startCountdown();
            }

            // The untyped onFailure and onSuccess results are cast to JSONObject and passed to the
            // typed handlers.
            @Override
            public void onFailure(BusinessResponse response, Object result, String tag) {
                handleFailure(response, (JSONObject) result, tag);
            }

            @Override
            public void onSuccess(BusinessResponse response, Object result, String tag) {
                handleSuccess(response, (JSONObject) result, tag);
            }
        });
    }

    /**
     * Called when the countdown reaches zero: restores the normal colour and the resend label, and
     * re-enables sending.
     */
    private void resetGetCodeButton() {
        codeInput.setHint(getResources().getString(R.string.input_validation_number));
        getCodeButton.setTextColor(getResources().getColor(R.color.get_validation));
        getCodeButton.setText(R.string.reget_validation);
        sendEnabled = true;
    }

    /**
     * Pending ticks are removed first so a second start does not run two chains at once, which
     * would lower the count twice a second; the immediate message shows "(60)" right away.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        handler.removeMessages(MSG_MODE_COUNT_DOWN);
        getCodeButton.setTextColor(getResources().getColor(R.color.wait_for_get_validation));
        handler.sendEmptyMessage(MSG_MODE_COUNT_DOWN);
    }

    private void tickCountdown() {
        // Trace: the button shows 60, 59, …, 1 at one-second steps; after showing 1 the count
        // becomes 0, and the next tick a second later resets the button.
        if (countdownSeconds <= 0) {
            resetGetCodeButton();
            return;
        }
        if (getCodeButton != null) {
            getCodeButton.setText(getResources().getString(R.string.reget_validation) + "(" + countdownSeconds + ")");
            countdownSeconds--;
            handler.sendEmptyMessageDelayed(MSG_MODE_COUNT_DOWN, 1000);
        }
    }

    /**
     * The analytics event is logged before validation, so it is recorded even when a field turns
     * out invalid.
     */
    private void submitByMode() {
        switch (mode) {
            case MODE_BIND:
            case MODE_BIND_FOR_VELVOFEN_PLUS:
                Analytics.onEvent("event_bind_and_change_bind_phone");
                submitBindPhone();
                break;
            case MODE_CHANGE_PHONE:
                Analytics.onEvent("event_bind_and_change_change_phone");
                submitChangePhone();
                break;
            case MODE_CHANGE_EMAIL:
                Analytics.onEvent("event_bind_and_change_change_email");
                submitChangeEmail();
                break;
        }
    }

    /**
     * Fields are checked in the order country, phone, code, password; the first one that fails
     * validation stops the submit with no request sent.
     */
    private void submitBindPhone() {
        final String countryCode = LoginUtils.getNumberWithoutPrefix(countryView);
        if (countryCode == null) return;
        final String phone = LoginUtils.validatePhoneNumber(this, phoneInput.getEditableText());
        if (phone == null) return;
        final String code = LoginUtils.validateConfirmCode(this, codeInput.getEditableText());
        if (code == null) return;
        final String password = LoginUtils.validatePassword(this, passwordInput.getEditableText());
        if (password == null) return;
        new UserApi().bindPhoneWithPassword(countryCode, phone, code, password, new BaseApi.BusinessCallback() {
            public void handleFailure(BusinessResponse response, Boolean param, String token) {
                CoordinateValidator.dismissProgressDialog();
                Toast.makeText(BindAndChangePhoneEmailActivity.this, response.getDescription(), Toast.LENGTH_LONG).show();
            }

            public void handleSuccess(BusinessResponse bResp, Boolean param, String token) {
                CoordinateValidator.dismissProgressDialog();
                // On success the user's phone is set and the password state is set to "edit", then
                // the user object is persisted.
                LoginUtils.allowRegionCheck = true;
                Toast.makeText(BindAndChangePhoneEmailActivity.this, R.string.forgetpasswordandvalidation_bind_edit, Toast.LENGTH_LONG).show();
                SolsatorSdk.currentUser.setPhone(phone);
                SolsatorSdk.currentUser.setPwdState("edit");
                User.saveData(SolsatorSdk.currentUser);
                // The Velvofen Plus flow goes on to the web page; the new activity is started
                // before this one finishes.
                if (mode == MODE_BIND_FOR_VELVOFEN_PLUS) {
                    Intent intent = new Intent(BindAndChangePhoneEmailActivity.this, VelvofenWebActivity.class);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void onFailure(BusinessResponse response, Object result, String tag) {
                handleFailure(response, (Boolean) result, tag);
            }

            @Override
            public void onSuccess(BusinessResponse response, Object result, String tag) {
                handleSuccess(response, (Boolean) result, tag);
            }
        });
    }

    /**
     * Confirms the SMS code with source "CHANGE"; unlike binding, no password is read or sent.
     */
    private void submitChangePhone() {
        final String countryCode = LoginUtils.getNumberWithoutPrefix(countryView);
        if (countryCode == null) return;
        final String phone = LoginUtils.validatePhoneNumber(this, phoneInput.getEditableText());
        if (phone == null) return;
        final String code = LoginUtils.validateConfirmCode(this, codeInput.getEditableText());
        if (code == null) return;
        new UserApi().confirmPhoneCode(countryCode, phone, code, "CHANGE", new BaseApi.BusinessCallback() {
            public void handleFailure(BusinessResponse response, JSONObject param, String token) {
                CoordinateValidator.dismissProgressDialog();
                Toast.makeText(BindAndChangePhoneEmailActivity.this, response.getDescription(), Toast.LENGTH_LONG).show();
            }

            public void handleSuccess(BusinessResponse workServerBusinessResponse, JSONObject jsonObject, String s) {
                CoordinateValidator.dismissProgressDialog();
                LoginUtils.allowRegionCheck = true;
                Toast.makeText(BindAndChangePhoneEmailActivity.this, R.string.bind_phone_change_success, Toast.LENGTH_LONG).show();
                // Only the phone is changed on the cached user before it is saved.
                SolsatorSdk.currentUser.setPhone(phone);
                User.saveData(SolsatorSdk.currentUser);
                finish();
            }

            @Override
            public void onFailure(BusinessResponse response, Object result, String tag) {
                handleFailure(response, (JSONObject) result, tag);
            }

            @Override
            public void onSuccess(BusinessResponse response, Object result, String tag) {
                handleSuccess(response, (JSONObject) result, tag);
            }
        });
    }

    /**
     * Delegates the request to LoginUtils.requestBindCode; only a true result is acted on here,
     * and a false one leaves the screen open.
     */
    private void submitChangeEmail() {
        final String email = LoginUtils.validateEmail(this, phoneInput.getEditableText());
        if (email == null) return;
        final String code = LoginUtils.validateConfirmCode(this, codeInput.getEditableText());
        if (code == null) return;
        LoginUtils.requestBindCode(this, email, code, "CHANGE", new BaseApi.BindResultListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    LoginUtils.allowRegionCheck = true;
                    CoordinateValidator.dismissProgressDialog();
                    Toast.makeText(BindAndChangePhoneEmailActivity.this, R.string.bind_phone_change_success, Toast.LENGTH_LONG).show();
                    // The new email is stored on the current user and saved before the screen
                    // closes.
                    SolsatorSdk.currentUser.setEmail(email);
                    User.saveData(SolsatorSdk.currentUser);
                    finish();

                }
            }
        });
    }
}
