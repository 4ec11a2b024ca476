package me.velvofen.login;

import android.content.Context;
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

import com.support.json.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.solsator.sdk.ApiResponse;
import com.solsator.sdk.AppConfig;
import com.solsator.sdk.ResponseCallback;
import com.solsator.sdk.api.LoginRequest;
import com.solsator.sdk.api.UserService;
import com.solsator.sdk.util.PrefUtils;
import com.solsator.sdk.util.UiUtils;
import com.solsator.sdk.model.User;

import me.velvofen.R;
import me.velvofen.about.WebViewActivity;
import me.velvofen.album.BaseActivity;
import me.velvofen.app.VelvofenLauncher;
import me.velvofen.core.session.manager.SessionManager;
import me.velvofen.util.UrlConfig;
import me.velvofen.widget.titlebar.TitleBar;
import me.velvofen.widget.titlebar.TitleBarListener;

import org.apache.http.Header;

/**
 * Sign-in screen. The activity is also the ResponseCallback for userService, so onFailure and
 * onSuccess below handle the second login step, not the server lookup.
 */
public class SignInActivity extends BaseActivity implements ResponseCallback {

    EditText usernameInput;
    EditText passwordInput;

    UserService userService;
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
                boolean handled = true;
                switch (v.getId()) {
                    case 2131427356:
                        goToEmailLogin();
                        break;
                    case 2131427371:
                        signIn();
                        break;
                    default:
                        // Clicks on any other title bar id are reported as unhandled by returning
                        // false.
                        handled = false;
                }

                return handled;
            }
        });

        usernameInput = (EditText) findViewById(R.id.username_input);
        passwordInput = (EditText) findViewById(R.id.password_input);
        passwordInput.setFocusable(true);
        usernameInput.setFocusable(true);

        // The username saved by the last successful server lookup is prefilled and focus moves to
        // the password. With nothing saved, the username field gets focus.
        String lastSignInUsername = PrefUtils.getString("sign_in_username");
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

        userService = new UserService();
        // With this activity registered as the callback, userService.login results arrive in this
        // class's onFailure and onSuccess.
        userService.setCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Login takes two steps. LoginRequest first finds which server holds the username, then
     * userService.login runs. If either field is empty, only a toast is shown and no request is
     * sent.
     */
    final void signIn() {
        MobclickAgent.onEvent(this, "event_login_account");
        hideKeyboard();
        final String username = usernameInput.getEditableText().toString();
        final String password = passwordInput.getEditableText().toString();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, getResources().getString(R.string.empty_signin_info_error), Toast.LENGTH_LONG).show();
        } else {
            UiUtils.showProgress(this, null, getResources().getString(R.string.please_wait));

            // get user server
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.login(username, new ResponseCallback() {
                @Override
                public void onFailure(int i, Header[] headers, ApiResponse apiResponse, String s) {
                    // Failing the lookup ends the attempt here. On success the progress dialog
                    // stays up until the second step answers.
                    Toast.makeText(SignInActivity.this, apiResponse.getMessage(), Toast.LENGTH_LONG).show();
                    UiUtils.dismissProgress();
                }

                @Override
                public void onSuccess(ApiResponse apiResponse, String rawJSON) {
                    // The username is stored only after the lookup accepts it, so a name the
                    // lookup rejects is not prefilled next time.
                    PrefUtils.putString("sign_in_username", username);
                    // This must stay before userService.login, so that the second step runs after
                    // the server from the "service" field is set.
                    AppConfig.setServer(((JsonObject) apiResponse.getData()).getString("service"));
                    userService.login(username, password);
                }
            });
        }
    }

    private void hideKeyboard() {
        Log.d("SignInActivity","hideKeyboard");
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    final void openForgotPassword() {
        MobclickAgent.onEvent(this, "event_forgot_password");
        String url = UrlConfig.getUrl(UrlConfig.FORGOT_PASSWORD);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", this.getResources().getString(R.string.forgot_password));
        intent.putExtra("url", url);
        startActivity(intent);
    }

    final void goToEmailLogin() {
        Intent intent = new Intent();
        intent.setClass(this, EmailLoginActivity.class);
        startActivity(intent);
        // finish() drops this screen, so going back from email login does not return here.
        finish();
        // overridePendingTransition is called right after startActivity and finish, which is when
        // it applies.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onFailure(int i, Header[] headers, ApiResponse apiResponse, String s) {
        Toast.makeText(this, apiResponse.getMessage(), Toast.LENGTH_LONG).show();
        UiUtils.dismissProgress();
    }

    @Override
    public void onSuccess(ApiResponse apiResponse, String rawJSON) {
        // Closes the progress dialog that signIn opened before the lookup.
        UiUtils.dismissProgress();
        User user = ((User) apiResponse.getData());
        // The user is tagged with the service chosen during the lookup before being saved and made
        // current.
        user.setService(AppConfig.SERVICE);
        User.saveData(user);
        AppConfig.currentUser = user;
        // The session starts only after AppConfig.currentUser holds the new user.
        SessionManager.start(this);
        // mark user is new here
        if (user.getStorageNums() == 0) {
            PrefUtils.putBoolean("is_new_user", true);
        }
        VelvofenLauncher.launch((Context) this);
        VelvofenLauncher.launch(this);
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
        switch(keyCode) {
            // Back goes to email login and Enter submits. Both keys still pass through to
            // super.onKeyUp.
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
