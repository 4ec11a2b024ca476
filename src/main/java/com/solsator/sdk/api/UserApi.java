/*
 * Wraps the user-account endpoints of the remote service as asynchronous calls. Each method builds
 * an ApiRequest with a method name and version, marks whether a session is needed, turns caching
 * off, adds parameters and hands the request to the inherited asyncRequest with the caller's
 * callback. Password operations take two steps: fetchLoginToken first gets a SessionKey (a token
 * plus RSA public key text) for a username. Only in its success callback is the password
 * MD5-hashed, RSA-encrypted with that key and sent with the token. TokenCallback links the steps
 * by sending a failure of the first step to the caller's final callback, so either step fails
 * through one path.
 */
package com.solsator.sdk.api;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.ConfigValidationCodeResult;
import com.solsator.sdk.model.Space;
import com.solsator.sdk.model.User;
import com.solsator.sdk.util.Md5Utils;
import com.solsator.sdk.util.RsaKeys;

public class UserApi extends BaseApi {

    /**
     * Holds what the token step returns: the token, sent back as a "token" parameter, and the key
     * text given to RsaKeys.parsePublicKey. publicKey joins modulus and exponent with a newline,
     * so modulus M and exponent E give "M\nE". The no-arg constructor and the setters let callers
     * of the public methods that take a key build one with that same layout.
     */
    public static class SessionKey {
        public String token;
        public String publicKey;

        public SessionKey() {

        }
        /**
         * Reads "token", "publicKey" and "exponent" from the token response data; fetchLoginToken
         * calls this on success.
         */
        public SessionKey(JSONObject data) {
            this.token = data.getString("token");
            this.publicKey = data.getString("publicKey") + "\n" + data.getString("exponent");
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setPublicKeyAndExponent(String modulus, String exponent) {
            this.publicKey = modulus + "\n" + exponent;
        }
    }

    /**
     * Adapter for the first step of a two-step call. Subclasses supply onSuccess, which starts the
     * second request, while failures go to the wrapped callback with null data. It is an inner
     * class, so instances are made inside UserApi methods, and the wrapped callback is the same
     * one the second request later reports to.
     */
    abstract class TokenCallback implements BusinessCallback<SessionKey> {

        /**
         * Raw type, so one adapter wraps callbacks of User, Boolean or JSONObject results alike.
         */
        private BusinessCallback callback;

        TokenCallback(final BusinessCallback callback) {
            this.callback = callback;
        }

        abstract public void onSuccess(BusinessResponse response, final SessionKey key, String additionalData);

        /**
         * Logs the response description, then forwards the failure with null data because no
         * SessionKey exists. It calls response.getDescription(), so response must not be null when
         * this runs.
         */
        public void reportFailure(BusinessResponse response, SessionKey key, String additionalData) {
            Log.v("TAG_Solsator", response.getDescription());
            callback.onFailure(response, null, additionalData);
        }

        /**
         * Failures delivered through the BusinessCallback interface take the same path as those
         * fetchLoginToken reports directly.
         */
        @Override
        public void onFailure(BusinessResponse response, SessionKey key, String additionalData) {
            reportFailure(response, key, additionalData);
        }
    }

    /**
     * First step of every token-based flow. It asks for a login token for username without a
     * session and uncached. The callback then gets either a SessionKey built from the response
     * data or, on failure, a direct reportFailure call, which tells the caller's final callback.
     */
    private void fetchLoginToken(String username, final TokenCallback callback) {
        ApiRequest request = new ApiRequest("atop.login.get.token", "1.0");

        request.setSessionRequired(false);

        request.setCacheEnabled(false);

        request.putParam("username", username);

        asyncRequest(request, new BusinessCallback<JSONObject>() {

            @Override
            public void onFailure(BusinessResponse response, JSONObject responseData, String additionalData) {
                callback.reportFailure(response, null, additionalData);
            }

            @Override
            public void onSuccess(BusinessResponse response, JSONObject responseData, String additionalData) {
                callback.onSuccess(response, new SessionKey(responseData), additionalData);
            }
        });
    }

