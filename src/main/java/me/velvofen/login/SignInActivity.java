/*
 * Collects a username and password and sends them when the title bar is clicked or Enter is
 * released. RequestManager first looks up which service holds the account and its code goes into
 * SolsatorSdk, then UserApi logs in with this activity as callback. A successful login saves the
 * user, sets SolsatorSdk.currentUser, starts UserSession and opens the launcher. Any failure shows
 * the response description and closes the progress dialog. A username that passes the lookup is
 * kept in PreferenceStore under "sign_in_username" and is prefilled on the next create.
 */
package me.velvofen.login;

import android.content.Context;
import com.solsator.sdk.util.CoordinateValidator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.RequestManager;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.util.PreferenceStore;
import com.solsator.sdk.model.User;

import me.velvofen.R;
import me.velvofen.about.WebViewActivity;
import me.velvofen.app.BaseActivity;
import me.velvofen.app.VelvofenLauncher;
import me.velvofen.stats.session.UserSession;
import me.velvofen.util.ConfigUtil;
import me.velvofen.widget.titlebar.TitleBar;
import me.velvofen.widget.titlebar.TitleBarListener;

/**
 * Sign-in screen. The activity is also the callback of userService's login, so onFailure and
 * onSuccess below handle the second login step, not the server lookup.
 */
public class SignInActivity extends BaseActivity implements BaseApi.BusinessCallback<User> {

    EditText usernameInput;
    EditText passwordInput;

    /**
     * Created once in onCreate and reused for every attempt. The lookup callback in signIn calls
     * it, so it must be set before signIn can run.
     */
    UserApi userService;
    private TextView forgotPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        TitleBar titleBar = getTitleBar();
        titleBar.setMode(3);
        titleBar.setListener(new TitleBarListener() {
            @Override
            public boolean onTitleBarClick(View v) {
                // Starts true, so both matched ids report the click as consumed. Only the default
                // branch returns false, which tells the title bar the click went unhandled.
                boolean handled = true;
                switch (v.getId()) {
                    case 2131427356:
                        goToEmailLogin();
                        break;
                    case 2131427371:
                        signIn();
                        break;
                    default:
                        handled = false;
                }

                return handled;
            }
        });

        usernameInput = (EditText) findViewById(R.id.username_input);
        passwordInput = (EditText) findViewById(R.id.password_input);
        passwordInput.setFocusable(true);
        usernameInput.setFocusable(true);

        // If a username was saved by an earlier successful lookup, it is filled in and focus goes
        // straight to the password field. If nothing was saved, or the value is empty, the
        // username field takes focus.
        String lastSignInUsername = PreferenceStore.getString("sign_in_username");
        if (!TextUtils.isEmpty(lastSignInUsername)) {
            usernameInput.setText(lastSignInUsername);
            passwordInput.requestFocus();
        } else {
            usernameInput.requestFocus();
        }
        forgotPasswordView = (TextView)findViewById(R.id.forgot_password);
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForgotPassword();
            }
        });

        // This activity is the callback of userService.loginWithUsername, so its results arrive in
        // this class's onFailure and onSuccess.
        userService = new UserApi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Login takes two steps. RequestManager first finds which server holds the username, then
     * userService.loginWithUsername runs. If either field is empty, only a toast is shown and no
     * request is sent.
     */
    final void signIn() {
        MobclickAgent.onEvent(this, "event_login_account");
        hideKeyboard();
        // The values are read raw with no trimming. TextUtils.isEmpty only rejects length zero, so
        // a field holding only spaces passes the check and is sent as it is.
        final String username = usernameInput.getEditableText().toString();
        final String password = passwordInput.getEditableText().toString();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, getResources().getString(R.string.empty_signin_info_error), Toast.LENGTH_LONG).show();
        } else {
            // The dialog stays up across both requests. The lookup failure, the login failure and
            // the login success each dismiss it.
            CoordinateValidator.showProgress(this, null, getResources().getString(R.string.please_wait));

            // get user server
            RequestManager loginRequest = new RequestManager();
            loginRequest.lookupAccount(username, new BaseApi.BusinessCallback<JSONObject>() {
                @Override
                public void onFailure(BusinessResponse apiResponse, JSONObject result, String s) {
                    // When the lookup fails, no username is stored, the service code is left
                    // unchanged and no login call is made.
                    Toast.makeText(SignInActivity.this, apiResponse.getDescription(), Toast.LENGTH_LONG).show();
                    CoordinateValidator.dismissProgress();
                }

                @Override
                public void onSuccess(BusinessResponse apiResponse, JSONObject result, String rawJSON) {
                    // This is saved as soon as the lookup succeeds, before the password is
                    // checked. A username typed with a wrong password is therefore still prefilled
                    // next time.
                    PreferenceStore.putString("sign_in_username", username);
                    // This must stay before userService.loginWithUsername, so that the second step
                    // runs after the server from the "service" field is set.
                    SolsatorSdk.setServiceCode(result.getString("service"));
                    userService.loginWithUsername(username, password, SignInActivity.this);
                }
            });
        }
    }

    /**
     * The decor view's window token closes the soft keyboard whichever of the two fields has
     * focus.
     */
    private void hideKeyboard() {
        Log.d("SignInActivity","hideKeyboard");
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
    /**
     * Opens WebViewActivity with the "title" and "url" extras. The URL comes from ConfigUtil's
     * config each time, so it is not cached in this screen.
     */
    final void openForgotPassword() {
        MobclickAgent.onEvent(this, "event_forgot_password");
        String url = ConfigUtil.getConfig().getForgetpassword();
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", this.getResources().getString(R.string.forgot_password));
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Starts LoginInWithPhoneActivity and then finishes this screen. The fade animations are set
     * after both calls and apply to that switch.
     */
    final void goToEmailLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginInWithPhoneActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onFailure(BusinessResponse apiResponse, User user, String s) {
        // This is a second-step failure. The username and the service code stored during the
        // lookup stay set for the next attempt.
        Toast.makeText(this, apiResponse.getDescription(), Toast.LENGTH_LONG).show();
        CoordinateValidator.dismissProgress();
    }

    @Override
    public void onSuccess(BusinessResponse apiResponse, User user, String rawJSON) {
        CoordinateValidator.dismissProgress();
        // The service code chosen during the lookup is copied into the user before saving, so the
        // stored user records which service it belongs to.
        user.setService(SolsatorSdk.getServiceCode());
        User.saveData(user);
        SolsatorSdk.currentUser = user;
        // The session starts only after SolsatorSdk.currentUser holds the new user.
        UserSession.startSession(this);
        // mark user is new here
        if (user.getStorageNums() == 0) {
            PreferenceStore.putBoolean("is_new_user", true);
        }
        VelvofenLauncher.startLauncher(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Both keys act on release. The event is still passed to super afterwards, so the base
        // activity also receives Back and Enter.
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goToEmailLogin();
                break;
            case KeyEvent.KEYCODE_ENTER:
                signIn();
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
}
