/*
 * Runs the gesture-lock screen in one of three modes chosen by the "mode_type" extra: "1" checks a
 * drawing against the stored hash, "2" sets a new gesture by asking for it twice, and "3" checks
 * the old gesture and then switches in place to set mode. The GestureGrid reports each finished
 * drawing to gestureListener. The listener hashes it with GesturePasswordUtil.encodePassword and
 * compares it with, or stores it in, the password field. Failed checks go through
 * GesturePasswordUtil's lockout counter, and a new gesture is sent to the server before it is
 * saved locally. Errors and success post delayed handler messages that restore the prompt or leave
 * the screen through returnResult.
 */
package me.velvofen.gesturePassword;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.User;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.PreferenceStore;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.gesturePassword.view.GestureGrid;
import me.velvofen.gesturePassword.view.GesturePathView;
import me.velvofen.analytics.Analytics;
import me.velvofen.util.ActivityNavigator;

public class GesturePassword extends BaseActivity {
    /**
     * In verify modes this holds the stored hash. In set mode it holds the first entry's hash
     * until a second entry matches it. An empty string means nothing is held.
     */
    private String password = "";
    private GestureGrid gestureView;
    private boolean hasPassword;

    private TextView tipView;
    private String modeType;
    private FrameLayout bodyLayout;
    private SimpleDraweeView headpicView;
    /**
     * Set in onCreate so that the first non-empty drawing reads the stored hash into password.
     * This picks up a value that fetchSavedPassword's callback wrote before that drawing.
     */
    private boolean loadSavedPassword;
    /**
     * Set when the user cancels the upload progress dialog, so a later server success is handled
     * as a network error.
     */
    private boolean cancelled;
    /**
     * Marks that onCreate already ran initMode, so the first onResume skips it.
     */
    private boolean modeInitDone;

