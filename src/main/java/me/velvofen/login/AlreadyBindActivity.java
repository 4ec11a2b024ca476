/*
 * Screen for a user whose phone number or email is already bound, offering to change it. The mode
 * from the launching intent (0 phone, 1 email) selects the toolbar title, image, texts and the
 * result listener. Views must be bound before that setup runs. The change button opens a password
 * dialog; verifyPassword checks the password, and on success the listener opens
 * BindAndChangePhoneEmailActivity with 1 for phone or 2 for email. The current value is re-read
 * from the SDK's user on each resume.
 */
package me.velvofen.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.Logger;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.BaseActivity;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.PasswordConfirmDialog;

/**
 * @description: 已绑定-改绑手机或邮箱页面 base-change the bound phone or E-Mail
 */
public class AlreadyBindActivity extends BaseActivity {

    /**
     * Any value other than 0 or 1 matches no case in applyBindMode or refreshCurrentText.
     */
    private int bindMode; //绑定模式 0-phone 1-email

    /**
     * Set by the mode's setup method and passed to verifyPassword, so it decides what happens once
     * the password is accepted.
     */
    private BaseApi.BindResultListener bindCallback;
    @BindView(R.id.tv_already_bind_current)
    public TextView mCurrentTV;
    @BindView(R.id.tv_already_bind_tip)
    public TextView mTipTV;
    @BindView(R.id.iv_already_bind_image)
    public ImageView mImageIV;
    @BindView(R.id.btn_already_bind_change)
    public Button mChangeBtn;

    /**
     * start this activity 启动入口
     * @param activity who want to start
     * @param mode of binding
     */
    public static void start(Activity activity, int mode) {
        // The mode travels as the bind_mode extra, which readBindMode reads back with 0 as the
        // default.
        Intent intent = new Intent(activity, AlreadyBindActivity.class);
        intent.putExtra("bind_mode", mode);
        activity.startActivity(intent);
    }

