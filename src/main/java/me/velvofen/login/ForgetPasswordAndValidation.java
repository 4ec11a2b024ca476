/*
 * Runs a multi-step account screen whose current step is an integer mode, read from the launching
 * intent's "mode" extra (default 0). Modes 0 and 1 check a phone number or email with a sent code,
 * then move to mode 2 (phone) or 3 (email), where a new password resets the account. Modes 6 and 7
 * bind a phone or email, and modes 5 and 8 set a password for the current user. Button clicks and
 * the keyboard's done action both go through dispatchSubmit, which picks the request by mode; each
 * successful asynchronous result calls switchMode to move on. The shared canRequestCode flag and a
 * Handler countdown stop a new code from being requested for about 60 seconds after a send
 * succeeds.
 */
package me.velvofen.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.PreferenceStore;

import me.velvofen.R;
import me.velvofen.about.VelvofenWebActivity;
import me.velvofen.app.AppManager;
import me.velvofen.app.BaseActivity;
import me.velvofen.login.country.data.CountryData;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.LoginUtils;

public class ForgetPasswordAndValidation extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private TextView countryCodeView;
    private EditText userInput;
    private TextView submitButton;
    private View countryLayout;
    private TextView getCodeButton;
    private EditText codeInput;
    private TextView passwordButton;
    private EditText passwordInput;
    private EditText passwordAgainInput;
    private TextView tipView;

    /**
     * Seconds left before another code may be requested. startCountdown sets it to 60, and each
     * tick counts it down by one.
     */
    private int countdownSeconds = 60;

    /**
     * Current step. setMode and dispatchSubmit handle 0, 1, 2, 3, 5, 6, 7 and 8; any other value
     * matches no case, so the layout is left as inflated and submitting does nothing.
     */
    private int mode;

    private View forgetLayout;
    private View passwordLayout;

    /**
     * Cleared only after the server reports that a code was sent, and set again by resetCountdown
     * when the countdown ends. A failed send leaves it true, so the user can retry at once.
     */
    private boolean canRequestCode = true;

    private TextView titleView;

    // Message 101 is the once-per-second countdown tick of the "get code" button
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 101) {
                // Reached one tick after the label showed "(1)", so the button shows 60 numbered
                // labels before it is re-enabled.
                if (countdownSeconds <= 0) {
                    resetCountdown();
                } else {
                    // Example trace: startCountdown sets 60, and the first message shows "(60)"
                    // and leaves 59. Each later tick arrives one second apart, down to "(1)",
                    // which leaves 0.
                    getCodeButton.setText(getResources().getString(R.string.reget_validation) + "(" + countdownSeconds + ")");
                    countdownSeconds--;
                    countdownHandler.sendEmptyMessageDelayed(101, 1000L);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well; for a plain
            // Handler like this one, that does nothing.
            return false;
        }
    });

    /**
     * Called when the logout started in continueAfterVerify finishes. It opens phone login
     * whatever the result is.
     */
    private AppManager.LogoutCallback loginCallback = new AppManager.LogoutCallback() {
        @Override
        public void onResult(boolean result) {
            openLoginWithPhone();
        }
    };

    /**
     * Validates the phone number first and then the country code shown in the country row. A null
     * from either validator stops the send. The countdown starts only once the server confirms the
     * code went out.
     */
    public void sendPhoneCode() {

        if (!canRequestCode) {
            return;
        }
        String phoneNumber = LoginUtils.validatePhoneNumber(this, userInput.getEditableText());
        if (phoneNumber == null) {
            return;
        }

        String countryCode = LoginUtils.getNumberWithoutPrefix(countryCodeView);
        if (countryCode == null) {
            return;
        }

        LoginUtils.sendValidationCodeByRegion(this, countryCode, phoneNumber, new BaseApi.BindResultListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    canRequestCode = false;
                    startCountdown();
                }
            }
        });
    }

    /**
     * Same flow as sendPhoneCode for an email address, which needs no country code.
     */
    public void sendEmailCode() {
        if (!canRequestCode) {
            return;
        }

        String email = LoginUtils.validateEmail(this, userInput.getEditableText());
        if (email == null) {
            return;
        }

        LoginUtils.sendEmailVerificationCode(this, email, new BaseApi.BindResultListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    canRequestCode = false;
                    startCountdown();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                onBackPressed();
                break;
            case R.id.phone_get_code_button:
                // The get-code button does nothing in modes 2, 3, 5 and 8, because the code row is
                // in forgetLayout, which those modes hide.
                switch (mode) {
                    case 0:
                    case 1:
                        Editable eUserInput = userInput.getEditableText();
                        if (TextUtils.isEmpty(eUserInput)) {
                            Toast.makeText(this, R.string.enter_phone_email, Toast.LENGTH_SHORT).show();
                        } else {
                            if (isValidPhone(eUserInput)) {
                                sendPhoneCode();
                            } else {
                                sendEmailCode();
                            }
                        }
                        break;
                    case 7:
                        sendEmailValidation();
                        break;
                    case 6:
                        sendBindPhoneCode();
                        break;
                }
                break;
            // forget_button is in the code layout and forget_pwd_button is in the password layout;
            // both submit for the current mode.
            case R.id.forget_button:
            case R.id.forget_pwd_button:
                dispatchSubmit();
                break;
            // Tapping empty space in the code layout hides the soft keyboard.
            case R.id.forget_layout:
                CoordinateValidator.hideKeyboard(this);
                break;
        }
    }

    /**
     * Shared by the submit buttons and the done action in onEditorAction. For modes 0 and 1 it
     * repeats the phone-or-email test from onClick, so the check uses the same channel that
     * received the code, as long as the input was not edited in between.
     */
    private void dispatchSubmit() {
        switch (mode) {
            case 0:
            case 1:
                Editable eUserInput = userInput.getEditableText();
                if (isValidPhone(eUserInput)) {
                    verifyPhoneConfirmation();
                } else {
                    verifyEmailConfirmation();
                }
                break;
            case 2:
                submitPhonePassword();
                break;
            case 3:
                submitEmailReset();
                break;
            case 5:
            case 8:
                submitNewPassword();
                break;
            case 6:
                verifyPhoneBind();
                break;
            case 7:
                verifyEmailBind();
                break;
        }
    }

    /**
     * Builds the country label from a country key. Example: if getCountryName gives an empty name
     * and getCode gives "44", the label is "+44"; with a name, it becomes the name, two spaces,
     * then "+44".
     */
    private void showCountryCode(String countryCode) {
        String countryName = CountryData.getCountryName(countryCode);
        String countryNumber = CountryData.getCode(countryCode);
        String displayName;
        if (TextUtils.isEmpty(countryName)) {
            displayName = "+" + countryNumber;
        } else {
            displayName = countryName + "  +" + countryNumber;
        }

        // This can run from the asynchronous country-load callback started in onResume, so the
        // view is checked before use.
        if (countryCodeView != null) {
            countryCodeView.setText(displayName);
        }
    }

    /**
     * Empty or null text returns false, which sends the caller to the email path.
     */
    private boolean isValidPhone(CharSequence text) {
        return !TextUtils.isEmpty(text) && Patterns.PHONE.matcher(text).matches();
    }

    /**
     * Sends the email and the code to fetchLoginKey. On success it switches to mode 3, where
     * submitEmailReset reads the same email from userInput. userInput stays in the hidden layout,
     * so its text is kept.
     */
    private void verifyEmailConfirmation() {
        String email = LoginUtils.validateEmail(this, userInput.getEditableText());
        if (email == null) {
            return;
        }

        String validationCode = LoginUtils.validateConfirmCode(this, codeInput.getEditableText());
        if (validationCode == null) {
            return;
        }

        LoginUtils.fetchLoginKey(this, email, validationCode, new BaseApi.BindResultListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    switchMode(3);
                }
            }
        });
    }

    private void verifyEmailBind() {
        String email = LoginUtils.validateEmail(this, userInput.getEditableText());
        if (email == null) {
            return;
        }

        String validationCode = LoginUtils.validateConfirmCode(this, codeInput.getEditableText());
        if (validationCode == null) {
            return;
        }

        // "BIND" is passed as the request purpose, unlike the code check in
        // verifyEmailConfirmation.
        LoginUtils.requestBindCode(this, email, validationCode, "BIND", new BaseApi.BindResultListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    handleBindSuccess(7);
                }
            }
        });
    }

    /**
     * If the user's password state is "edit", the account already has a password: the screen
     * returns RESULT_OK and closes. Otherwise it moves to mode 5 to set one. The toast shows in
     * both cases, after finish or after the switch.
     */
    private void handleBindSuccess(int mode) {
        LoginUtils.allowRegionCheck = true;
        Logger.debug("ForgetPasswordAndValidation", "getPwdState " + SolsatorSdk.currentUser.getPwdState());

        int tipId;
        if ("edit".equals(SolsatorSdk.currentUser.getPwdState())) {
            tipId = R.string.forgetpasswordandvalidation_bind_edit;
            setResult(RESULT_OK);
            finish();
        } else {
            switchMode(5);
            tipId = R.string.forgetpasswordandvalidation_bind_add;
        }
        Toast.makeText(this, tipId, Toast.LENGTH_LONG).show();
    }

    /**
     * The country code is checked before the phone number and the code; the first null stops the
     * flow. On success it switches to mode 2, where submitPhonePassword reads the country and
     * phone again from the same views.
     */
    private void verifyPhoneConfirmation() {
        String countryCode = LoginUtils.getNumberWithoutPrefix(countryCodeView);
        if (countryCode == null) {
            return;
        }

        String phoneNumber = LoginUtils.validatePhoneNumber(this, userInput.getEditableText());
        if (phoneNumber == null) {
            return;
        }

        String confirmCode = LoginUtils.validateConfirmCode(this, codeInput.getEditableText());
        if (confirmCode == null) {
            return;
        }
        Logger.debug("ForgetPasswordAndValidation", "phoneNumber " + phoneNumber);

        LoginUtils.verifyPhoneValidationCode(this, countryCode, phoneNumber, confirmCode, new BaseApi.BindResultListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    switchMode(2);
                }
            }
        });
    }

    /**
     * Same validation order as verifyPhoneConfirmation, but the result goes through
     * bindThirdPartyAccount, and success leads to handleBindSuccess instead of a password step.
     */
    private void verifyPhoneBind() {
        String countryCode = LoginUtils.getNumberWithoutPrefix(countryCodeView);
        if (countryCode == null) {
            return;
        }

        String phoneNumber = LoginUtils.validatePhoneNumber(this, userInput.getEditableText());
        if (phoneNumber == null) {
            return;
        }

        String confirmCode = LoginUtils.validateConfirmCode(this, codeInput.getEditableText());
        if (confirmCode == null) {
            return;
        }
        Logger.debug("ForgetPasswordAndValidation", "phoneNumber " + phoneNumber);

        LoginUtils.bindThirdPartyAccount(this, countryCode, phoneNumber, confirmCode, new BaseApi.BindResultListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    handleBindSuccess(0);
                }
            }
        });
    }

    /**
     * The mode is stored before the show methods run, because showPasswordStep reads this.mode to
     * decide whether to show the mode-8 tip. titleView must already be set by initToolbar.
     */
    private void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case 0:
            case 1:
                titleView.setText(R.string.forget_user_password);
                showValidationStep();
                break;
            case 2:
            case 3:
                titleView.setText(R.string.input_new_password_title);
                showNewPasswordStep();
                break;
            case 5:
            case 8:
                titleView.setText(R.string.set_password);
                showPasswordStep();
                break;
            case 6:
                titleView.setText(R.string.set_phone_confirm);
                showPhoneStep();
                break;
            case 7:
                titleView.setText(R.string.set_email_confirm);
                showEmailStep();
                break;
        }
    }

    /**
     * bindLoginButtonState2 links the submit button's state to the two inputs. DONE on the code
     * field lets the keyboard submit through onEditorAction.
     */
    private void showValidationStep() {
        forgetLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(R.string.validation_tip);
        LoginUtils.bindLoginButtonState2(userInput, codeInput, submitButton);
        codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * NEXT on the first password field moves focus to the second field, whose DONE submits. Only
     * the DONE action is handled in onEditorAction.
     */
    private void showNewPasswordStep() {
        forgetLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.GONE);
        LoginUtils.bindLoginButtonState2(passwordInput, passwordAgainInput, passwordButton);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordAgainInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    private void showPasswordStep() {
        forgetLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.VISIBLE);
        if (mode == 8) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(R.string.set_password_tip_for_web_velvofen);
        } else {
            tipView.setVisibility(View.GONE);
        }
        LoginUtils.bindLoginButtonState2(passwordInput, passwordAgainInput, passwordButton);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordAgainInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Pre-fills the current user's phone and switches to a phone keypad. The country row keeps its
     * inflated visibility, so the region can still be chosen.
     */
    private void showPhoneStep() {
        forgetLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);
        userInput.setText(SolsatorSdk.currentUser.getPhone());
        userInput.setHint(R.string.input_phone_number);
        tipView.setText(R.string.set_phone_confirm_tip);
        userInput.setVisibility(View.VISIBLE);
        userInput.setInputType(InputType.TYPE_CLASS_PHONE);
        LoginUtils.bindLoginButtonState2(userInput, codeInput, submitButton);
        codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Hides the country row, since an email needs no country code. The stored email is pre-filled
     * unless the user's email state is 3.
     */
    private void showEmailStep() {
        forgetLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);
        countryLayout.setVisibility(View.GONE);
        if (SolsatorSdk.currentUser.getEmailState() != 3) {
            userInput.setText(SolsatorSdk.currentUser.getEmail());
        }
        userInput.setHint(R.string.input_email);
        tipView.setText(R.string.set_email_confirm_tip);
        userInput.setVisibility(View.VISIBLE);
        LoginUtils.bindLoginButtonState2(userInput, codeInput, submitButton);
        codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    private void initToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.left).setOnClickListener(this);
        titleView = (TextView) toolbar.findViewById(R.id.title);
    }

    private void switchMode(int mode) {
        setMode(mode);
    }

    /**
     * Must run after findViews, because it reads the view fields; a call made earlier would
     * dereference nulls.
     */
    private void bindListeners() {
        LoginUtils.bindCountrySelector(this, countryLayout);
        submitButton.setOnClickListener(this);
        passwordButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        codeInput.setOnEditorActionListener(this);
        passwordAgainInput.setOnEditorActionListener(this);
        forgetLayout.setOnClickListener(this);
    }

    /**
     * Restores the code hint, the normal colour and the plain "get again" label, then allows a new
     * request.
     */
    private void resetCountdown() {
        codeInput.setHint(getResources().getString(R.string.input_validation_number));
        getCodeButton.setTextColor(getResources().getColor(R.color.get_validation));
        getCodeButton.setText(R.string.reget_validation);
        canRequestCode = true;
    }

    /**
     * removeMessages drops any pending tick, so a restart does not leave two tick chains running
     * together. The message is sent with no delay, so "(60)" appears at once.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        countdownHandler.removeMessages(101);
        getCodeButton.setTextColor(getResources().getColor(R.color.wait_for_get_validation));
        countdownHandler.sendEmptyMessage(101);
    }

    /**
     * Sends a code for binding a phone, using the "BIND" purpose. The phone number is validated
     * before the country code, and the countdown starts only after the server confirms the send.
     */
    private void sendBindPhoneCode() {
        if (!canRequestCode) {
            return;
        }

        String phoneNumber = LoginUtils.validatePhoneNumber(this, userInput.getEditableText());
        Logger.debug("ForgetPasswordAndValidation", "phoneNumber+" + phoneNumber);
        if (phoneNumber == null) {
            return;
        }

        String countryCode = LoginUtils.getNumberWithoutPrefix(countryCodeView);
        Logger.debug("ForgetPasswordAndValidation", "phoneNumber+" + countryCode);
        if (countryCode == null) {
            return;
        }

        LoginUtils.sendResetCode(this, countryCode, phoneNumber, "BIND", new BaseApi.BindResultListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    canRequestCode = false;
                    startCountdown();
                }
            }
        });
    }

    /**
     * Email counterpart of sendBindPhoneCode; it calls sendEmailBindCode and uses the same lock
     * and countdown.
     */
    private void sendEmailValidation() {
        if (!canRequestCode) {
            return;
        }

        String email = LoginUtils.validateEmail(this, userInput.getEditableText());
        if (email == null) {
            return;
        }

        LoginUtils.sendEmailBindCode(this, email, new BaseApi.BindResultListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    canRequestCode = false;
                    startCountdown();
                }
            }
        });
    }

    private void findViews() {
        forgetLayout = findViewById(R.id.forget_layout);
        countryCodeView = (TextView) findViewById(R.id.forget_item_country_number);
        userInput = (EditText) findViewById(R.id.forget_item_userid);
        submitButton = (TextView) findViewById(R.id.forget_button);
        countryLayout = findViewById(R.id.forget_item_country);
        getCodeButton = (TextView) findViewById(R.id.phone_get_code_button);
        codeInput = (EditText) findViewById(R.id.phone_get_code_input);
        tipView = (TextView) findViewById(R.id.forget_tip);

        passwordLayout = findViewById(R.id.forget_pwd_layout);
        passwordAgainInput = (EditText) findViewById(R.id.forget_pwd_input_again);
        passwordInput = (EditText) findViewById(R.id.forget_pwd_input);
        passwordButton = (TextView) findViewById(R.id.forget_pwd_button);
    }

    /**
     * validatePasswordPair returns null when the two entries are rejected. On success the local
     * password state is marked "edit", so a later bind in handleBindSuccess closes the screen
     * directly. Mode 8 opens the web activity before closing.
     */
    private void submitNewPassword() {
        String password = LoginUtils.validatePasswordPair(this, passwordInput.getEditableText(), passwordAgainInput.getEditableText());
        if (password == null) {
            return;
        }

        LoginUtils.changePassword(this, password, new BaseApi.BindResultListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    LoginUtils.allowRegionCheck = true;
                    SolsatorSdk.currentUser.setPwdState("edit");
                    if (mode == 8) {
                        startActivity(new Intent(ForgetPasswordAndValidation.this, VelvofenWebActivity.class));
                    }
                    finish();
                }
            }
        });
    }

    /**
     * The email comes from the userInput text entered in the code step, and the password pair is
     * validated before the reset request.
     */
    private void submitEmailReset() {
        String email = LoginUtils.validateEmail(this, userInput.getEditableText());
        Logger.debug("ForgetPasswordAndValidation", "email" + email);
        String password = LoginUtils.validatePasswordPair(this, passwordInput.getEditableText(), passwordAgainInput.getEditableText());
        if (password == null) {
            return;
        }

        LoginUtils.verifyAndResetPassword(this, email, password, new BaseApi.BindResultListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    continueAfterVerify();
                }
            }
        });
    }

    /**
     * A logged-in user is logged out first, and loginCallback then opens phone login. Otherwise
     * phone login opens right away.
     */
    private void continueAfterVerify() {
        if (SolsatorSdk.currentUser.isLogin()) {
            AppManager.logout(this, loginCallback);
        } else {
            openLoginWithPhone();
        }
    }

    private void openLoginWithPhone() {
        Intent intent = new Intent(ForgetPasswordAndValidation.this, LoginInWithPhoneActivity.class);
        intent.putExtra("mode", 0);
        ActivityNavigator.startIntent(this, intent, 1, true);
    }

    /**
     * Reuses the country code and phone number entered in the code step, then sends them with the
     * validated new password.
     */
    private void submitPhonePassword() {
        String countryCode = LoginUtils.getNumberWithoutPrefix(countryCodeView);
        String phoneNumber = LoginUtils.validatePhoneNumber(this, userInput.getEditableText());
        Logger.debug("ForgetPasswordAndValidation", "countryCode" + countryCode);
        Logger.debug("ForgetPasswordAndValidation", "phoneNumber" + phoneNumber);
        String password = LoginUtils.validatePasswordPair(this, passwordInput.getEditableText(), passwordAgainInput.getEditableText());
        if (password == null) {
            return;
        }

        LoginUtils.resetUserPassword(this, countryCode, phoneNumber, password, new BaseApi.BindResultListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    continueAfterVerify();
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "ForgetPasswordAndValidation";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_validation);

        initToolbar();
        // The mode is read before findViews and bindListeners, and applied only after them,
        // because setMode configures views and listeners that must already exist.
        mode = getIntent().getIntExtra("mode", 0);
        findViews();
        bindListeners();
        setMode(mode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops pending countdown ticks, so the handler does not update the button after the
        // activity is destroyed.
        if (countdownHandler != null) {
            countdownHandler.removeMessages(101);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only DONE submits. Returning false for other actions, such as NEXT, lets the system
        // handle them, for example by moving focus.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            dispatchSubmit();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the label follows any saved country change. The saved default
        // key is preferred; without one, the country list loads asynchronously and the detected
        // country is shown once it is ready.
        final String countryCode = PreferenceStore.getString("country_key_default");
        if (TextUtils.isEmpty(countryCode)) {
            CountryData.loadCountries(new CountryData.CountryLoadCallback() {
                @Override
                public void onLoaded() {
                    String countryCode = CountryData.detectCountryCode(ForgetPasswordAndValidation.this);
                    showCountryCode(countryCode);
                }
            });
        } else {
            showCountryCode(countryCode);
        }
    }

}
