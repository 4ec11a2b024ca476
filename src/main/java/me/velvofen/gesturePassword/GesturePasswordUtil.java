/*
 * Static helpers behind the gesture lock. They hash drawn paths, keep the hash and flags in
 * PreferenceStore, count failed attempts toward a one-hour lockout, sync the hash from the server,
 * and start the gesture screen in verify or set mode. GesturePassword calls encodePassword, the
 * lockout methods and saveGesturePassword or clearGesturePassword as it handles drawings. Other
 * screens use the launch methods and the flag getters to decide whether to show it. Two preference
 * flags are kept apart: "setting_set_gesture_password" records that a gesture exists, and
 * "setting_gesture_password" records that the lock is switched on.
 */
package me.velvofen.gesturePassword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.User;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.DialogUtil;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.Md5Utils;
import com.solsator.sdk.util.PreferenceStore;

import me.velvofen.R;
import me.velvofen.about.SettingActivity;
import me.velvofen.login.ForgetPasswordAndValidation;
import me.velvofen.profile.MyProfileActivity;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.PasswordConfirmDialog;
import me.velvofen.util.UiHelper;

/**
 *  Comment:Compute relative util on the gesture password
 */
public class GesturePasswordUtil {
    /**
     * GesturePassword sets this to true once a drawing checks out. isGestureActive reads it, so
     * the lock is not shown again while it stays true.
     */
    public static boolean verified = false;
    /**
     * One word per grid cell, used by encodePassword. Cell character '1' maps to index 0, and so
     * on up to '9' at index 8.
     */
    private static String[] passwordWords = new String[]{"progress", "upload", "notification", "photo", "video", "task", "beautiful", "conclusion", "evaluate"};

    /**
     * Maps a registration-source code to the label shown in the bind-phone dialog. Codes 2 and 4
     * and any unknown code share the generic label.
     */
    public static int getRegisterLabelRes(int type) {
        int labelResId;
        switch (type) {
            case 0:
                labelResId = R.string.email_register;
                break;
            case 1:
                labelResId = R.string.phone_register;
                break;
            case 2:
                labelResId = R.string.other_register;
                break;
            case 3:
                labelResId = R.string.qq_register;
                break;
            case 4:
                labelResId = R.string.other_register;
                break;
            case 5:
                labelResId = R.string.face_book_register;
                break;
            case 6:
                labelResId = R.string.twitter_register;
                break;
            case 7:
                labelResId = R.string.wei_chat_register;
                break;
            default:
                labelResId = R.string.other_register;
                break;
        }
        return labelResId;
    }

    /**
     * Turns a path of cell digits into words joined by "++" and returns the MD5 hex of that text.
     * For example, "123" becomes "progress++upload++notification" before hashing. Every character
     * must be '1' to '9', or the index falls outside the table and throws. An empty path returns
     * an empty string.
     */
    public static String encodePassword(String password) {
        Logger.debug("GesturePasswordUtil", "encodePassword");
        int len = password.length();
        if (len <= 0) {
            return "";
        }

        String raw = passwordWords[password.charAt(0) - '1'];
        for (int i = 1; i < len; i++) {
            raw = raw + "++" + passwordWords[password.charAt(i) - '1'];
        }
        return Md5Utils.md5HexOfString(raw);
    }

    /**
     * Mirrors the server's copy locally. A non-empty hash is saved and marks a gesture as set,
     * while an empty one clears the hash and both flags. A failed request leaves local state
     * unchanged.
     */
    public static void fetchSavedPassword() {
        new UserApi().getHandPassword(new BaseApi.BusinessCallback<String>() {
            @Override
            public void onSuccess(BusinessResponse response, String passwd, String
                    description) {
                Logger.debug("GesturePasswordUtil", "onSuccess+getPassword");
                if (!TextUtils.isEmpty(passwd)) {
                    saveGesturePassword(passwd);
                } else {
                    clearGesturePassword();
                }
            }

            @Override
            public void onFailure(BusinessResponse response, String passwd, String
                    description) {
            }
        });
    }