    /**
     * Second step of loginAndSetHandPassword. handPassword arrives already MD5-hashed and is
     * RSA-encrypted here with the key from the token step. It is then sent with the token under a
     * session, and the result is read as a Boolean.
     */
    private void setHandPassword(String handPassword, UserApi.SessionKey key, final BusinessCallback<Boolean> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.reset.handpassword", "1.0");

        request.setSessionRequired(true);

        request.setCacheEnabled(false);

        try {
            // encryptString is given no key, and throughout this class it only runs right after
            // parsePublicKey on the current SessionKey, so keep the two calls in this order.
            RsaKeys.parsePublicKey(key.publicKey);
            request.putParam("password", RsaKeys.encryptString(handPassword));
            request.putParam("token", key.token);
        } catch (Exception e) {

        }

        asyncRequest(request, Boolean.class, callback);
    }

    /**
     * Second step of addSocialPasswordWithFetchedToken; password arrives MD5-hashed and the raw
     * JSON result goes to callback.
     */
    private void addSocialPassword(String password, UserApi.SessionKey key, final BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.social.add.pwd", "1.0");

        request.setSessionRequired(true);

        request.setCacheEnabled(false);

        request.putParam("token", key.token);

        try {
            RsaKeys.parsePublicKey(key.publicKey);
            request.putParam("password", RsaKeys.encryptString(password));
        } catch (Exception e) {

        }

        asyncRequest(request, callback);
    }

    /**
     * Second step of resetPasswordWithFetchedToken. Both passwords arrive MD5-hashed and are
     * encrypted with the same parsed key, then sent as "oldpasswd" and "passwd".
     */
    private void resetPassword(String oldPassword, String newPassword, UserApi.SessionKey key, final BusinessCallback<Boolean> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.reset.passwd", "1.0");

        request.setSessionRequired(true);

        request.setCacheEnabled(false);

        try {
            RsaKeys.parsePublicKey(key.publicKey);
            request.putParam("oldpasswd", RsaKeys.encryptString(oldPassword));
            request.putParam("passwd", RsaKeys.encryptString(newPassword));
            request.putParam("token", key.token);
        } catch (Exception e) {

        }

        asyncRequest(request, Boolean.class, callback);
    }

    /**
     * Second step of loginWithUsername. It sends username, token and the encrypted MD5 password
     * without a session, and the response is read as a User.
     */
    private void loginWithToken(String username, String password, SessionKey key, final BusinessCallback<User> callback) {
        final ApiRequest request = new ApiRequest("velvofen.user.login", "1.0");

        request.setSessionRequired(false);

        request.setCacheEnabled(false);

        request.putParam("username", username);

        request.putParam("token", key.token);

        try {
            RsaKeys.parsePublicKey(key.publicKey);
            request.putParam("password", RsaKeys.encryptString(password));
        } catch (Exception e) {

        }

        asyncRequest(request, User.class, callback);
    }

    /**
     * Username/password login. The plain password is hashed only after the token arrives, inside
     * onSuccess. For example, "abc" becomes its MD5 hex string, which loginWithToken then
     * encrypts. A failure in either step reaches callback.
     */
    public void loginWithUsername(String username, final String password, final BusinessCallback<User> callback) {
        fetchLoginToken(username, new TokenCallback(callback) {

            @Override
            public void onSuccess(BusinessResponse response, final SessionKey key, String additionalData) {
                String passwordEncoded = Md5Utils.md5HexOfString(password);
                loginWithToken(username, passwordEncoded, key, callback);
            }
        });
    }

    /**
     * Package-private second step of registerWithFetchedToken. password must already be MD5-hashed
     * here, unlike registerPhone, which hashes its own input. It uses version "2.0" of the
     * register method.
     */
    final void registerUser(String username, String password, String email, SessionKey key, final BusinessCallback<User> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.register", "2.0");

        request.setSessionRequired(false);

        request.setCacheEnabled(false);

        request.putParam("username", username);
        request.putParam("email", email);
        request.putParam("token", key.token);

        try {
            RsaKeys.parsePublicKey(key.publicKey);
            request.putParam("password", RsaKeys.encryptString(password));
        } catch (Exception e) {

        }

        asyncRequest(request, User.class, callback);
    }

