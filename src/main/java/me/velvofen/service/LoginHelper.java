/*
 * Starts third-party sign-in with WeChat, QQ, Weibo, Facebook or Twitter. It turns each platform's
 * reply into an id plus a token or profile fields, and passes them to the matching UserApi login
 * call. Each entry method first calls SolsatorSdk.setServiceAz: false for WeChat, QQ and Weibo,
 * and true for Facebook and Twitter. LoginCallback later stamps SolsatorSdk.getServiceCode() on
 * the saved user, so the entry call has to come before its result. WeChat results come back
 * through loginWithToken, and Twitter results through handleTwitterResult once the activity
 * started with requestCode returns. Every server login ends in LoginCallback, which stores the
 * user, starts the session and opens the launcher.
 */
package me.velvofen.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.model.User;

import me.velvofen.R;
import me.velvofen.app.VelvofenLauncher;
import me.velvofen.login.T4JTwitterLoginActivity;
import me.velvofen.stats.session.UserSession;
import me.velvofen.util.UserFlags;

/**
 * Keeps one activity and one context for its lifetime. The activity shows dialogs, most toasts and
 * new screens, while the context sets up the WeChat and QQ APIs and shows the WeChat toasts.
 */
public class LoginHelper {
    /*
    * wechat login data
    */
    private IWXAPI wxApi;

    /*
     * qq login data
     */
    private Tencent tencentApi;
    /**
     * Passed with the context to Tencent.createInstance on every QQ login.
     */
    private final String qqAppId = "YOUR_QQ_APP_ID";
    /**
     * The QQ permission scope handed to tencentApi.login.
     */
    private final String qqScope = "get_simple_userinfo";

    /*
    * weibo login data
     */
    private final String weiboAppKey = "YOUR_WEIBO_APP_KEY";
    private final String weiboScope = "";
    /**
     * Passed to AuthInfo together with the app key and scope each time loginWithWeibo runs.
     */
    private final String weiboRedirectUrl = "https://api.weibo.com/oauth2/default.html";
    private AuthInfo weiboAuthInfo;
    /**
     * Replaced by a new handler on every loginWithWeibo call; it is the one that ran the latest
     * authorize.
     */
    public SsoHandler ssoHandler;