    /**
     * Message 1001 leaves the screen through returnResult. Message 1002 restores the normal prompt
     * about a second after an error and picks the text by hasPassword.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    returnResult();
                    break;
                case 1002:
                    if (hasPassword) {
                        showTipResource(R.string.input_original_gesture_password);
                    } else {
                        showTipResource(R.string.input_new_gesture_password);
                    }
                    break;
            }
        }
    };

    final GesturePathView.OnPasswordListener gestureListener = new GesturePathView
            .OnPasswordListener() {
        @Override
        public void onPasswordDrawn(String rawPassword, int availCount) {
            // An empty drawing only clears the grid. It is not hashed, not compared and not
            // counted as a failure.
            if (rawPassword.length() <= 0) {
                gestureView.resetPath();
                return;
            }
            if (loadSavedPassword) {
                password = PreferenceStore.getString("gesture_password");
                loadSavedPassword = false;
            }
            Logger.debug("GesturePassword", "password");
            String hashed = GesturePasswordUtil.encodePassword(rawPassword);
            int mode;
            // Maps the mode string to a case number. Any other string gives -1, which matches no
            // case below, so the drawing is ignored.
            switch (modeType) {
                case "1":
                    mode = 0;
                    break;
                case "2":
                    mode = 1;
                    break;
                case "3":
                    mode = 2;
                    break;
                default:
                    mode = -1;
                    break;
            }
            switch (mode) {
                case 0:
                    if (verifyInput(hashed)) {
                        onVerified();
                    }
                    break;
                case 1:
                    // On the first entry of set mode, keep its hash and ask again. A matching
                    // second entry starts the upload. A mismatch throws away the first entry, so
                    // the user starts over.
                    if (password.equals("")) {
                        password = hashed;
                        onReenterPrompt();
                    } else if (password.equals(hashed)) {
                        onSetupDone(hashed);
                    } else {
                        showMismatch();
                        password = "";
                    }
                    break;
                case 2:
                    // In change mode, once the old gesture checks out the screen becomes set mode,
                    // so the next drawing is the first entry of the new gesture.
                    if (verifyInput(hashed)) {
                        resetForNewPassword();
                        password = "";
                        modeType = "2";
                        hasPassword = false;
                    }
                    break;
            }
        }

        private boolean verifyInput(String input) {
            // The lockout check comes first, so while locked a drawing is neither compared nor
            // recorded as a failure. The failure that sets the lock still shows the
            // incorrect-password text; the lockout text appears from the next attempt.
            if (GesturePasswordUtil.isLockedOut()) {
                showTooManyAttempts();
                return false;
            }

            if (password.equals(input)) {
                GesturePasswordUtil.onVerifySuccess();
                return true;
            } else {
                onWrongPassword();
                GesturePasswordUtil.recordFailedAttempt();
                return false;
            }
        }

        private void resetForNewPassword() {
            gestureView.resetPath();
            showTipResource(R.string.input_new_gesture_password);
        }

        private void showTooManyAttempts() {
            gestureView.showErrorPath();
            handler.sendEmptyMessageDelayed(1002, 1000);

            // Elapsed time counts from the last recorded failure. For example, 25.5 minutes
            // elapsed gives 25 whole minutes and 35 minutes left. Once 60 whole minutes have
            // passed, the text shows 1.
            long elapsed = GesturePasswordUtil.getTryElapsed();
            long minutesLeft;
            if (elapsed / 60_000L >= 60L) {
                minutesLeft = 1L;
            } else {
                minutesLeft = 60L - (elapsed / 60_000L);
            }
            showErrorText(String.format(getResources().getString(R.string.try_input_too_more),
                    minutesLeft));
        }

        private void showMismatch() {
            gestureView.showErrorPath();
            handler.sendEmptyMessageDelayed(1002, 1000);
            showErrorResource(R.string.two_password_not_match);
        }

        public void onVerified() {
            gestureView.resetPath();
            // The static flag makes GesturePasswordUtil.isUnverified return false for later
            // checks.
            GesturePasswordUtil.verified = true;
            returnResult();
        }

        public void onSetupDone(String p) {
            gestureView.resetPath();
            uploadPassword(p);
        }

        public void onWrongPassword() {
            gestureView.showErrorPath();
            handler.sendEmptyMessageDelayed(1002, 1000);
            showErrorResource(R.string.password_incorrect);
        }

        public void onReenterPrompt() {
            gestureView.resetPath();
            showTipResource(R.string.re_enter_gesture_password);
        }
    };

    private void showTipResource(int resId) {
        showTipResourceColor(resId, R.color.gesture_password_normal_text);
    }

    private void showTipResourceColor(int resId, int colorId) {
        tipView.setText(resId);
        tipView.setTextColor(getResources().getColor(colorId));
    }

    private void showTipText(String text, int colorId) {
        tipView.setText(text);
        tipView.setTextColor(getResources().getColor(colorId));
    }

    private void showErrorResource(int resId) {
        showTipResourceColor(resId, R.color.gesture_password_error_text);
    }

    private void showErrorText(String text) {
        showTipText(text, R.color.gesture_password_error_text);
    }

    private void uploadPassword(final String p) {
        // The request sends the password field, which in this branch holds the same matching hash
        // as p.
        new UserApi().createHandPassword(password, new BaseApi.BusinessCallback<Boolean>() {
            @Override
            public void onSuccess(BusinessResponse response, Boolean result, String description) {
                // Only a non-null true result with the dialog not cancelled saves the gesture. A
                // false or null result, or a cancelled dialog, falls through to showNetworkError.
                if (result != null && !cancelled) {
                    if (result) {
                        Logger.debug("GesturePassword", "isSuccess");
                        onPasswordSaved();
                        return;
                    }
                    Logger.debug("GesturePassword", "isNotSuccess");
                } else {
                    Logger.debug("GesturePassword", "isNullSuccess");
                }
                showNetworkError();
            }

            @Override
            public void onFailure(BusinessResponse response, Boolean result, String
                    description) {
                showNetworkError();
            }
        });
        // The request is issued before this check. When offline, the error is shown at once
        // instead of a progress dialog.
        if (NetworkUtils.isNetworkConnected(this)) {
            cancelled = false;
            CoordinateValidator.showCancelableProgress(this, null, "", true, new DialogInterface
                    .OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                    showNetworkError();
                }
            });
            return;
        }
        Logger.debug("GesturePassword", "networknot Usable");
        showNetworkError();
    }

    private void returnResult() {
        // With an "activity_jump" extra, the screen opens that destination instead of returning a
        // result. "discover" and "photos" open the tab screen in two different ways, and any other
        // value is passed to openRouteByName. Without the extra, the caller gets RESULT_OK.
        String jump = getIntent().getStringExtra("activity_jump");
        if (!TextUtils.isEmpty(jump)) {
            if ("discover".equals(jump)) {
                ActivityNavigator.openTabsCleared(this);
            } else if ("photos".equals(jump)) {
                ActivityNavigator.openTabs(this);
            } else {
                ActivityNavigator.openRouteByName(this, jump, 0, true);
            }
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void onForgotPassword() {
        // Resetting needs a bound phone or a verified email. Otherwise the user is sent to bind
        // one.
        if (SolsatorSdk.currentUser.getBindPhone() == 1 || SolsatorSdk.currentUser.getEmailState() == User.EMAIL_STATUS_VERIFYED) {
            GesturePasswordUtil.showForgetPasswordDialog(this, new BaseApi.BindResultListener() {
                @Override
                public void onResult(boolean result) {
                    // Once the account password checks out, the lockout is cleared and the stored
                    // gesture is erased. The screen then switches to set mode, so the next two
                    // drawings create a new gesture.
                    if (result) {
                        showInputHint();
                        GesturePasswordUtil.onVerifySuccess();
                        modeType = "2";
                        password = "";
                        hasPassword = false;
                        GesturePasswordUtil.clearGesturePassword();
                    }
                }
            });
        } else {
            GesturePasswordUtil.showBindPhoneDialog(this);
        }
    }

    private void initMode() {
        switch (modeType) {
            case "1":
                showTipResource(R.string.input_gesture_password);
                Analytics.onEvent("event_input_gesture_password_time");
                break;
            case "2":
                // Set mode needs a bound phone or a verified email. Without one, a dialog explains
                // this, and cancelling it finishes this activity.
                if (SolsatorSdk.currentUser.getBindPhone() == 1 || SolsatorSdk.currentUser
                        .getEmailState() == User.EMAIL_STATUS_VERIFYED) {
                    showInputHint();
                } else {
                    GesturePasswordUtil.showSetPasswordDialog(this);
                }
                break;
            case "3":
                showTipResource(R.string.input_original_gesture_password);
                break;
        }
    }

    private void refreshHeadpic() {
        if (!TextUtils.isEmpty(SolsatorSdk.currentUser.getHeadpic())) {
            ImageCacheHelper.showUrl(SolsatorSdk.currentUser.getHeadpic(), headpicView);
        } else {
            ImageCacheHelper.showResource(R.drawable.headicon_o, headpicView);
        }
    }

    private void showInputHint() {
        showTipResource(R.string.input_gesture_password);
    }

    private void showNetworkError() {
        CoordinateValidator.dismissProgress();
        showInputHint();
        // Clearing the field drops any pending new entry.
        password = "";
        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getPageName() {
        return "GesturePassword";
    }

    public void onPasswordSaved() {
        CoordinateValidator.dismissProgress();
        Logger.debug("GesturePassword", "savePassword");
        // The password field still holds the confirmed hash here and is cleared only after it is
        // saved. Message 1001 closes the screen a second later.
        GesturePasswordUtil.saveGesturePassword(password);
        password = "";
        Toast.makeText(this, getResources().getText(R.string
                .set_gesture_password_successful), Toast.LENGTH_SHORT).show();
        handler.sendEmptyMessageDelayed(1001, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("GesturePassword", "oncreate");
        setContentView(R.layout.activity_gesture_password);
        bodyLayout = (FrameLayout) findViewById(R.id.body_layout);
        headpicView = (SimpleDraweeView) findViewById(R.id.gesture_headpic);
        tipView = (TextView) findViewById(R.id.tv_password_tip);
        findViewById(R.id.iv_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("event_forget_gesture_password");
                onForgotPassword();
            }
        });

        // Read once per creation and cleared on switching to set mode. It only chooses the prompt
        // restored after an error.
        hasPassword = PreferenceStore.getBoolean("setting_set_gesture_password", false);
        modeType = getIntent().getStringExtra("mode_type");
        if (TextUtils.isEmpty(modeType)) {
            modeType = "1";
        }
        initMode();
        modeInitDone = true;
        Logger.debug("GesturePassword", "mode + " + modeType);
        loadSavedPassword = true;
        // Refreshes the local copy of the stored hash from the server. The listener reads it
        // lazily on the first drawing.
        GesturePasswordUtil.fetchSavedPassword();
        gestureView = new GestureGrid(this, gestureListener);
        gestureView.setParentView(bodyLayout);
    }

    @Override
    protected void onDestroy() {
        // Removing both message kinds stops a delayed prompt or returnResult from running after
        // the activity is destroyed.
        if (handler != null) {
            handler.removeMessages(1001);
            handler.removeMessages(1002);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshHeadpic();
        // Later resumes rerun initMode, so coming back from a profile or binding screen re-checks
        // the set-mode requirements and restores the prompt.
        if (modeInitDone) {
            modeInitDone = false;
        } else {
            initMode();
        }
    }
}