    /**
     * Exchanges a WeChat code for a user, with no session or token step. asyncRequest is given the
     * field name "userInfo" together with User.class, as in each of the other third-party logins
     * below.
     */
    public void loginWithWechat(String code, final BusinessCallback<User> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.login.wx", "1.0");

        request.setSessionRequired(false);

        request.setCacheEnabled(false);

        request.putParam("code", code);

        asyncRequest(request, User.class, "userInfo", callback);
    }

    /**
     * Sends the id and access token from QQ sign-in; it has the same request shape as
     * loginWithWeibo except for the method name.
     */
    public void loginWithQq(String userId, String accessToken, final BusinessCallback<User> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.login.qq", "1.0");

        request.setSessionRequired(false);

        request.setCacheEnabled(false);

        request.putParam("userId", userId);
        request.putParam("accessToken", accessToken);

        asyncRequest(request, User.class, "userInfo", callback);
    }

    public void loginWithWeibo(String userId, String accessToken, final BusinessCallback<User> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.login.weibo", "1.0");

        request.setSessionRequired(false);

        request.setCacheEnabled(false);

        request.putParam("userId", userId);
        request.putParam("accessToken", accessToken);

        asyncRequest(request, User.class, "userInfo", callback);
    }

    /**
     * Sends nick and headpic as "nickname" and "headpic" instead of an access token, as
     * loginWithTt also does.
     */
    public void loginWithFacebook(String userId, String nick, String headpic, final BusinessCallback<User> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.login.fb", "1.0");

        request.setSessionRequired(false);

        request.setCacheEnabled(false);

        request.putParam("userId", userId);
        request.putParam("nickname", nick);
        request.putParam("headpic", headpic);

        asyncRequest(request, User.class, "userInfo", callback);
    }

    public void loginWithTt(String userId, String nick, String headpic, final BusinessCallback<User> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.login.tt", "1.0");

        request.setSessionRequired(false);

        request.setCacheEnabled(false);

        request.putParam("userId", userId);
        request.putParam("nickname", nick);
        request.putParam("headpic", headpic);

        asyncRequest(request, User.class, "userInfo", callback);
    }

    /**
     * Registration by username. The token is fetched for the new username, then the password is
     * hashed and registerUser sends it encrypted along with email. A failed token fetch reaches
     * callback through TokenCallback.
     */
    public void registerWithFetchedToken(final String username, final String password, final String email, final BusinessCallback<User> callback) {
        fetchLoginToken(username, new TokenCallback(callback) {

            @Override
            public void onSuccess(BusinessResponse response, final SessionKey key, String additionalData) {
                String passwordEncoded = Md5Utils.md5HexOfString(password);
                registerUser(username, passwordEncoded, email, key, callback);
            }
        });
    }

    /**
     * Needs no session; confirmEmailCode sends the same email with the received code as
     * "confirmCode".
     */
    public void sendEmailCode(String email, final BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.email.sendcode", "1.0");

        request.setSessionRequired(false);

        request.setCacheEnabled(false);

        request.putParam("email", email);

        asyncRequest(request, callback);
    }

    /**
     * The result is read as ConfigValidationCodeResult, the same type that
     * confirmPhonePasswordCode, confirmPhoneRegister and setEmailPassword return.
     */
    public void confirmEmailCode(String email, String code, final BusinessCallback<ConfigValidationCodeResult> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.email.confirmcode", "1.0");

        request.setSessionRequired(false);

        request.setCacheEnabled(false);

        request.putParam("email", email);
        request.putParam("confirmCode", code);

        asyncRequest(request, ConfigValidationCodeResult.class, callback);
    }

    /**
     * Needs a session, uses version "2.0" of the update method and returns the raw JSON data.
     */
    public void updateProfile(String nickName, String headPic, final BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.update", "2.0");

        request.setSessionRequired(true);

        request.setCacheEnabled(false);

        request.putParam("nickName", nickName);
        request.putParam("headPic", headPic);

        asyncRequest(request, callback);
    }

    /**
     * Unlike registerUser, this hashes the plain password itself before encrypting it. No token is
     * fetched here, so the caller must supply the SessionKey. A key built with setToken and
     * setPublicKeyAndExponent is read the same way as one from the token response.
     */
    public void registerPhone(String countryCode, String phone, String password, SessionKey key, final BusinessCallback<User> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.register.phone", "1.0");

        request.setSessionRequired(false);

        request.setCacheEnabled(false);

        request.putParam("countryCode", countryCode);
        request.putParam("phone", phone);
        request.putParam("token", key.token);

        try {
            RsaKeys.parsePublicKey(key.publicKey);
            request.putParam("password", RsaKeys.encryptString(Md5Utils.md5HexOfString(password)));
        } catch (Exception e) {

        }

        asyncRequest(request, User.class, callback);
    }

