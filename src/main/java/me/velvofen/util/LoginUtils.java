/*
 * Static helpers drive the sign-in, registration, verification-code and password flows. Most of
 * them check connectivity or input, show a cancellable loading dialog tied to a fresh UserApi or
 * RequestManager, issue one request, hide the dialog in the callback and report the outcome
 * through a toast and a BindResultListener boolean. Several flows first look the account up with
 * RequestManager, store the typed username in PreferenceStore and the returned "service" value as
 * the SDK service code, and only then make the UserApi call. The static passwordEncryptor is
 * filled by the code-confirmation calls and later handed to the phone-register and password-reset
 * calls, so a confirmation has to succeed before those run. Successful logins end in
 * onLoginSuccess, which saves the user, sets SolsatorSdk.currentUser and starts the session, flags
 * and launcher, while the remaining helpers pick the az/cn service region and wire EditText
 * watchers that swap the login button background.
 */
package me.velvofen.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.RequestManager;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.BaseApi.BindResultListener;
import com.solsator.sdk.BaseApi.BusinessCallback;
import com.solsator.sdk.BaseApi.ResultCallback;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.ConfigValidationCodeResult;
import com.solsator.sdk.model.User;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.DialogUtil;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.PreferenceStore;

import me.velvofen.R;
import me.velvofen.app.VelvofenApp;
import me.velvofen.app.VelvofenLauncher;
import me.velvofen.app.AppManager;
import me.velvofen.photoShare.contact.activity.PeopleActivity;
import me.velvofen.analytics.Analytics;
import me.velvofen.stats.session.UserSession;

public class LoginUtils {

    public static boolean allowRegionCheck = true;

    /**
     * Shared across calls and starts null. fetchLoginKey, verifyPhoneValidationCode and the
     * not-registered branch of signInWithPhoneCode create it lazily and overwrite its public key,
     * exponent and token on success. registerByPhone, verifyAndResetPassword and resetUserPassword
     * pass whatever it holds at that moment, so a later confirmation in another flow replaces the
     * keys an earlier one stored.
     */
    public static UserApi.SessionKey passwordEncryptor;

