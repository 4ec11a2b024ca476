/*
 * Runs one screen that switches between a phone-or-email login form and a three-step registration
 * flow: user id, SMS code, then password. It does this by showing one layout at a time according
 * to an integer mode. The mode arrives in the "mode" intent extra and is stored by showModePage.
 * onClick, performAction and handleBack all branch on it, so the current mode decides what the
 * shared submit action and the back key do. The dial-code label is filled on every resume and read
 * back when accounts are built as "code-number". After a successful SMS send, a Handler-driven
 * countdown of one tick per second blocks further code requests.
 */
package me.velvofen.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.PreferenceStore;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.BaseActivity;
import me.velvofen.login.country.data.CountryData;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.LoginUtils;

public class LoginInWithPhoneActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Mode values pick the visible layout in showModePage. They are not consecutive, and the
     * literal 5 is handled everywhere exactly like MODE_REG_USERID.
     */
    private static final int MODE_LOGIN = 0;
    private static final int MODE_REG_PHONE = 2;
    private static final int MODE_REG_PWD = 4;
    private static final int MODE_REG_USERID = 3;
    /**
     * Number of one-second ticks the get-code button counts down before another code may be
     * requested.
     */
    private static final int GET_VALIDATION_COUNT = 60;
    /**
     * Message.what for each countdown tick. It is removed before a restart and in onDestroy, so at
     * most one tick chain is pending.
     */
    private static final int GET_VALIDATION_MSG = 101;
    /**
     * Current page. It is written only by showModePage and read by performAction, handleBack and
     * the sign-up link.
     */
    private int mode;
    /**
     * Remaining ticks. Each tick shows the value, then decrements it, so starting from 60 the
     * button shows 60 down to 1 and resets on the following tick, when the count is 0.
     */
    private int countDownCount = GET_VALIDATION_COUNT;
    /**
     * Gate checked first in sendValidationCode. It is cleared only after a successful send and set
     * again by resetGetCodeButton.
     */
    private boolean ableToGetValidation = true;
    private TextView titleView, countryNumberView, loginButton, regPhoneButton, regButton, regPwdButton, getCodeButton, regCountryNumberView, regPhoneNumberView;
    private View loginCountryView, regCountryView;
    private View loginLayout, regLayout, regPwdLayout, regPhoneLayout, signUpAndForgetLayout;
    private EditText loginUserIdInput, loginPasswordInput, regUserIdInput, regPasswordInput, phoneCodeInput, regPasswordAgainInput;
    private TextView signUpLink, forgetPasswordLink;
    /**
     * Created while the activity is constructed, on the main thread, so every tick and the text
     * changes it makes run on the UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == GET_VALIDATION_MSG) {
                refreshTextViewForGetCode();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the login page when the extra is absent. switchMode starts new instances
        // with MODE_REG_USERID.
        mode = getIntent().getIntExtra("mode", MODE_LOGIN);
        // The layout must be inflated before bindViews looks up views, and the fields must be
        // bound before showModePage and bindListeners use them.
        setContentView(R.layout.activity_login_with_photo_number);
        bindViews();
        showModePage(mode);
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume. With no stored key, the label waits until the country list has
        // loaded and then uses the country detected from the device.
        String country = PreferenceStore.getString("country_key_default");
        if (TextUtils.isEmpty(country)) {
            CountryData.loadCountries(new CountryData.CountryLoadCallback() {
                @Override
                public void onLoaded() {
                    String localCountry = CountryData.detectCountryCode(LoginInWithPhoneActivity.this);
                    refreshCountricCode(localCountry);
                }
            });
        } else {
            refreshCountricCode(country);
        }
    }

    @Override
    public String getPageName() {
        return "LoginInWithPhoneActivity";
    }

    @Override
    protected void initAnalytics() {
    }

    /**
     * Stores the mode before drawing, so later clicks and back presses follow the new page. Any
     * unmatched value shows the login page.
     */
    private void showModePage(int mode) {
        this.mode = mode;

        switch (mode) {
            case MODE_REG_PHONE:
                showRegPhoneStep();
                break;
            case MODE_REG_USERID:
            case 5:
                showRegisterStep();
                break;
            case MODE_REG_PWD:
                showRegPasswordStep();
                break;
            default:
                showLoginStep();
                break;
        }
    }

    /**
     * Rebinds the back button and resets the title to register on every call, so callers wanting
     * another title must set it afterwards.
     */
    private void setupToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        View backButton = toolbar.findViewById(R.id.left);
        backButton.setOnClickListener(this);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        titleView.setText(R.string.register);
    }

    private void showLoginStep() {
        loginLayout.setVisibility(View.VISIBLE);
        regLayout.setVisibility(View.GONE);
        regPhoneLayout.setVisibility(View.GONE);
        regPwdLayout.setVisibility(View.GONE);
        playEnterAnimation(loginLayout);

        LoginUtils.bindLoginButtonState2(loginPasswordInput, loginUserIdInput, loginButton);

        // Prefills the last account stored under this key by the login or registration paths, then
        // moves focus to the password.
        String phone = PreferenceStore.getString("save_phone_number");
        if (!TextUtils.isEmpty(phone)) {
            loginUserIdInput.setText(phone);
            loginPasswordInput.requestFocus();
        }
        setupToolbar();
        // Must run after setupToolbar, which would otherwise leave the title as register.
        titleView.setText(R.string.login);
        // DONE on the password field submits through onEditorAction.
        loginPasswordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        signUpAndForgetLayout.setVisibility(View.VISIBLE);
    }

    private void showRegisterStep() {
        loginLayout.setVisibility(View.GONE);
        regLayout.setVisibility(View.VISIBLE);
        regPhoneLayout.setVisibility(View.GONE);
        regPwdLayout.setVisibility(View.GONE);
        playEnterAnimation(regLayout);

        LoginUtils.bindLoginButtonState2(regUserIdInput, regUserIdInput, regButton);
        regUserIdInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        setupToolbar();
        signUpAndForgetLayout.setVisibility(View.GONE);
    }

    private void showRegPhoneStep() {
        loginLayout.setVisibility(View.GONE);
        regLayout.setVisibility(View.GONE);
        regPhoneLayout.setVisibility(View.VISIBLE);
        regPwdLayout.setVisibility(View.GONE);
        playEnterAnimation(regPhoneLayout);

        LoginUtils.bindLoginButtonState2(phoneCodeInput, phoneCodeInput, getCodeButton);
        // Joins the label and the typed number with one space, so a label "XX  +44" and the number
        // "7700" give "XX  +44 7700".
        String country = String.valueOf(regCountryNumberView.getText());
        String number = String.valueOf(regUserIdInput.getEditableText());
        regPhoneNumberView.setText(country + " " + number);
        phoneCodeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        setupToolbar();
        signUpAndForgetLayout.setVisibility(View.GONE);
        // Entering this step sends the code at once. It reads regUserIdInput and
        // regCountryNumberView, so the user-id step's values must already be present.
        sendValidationCode();
    }

    private void showRegPasswordStep() {
        loginLayout.setVisibility(View.GONE);
        regLayout.setVisibility(View.GONE);
        regPhoneLayout.setVisibility(View.GONE);
        regPwdLayout.setVisibility(View.VISIBLE);
        playEnterAnimation(regPwdLayout);

        LoginUtils.bindLoginButtonState2(regPasswordInput, regPasswordAgainInput, regPwdButton);
        regPasswordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        regPasswordAgainInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        if (mode == MODE_REG_USERID) {
            titleView.setText(R.string.register);
        }
        signUpAndForgetLayout.setVisibility(View.GONE);
    }

    /**
     * Each tick either restores the button, once the count has reached 0, or shows the count and
     * schedules the next tick one second later. If getCodeButton is null, no further tick is
     * scheduled.
     */
    private void refreshTextViewForGetCode() {
        if (countDownCount <= 0) {
            resetGetCodeButton();
            return;
        }

        if (getCodeButton != null) {
            getCodeButton.setText(getResources().getString(R.string.reget_validation) + "(" + countDownCount + ")");
            countDownCount--;
            handler.sendEmptyMessageDelayed(GET_VALIDATION_MSG, 1000);
        }
    }

    /**
     * Restores the idle hint, colour and label, and reopens sendValidationCode for the next
     * request.
     */
    private void resetGetCodeButton() {
        phoneCodeInput.setHint(getResources().getString(R.string.input_validation_number));
        getCodeButton.setTextColor(getResources().getColor(R.color.get_validation));
        getCodeButton.setText(R.string.reget_validation);
        ableToGetValidation = true;
    }

    /**
     * All pages come from the one inflated layout, so views on hidden pages are bound here too,
     * whatever mode is shown first.
     */
    private void bindViews() {
        loginLayout = findViewById(R.id.login_layout);
        regPhoneLayout = findViewById(R.id.reg_phone_layout);
        regLayout = findViewById(R.id.reg_layout);
        regPwdLayout = findViewById(R.id.reg_pwd_layout);

        loginUserIdInput = (EditText) findViewById(R.id.login_item_userid);
        loginPasswordInput = (EditText) findViewById(R.id.login_item_password);
        loginButton = (TextView) findViewById(R.id.login_button);
        loginCountryView = findViewById(R.id.login_item_country);
        countryNumberView = (TextView) findViewById(R.id.login_item_country_number);
        regPhoneNumberView = (TextView) findViewById(R.id.reg_phone_number);
        regPhoneButton = (TextView) findViewById(R.id.reg_phone_button);

        getCodeButton = (TextView) findViewById(R.id.phone_get_code_button);
        phoneCodeInput = (EditText) findViewById(R.id.phone_get_code_input);

        regCountryView = findViewById(R.id.reg_item_country);
        regCountryNumberView = (TextView) findViewById(R.id.reg_item_country_number);
        regUserIdInput = (EditText) findViewById(R.id.reg_item_userid);
        regButton = (TextView) findViewById(R.id.reg_button);

        regPasswordInput = (EditText) findViewById(R.id.reg_pwd_input);
        regPasswordAgainInput = (EditText) findViewById(R.id.reg_pwd_input_again);
        regPwdButton = (TextView) findViewById(R.id.reg_pwd_button);

        signUpLink = (TextView) findViewById(R.id.nav_sign_up);
        forgetPasswordLink = (TextView) findViewById(R.id.nav_forget_password);
        signUpAndForgetLayout = findViewById(R.id.sign_up_and_forget_password);
    }

    /**
     * Only the inputs that can end with a DONE action get editor listeners. The country views are
     * wired by LoginUtils.bindCountrySelector.
     */
    private void bindListeners() {
        LoginUtils.bindCountrySelector(this, loginCountryView);
        LoginUtils.bindCountrySelector(this, regCountryView);

        loginButton.setOnClickListener(this);
        regButton.setOnClickListener(this);
        regPhoneButton.setOnClickListener(this);
        regPwdButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

        loginPasswordInput.setOnEditorActionListener(this);
        phoneCodeInput.setOnEditorActionListener(this);
        regPasswordAgainInput.setOnEditorActionListener(this);

        signUpLink.setOnClickListener(this);
        forgetPasswordLink.setOnClickListener(this);
        findViewById(R.id.login_with_photo_number).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The four submit buttons share performAction, which dispatches on the current mode, not
        // on which button was pressed.
        switch (v.getId()) {
            case R.id.login_button:
            case R.id.reg_button:
            case R.id.reg_phone_button:
            case R.id.reg_pwd_button:
                performAction();
                break;
            // Acts as a toggle: on the login page it moves to registration, and on any other page
            // it returns to login in place.
            case R.id.nav_sign_up:
                int nextMode;
                if (mode != MODE_LOGIN) {
                    nextMode = MODE_LOGIN;
                } else {
                    nextMode = MODE_REG_USERID;
                }
                switchMode(nextMode);
                break;
            case R.id.nav_forget_password:
                openForgetPassword();
                break;
            case R.id.phone_get_code_button:
                sendValidationCode();
                break;
            case R.id.left:
                handleBack();
                break;
            case R.id.login_with_photo_number:
                CoordinateValidator.handleLoginWithPhoneNumber(this);
                break;
        }
    }

    /**
     * Returns silently while a countdown runs, or when LoginUtils rejects the number or the dial
     * code. Only the success callback locks the button and starts the countdown.
     */
    public void sendValidationCode() {
        if (!ableToGetValidation) {
            return;
        }

        String number = LoginUtils.validatePhoneNumber(this, regUserIdInput.getEditableText());
        if (number == null) {
            return;
        }

        String countryNumber = LoginUtils.getNumberWithoutPrefix(regCountryNumberView);
        if (countryNumber == null) {
            return;
        }

        LoginUtils.sendValidationCodeByRegion(this, countryNumber, number, new BaseApi.BindResultListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    // Locking only on success lets the user retry immediately after a failed send.
                    ableToGetValidation = false;
                    startRefreshTextViewForGetCode();
                }
            }
        });
    }

    /**
     * Resets the counter and drops any pending tick, so a second start cannot run two chains that
     * would count twice per second. The first tick is posted with no delay.
     */
    private void startRefreshTextViewForGetCode() {
        countDownCount = GET_VALIDATION_COUNT;
        handler.removeMessages(GET_VALIDATION_MSG);
        getCodeButton.setTextColor(getResources().getColor(R.color.wait_for_get_validation));
        handler.sendEmptyMessage(GET_VALIDATION_MSG);
    }

    /**
     * Builds the label shared by the login and register dial-code views. With a known name it is
     * "name  +code" when localized display is on, or "key  +code" otherwise, always with two
     * spaces. For example, key "GB" with code "44" gives "GB  +44" when not localized. An empty
     * name gives only "+44".
     */
    private void refreshCountricCode(String code) {
        String country = CountryData.getCountryName(code);
        String number = CountryData.getCode(code);
        String name;
        if (!TextUtils.isEmpty(country)) {
            if (CoordinateValidator.isLocalizedDisplay()) {
                name = country + "  +" + number;
            } else {
                name = code + "  +" + number;
            }
        } else {
            name = "+" + number;
        }
        if (countryNumberView != null) {
            countryNumberView.setText(name);
        }
        if (regCountryNumberView != null) {
            regCountryNumberView.setText(name);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only DONE submits. Returning false for NEXT lets the framework move focus to the next
        // field.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            performAction();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending ticks keeps the handler from updating views after the activity is gone.
        if (handler != null) {
            handler.removeMessages(GET_VALIDATION_MSG);
        }
    }

    /**
     * In the login and password steps the user-id text picks the route: text matching
     * Patterns.PHONE takes the phone path, and anything else takes the email path. Modes not
     * listed do nothing.
     */
    private void performAction() {
        switch (mode) {
            case MODE_LOGIN:
                if (isPhoneNumber(loginUserIdInput.getEditableText())) {
                    Analytics.onEvent("event_login_with_phone_onclick");
                    loginWithPhone();
                } else {
                    Analytics.onEvent("event_login_with_email_onclick");
                    loginWithEmail();
                }
                break;
            case MODE_REG_PHONE:
                confirmPhoneRegister();
                break;
            case MODE_REG_PWD:
                if (isPhoneNumber(regUserIdInput.getEditableText())) {
                    Analytics.onEvent("event_login_with_phone_onclick");
                    registerWithPhone();
                } else {
                    Analytics.onEvent("event_sign_up_with_email_onclick");
                    registerWithEmail();
                }
                break;
            case MODE_REG_USERID:
            case 5:
                checkAndRegisterByUsername();
                break;
        }
    }


    /**
     * Any null from a LoginUtils check ends the attempt before sign-in is called.
     */
    private void loginWithPhone() {
        String account = buildLoginAccount();
        if (account == null) {
            return;
        }
        String password = LoginUtils.validatePassword(this, loginPasswordInput.getEditableText());
        if (password == null) {
            return;
        }
        LoginUtils.signInWithPassword(this, account, password);
    }

    /**
     * Joins the dial code and the validated number with a hyphen, so "44" and "7700" become
     * "44-7700". The number is saved for prefill before the sign-in is attempted, whatever its
     * outcome.
     */
    private String buildLoginAccount() {
        String countryNumber = LoginUtils.getNumberWithoutPrefix(countryNumberView);
        if (countryNumber == null) {
            return null;
        }
        String phoneNumber = LoginUtils.validatePhoneNumber(this, loginUserIdInput.getEditableText());
        if (phoneNumber == null) {
            return null;
        }
        PreferenceStore.putString("save_phone_number", phoneNumber);
        return countryNumber + "-" + phoneNumber;
    }

    private void loginWithEmail() {
        String email = LoginUtils.validateEmail(this, loginUserIdInput.getEditableText());
        if (email == null) {
            return;
        }
        String password = LoginUtils.validatePassword(this, loginPasswordInput.getEditableText());
        if (password == null) {
            return;
        }
        LoginUtils.signInWithPassword(this, email, password);
        // Saved after the sign-in call is made, whatever its outcome.
        PreferenceStore.putString("save_phone_number", email);
    }

    /**
     * Checks the dial code, number and SMS code in that order, submits them through
     * signInWithPhoneCode, and moves to the password step only when the callback reports success.
     */
    private void confirmPhoneRegister() {
        String countryNumber = LoginUtils.getNumberWithoutPrefix(regCountryNumberView);
        if (countryNumber == null) {
            return;
        }
        final String phoneNumber = LoginUtils.validatePhoneNumber(this, regUserIdInput.getEditableText());
        if (phoneNumber == null) {
            return;
        }
        String verifyCode = LoginUtils.validateConfirmCode(this, phoneCodeInput.getEditableText());
        if (verifyCode == null) {
            return;
        }
        LoginUtils.signInWithPhoneCode(this, countryNumber, phoneNumber, verifyCode,
                new BaseApi.BindResultListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            switchMode(MODE_REG_PWD);
                        }
                    }
                }
        );
    }

    /**
     * Relies on the Android Patterns.PHONE expression, which also accepts digits mixed with
     * separators such as spaces and dashes.
     */
    private boolean isPhoneNumber(CharSequence charSequence) {
        return !TextUtils.isEmpty(charSequence) && Patterns.PHONE.matcher(charSequence).matches();
    }

    private boolean isEmailAddress(CharSequence charSequence) {
        return !TextUtils.isEmpty(charSequence) && Patterns.EMAIL_ADDRESS.matcher(charSequence).matches();
    }

    /**
     * Rejects input that is neither a phone number nor an email, then asks
     * LoginUtils.checkUsernameExists about the built account. An existing email stops with a
     * toast, but an existing phone number still continues to the SMS step.
     */
    private void checkAndRegisterByUsername() {
        final String usernameInput = regUserIdInput.getEditableText().toString();
        if (!isPhoneNumber(usernameInput) && !isEmailAddress(usernameInput)) {
            Toast.makeText(this, R.string.register_username_format_right, Toast.LENGTH_LONG).show();
            return;
        }
        String account = buildRegisterAccount();
        if (account == null) {
            return;
        }
        LoginUtils.checkUsernameExists(this, account, new BaseApi.BindResultListener() {
            @Override
            public void onResult(boolean exists) {
                if (exists && isEmailAddress(usernameInput)) {
                    Toast.makeText(LoginInWithPhoneActivity.this, R.string.username_exists, Toast.LENGTH_LONG).show();
                    return;
                }

                boolean usePhone;
                // Re-reads the field when the callback runs instead of using usernameInput, so
                // text edited while waiting decides the route.
                if (isPhoneNumber(regUserIdInput.getEditableText())) {
                    Analytics.onEvent("event_login_with_phone_onclick");
                    usePhone = true;
                } else {
                    Analytics.onEvent("event_sign_up_with_email_onclick");
                    usePhone = false;
                }
                setRegisterMode(usePhone);
            }
        });
    }

    private void setRegisterMode(boolean phone) {
        switchMode(phone ? MODE_REG_PHONE : MODE_REG_PWD);
    }

    /**
     * Every other transition only swaps the visible layout in this instance. A new instance opens
     * on the user-id page, where back finishes it and returns to the login instance.
     */
    private void switchMode(int targetMode) {
        // Registering from the login page opens a separate activity instance
        if (mode == MODE_LOGIN && targetMode == MODE_REG_USERID) {
            Intent intent = new Intent(this, LoginInWithPhoneActivity.class);
            intent.putExtra("mode", MODE_REG_USERID);
            startActivity(intent);
        } else {
            showModePage(targetMode);
        }
    }

    /**
     * Phone input gives "code-number" as in buildLoginAccount and saves the number for prefill.
     * Any other input is returned as validateEmail gives it, or null.
     */
    private String buildRegisterAccount() {
        if (isPhoneNumber(regUserIdInput.getEditableText())) {
            String countryNumber = LoginUtils.getNumberWithoutPrefix(regCountryNumberView);
            if (countryNumber == null) {
                return null;
            }
            String phoneNumber = LoginUtils.validatePhoneNumber(this, regUserIdInput.getEditableText());
            if (phoneNumber == null) {
                return null;
            }
            PreferenceStore.putString("save_phone_number", phoneNumber);
            return countryNumber + "-" + phoneNumber;
        } else {
            return LoginUtils.validateEmail(this, regUserIdInput.getEditableText());
        }
    }

    /**
     * Both validators run before either result is checked. The email is saved for prefill only
     * when both pass, then handed to LoginUtils.loginWithAccount with the password.
     */
    private void registerWithEmail() {
        String email = LoginUtils.validateEmail(this, regUserIdInput.getEditableText());
        String password = LoginUtils.validatePasswordPair(this, regPasswordInput.getEditableText(), regPasswordAgainInput.getEditableText());
        if (email == null) {
            return;
        }
        if (password == null) {
            return;
        }
        PreferenceStore.putString("save_phone_number", email);
        LoginUtils.loginWithAccount(this, email, password);
    }

    /**
     * Checks the password pair, dial code, number and code field in that order. registerByPhone
     * receives the dial code, number and password, and the number is saved for prefill only on
     * success.
     */
    private void registerWithPhone() {
        String password = LoginUtils.validatePasswordPair(this, regPasswordInput.getEditableText(), regPasswordAgainInput.getEditableText());
        if (password == null) {
            return;
        }

        String countryNumber = LoginUtils.getNumberWithoutPrefix(regCountryNumberView);
        if (countryNumber == null) {
            return;
        }

        final String account = LoginUtils.validatePhoneNumber(this, regUserIdInput.getEditableText());
        if (account == null) {
            return;
        }

        if (LoginUtils.validateConfirmCode(this, phoneCodeInput.getEditableText()) == null) {
            return;
        }

        LoginUtils.registerByPhone(this, countryNumber, account, password, new BaseApi.BindResultListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    PreferenceStore.putString("save_phone_number", account);
                }
            }
        });
    }

    private void openForgetPassword() {
        Intent intent = new Intent(this, ForgetPasswordAndValidation.class);
        ActivityNavigator.startIntent(this, intent, 0, false);
    }

    /**
     * From the SMS or password step, back returns to the user-id page in place. The user-id page
     * finishes its own instance, and login or any other mode finishes with transition argument 1.
     */
    private void handleBack() {
        switch (mode) {
            case MODE_REG_PHONE:
            case MODE_REG_PWD:
                switchMode(MODE_REG_USERID);
                break;
            case MODE_REG_USERID:
                finish();
                break;
            default:
                ActivityNavigator.finishWithTransition(this, 1);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the hardware back key through handleBack and consumes it, so the default finish
        // does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void playEnterAnimation(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(LoginInWithPhoneActivity.this, R.anim.popup_scale_in));
    }
}