    /**
     * The message names the user's registration source. Confirming opens the profile screen, where
     * a phone can be bound.
     */
    public static void showBindPhoneDialog(final Activity activity) {
        DialogUtil.showCustomDialog(activity, String.format(activity.getString(R
                .string.contact_us_tip), activity.getString(getRegisterLabelRes(SolsatorSdk
                .currentUser.getRegFrom()))), activity.getString(R.string
                .bind_phone_get_gesture_password), null, activity.getString(R
                .string.bind_account), new DialogUtil.ConfirmCallback() {
            @Override
            public void onCancel() {
                DialogUtil.dismiss();
            }

            @Override
            public void onConfirm() {
                DialogUtil.dismiss();
                Intent intent = new Intent(activity, MyProfileActivity.class);
                activity.startActivity(intent);
            }
        }, false, true);
    }

    /**
     * Only cancel reaches the caller's callback. Confirming dismisses the dialog and opens
     * settings without calling it.
     */
    public static void showHidePhotoDialog(final Activity activity, final DialogUtil
            .ConfirmCallback callback) {
        DialogUtil.showCustomDialog(activity, null, activity.getString(R.string
                .first_look_hide_photo_tip), activity.getString(R.string.cancel_tip), activity
                .getString(R.string.look_hide_photo), new DialogUtil.ConfirmCallback() {
            @Override
            public void onCancel() {
                DialogUtil.dismiss();
                callback.onCancel();
            }

            @Override
            public void onConfirm() {
                DialogUtil.dismiss();
                Intent intent = new Intent(activity, SettingActivity.class);
                ActivityNavigator.startIntent(activity, intent, 0, false);
            }
        }, false, true);
    }

    /**
     * Opens verify mode if a gesture is stored, otherwise set mode. The result comes back under
     * requestCode.
     */
    public static void launchGesture(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        if (isSetPasswordEnabled()) { //check gesture password set or not
            launchVerify(activity, requestCode);
        } else {
            launchSetup(activity, requestCode);
        }
    }

    public static void launchGestureJump(Activity activity, String jump) {
        if (activity == null) {
            return;
        }
        // An empty jump returns early, because the gesture screen treats a missing jump as a
        // request to return a result, and these launches do not wait for one.
        if (TextUtils.isEmpty(jump)) {
            return;
        }
        if (isSetPasswordEnabled()) { //check gesture password set or not
            launchVerifyJump(activity, jump);
        } else {
            launchSetupJump(activity, jump);
        }
    }