    /*
     * facebook login data
     */
    public boolean facebookLoginPending;
    /**
     * Runs on every Facebook session state change, but only an opened session sends the /me
     * request, which asks for the id, name and picture fields.
     */
    Session.StatusCallback facebookCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (session.isOpened()) {
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,picture");
                Request request = new Request(session, "/me", parameters,
                        HttpMethod.GET, new Request.Callback() {
                    public void onCompleted(Response response) {
                        GraphObject user = response.getGraphObject();
                        if (user == null) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.login_session_error), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Object pictureProperty = user.getProperty("picture");
                        // The picture property is parsed as JSON text and its data object is read,
                        // so a value shaped like {"data":{"url":u}} yields u. If the property is
                        // missing, picture and url stay null.
                        JSONObject picture = pictureProperty == null ? null : (JSONObject) JSONObject.parseObject(pictureProperty.toString()).get("data");
                        String id = (String) user.getProperty("id");
                        String name = (String) user.getProperty("name");
                        String url = picture == null ? null : (String) picture.get("url");
                        // Only the id is required. A null name or null url still goes to
                        // loginWithFacebook.
                        if (id != null) {
                            CoordinateValidator.showProgressDialog(activity, null, activity.getResources().getString(R.string.user_logining));
                            getLoginService().loginWithFacebook(id, name, url, new LoginCallback());
                        } else {
                            Toast.makeText(activity, activity.getResources().getString(R.string.login_session_error), Toast.LENGTH_LONG).show();
                        }

                    }
                });
                request.executeAsync();
                // The session is closed and its token cleared as soon as the request is queued,
                // without waiting for the response, so the next loginWithFacebook opens a fresh
                // session.
                session.closeAndClearTokenInformation();
            }
        }
    };

    // twitter data
    public final int requestCode = 1;

    private Context context;
    private Activity activity;
    private UserApi loginService;

    /**
     * Creates one UserApi on first use and reuses it for every later login made by this helper.
     */
    private UserApi getLoginService() {
        if (loginService == null) {
            loginService = new UserApi();
        }
        return loginService;
    }

    public LoginHelper(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void loginWithWeixin() {
        SolsatorSdk.setServiceAz(false);

        // The install check and registerApp run when wxApi is created; a failed check clears
        // wxApi so the next call repeats them, while later calls after success go straight to sendReq.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
            if (!wxApi.isWXAppInstalled()) {
                Log.d("loginWithWX", "isWXAppInstalled false");
                Toast.makeText(context, context.getResources().getString(R.string.login_weixin_not_install), Toast.LENGTH_LONG).show();
                wxApi = null;
                return;
            }

            if (!wxApi.registerApp("YOUR_WECHAT_APP_ID")) {
                Toast.makeText(context, context.getResources().getString(R.string.login_weixin_failure), Toast.LENGTH_LONG).show();
                wxApi = null;
                return;
            }
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "velvofen_login_auth";
        // The transaction is "login2wx_" followed by the millisecond clock, so repeated requests
        // get different ids.
        req.transaction = "login2wx_" + String.valueOf(System.currentTimeMillis());

        // sendReq only hands the request to WeChat. The server login happens later, when a code is
        // passed to loginWithToken.
        wxApi.sendReq(req);
    }

    public void handleTwitterResult(int resultCode, Intent data ) {
        // Only RESULT_FIRST_USER, which T4JTwitterLoginActivity sets on success, counts as success;
        // any other code shows the failure toast. data is read only on success.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            String userId = data.getStringExtra("userId");
            String nickname = data.getStringExtra("nickname");
            String headpic = data.getStringExtra("headpic");
            CoordinateValidator.showProgressDialog(activity, null, activity.getResources().getString(R.string.user_logining));
            getLoginService().loginWithTt(userId, nickname, headpic, new LoginCallback());
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike the other paths, this one shows no progress dialog before the server call.
     * LoginCallback still dismisses the dialog when the call finishes.
     */
    public void loginWithToken(String code) {
        if (code != null) {
            getLoginService().loginWithWechat(code, new LoginCallback());
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.login_session_error), Toast.LENGTH_LONG).show();
        }
    }

    public void loginWithQq() {
        SolsatorSdk.setServiceAz(false);

        // A new Tencent instance is built on every call. A session that is still valid is logged
        // out first, so the login starts without an earlier session.
        tencentApi = Tencent.createInstance(qqAppId, context);

        if (tencentApi == null) {
            Log.e("Login", "tencent is null.");
            return;
        }

        if (tencentApi.isSessionValid()) {
            tencentApi.logout(context);
        }
        QqLoginListener listener = new QqLoginListener();
        tencentApi.login(activity, qqScope, listener);
    }

    public void loginWithWeibo() {
        SolsatorSdk.setServiceAz(false);

        // AuthInfo and SsoHandler are rebuilt on every call, so no state carries over from an
        // earlier Weibo login.
        weiboAuthInfo = new AuthInfo(activity, weiboAppKey, weiboRedirectUrl, weiboScope);
        ssoHandler = new SsoHandler(activity, weiboAuthInfo);
        ssoHandler.authorize(new WeiboLoginListener());
    }

    public void loginWithFacebook() {
        SolsatorSdk.setServiceAz(true);

        facebookLoginPending = true;
        // Passing true lets the SDK show its login screen. The outcome arrives in
        // facebookCallback.
        Session.openActiveSession(activity, true, facebookCallback);
    }

    public void loginWithTwitter() {
        SolsatorSdk.setServiceAz(true);

        Intent intent = new Intent(activity, T4JTwitterLoginActivity.class);
        intent.putExtra("twitter_consumer_key", "YOUR_TWITTER_CONSUMER_KEY");
        intent.putExtra("twitter_consumer_secret", "YOUR_TWITTER_CONSUMER_SECRET");
        // The result returns to the host activity with requestCode 1. handleTwitterResult reads
        // the resultCode and data from that result.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Only onComplete acts. A Weibo exception or a cancel shows nothing to the user.
     */
    class WeiboLoginListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            Log.d("MyWeiboAuthListener", "onComplete");
            // 从 Bundle 中解析 token
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
            // An invalid token gives the general Weibo failure toast. A valid token that lacks a
            // uid or token string gives a different toast.
            if (token.isSessionValid()) {
                String weiboId = token.getUid();
                String weiboAccessToken = token.getToken();
                Log.d("MyWeiboAuthListener", "isSessionValid");
                if (weiboId != null && weiboAccessToken != null) {
                    CoordinateValidator.showProgressDialog(activity, null, activity.getResources().getString(R.string.user_logining));
                    getLoginService().loginWithWeibo(weiboId, weiboAccessToken, new LoginCallback());
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.login_information_is_wrong_of_weibo), Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.fail_login_for_weibo), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * The login listener; errors and cancels are only logged, with no toast.
     */
    public class QqLoginListener implements IUiListener {

        @Override
        public void onError(UiError e) {
            Log.d("onError", "onError");
        }

        @Override
        public void onComplete(Object response) {
            // The response's text form is parsed as JSON. Both openid and access_token must be
            // present before the server login is sent.
            JSONObject json = JSONObject.parseObject(response.toString());
            String openId = (String) json.get("openid");
            String accessToken = (String) json.get("access_token");
            if (openId != null && accessToken != null) {
                CoordinateValidator.showProgressDialog(activity, null, activity.getResources().getString(R.string.user_logining));
                getLoginService().loginWithQq(openId, accessToken, new LoginCallback());
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.login_information_is_wrong_of_QQ), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            Log.d("onCancel", "onCancel");
        }
    }

    /**
     * Shared by every login path. On failure it only dismisses the dialog and shows no message.
     */
    class LoginCallback extends BaseApi.Callback<User> {
        @Override
        public void onLoginComplete(boolean result, User user) {
            CoordinateValidator.dismissProgressDialog();
            if (result) {
                // Save login information
                user.setService(SolsatorSdk.getServiceCode());
                // The save happens after the service code is set. currentUser and the session are
                // in place before the user flags are set up and the launcher starts.
                User.saveData(user);
                SolsatorSdk.currentUser = user;
                // An Activity is a Context, so this cast always succeeds.
                UserSession.startSession((Context) activity);
                UserFlags.initUserFlags(user.getStorageNums());
                VelvofenLauncher.startLauncher(activity);
            }
        }
    }
}
