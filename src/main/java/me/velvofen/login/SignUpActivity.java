/*
 * Registers a new account. The three fields must be filled and the two passwords must match; then
 * a service code is picked and UserApi.registerWithFetchedToken is called with this activity as
 * callback. The service code comes from the last known location, or from
 * CoordinateValidator.isChinese() when there is none. Location updates start in onCreate and stop
 * on the first callback or in onDestroy, and signUp reads the last location from LocationHelper.
 * On success the user is saved and set as SolsatorSdk.currentUser, AppInitializer.init runs and
 * the launcher opens; a failure shows the server's description.
 */
package me.velvofen.login;

import android.content.Intent;
import com.solsator.sdk.util.CoordinateValidator;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.umeng.analytics.MobclickAgent;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.User;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.app.VelvofenLauncher;
import me.velvofen.app.AppInitializer;
import me.velvofen.util.LocationHelper;
import me.velvofen.widget.titlebar.TitleBar;
import me.velvofen.widget.titlebar.TitleBarListener;

/**
 * Registration screen. It is the callback for userService.registerWithFetchedToken, so onFailure
 * and onSuccess below handle the register response.
 */
public class SignUpActivity extends BaseActivity implements BaseApi.BusinessCallback<User> {

    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    /**
     * Created in onCreate and used by signUp, so a submission is only possible once onCreate has
     * run.
     */
    private UserApi userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        TitleBar titleBar = getTitleBar();
        titleBar.setMode(4);
        titleBar.setListener(new TitleBarListener() {

            @Override
            public boolean onTitleBarClick(View v) {
                // Only the default branch returns false. The analytics event is logged here, on
                // the title bar path only; Enter in onKeyUp calls signUp without it.
                boolean handled = true;
                switch(v.getId()) {
                    case 2131427371:
                        MobclickAgent.onEvent(SignUpActivity.this, "event_signup");
                        signUp();
                        break;
                    case 2131427356:
                        goToEmailLogin();
                        break;
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        });

        usernameInput = (EditText) findViewById(R.id.username_input);
        passwordInput = (EditText) findViewById(R.id.password_input);
        confirmPasswordInput = (EditText) findViewById(R.id.confirm_password_input);
        passwordInput.setFocusable(true);
        confirmPasswordInput.setFocusable(true);
        usernameInput.setFocusable(true);
        usernameInput.requestFocus();
        userService = new UserApi();
        // The listener only stops updates on the first callback. signUp reads the latest location
        // from LocationHelper rather than from this listener.
        LocationHelper.getInstance().setListener(new LocationHelper.LocationListener2() {
            @Override
            public void onLocationChanged2(AMapLocation aMapLocation) {
                LocationHelper.getInstance().stopUpdates();
            }
        });
        LocationHelper.getInstance().startUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog left open by a pending request. It also stops updates and
        // detaches the listener from the LocationHelper singleton, so the singleton no longer
        // references this activity.
        CoordinateValidator.dismissProgress();
        LocationHelper.getInstance().stopUpdates();
        LocationHelper.getInstance().setListener(null);
    }

    final void signUp() {
        final String username = usernameInput.getEditableText().toString();
        final String password = passwordInput.getEditableText().toString();
        final String confirmPassword = confirmPasswordInput.getEditableText().toString();
        // The checks run in order. Any empty field is reported first, and a mismatch is reported
        // only when all three fields are filled. equals compares exactly, so "abc" and "abc "
        // count as different.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            Toast.makeText(this, getResources().getString(R.string.empty_signin_info_error), Toast.LENGTH_LONG).show();
        } else if (!password.equals(confirmPassword)) {
            Toast.makeText(this, getResources().getString(R.string.confirmPasswordErrorInfo_error), Toast.LENGTH_LONG).show();
        } else {
            CoordinateValidator.showProgress(this, null, getResources().getString(R.string.please_wait));
            // A location that has arrived decides the code: isOutOfChina true sets "AZ" and false
            // sets "AY". Either way the code is set before the register call below reads it.
            AMapLocation aMapLocation = LocationHelper.getInstance().getLastAMapLocation();
            if (aMapLocation != null) {
                if (LocationHelper.getInstance().isOutOfChina(aMapLocation)) {
                    Log.d("signup", "outOfChina true:" + aMapLocation.getLatitude() + "," + aMapLocation.getLongitude());
                    SolsatorSdk.setServiceCode("AZ");
                } else {
                    Log.d("signup", "outOfChina false");
                    SolsatorSdk.setServiceCode("AY");
                }
            } else {
                // no location available, fall back to isChinese()
                if (CoordinateValidator.isChinese()) {
                            Log.d("signup", "isChinese true");
                    SolsatorSdk.setServiceCode("AY");
                } else {
                    Log.d("signup", "isChinese false");
                    SolsatorSdk.setServiceCode("AZ");
                }
            }
            // The username is passed both as the first argument and as the third.
            userService.registerWithFetchedToken(username, password, username, this);
        }
    }

    final void goToEmailLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginInWithPhoneActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onFailure(BusinessResponse apiResponse, User user, String s) {
        Toast.makeText(this, apiResponse.getDescription(), Toast.LENGTH_LONG).show();
        CoordinateValidator.dismissProgress();
    }

    @Override
    public void onSuccess(BusinessResponse apiResponse, User user, String rawJSON) {
        // The Toast is shown before finish, and the launcher is started as an activity.
        // AppInitializer.init runs only after the user has been saved and set as currentUser, and
        // no UserSession is started on this path.
        Toast.makeText(this, getResources().getString(R.string.signup_success), Toast.LENGTH_LONG).show();
        Log.d("signup", SolsatorSdk.getServiceCode() + apiResponse.getResultCode() + apiResponse.getDescription() + apiResponse.getStatus());
        // The service code chosen in signUp is stamped onto the user before saving, so the stored
        // user keeps it.
        user.setService(SolsatorSdk.getServiceCode());
        User.saveData(user);
        SolsatorSdk.currentUser = user;
        AppInitializer.init();
        startActivity(new Intent(this, VelvofenLauncher.class));
        finish();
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

        // Enter submits without the "event_signup" analytics event that the title bar path logs.
        // Back leaves for LoginInWithPhoneActivity.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                goToEmailLogin();
                break;
            case KeyEvent.KEYCODE_ENTER:
                signUp();
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
}
