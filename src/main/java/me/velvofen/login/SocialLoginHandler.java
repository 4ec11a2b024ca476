/*
 * Wires the social login buttons of a login screen to a LoginHelper, showing only the Weixin, QQ
 * and Weibo buttons and hiding Facebook and Twitter. A click is ignored while an earlier one is
 * still processing, and refused with a toast unless the PrivacyChecker reports agreement. The
 * helper is created on first use and kept afterwards. handleActivityResult clears the processing
 * flag and passes each result to the helper's ssoHandler when set, to the active Facebook session
 * when a Facebook login is pending, and to handleTwitterResult when the request code matches.
 */
package me.velvofen.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.facebook.Session;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.service.LoginHelper;

public class SocialLoginHandler implements View.OnClickListener {
    private LoginHelper loginService;
    private Activity activity;
    private boolean processing = false;
    private LoginActivity.PrivacyChecker privacyAgreement;
    /**
     * The request code that handleActivityResult compares against to route a result to
     * handleTwitterResult.
     */
    public final int requestCode = 1;

    public SocialLoginHandler(Activity activity, LoginActivity.PrivacyChecker privacyAgreement) {
        this.activity = activity;
        this.bindSocialButtons();
        this.privacyAgreement = privacyAgreement;
    }

    public void bindSocialButtons() {
        View facebookButton = activity.findViewById(R.id.login_social_fb);
        View twitterButton = activity.findViewById(R.id.login_social_tw);
        View weixinButton = activity.findViewById(R.id.login_social_wx);
        View qqButton = activity.findViewById(R.id.login_social_qq);
        View weiboButton = activity.findViewById(R.id.login_social_wb);

        // Hidden buttons get no listener here, so only the three visible buttons reach onClick
        // through this binding.
        facebookButton.setVisibility(View.GONE);
        twitterButton.setVisibility(View.GONE);
        weixinButton.setVisibility(View.VISIBLE);
        qqButton.setVisibility(View.VISIBLE);
        weiboButton.setVisibility(View.VISIBLE);

        weixinButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first, so a new click is accepted whatever the result turns out to be.
        setProcessing(false);
        getLoginService();

        if (loginService.ssoHandler != null)
            loginService.ssoHandler.authorizeCallBack(requestCode, resultCode, data);


        // The active session gets the result only while the helper marks a Facebook login as
        // pending.
        if ((loginService.facebookLoginPending)) {
            Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
        }

        if(requestCode == this.requestCode) {
            loginService.handleTwitterResult(resultCode, data);
        }
    }

    public void setProcessing(boolean state) {
        processing = state;
    }

    public LoginHelper getLoginService() {
        if (loginService == null) {
            loginService = new LoginHelper(activity, activity.getApplicationContext());
        }
        return loginService;
    }

    public boolean isProcessing() {
        return processing;
    }

    @Override
    public void onClick(View view) {
        if (isProcessing()) {
            return;
        }
        // Set before the privacy check and reset on refusal. After a login starts, it stays true
        // until handleActivityResult clears it.
        setProcessing(true);

        if (!privacyAgreement.isPrivacyAgreed()) {
            Toast.makeText(view.getContext(), R.string.ty_home_privacy_second_confirm_content, Toast.LENGTH_LONG).show();
            setProcessing(false);
            return;
        }

        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.login_social_fb:
                Analytics.onEvent("event_login_facebook");
                getLoginService().loginWithFacebook();
                break;
            case R.id.login_social_tw:
                Analytics.onEvent("event_login_twitter");
                getLoginService().loginWithTwitter();
                break;
            case R.id.login_social_wx:
                Analytics.onEvent("event_login_weixin");
                getLoginService().loginWithWeixin();
                break;
            case R.id.login_social_qq:
                Analytics.onEvent("event_login_qq");
                getLoginService().loginWithQq();
                break;
            case R.id.login_social_wb:
                Analytics.onEvent("event_login_weibo");
                getLoginService().loginWithWeibo();
                break;
            // Any other view id starts an empty Intent, finishes the activity and plays a slide
            // transition.
            default:
                activity.startActivity(intent);
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