    /**
     * Shows a loading indicator and sends the password for confirmation. On success it hides the
     * indicator, reports true and dismisses the dialog. On failure it shows the response
     * description in errorView when present, reports false and leaves the dialog open for another
     * try.
     */
    public static void verifyPassword(Context context, String phonePass,
            final BaseApi.BindResultListener listener, final TextView errorView,
            final Dialog dialog) {

        CoordinateValidator.showLoading(context, null, "", false);
        UserApi userApi = new UserApi();
        userApi.confirmPhonePassword(phonePass, new BaseApi.BusinessCallback() {
            public void handleSuccess(BusinessResponse businessResponse, JSONObject jsonObject,
                    String s) {
                CoordinateValidator.hideLoading();
                Logger.debug("AlreadyBindPhoneActivity", new Object[]{"onSuccess"});
                //success
                Logger.debug("AlreadyBindPhoneActivity", new Object[]{"isSuccess"});
                listener.onResult(true);
                dialog.dismiss();

            }

            public void handleFailure(BusinessResponse businessResponse, JSONObject jsonObject,
                    String s) {
                CoordinateValidator.hideLoading();
                Logger.debug("AlreadyBindPhoneActivity", new Object[]{"onFailure"});
                //failure
                String errMsg = businessResponse.getDescription();
                if (errMsg != null) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(errMsg);
                }
                listener.onResult(false);

            }

            // The SDK hands the payload over untyped; these casts assume a JSONObject, and any
            // other type throws ClassCastException.
            @Override
            public void onFailure(BusinessResponse businessResponse, Object o, String s) {
                handleFailure(businessResponse, (JSONObject) o, s);
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Object o, String s) {
                handleSuccess(businessResponse, (JSONObject) o, s);
            }
        });
    }

    /**
     * 读取绑定模式
     */
    private void readBindMode() {
        // A missing extra falls back to 0, the phone mode.
        bindMode = getIntent().getIntExtra("bind_mode", 0);
    }

    private void applyBindMode() {
        switch (bindMode) {
            case 0:
                setupPhoneBinding();
                break;
            case 1:
                setupMailBinding();
                break;
            default:
                break;
        }
    }

    private void setupPhoneBinding() {
        setupToolbar(R.string.already_bind_phone_title);
        mImageIV.setBackgroundResource(R.drawable.at_already_bind_phone);
        mTipTV.setText(R.string.already_bind_phone_tip);
        mChangeBtn.setText(R.string.already_bind_phone_change);

        // Only success moves on; after a failure the user stays in the dialog with the error text
        // shown.
        bindCallback = new BaseApi.BindResultListener() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    BindAndChangePhoneEmailActivity.start(AlreadyBindActivity.this, 1);
                }
            }
        };
    }

    private void setupMailBinding() {
        setupToolbar(R.string.already_bind_mail_title);
        mImageIV.setBackgroundResource(R.drawable.at_already_bind_mail);
        mTipTV.setText(R.string.already_bind_mail_tip);
        mChangeBtn.setText(R.string.already_bind_mail_change);

        bindCallback = new BaseApi.BindResultListener() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    BindAndChangePhoneEmailActivity.start(AlreadyBindActivity.this, 2);
                }
            }
        };
    }

    /**
     * Reads the current user's phone or email each time it runs, from onCreate and again from
     * onResume.
     */
    private void refreshCurrentText() {
        switch (bindMode) {
            case 0:
                mCurrentTV.setText(
                        getString(R.string.already_bind_phone_number, SolsatorSdk.currentUser.getPhone()));
                break;
            case 1:
                mCurrentTV.setText(
                        getString(R.string.already_bind_mail_address, SolsatorSdk.currentUser.getEmail()));
            default:
                break;
        }
    }

    @Override
    public String getPageName() {
        // The same page name is returned in both modes.
        return "AlreadyBindPhoneActivity";
    }

    @Override
    protected void initAnalytics() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_bind);
        // Binding must come before the setup calls, because they write to the bound views.
        ButterKnife.bind(this);
        readBindMode();
        applyBindMode();
        refreshCurrentText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCurrentText();
    }

    @OnClick(value = R.id.btn_already_bind_change)
    public void popConfirmPwdDialog() {
        // Every mode other than 0 logs the email event.
        if (bindMode == 0) {
            Analytics.onEvent("event_already_bind_change_phone");
        } else {
            Analytics.onEvent("event_already_bind_change_email");
        }

        PasswordConfirmDialog dialog = new PasswordConfirmDialog(this,
                SolsatorSdk.currentUser.getNickname());
        // Kept final so the listener's callbacks can dismiss or cancel this same dialog.
        final Dialog confirmDialog = dialog.createDialog();
        dialog.setListener(new PasswordConfirmDialog.PasswordConfirmListener() {
            @Override
            public void onCancel() {
                Analytics.onEvent("event_already_bind_confirm_pwd_cancel");
                confirmDialog.dismiss();
            }

            @Override
            public void onConfirm(String password, TextView errorTV) {
                Analytics.onEvent("event_already_bind_confirm_pwd_confirm");
                verifyPassword(AlreadyBindActivity.this, password, bindCallback, errorTV,
                        confirmDialog);
            }

            @Override
            public void onForgotPassword() {
                Analytics.onEvent("event_already_bind_confirm_pwd_find_back");
                // Opens the password recovery screen in mode 0, then cancels the confirmation
                // dialog.
                Intent findPassIntent = new Intent(AlreadyBindActivity.this,
                        ForgetPasswordAndValidation.class);
                findPassIntent.putExtra("mode", 0);
                ActivityNavigator.startIntent(AlreadyBindActivity.this, findPassIntent,
                        3, false);
                confirmDialog.cancel();
            }
        });
        // Shown only after the listener is attached, so every button press has a handler.
        confirmDialog.show();
    }
}