    /**
     * Confirms an email binding code of the given sendType. With no network it toasts and returns
     * without calling the listener, so a caller waiting on onResult hears nothing. On success only
     * the listener is told, with no toast. On failure the server's description is toasted and the
     * listener gets false.
     */
    public static void requestBindCode(final Context context, String email, String confirmCode, String sendType, final BindResultListener listener) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            Logger.debug("onSuccess", "netWork");
            UiHelper.showToast(context, R.string.network_error);
            return;
        }

        final UserApi userApi = new UserApi();
        // The cancel handler calls cancelAll on the same UserApi instance the request below is
        // issued on, so dismissing the loading dialog aborts this flow's request and not requests
        // made through other instances.
        CoordinateValidator.showLoading(context, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (userApi != null) {
                    userApi.cancelAll();
                }
            }
        });

        // Both callbacks hide the loading dialog first, so the dialog comes down whichever way the
        // request ends before any toast or listener runs.
        userApi.bindEmailConfirm(email, confirmCode, sendType, new BusinessCallback<JSONObject>() {
            @Override
            public void onSuccess(BusinessResponse response, JSONObject result, String rawData) {
                CoordinateValidator.hideLoading();
                if (listener != null) {
                    listener.onResult(true);
                }
            }

            @Override
            public void onFailure(BusinessResponse response, JSONObject result, String rawData) {
                CoordinateValidator.hideLoading();
                UiHelper.showToastMessage(context, response.getDescription());
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    /**
     * Confirms a phone code with the fixed purpose "BIND". Unlike requestBindCode there is no
     * connectivity pre-check here, so an offline attempt goes straight to the request and its
     * result comes back through the callback.
     */
    public static void bindThirdPartyAccount(final Context context, String countryCode, String phoneNumber, String confirmCode, final BindResultListener listener) {
        final UserApi userApi = new UserApi();
        CoordinateValidator.showLoading(context, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (userApi != null) {
                    userApi.cancelAll();
                }
            }
        });

        userApi.confirmPhoneCode(countryCode, phoneNumber, confirmCode, "BIND", new BusinessCallback<JSONObject>() {
            @Override
            public void onSuccess(BusinessResponse response, JSONObject result, String rawData) {
                CoordinateValidator.hideLoading();
                if (listener != null) {
                    listener.onResult(true);
                }
            }

            @Override
            public void onFailure(BusinessResponse response, JSONObject result, String rawData) {
                CoordinateValidator.hideLoading();
                UiHelper.showToastMessage(context, response.getDescription());
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    /**
     * Requests a phone code of the given codeType. On success it shows the "code sent" toast and
     * then reports true. On failure it toasts the server description and reports false. There is
     * no connectivity pre-check.
     */
    public static void sendResetCode(final Context context, String countryCode, String phoneNumber, String codeType, final BindResultListener listener) {
        final UserApi userApi = new UserApi();
        CoordinateValidator.showLoading(context, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                userApi.cancelAll();
            }
        });
        userApi.getPhoneCode(countryCode, phoneNumber, codeType, new BusinessCallback<JSONObject>() {
            @Override
            public void onSuccess(BusinessResponse response, JSONObject result, String rawData) {
                CoordinateValidator.hideLoading();
                UiHelper.showToast(context, R.string.validation_code_is_sended);
                if (listener != null) {
                    listener.onResult(true);
                }
            }

            @Override
            public void onFailure(BusinessResponse response, JSONObject result, String rawData) {
                CoordinateValidator.hideLoading();
                UiHelper.showToastMessage(context, response.getDescription());
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    /**
     * Hides the keyboard from the window of the screen passed as context, and leaves a hidden one
     * hidden.
     */
    private static void hideKeyboard(Context context) {
        Log.d("SignInActivity", "hideKeyboard");
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The cast requires context to be an Activity. Every caller in this class passes its
        // Context through unchanged, so those flows also need an Activity and would throw
        // ClassCastException otherwise.
        imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Only the exact string "86" selects the non-az service through setServiceAz(false). Null,
     * empty or any other value, including "+86" or " 86", selects az.
     */
    public static void setChinaRegion(String cc) {
        SolsatorSdk.setServiceAz(TextUtils.isEmpty(cc) || !cc.equals("86"));
    }

    /**
     * AppManager.finishAll runs before onLoginSuccess starts the launcher, and the calling
     * activity is finished explicitly as the last step. Used by the register and account-login
     * flows, whereas password sign-in and the registered-phone dialog call onLoginSuccess
     * directly.
     */
    public static void completeLogin(Activity activity, User user) {
        AppManager.finishAll();
        onLoginSuccess(activity, user);
        activity.finish();
    }

    /**
     * Stamps the user with SolsatorSdk.getServiceCode() before persisting it. The lookup-based
     * flows set that service code just before logging in, so the saved user carries the service of
     * the account that was looked up.
     */
    public static void onLoginSuccess(Activity activity, User user) {
        user.setService(SolsatorSdk.getServiceCode());
        User.saveData(user);

        // The global user is set before the session, flags and launcher start, so anything they
        // read through SolsatorSdk.currentUser sees this user.
        SolsatorSdk.currentUser = user;

        UserSession.startSession(activity);

        // User flags are initialised from the storage numbers returned with this login, after the
        // session has started and before the launcher opens.
        UserFlags.initUserFlags(user.getStorageNums());

        VelvofenLauncher.startLauncher(activity);
    }

    /**
     * 检测是否是中国的本地用户，并设置无线空间服务是az还是cn
     */
    public static void detectCountryLocation() {
        // Decides the service region from telephony data in a fixed order: network country ISO
        // first, then phone type, then the subscriber ID prefix, then
        // CoordinateValidator.isOverseas() as a fallback. Every path, including the exception
        // path, ends in exactly one setServiceAz call. Example: an ISO of "us" becomes "US" and
        // selects az; an empty ISO on a GSM phone selects the non-az service without reading the
        // subscriber ID.
        try {
            TelephonyManager tm = (TelephonyManager) VelvofenApp.instance.getSystemService(Context.TELEPHONY_SERVICE);
            // Uppercased so a lowercase "cn" matches "CN". A null ISO throws here and is handled
            // by the catch, which falls through to the isOverseas fallback.
            String countryIso = tm.getNetworkCountryIso().toUpperCase();
            if (!TextUtils.isEmpty(countryIso)) {
                SolsatorSdk.setServiceAz(!countryIso.equals("CN"));
                return;
            }
            int phoneType = tm.getPhoneType();
            // GSM 或 CDMA 制式时按国内处理
            if (TelephonyManager.PHONE_TYPE_GSM == phoneType || TelephonyManager.PHONE_TYPE_CDMA == phoneType) {
                Logger.debug("LoginUtils", "findEmailLocation:+国内");
                SolsatorSdk.setServiceAz(false);
                return;
            }

            // 460 为中国的移动国家码
            String subscriberId = tm.getSubscriberId();
            // Reading the subscriber ID can throw SecurityException without phone-state
            // permission; the catch below reports it and the fallback still picks a region.
            if (!TextUtils.isEmpty(subscriberId) && subscriberId.startsWith("460")) {
                Logger.debug("LoginUtils", "findEmailLocation:+国内");
                SolsatorSdk.setServiceAz(false);
                return;
            }
        } catch (Exception e) {
            Analytics.reportError(e);
        }
        // Reached when no telephony signal decides the region, or after any exception inside the
        // try.
        SolsatorSdk.setServiceAz(CoordinateValidator.isOverseas());
    }

    /**
     * Any null input field makes this return silently without attaching a watcher. The button is
     * not checked here and is dereferenced on every text change, so it must be non-null. The
     * background is only updated on text changes, so the initial look stays whatever the layout
     * set until the first edit.
     */
    public static void bindLoginButtonState3(final EditText username, final EditText password, final EditText emailEditText, final TextView button) {
        if (username == null) {
            return;
        }
        if (password == null) {
            return;
        }
        if (emailEditText == null) {
            return;
        }
        // One watcher instance is shared by all three fields, so an edit in any of them
        // re-evaluates all three texts.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                updateLoginButtonBackground3(username, password, emailEditText, button);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        username.addTextChangedListener(watcher);
        password.addTextChangedListener(watcher);
        emailEditText.addTextChangedListener(watcher);
    }

    /**
     * Two-field version of bindLoginButtonState3, with the same silent return on a null field and
     * the same update-only-on-change behaviour.
     */
    public static void bindLoginButtonState2(final EditText username, final EditText password, final TextView button) {
        if (username == null) {
            return;
        }
        if (password == null) {
            return;
        }

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                updateLoginButtonBackground2(username, password, button);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        username.addTextChangedListener(watcher);
        password.addTextChangedListener(watcher);
    }

    /**
     * Chooses one of four backgrounds from two facts: whether either field is empty and whether
     * CoordinateValidator.isEnglish() is true. Example: username "a" with an empty password in
     * English gives button_login_bg_hover; both fields filled in a non-English locale gives
     * button_login_bg_hover_english.
     */
    private static void updateLoginButtonBackground2(EditText username, EditText password, TextView button) {
        String usernameText = username.getText().toString();
        String passwordText = password.getText().toString();
        if (TextUtils.isEmpty(usernameText) || TextUtils.isEmpty(passwordText)) {
            if (TextUtils.isEmpty(usernameText) || TextUtils.isEmpty(passwordText)) {
                if (CoordinateValidator.isEnglish()) {
                    button.setBackgroundResource(R.drawable.button_login_bg_hover);
                } else {
                    button.setBackgroundResource(R.drawable.btn_login_bg_english);
                }
            }
        } else {
            if (CoordinateValidator.isEnglish()) {
                button.setBackgroundResource(R.drawable.btn_login_bg);
            } else {
                button.setBackgroundResource(R.drawable.button_login_bg_hover_english);
            }
        }
    }

    /**
     * Same idea as the two-field version, but without any locale choice. If any of the three
     * fields is empty the result is button_login_bg_hover; otherwise it is btn_login_bg.
     */
    private static void updateLoginButtonBackground3(EditText username, EditText password, EditText email, TextView button) {
        String usernameText = username.getText().toString();
        String passwordText = password.getText().toString();
        String emailText = email.getText().toString();
        if (TextUtils.isEmpty(usernameText) || TextUtils.isEmpty(passwordText) || TextUtils.isEmpty(emailText)) {
            if (TextUtils.isEmpty(usernameText) || TextUtils.isEmpty(passwordText) || TextUtils.isEmpty(emailText)) {
                button.setBackgroundResource(R.drawable.button_login_bg_hover);
            }
        } else {
            button.setBackgroundResource(R.drawable.btn_login_bg);
        }
    }

    /**
     * Drops everything up to and including the first '+'. For example "+44" becomes "44" and "UK
     * +44" becomes "44", while text without a '+' is returned as it is.
     */
    public static String getNumberWithoutPrefix(TextView phoneEditCodeView) {
        String code = phoneEditCodeView.getText().toString();
        if ((code != null) && (code.contains("+"))) {
            return code.substring(code.indexOf("+") + 1);
        }
        return code;
    }

    /**
     * The click handler casts context to Activity when it fires, so the context must be an
     * Activity that is still alive when the view is tapped.
     */
    public static void bindCountrySelector(final Context context, final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PeopleActivity.class);
                ActivityNavigator.startIntent((Activity) context, intent, 0, false);
            }
        });
    }

    /**
     * Returns the trimmed phone text, or null after showing a toast. Callers treat null as "stop
     * here". Trimming happens before both the blank check and the isValidPhone check, so
     * surrounding spaces never count against the number.
     */
    public static String validatePhoneNumber(Context context, Editable phoneEditText) {
        if (phoneEditText == null) {
            UiHelper.showToast(context, R.string.please_input_phone_number);
            return null;
        }
        String phone = phoneEditText.toString().trim();
        if (CoordinateValidator.isBlank(phone)) {
            UiHelper.showToast(context, R.string.please_input_phone_number);
            return null;
        }
        if (!CoordinateValidator.isValidPhone(phone)) {
            UiHelper.showToast(context, R.string.phone_number_error);
            return null;
        }
        return phone;
    }

    /**
     * Unlike the phone and email checks, the text is not trimmed, so spaces count toward the
     * six-character minimum. Example: "abcde" is five characters and gets the too-short toast;
     * "abcdef" is returned.
     */
    public static String validatePassword(Context context, Editable newPasswordEditText) {
        if (newPasswordEditText == null) {
            UiHelper.showToast(context, R.string.please_input_password);
            return null;
        }
        String newPassword = newPasswordEditText.toString();
        if (!CoordinateValidator.isBlank(newPassword)) {
            if (newPassword.length() >= 6) {
                return newPassword;
            } else {
                UiHelper.showToast(context, R.string.edit_password_notice_too_short);
                return null;
            }
        } else {
            UiHelper.showToast(context, R.string.please_input_password);
            return null;
        }
    }

    /**
     * Only rejects null or blank input. The code is returned untrimmed and its format is left to
     * the server.
     */
    public static String validateConfirmCode(Context context, Editable numberEditText) {
        if (numberEditText == null) {
            UiHelper.showToast(context, R.string.please_input_confirm_code_number);
            return null;
        }
        String numberText = numberEditText.toString();
        if (!CoordinateValidator.isBlank(numberText)) {
            return numberText;
        }
        UiHelper.showToast(context, R.string.please_input_confirm_code_number);
        return null;
    }

    /**
     * The checks run in a fixed order: missing or blank, then mismatch, then length. That order
     * decides which toast the user sees. Example: "abc" and "abd" get the mismatch toast rather
     * than the too-short one; "abc" and "abc" get the too-short toast.
     */
    public static String validatePasswordPair(Context context, Editable mNewPasswordEditText, Editable mConfirmPasswordEditText) {
        if ((mNewPasswordEditText == null) || (mConfirmPasswordEditText == null)) {
            UiHelper.showToast(context, R.string.please_input_password);
            return null;
        }
        String newPassword = mNewPasswordEditText.toString();
        String confirmPassword = mConfirmPasswordEditText.toString();
        if ((CoordinateValidator.isBlank(newPassword)) || (CoordinateValidator.isBlank(confirmPassword))) {
            UiHelper.showToast(context, R.string.please_input_password);
            return null;
        }

        if (!confirmPassword.equals(newPassword)) {
            UiHelper.showToast(context, R.string.two_input_password_not_match);
            return null;
        }

        if (newPassword.length() < 6) {
            UiHelper.showToast(context, R.string.edit_password_notice_too_short);
            return null;
        }

        return newPassword;
    }

    /**
     * Only rejects null or blank text. The trimmed value is returned with no format check.
     */
    public static String validateEmail(Context context, Editable emailEditText) {
        if (emailEditText == null) {
            UiHelper.showToast(context, R.string.please_input_email);
            return null;
        }
        String email = emailEditText.toString().trim();
        if (CoordinateValidator.isBlank(email)) {
            UiHelper.showToast(context, R.string.please_input_email);
            return null;
        }

        return email;
    }

    /**
     * Looks the account up by email, then requests an email code. If the lookup fails, the dialog
     * is hidden with no toast and no listener call. The dialog's cancel handler reaches only
     * requestManager, so the UserApi request started after a successful lookup is not tied to it.
     */
    public static void sendEmailVerificationCode(final Context context, final String username,
                                                 final BindResultListener listener) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            Logger.debug("onSuccess", "netWork");
            UiHelper.showToast(context, R.string.network_error);
            return;
        }

        final RequestManager requestManager = new RequestManager();
        CoordinateValidator.showLoading(context, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (requestManager != null) {
                    requestManager.cancelAll();
                }
            }
        });
        requestManager.lookupAccount(username, "email", new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject resultObject) {
                if (success) {
                    // On a successful lookup the typed username is stored under "sign_in_username"
                    // and the account's "service" value becomes the SDK service code, both before
                    // the email code is requested.
                    PreferenceStore.putString("sign_in_username", username);

                    String serviceCode = resultObject.getString("service");
                    SolsatorSdk.setServiceCode(serviceCode);

                    UserApi userApi = new UserApi();
                    userApi.sendEmailCode(username, new BusinessCallback<JSONObject>() {
                        @Override
                        public void onSuccess(BusinessResponse response, JSONObject result, String rawData) {
                            CoordinateValidator.hideLoading();
                            UiHelper.showToast(context, R.string.validation_code_is_sended);
                            if (listener != null) {
                                listener.onResult(true);
                            }
                        }

                        @Override
                        public void onFailure(BusinessResponse response, JSONObject result, String rawData) {
                            CoordinateValidator.hideLoading();
                            UiHelper.showToastMessage(context, response.getDescription());
                            if (listener != null) {
                                listener.onResult(false);
                            }
                        }
                    });
                } else {
                    CoordinateValidator.hideLoading();
                }
            }

        });
    }

    /**
     * 根据用户名密码登录
     */

    public static void signInWithPassword(final Context context, final String username, final String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toast.makeText(context, context.getString(R.string.username_password_empty), Toast.LENGTH_LONG).show();
            return;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            Logger.debug("onSuccess", "netWork");
            UiHelper.showToast(context, R.string.network_error);
            return;
        }
        CoordinateValidator.showLoading(context, null, R.string.loading, true);
        final RequestManager requestManager = new RequestManager();

        CoordinateValidator.showLoading(context, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (requestManager != null) {
                    requestManager.cancelAll();
                }
            }
        });

        // This overload of lookupAccount takes a BusinessCallback, so a failed lookup arrives with
        // a response whose description is toasted. That differs from the ResultCallback overload
        // used by the email and phone code flows.
        requestManager.lookupAccount(username, new BusinessCallback<JSONObject>() {
            @Override
            public void onSuccess(BusinessResponse response, JSONObject result, String rawData) {
                PreferenceStore.putString("sign_in_username", username);

                // The looked-up service code is set before loginWithUsername is issued, so
                // onLoginSuccess later stamps the user with this same code.
                String serviceCode = result.getString("service");
                SolsatorSdk.setServiceCode(serviceCode);

                UserApi userApi = new UserApi();
                userApi.loginWithUsername(username, password, new BusinessCallback<User>() {
                    @Override
                    public void onSuccess(BusinessResponse response, User result, String rawData) {
                        CoordinateValidator.hideLoading();
                        onLoginSuccess((Activity) context, result);
                    }

                    @Override
                    public void onFailure(BusinessResponse response, User result, String rawData) {
                        CoordinateValidator.hideLoading();
                        UiHelper.showToastMessage(context, response.getDescription());
                    }
                });
            }

            @Override
            public void onFailure(BusinessResponse response, JSONObject result, String rawData) {
                CoordinateValidator.hideLoading();
                UiHelper.showToastMessage(context, response.getDescription());
            }
        });
    }

    /**
     * Passes account both as the first and as the third argument of registerWithFetchedToken. On
     * success it goes through completeLogin, which finishes other activities and the caller.
     * Failure only toasts. The context must be an Activity because of hideKeyboard and the
     * completeLogin cast.
     */
    public static void loginWithAccount(final Context context, String account, String password) {
        final UserApi userApi = new UserApi();
        CoordinateValidator.showLoading(context, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (userApi != null) {
                    userApi.cancelAll();
                }
            }
        });
        // Runs after the dialog is shown and before the request is issued. Because
        // detectCountryLocation calls setServiceAz on every path, any earlier region choice is
        // replaced.
        detectCountryLocation();
        hideKeyboard(context);

        userApi.registerWithFetchedToken(account, password, account, new BusinessCallback<User>() {
            @Override
            public void onSuccess(BusinessResponse response, User result, String rawData) {
                CoordinateValidator.hideLoading();
                completeLogin((Activity) context, result);
            }

            @Override
            public void onFailure(BusinessResponse response, User result, String rawData) {
                CoordinateValidator.hideLoading();
                UiHelper.showToastMessage(context, response.getDescription());
            }
        });
    }

    /**
     * 按区号和手机号查询账号服务后发送验证码
     */
    public static void sendPhoneCodeAfterCheck(final Context context, final String areaCode, final String userPhone, final BindResultListener listener) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            Logger.debug("onSuccess", "netWork");
            UiHelper.showToast(context, R.string.network_error);
            return;
        }
        final RequestManager requestManager = new RequestManager();

        CoordinateValidator.showLoading(context, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (requestManager != null) {
                    requestManager.cancelAll();
                }
            }
        });
        final String username = areaCode + "-" + userPhone;
        requestManager.lookupAccount(username, "phone", new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject resultObject) {
                if (success) {
                    PreferenceStore.putString("sign_in_username", username);

                    String serviceCode = resultObject.getString("service");
                    SolsatorSdk.setServiceCode(serviceCode);

                    UserApi userApi = new UserApi();
                    userApi.getPhonePasswordCode(areaCode, userPhone, new BusinessCallback<JSONObject>() {
                        @Override
                        public void onSuccess(BusinessResponse response, JSONObject result, String rawData) {
                            CoordinateValidator.hideLoading();
                            UiHelper.showToast(context, R.string.validation_code_is_sended);
                            if (listener != null) {
                                listener.onResult(true);
                            }
                        }

                        @Override
                        public void onFailure(BusinessResponse response, JSONObject result, String rawData) {
                            CoordinateValidator.hideLoading();
                            UiHelper.showToastMessage(context, response.getDescription());
                            if (listener != null) {
                                listener.onResult(false);
                            }
                        }
                    });
                } else {
                    CoordinateValidator.hideLoading();
                }
            }
        });
    }

    /**
     * Requests a code for binding the given email. Success shows the "code sent" toast and reports
     * true; failure toasts the description and reports false.
     */
    public static void sendEmailBindCode(final Context context, String email, final BindResultListener listener) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            Logger.debug("onSuccess", "netWork");
            UiHelper.showToast(context, R.string.network_error);
            return;
        }

        final UserApi userApi = new UserApi();
        CoordinateValidator.showLoading(context, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (userApi != null) {
                    userApi.cancelAll();
                }
            }
        });

        userApi.bindEmail(email, new BusinessCallback<JSONObject>() {
            @Override
            public void onSuccess(BusinessResponse response, JSONObject result, String rawData) {
                CoordinateValidator.hideLoading();
                UiHelper.showToast(context, R.string.validation_code_is_sended);
                if (listener != null) {
                    listener.onResult(true);
                }
            }

            @Override
            public void onFailure(BusinessResponse response, JSONObject result, String rawData) {
                CoordinateValidator.hideLoading();
                UiHelper.showToastMessage(context, response.getDescription());
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    /**
     * Maps the lookup to a boolean: a found account gives true, and the result code
     * "USERNAME_NO_EXISTENT" gives false. Any other failure only shows a short toast and does not
     * call the listener. An empty email returns silently after the network check. The listener is
     * called without a null check, so it must be non-null.
     */
    public static void checkUsernameExists(final Context context, String email, final BindResultListener listener) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            Logger.debug("onSuccess", "netWork");
            UiHelper.showToast(context, R.string.network_error);
            return;
        }
        if (TextUtils.isEmpty(email)) {
            return;
        }

        final RequestManager requestManager = new RequestManager();
        CoordinateValidator.showLoading(context, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (requestManager != null) {
                    requestManager.cancelAll();
                }
            }
        });
        requestManager.lookupAccount(email, new BusinessCallback<JSONObject>() {
            @Override
            public void onSuccess(BusinessResponse response, JSONObject result, String rawData) {
                CoordinateValidator.hideLoading();
                listener.onResult(true);
            }

            @Override
            public void onFailure(BusinessResponse response, JSONObject result, String rawData) {
                CoordinateValidator.hideLoading();
                if ("USERNAME_NO_EXISTENT".equals(response.getResultCode())) {
                    listener.onResult(false);
                } else {
                    Toast.makeText(context, response.getDescription(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Sets a new password on the signed-in account. The password is sent as given, with no length
     * check here, so callers should run validatePassword or validatePasswordPair first. Success
     * shows set_password_success and reports true.
     */
    public static final void changePassword(final Context context, String newPassword,
                                            final BindResultListener listener) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            Logger.debug("onSuccess", "netWork");
            UiHelper.showToast(context, R.string.network_error);
            return;
        }
        final UserApi userApi = new UserApi();
        CoordinateValidator.showLoading(context, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (userApi != null) {
                    userApi.cancelAll();
                }
            }
        });
        hideKeyboard(context);
        // Needs a logged-in SolsatorSdk.currentUser. A null user throws before any request is sent.
        userApi.addSocialPasswordWithFetchedToken(SolsatorSdk.currentUser.getUsername(), newPassword, new BusinessCallback<JSONObject>() {
            @Override
            public void onSuccess(BusinessResponse response, JSONObject result, String rawData) {
                CoordinateValidator.hideLoading();
                UiHelper.showToast(context, R.string.set_password_success);
                if (listener != null) {
                    listener.onResult(true);
                }
            }

            @Override
            public void onFailure(BusinessResponse response, JSONObject result, String rawData) {
                CoordinateValidator.hideLoading();
                UiHelper.showToastMessage(context, response.getDescription());
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    /**
     * Confirms an email code and, on success, stores the returned public key, exponent and token
     * in passwordEncryptor for a later verifyAndResetPassword. The listener learns only success or
     * failure; the keys are reachable only through the static field.
     */
    public static void fetchLoginKey(final Context context, String username, String code,
                                     final BindResultListener listener) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            Logger.debug("onSuccess", "netWork");
            UiHelper.showToast(context, R.string.network_error);
            return;
        }
        final UserApi userApi = new UserApi();
        CoordinateValidator.showLoading(context, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (userApi != null) {
                    userApi.cancelAll();
                }
            }
        });
        userApi.confirmEmailCode(username, code, new BusinessCallback<ConfigValidationCodeResult>() {
            @Override
            public void onSuccess(BusinessResponse response, ConfigValidationCodeResult result, String rawData) {
                CoordinateValidator.hideLoading();
                // Created on first use and then reused, so the key and token setters below
                // overwrite whatever an earlier confirmation stored.
                if (passwordEncryptor == null) {
                    passwordEncryptor = new UserApi.SessionKey();
                }
                passwordEncryptor.setPublicKeyAndExponent(result.getPublicKey(), result.getExponent());
                passwordEncryptor.setToken(result.getToken());
                if (listener != null) {
                    listener.onResult(true);
                }
            }

            @Override
            public void onFailure(BusinessResponse response, ConfigValidationCodeResult result, String rawData) {
                CoordinateValidator.hideLoading();
                UiHelper.showToastMessage(context, response.getDescription());
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    /**
     * Phone version of fetchLoginKey; the keys it stores feed resetUserPassword. It uses the
     * showLoading overload without a cancel listener and keeps no reference to its UserApi, so
     * nothing here can cancel the request.
     */
    public static void verifyPhoneValidationCode(final Context context, String countryCode, String phoneNumber, String validationCode, final BindResultListener listener) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            Logger.debug("onSuccess", "netWork");
            UiHelper.showToast(context, R.string.network_error);
            return;
        }
        CoordinateValidator.showLoading(context, null, R.string.loading, true);
        new UserApi().confirmPhonePasswordCode(countryCode, phoneNumber, validationCode, new BusinessCallback<ConfigValidationCodeResult>() {
            @Override
            public void onSuccess(BusinessResponse response, ConfigValidationCodeResult result, String rawData) {
                CoordinateValidator.hideLoading();
                if (passwordEncryptor == null) {
                    passwordEncryptor = new UserApi.SessionKey();
                }
                passwordEncryptor.setPublicKeyAndExponent(result.getPublicKey(), result.getExponent());
                passwordEncryptor.setToken(result.getToken());
                if (listener != null) {
                    listener.onResult(true);
                }
            }

            @Override
            public void onFailure(BusinessResponse response, ConfigValidationCodeResult result, String rawData) {
                CoordinateValidator.hideLoading();
                UiHelper.showToastMessage(context, response.getDescription());
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    /**
     * Selects the region from phoneCode before asking whether the phone is registered. There is no
     * connectivity pre-check. Failure calls the listener with false and shows no toast.
     */
    public static void sendValidationCodeByRegion(final Context context, String phoneCode, String phoneNumber, final BindResultListener listener) {
        final UserApi userApi = new UserApi();
        CoordinateValidator.showLoading(context, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (userApi != null) {
                    userApi.cancelAll();
                }
            }
        });
        // setChinaRegion runs before isPhoneRegistered is issued, so "86" selects the non-az
        // service for this request and anything else selects az.
        LoginUtils.setChinaRegion(phoneCode);
        userApi.isPhoneRegistered(phoneCode, phoneNumber, new BusinessCallback<Integer>() {
            @Override
            public void onSuccess(BusinessResponse response, Integer isReg, String rawData) {
                // The isReg value is not inspected: any successful response shows the "code sent"
                // toast and reports true.
                CoordinateValidator.hideLoading();
                UiHelper.showToast(context, R.string.validation_code_is_sended);
                if (listener != null) {
                    listener.onResult(true);
                }
            }

            @Override
            public void onFailure(BusinessResponse response, Integer isReg, String rawData) {
                CoordinateValidator.hideLoading();
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    /**
     * Confirms a phone registration code. If the phone already belongs to an account, a dialog
     * offers to log in as that account and the listener is not called. Otherwise the returned keys
     * are stored for registerByPhone and the listener gets true. The context must be an Activity
     * for the dialog cast.
     */
    public static void signInWithPhoneCode(final Context context, String countryCode, String phoneNumber, final String validationCode, final BindResultListener listener) {
        final UserApi userApi = new UserApi();
        CoordinateValidator.showLoading(context, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (userApi != null) {
                    userApi.cancelAll();
                }
            }
        });
        userApi.confirmPhoneRegister(countryCode, phoneNumber, validationCode, new BusinessCallback<ConfigValidationCodeResult>() {
            @Override
            public void onSuccess(BusinessResponse response, ConfigValidationCodeResult result, String rawData) {
                CoordinateValidator.hideLoading();
                if (result.getIsReg() == 1) {
                    showPhoneRegisteredDialog((Activity) context, result); //已经注册过用户
                } else {
                    // 未注册过用户
                    if (passwordEncryptor == null) {
                        passwordEncryptor = new UserApi.SessionKey();
                    }
                    passwordEncryptor.setPublicKeyAndExponent(result.getPublicKey(), result.getExponent());
                    passwordEncryptor.setToken(result.getToken());
                    if (listener != null) {
                        listener.onResult(true);
                    }
                }
            }

            @Override
            public void onFailure(BusinessResponse response, ConfigValidationCodeResult result, String rawData) {
                CoordinateValidator.hideLoading();
                UiHelper.showToastMessage(context, response.getDescription());
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    /**
     * Registers with the keys left in passwordEncryptor by signInWithPhoneCode. On success it runs
     * completeLogin and does not call the listener; only failure reports false. The context must
     * be an Activity.
     */
    public static void registerByPhone(final Context context, String countryCode, String phoneNumber, String password, final BindResultListener listener) {
        final UserApi userApi = new UserApi();
        CoordinateValidator.showLoading(context, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (userApi != null) {
                    userApi.cancelAll();
                }
            }
        });
        hideKeyboard(context);
        userApi.registerPhone(countryCode, phoneNumber, password, passwordEncryptor, new BusinessCallback<User>() {
            @Override
            public void onSuccess(BusinessResponse response, User result, String rawData) {
                CoordinateValidator.hideLoading();
                completeLogin((Activity) context, result);
            }

            @Override
            public void onFailure(BusinessResponse response, User result, String rawData) {
                CoordinateValidator.hideLoading();
                UiHelper.showToastMessage(context, response.getDescription());
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    /**
     * Sets the email account's password using the keys that fetchLoginKey stored in
     * passwordEncryptor. Success reports true with no toast, while failure toasts the description
     * and reports false.
     */
    public static void verifyAndResetPassword(final Context context, String email, String password, final BindResultListener listener) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            Logger.debug("onSuccess", "netWork");
            UiHelper.showToast(context, R.string.network_error);
            return;
        }
        final UserApi userApi = new UserApi();
        CoordinateValidator.showLoading(context, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (userApi != null) {
                    userApi.cancelAll();
                }
            }
        });

        hideKeyboard(context);
        userApi.setEmailPassword(email, password, passwordEncryptor, new BusinessCallback<ConfigValidationCodeResult>() {
            @Override
            public void onSuccess(BusinessResponse response, ConfigValidationCodeResult result, String rawData) {
                CoordinateValidator.hideLoading();
                if (listener != null) {
                    listener.onResult(true);
                }
            }

            @Override
            public void onFailure(BusinessResponse response, ConfigValidationCodeResult result, String rawData) {
                CoordinateValidator.hideLoading();
                UiHelper.showToastMessage(context, response.getDescription());
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    /**
     * 重置密码
     */
    public static void resetUserPassword(final Context context, String countryCode, String phoneNumber, String password, final BindResultListener listener) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            Logger.debug("onSuccess", "netWork");
            UiHelper.showToast(context, R.string.network_error);
            return;
        }
        final UserApi userApi = new UserApi();
        CoordinateValidator.showLoading(context, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (userApi != null) {
                    userApi.cancelAll();
                }
            }
        });

        hideKeyboard(context);
        userApi.resetPhonePassword(countryCode, phoneNumber, password, passwordEncryptor, new BusinessCallback<JSONObject>() {
            @Override
            public void onSuccess(BusinessResponse response, JSONObject result, String rawData) {
                CoordinateValidator.hideLoading();
                UiHelper.showToast(context, R.string.user_reset_password_success);
                if (listener != null) {
                    listener.onResult(true);
                }
            }

            @Override
            public void onFailure(BusinessResponse response, JSONObject result, String rawData) {
                CoordinateValidator.hideLoading();
                UiHelper.showToastMessage(context, response.getDescription());
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    //用户手机已被其他wgine账号注册
    public static void showPhoneRegisteredDialog(final Activity activity, final ConfigValidationCodeResult result) {
        // Cancel only dismisses the dialog. Confirm logs in with the user carried in the
        // confirmation result, so no further request is needed to sign in.
        DialogUtil.showCustomDialog(activity, null, activity.getString(R.string.the_phone_is_reg), activity.getString(R.string.cancel), activity.getString(R.string.login), new DialogUtil.ConfirmCallback() {
            @Override
            public void onCancel() {
                DialogUtil.dismiss();
            }

            @Override
            public void onConfirm() {

                // onLoginSuccess runs before the dialog is dismissed, and it is called directly
                // rather than through completeLogin, so the calling activity and other open
                // activities are not finished.
                onLoginSuccess(activity, result.getUserInfo());
                DialogUtil.dismiss();
            }
        }, false, true);
    }
}