    /**
     * Needs the current session; the response data is passed back as JSON.
     */
    public void logout(final BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.loginout", "1.0");

        request.setSessionRequired(true);

        request.setCacheEnabled(false);

        asyncRequest(request, callback);
    }

    /**
     * Reads the result as a String under the current session.
     */
    public void getHandPassword(final BusinessCallback<String> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.get.handpassword", "1.0");

        request.setSessionRequired(true);

        request.setCacheEnabled(false);

        asyncRequest(request, String.class, callback);
    }

    /**
     * Sends password as "handpw" under the current session, with no token step.
     */
    public void createHandPassword(String password, final BusinessCallback<Boolean> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.create.handpassword", "1.0");

        request.setSessionRequired(true);

        request.setCacheEnabled(false);

        try {
            request.putParam("handpw", password);
        } catch (Exception e) {

        }

        asyncRequest(request, Boolean.class, callback);
    }

    /**
     * Fetches a token for the signed-in user's username, so SolsatorSdk.getCurrentUser() must
     * return a user before this is called. The bind request is built inside onSuccess because it
     * needs the key. There the password is MD5-hashed and encrypted, and the request is marked
     * session-required.
     */
    public void bindPhoneWithPassword(String countryCode, String phone, String confirmCode, String password, final
    BusinessCallback<Boolean> callback) {
        String username = SolsatorSdk.getCurrentUser().getUsername();
        fetchLoginToken(username, new TokenCallback(callback) {
            @Override
            public void onSuccess(BusinessResponse response, final SessionKey key, String additionalData) {
                ApiRequest request = new ApiRequest("velvofen.user.phone.bindwithpwd", "1.0");

                request.setSessionRequired(true);

                request.setCacheEnabled(false);


                try {
                    RsaKeys.parsePublicKey(key.publicKey);
                    request.putParam("countryCode", countryCode);
                    request.putParam("phone", phone);
                    request.putParam("confirmCode", confirmCode);
                    request.putParam("password", RsaKeys.encryptString(Md5Utils.md5HexOfString(password)));
                    request.putParam("token", key.token);
                } catch (Exception e) {

                }

                asyncRequest(request, Boolean.class, callback);
            }
        });
    }

    /**
     * The caller chooses codeType here, as in getPhoneCode. Unlike confirmPhonePasswordCode and
     * confirmPhoneRegister, this needs a session and returns raw JSON.
     */
    public void confirmPhoneCode(String countryCode, String phone, String confirmCode, String codeType, final BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.phone.code.confirm", "1.0");

        request.setSessionRequired(true);

        request.setCacheEnabled(false);

        request.putParam("countryCode", countryCode);
        request.putParam("phone", phone);
        request.putParam("codeType", codeType);
        request.putParam("confirmCode", confirmCode);

        asyncRequest(request, callback);
    }

    /**
     * Uses the same token-then-request pattern as bindPhoneWithPassword, keyed by the signed-in
     * user's username.
     */
    public void confirmPhonePassword(String password, final BusinessCallback<JSONObject> callback) {
        String username = SolsatorSdk.getCurrentUser().getUsername();
        fetchLoginToken(username, new TokenCallback(callback) {
            @Override
            public void onSuccess(BusinessResponse response, final SessionKey key, String additionalData) {
                ApiRequest request = new ApiRequest("velvofen.user.phone.pwd.confirm", "1.0");

                request.setSessionRequired(true);

                request.setCacheEnabled(false);

                try {
                    RsaKeys.parsePublicKey(key.publicKey);
                    request.putParam("password", RsaKeys.encryptString(Md5Utils.md5HexOfString(password)));
                    request.putParam("token", key.token);
                } catch (Exception e) {
                    // If parsing or encryption throws, callback gets a null response with the
                    // method name as additionalData. The return means the request is never sent,
                    // so callback's onFailure must accept a null response.
                    callback.onFailure(null, null, "velvofen.user.phone.pwd.confirm");
                    return;
                }

                asyncRequest(request, callback);
            }
        });
    }