    /**
     * The context is cast to Activity when the user chooses forgot-password, so callers must pass
     * an Activity. Confirm checks the account password through verifyPassword, which reports to
     * bindListener.
     */
    public static void showForgetPasswordDialog(final Context context, final BaseApi
            .BindResultListener bindListener) {
        PasswordConfirmDialog confirmDialog = new PasswordConfirmDialog(context, SolsatorSdk
                .currentUser.getUsername());
        final Dialog dialog = confirmDialog.createDialog();
        confirmDialog.setListener(new PasswordConfirmDialog.PasswordConfirmListener() {
            @Override
            public void onForgotPassword() {
                Intent intent = new Intent(context, ForgetPasswordAndValidation.class);
                intent.putExtra("mode", 0);
                ActivityNavigator.startIntent((Activity) context, intent, 3, false);
                dialog.cancel();
            }

            @Override
            public void onConfirm(String password, TextView tipText) {
                verifyPassword(context, password, bindListener, tipText, dialog);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Logs in with the current username and the typed password. A true result reports success and
     * dismisses the dialog. A false result or a failure reports false and leaves the dialog open,
     * and a failure shows any server description in tipText.
     */
    public static void verifyPassword(final Context context, String password, final BaseApi
            .BindResultListener listener, final TextView tipText, final Dialog dialog) {
        CoordinateValidator.showProgress(context, null, "", false);
        new UserApi().loginAndSetHandPassword(SolsatorSdk.currentUser.getUsername(), password, new
                BaseApi.BusinessCallback<Boolean>() {

                    @Override
                    public void onSuccess(BusinessResponse response, Boolean result, String
                            description) {
                        CoordinateValidator.dismissProgress();
                        Logger.debug("GesturePasswordUtil", "onSuccess");
                        if (result) {
                            Logger.debug("GesturePasswordUtil", "isSuccess");
                            listener.onResult(true);
                            dialog.dismiss();
                        } else {
                            listener.onResult(false);
                        }
                    }

                    @Override
                    public void onFailure(BusinessResponse response, Boolean result, String
                            description) {
                        CoordinateValidator.dismissProgress();
                        Logger.debug("GesturePasswordUtil", "onFailure");
                        if (response.getDescription() != null) {
                            description = response.getDescription();
                            tipText.setVisibility(View.VISIBLE);
                            tipText.setText(description);
                        }
                        listener.onResult(false);
                    }
                });
    }

    /**
     * Clears the enabled flag as well as the stored hash and the set flag, so the lock is both
     * removed and switched off.
     */
    public static void clearGesturePassword() {
        PreferenceStore.putBoolean("setting_gesture_password", false);
        PreferenceStore.putBoolean("setting_set_gesture_password", false);
        PreferenceStore.putString("gesture_password", "");
    }

    /**
     * If the email is still verifying or not verified, the dialog shows the confirm-email text;
     * any other state gets the bind-phone text. Cancelling finishes the given activity, and
     * confirming opens the profile screen.
     */
    public static void showSetPasswordDialog(final Activity activity) {
        int emailState = SolsatorSdk.currentUser.getEmailState();
        String message;
        if (emailState == User.EMAIL_STATUS_VERIFYING || emailState == User.EMAIL_STATUS_NO_VERIFY) {
            message = activity.getString(R.string.confirm_email);
        } else {
            message = activity.getString(R.string.bind_phone_and_set);
        }
        DialogUtil.showCustomDialog(activity, null, message, activity.getString(R
                .string.cancel_tip), activity.getString(R.string.goto_set_password), new
                DialogUtil.ConfirmCallback() {
            @Override
            public void onCancel() {
                DialogUtil.dismiss();
                activity.finish();
                Logger.debug("GesturePasswordUtil", "activity+finish");
            }

            @Override
            public void onConfirm() {
                DialogUtil.dismiss();
                Intent intent = new Intent(activity, MyProfileActivity.class);
                activity.startActivity(intent);
            }
        }, false, true);
    }

    /**
     * Mode "2" is set mode in GesturePassword. The caller gets the result under requestCode.
     */
    public static void launchSetup(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        String setMode = "2";
        Logger.debug("GesturePasswordUtil", "setPassword");
        Intent intent = new Intent(activity, GesturePassword.class);
        intent.putExtra("mode_type", setMode);
        UiHelper.openActivityForResult(activity, intent, requestCode, true);
    }

    /**
     * Jump launches carry the destination and do not wait for a result, because the gesture screen
     * opens the destination itself.
     */
    public static void launchSetupJump(Activity activity, String jump) {
        if (activity == null) {
            return;
        }
        String setMode = "2";
        Logger.debug("GesturePasswordUtil", "setPassword");
        Intent intent = new Intent(activity, GesturePassword.class);
        intent.putExtra("activity_jump", jump);
        intent.putExtra("mode_type", setMode);
        UiHelper.startActivity(activity, intent, true);
    }

    /**
     * Marks a gesture as set but leaves the enabled flag unchanged.
     */
    public static void saveGesturePassword(String password) {
        PreferenceStore.putString("gesture_password", password);
        PreferenceStore.putBoolean("setting_set_gesture_password", true);
    }

    /**
     * Opens settings with "2" attached as the mode_type extra.
     */
    public static void showImportSetDialog(final Activity activity) {
        DialogUtil.showCustomDialog(activity, null, activity.getString(R.string.import_set_password), activity.getString(R.string.cancel_tip), activity.getString(R.string.goto_set_password), new DialogUtil.ConfirmCallback() {
            @Override
            public void onCancel() {
                DialogUtil.dismiss();
            }

            @Override
            public void onConfirm() {
                DialogUtil.dismiss();
                Intent intent = new Intent(activity, SettingActivity.class);
                String setMode = "2";
                intent.putExtra("mode_type", setMode);
                ActivityNavigator.startIntent(activity, intent, 0, false);
            }
        }, false, true);
    }

    public static void launchVerify(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        String verifyMode = "1";
        Intent intent = new Intent(activity, GesturePassword.class);
        intent.putExtra("mode_type", verifyMode);
        UiHelper.openActivityForResult(activity, intent, requestCode, true);
    }

    public static void launchVerifyJump(Activity activity, String jump) {
        if (activity == null) {
            return;
        }
        String verifyMode = "1";
        Intent intent = new Intent(activity, GesturePassword.class);
        intent.putExtra("mode_type", verifyMode);
        intent.putExtra("activity_jump", jump);
        UiHelper.startActivity(activity, intent, true);
    }

    /**
     * True when the lock is enabled and no drawing has checked out yet, as tracked by the static
     * verified flag.
     */
    public static boolean isGestureActive() {
        return isGestureEnabled() && isUnverified();
    }

    public static boolean isUnverified() {
        return !verified;
    }

    public static boolean isSetPasswordEnabled() {
        return PreferenceStore.getBoolean("setting_set_gesture_password", false);
    }

    public static boolean isGestureEnabled() {
        return PreferenceStore.getBoolean("setting_gesture_password");
    }

    /**
     * Locked while the lock flag is set and no more than one hour (3,600,000 ms) has passed since
     * the last recorded failure. After that, the flag may still be true but no longer blocks.
     */
    public static boolean isLockedOut() {
        return PreferenceStore.getBoolean("gesture_password_try_more_lock") && getTryElapsed() <=
                3600_000L;
    }

    /**
     * Milliseconds since the last stamped failure or reset. Returns 0 when no timestamp has been
     * stored.
     */
    public static long getTryElapsed() {
        long lastTime = PreferenceStore.getLong("gesture_password_try_more");
        if (lastTime == 0L) {
            return 0L;
        }
        return System.currentTimeMillis() - lastTime;
    }

    /**
     * Stamps the current time rather than zero, then clears the lock flag and the failure count.
     */
    public static void resetTryCount() {
        PreferenceStore.putLong("gesture_password_try_more", System.currentTimeMillis());
        PreferenceStore.putBoolean("gesture_password_try_more_lock", false);
        PreferenceStore.putInt("gesture_password_try_more_lock_time", 0);
    }

    /**
     * Each failure stamps the time and adds one to the count. A failure that finds the count
     * already at 4 sets the lock instead, so the fifth failure in a row locks. If the count is
     * above 0 and more than an hour has passed since the last stamp, the count is reset and this
     * failure is not counted.
     */
    public static void recordFailedAttempt() {
        int currentCount = PreferenceStore.getInt("gesture_password_try_more_lock_time");
        Logger.debug("GesturePasswordUtil", "checkFailed" + currentCount);
        if (currentCount > 0 && getTryElapsed() > 3600_000L) {
            resetTryCount();
            return;
        }
        PreferenceStore.putLong("gesture_password_try_more", System.currentTimeMillis());
        if (currentCount >= 4) {
            PreferenceStore.putBoolean("gesture_password_try_more_lock", true);
            return;
        }
        PreferenceStore.putInt("gesture_password_try_more_lock_time", currentCount + 1);
    }

    /**
     * A correct drawing or account check clears both the count and the lock.
     */
    public static void onVerifySuccess() {
        resetTryCount();
    }
}