    /**
     * Session-bound; codeType comes from the caller, and the result is raw JSON.
     */
    public void getPhoneCode(String countryCode, String phone, String codeType, final BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.phone.code.get", "1.0");

        request.setSessionRequired(true);

        request.setCacheEnabled(false);

        request.putParam("countryCode", countryCode);
        request.putParam("phone", phone);
        request.putParam("codeType", codeType);

        asyncRequest(request, callback);
    }

    /**
     * Uses the same method name as isPhoneRegistered. It differs only in the fixed codeType "PWD"
     * (isPhoneRegistered sends "REG") and in returning raw JSON rather than the "isReg" field.
     */
    public void getPhonePasswordCode(String countryCode, String phone, final BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.register.phone.get", "1.0");

        request.setSessionRequired(false);

        request.setCacheEnabled(false);

        request.putParam("countryCode", countryCode);
        request.putParam("phone", phone);
        request.putParam("codeType", "PWD");

        asyncRequest(request, callback);
    }

    /**
     * Uses the same method name as confirmPhoneRegister, with codeType "PWD" instead of "REG"; no
     * session is needed.
     */
    public void confirmPhonePasswordCode(String countryCode, String phone, String code, final BusinessCallback<ConfigValidationCodeResult> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.register.phone.confirm", "1.0");

        request.setSessionRequired(false);

        request.setCacheEnabled(false);

        request.putParam("countryCode", countryCode);
        request.putParam("phone", phone);
        request.putParam("codeType", "PWD");
        request.putParam("confirmCode", code);

        asyncRequest(request, ConfigValidationCodeResult.class, callback);
    }

    /**
     * Hashes and encrypts the plain password with the key the caller supplies, which also supplies
     * the token; no session is needed.
     */
    public void resetPhonePassword(String countryCode, String phone, String password, SessionKey key, final BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.reset.phone.passwd", "1.0");

        request.setSessionRequired(false);

        request.setCacheEnabled(false);

        request.putParam("countryCode", countryCode);
        request.putParam("phone", phone);
        request.putParam("token", key.token);

        try {
            RsaKeys.parsePublicKey(key.publicKey);
            request.putParam("password", RsaKeys.encryptString(Md5Utils.md5HexOfString(password)));
        } catch (Exception e) {

        }

        asyncRequest(request, callback);
    }

    /**
     * Runs the token step for username, then calls setHandPassword with the MD5 of password. The
     * token request needs no session, but the second request is marked session-required.
     */
    public void loginAndSetHandPassword(String username, final String password, final BusinessCallback<Boolean> callback) {
        fetchLoginToken(username, new TokenCallback(callback) {
            @Override
            public void onSuccess(BusinessResponse response, final SessionKey key, String additionalData) {
                String passwordEncoded = Md5Utils.md5HexOfString(password);
                setHandPassword(passwordEncoded, key, callback);
            }
        });
    }

    /**
     * Same method and result type as confirmPhonePasswordCode, but with codeType "REG".
     */
    public void confirmPhoneRegister(String countryCode, String phone, String confirmCode, final BusinessCallback<ConfigValidationCodeResult> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.register.phone.confirm", "1.0");

        request.setSessionRequired(false);

        request.setCacheEnabled(false);

        request.putParam("countryCode", countryCode);
        request.putParam("phone", phone);
        request.putParam("codeType", "REG");
        request.putParam("confirmCode", confirmCode);

        asyncRequest(request, ConfigValidationCodeResult.class, callback);
    }

    /**
     * asyncRequest is given the field name "isReg" with Integer.class, so callback receives an
     * Integer rather than the whole response.
     */
    public void isPhoneRegistered(String countryCode, String phone, final BusinessCallback<Integer> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.register.phone.get", "1.0");

        request.setSessionRequired(false);

        request.setCacheEnabled(false);

        request.putParam("countryCode", countryCode);
        request.putParam("phone", phone);
        request.putParam("codeType", "REG");

        asyncRequest(request, Integer.class, "isReg", callback);
    }

    /**
     * Needs the current session and returns the result as a User.
     */
    public void getUserInfo(final BusinessCallback<User> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.get.info", "1.0");

        request.setSessionRequired(true);

        request.setCacheEnabled(false);

        asyncRequest(request, User.class, callback);
    }

    /**
     * Uses the "atop" namespace like fetchLoginToken, but needs a session, and passes the field
     * name "token" with String.class.
     */
    public void getSessionToken(final BusinessCallback<String> callback) {
        ApiRequest request = new ApiRequest("atop.public.session.token", "1.0");

        request.setSessionRequired(true);

        request.setCacheEnabled(false);

        asyncRequest(request, String.class, "token", callback);
    }

    /**
     * Needs the current session and returns the result as a Space.
     */
    public void getSpace(final BusinessCallback<Space> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.space", "1.0");

        request.setSessionRequired(true);

        request.setCacheEnabled(false);

        asyncRequest(request, Space.class, callback);
    }

    /**
     * Needs the current session; returns raw JSON.
     */
    public void bindEmail(String email, final BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.email.bind", "1.0");

        request.setSessionRequired(true);

        request.setCacheEnabled(false);

        request.putParam("email", email);

        asyncRequest(request, callback);
    }

    /**
     * Works like resetPhonePassword but is keyed by email. It hashes and encrypts with a key the
     * caller supplies, and reads the result as ConfigValidationCodeResult.
     */
    public void setEmailPassword(String email, String password, SessionKey key, final BusinessCallback<ConfigValidationCodeResult> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.email.setpwd", "1.0");

        request.setSessionRequired(false);

        request.setCacheEnabled(false);

        request.putParam("email", email);
        request.putParam("token", key.token);

        try {
            RsaKeys.parsePublicKey(key.publicKey);
            request.putParam("password", RsaKeys.encryptString(Md5Utils.md5HexOfString(password)));
        } catch (Exception e) {

        }

        asyncRequest(request, ConfigValidationCodeResult.class, callback);
    }

    /**
     * Uses a fixed sendType "CHANGE" and passes JSONObject.class explicitly, where the other JSON
     * methods use the two-argument asyncRequest.
     */
    public void sendChangeEmailCode(String email, final BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.email.send.door", "1.0");

        request.setSessionRequired(true);

        request.setCacheEnabled(false);

        request.putParam("email", email);

        request.putParam("sendType", "CHANGE");

        asyncRequest(request, JSONObject.class, callback);
    }

    /**
     * sendType comes from the caller here, unlike sendChangeEmailCode, which always sends
     * "CHANGE".
     */
    public void bindEmailConfirm(String email, String confirmCode, String sendType, final BusinessCallback<JSONObject> callback) {
        ApiRequest request = new ApiRequest("velvofen.user.email.bind.confirm", "1.0");

        request.setSessionRequired(true);

        request.setCacheEnabled(false);

        request.putParam("email", email);

        request.putParam("sendType", sendType);

        request.putParam("confirmCode", confirmCode);

        asyncRequest(request, callback);
    }

    /**
     * Each password is hashed on its own after the token arrives. For example, old "a" and new "b"
     * give two MD5 hex strings that resetPassword encrypts with one key.
     */
    public void resetPasswordWithFetchedToken(String username, final String oldPassword, final String newPassword, final BusinessCallback<Boolean> callback) {
        fetchLoginToken(username, new TokenCallback(callback) {
            @Override
            public void onSuccess(BusinessResponse response, final SessionKey key, String additionalData) {
                String oldPasswordEncoded = Md5Utils.md5HexOfString(oldPassword);
                String newPasswordEncoded = Md5Utils.md5HexOfString(newPassword);
                resetPassword(oldPasswordEncoded, newPasswordEncoded, key, callback);
            }
        });
    }

    /**
     * Runs the token step for username, then calls addSocialPassword with the MD5 of password.
     */
    public void addSocialPasswordWithFetchedToken(String username, final String password, final BusinessCallback<JSONObject> callback) {
        fetchLoginToken(username, new TokenCallback(callback) {
            @Override
            public void onSuccess(BusinessResponse response, final SessionKey key, String additionalData) {
                String passwordEncoded = Md5Utils.md5HexOfString(password);
                addSocialPassword(passwordEncoded, key, callback);
            }
        });
    }

}
