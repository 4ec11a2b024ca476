/*
 * Runs the login entry screen. It picks the logo by region, shows a slogan, and builds the privacy
 * agreement line with two clickable links. The login and register buttons open
 * LoginInWithPhoneActivity, for register with mode 5, but only while the privacy toggle is
 * checked; otherwise a toast asks for confirmation. Social login goes to SocialLoginHandler, which
 * gets privacyChecker and the activity results. An update check runs at start, and once it is
 * dismissed a broadcast receiver shows download progress in a dialog. A user who is already logged
 * in is sent on to CameraActivity from onResume.
 */
package me.velvofen.login;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tuya.smart.jsbridge.utils.TuyaWebUrlManager;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.broadcast.ReceiverManager;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.PreferenceUtil;

import me.velvofen.R;
import me.velvofen.app.VelvofenLauncher;
import me.velvofen.app.AppManager;
import me.velvofen.app.BaseActivity;
import me.velvofen.cache.ServerController;
import me.velvofen.camera2.CameraActivity;
import me.velvofen.stats.session.UpdateChecker;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.ConfigUtil;
import me.velvofen.util.LinkTextBuilder;
import me.velvofen.util.UiHelper;

public class LoginActivity extends BaseActivity {

    /**
     * Created in onCreate. onActivityResult, onKeyDown and onResume all call it.
     */
    private SocialLoginHandler presenter;

    public interface PrivacyChecker {
        boolean isPrivacyAgreed();
    }

    private ToggleButton privacyToggle;

    /**
     * Reads the toggle only when asked, so it works even though privacyToggle is assigned after
     * the presenter is created, as long as it is called after onCreate finishes.
     */
    private PrivacyChecker privacyChecker = new PrivacyChecker() {
        @Override
        public boolean isPrivacyAgreed() {
            return privacyToggle.isChecked();
        }
    };
    /**
     * Starts true and turns false only through the dismiss listener. Dialog.hide does not dismiss,
     * so hiding at 0 or 100 still lets later progress show the dialog again.
     */
    private boolean downloadDialogShowing = true;
    private DownloadProgressReceiver downloadReceiver;
    private ProgressDialog downloadDialog;

    private void updateDownloadProgress(int progress) {
        // Shows progress only if the dialog exists, has not been dismissed, and the
        // "sp_popup_install" preference is true.
        if (downloadDialog != null && downloadDialogShowing && PreferenceUtil.getBoolean("sp_popup_install")) {
            downloadDialog.show();
            downloadDialog.setProgress(progress);
        }
    }

    private class DownloadProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                if (downloadDialog == null) {
                    return;
                }

                int progress = intent.getIntExtra("download_progress", 0);
                Log.d("LoginActivity", "Receive Download progress: " + progress);
                // Values 1 to 99 update the bar. 0 hides the dialog, and so does a missing extra,
                // which defaults to 0; 100 or more also hides it.
                if (progress > 0 && progress < 100) {
                    updateDownloadProgress(progress);
                } else {
                    downloadDialog.hide();
                }
            }

        }
    }

    private void openWebPage(String url, String title) {
        TuyaWebUrlManager.startWebViewActivityNoLoginNeedWithTitle(this, title, url);
    }

    /**
     * Builds the agreement line at text size 13: the tip in subtitle colour, a clickable terms
     * link, "and", and a clickable privacy link. Each link opens a web page titled with its own
     * label.
     */
    public void setPrivacyText(TextView view) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String p1 = getString(R.string.ty_private_user_agree_tip) + " ";
        String tos = getString(R.string.service_agreement);
        String privacy = getString(R.string.privacy);
        spannableStringBuilder.append(p1 + tos + privacy);

        LinkTextBuilder textBuilder = new LinkTextBuilder();
        textBuilder.append(p1, 13, ContextCompat.getColor(getApplicationContext(), R.color.device_subtitle_font));

        textBuilder.appendClickable(tos, 13, ContextCompat.getColor(getApplicationContext(), R.color.color_22242C), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(VelvofenLauncher.getTermsOfServiceUrl(), tos);
            }
        });
        textBuilder.append(" " + getString(R.string.login_and) + " ", 13, getResources().getColor(R.color.device_subtitle_font));
        textBuilder.appendClickable(privacy, 13, ContextCompat.getColor(getApplicationContext(), R.color.color_22242C), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(VelvofenLauncher.getPrivacyPolicyUrl(), privacy);
            }
        });
        textBuilder.applyTo(view);
    }

    private void showSlogan() {
        TextView sloganView = (TextView) findViewById(R.id.velvofen_slogan);
        sloganView.setText(ConfigUtil.getConfig().getIndexAd());
    }

    private void initDownloadDialog() {
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setMax(100);
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                downloadDialogShowing = false;
            }
        });
    }

    /**
     * The action string must match the one the update broadcast is sent with. The receiver is
     * registered only after the update dialog is dismissed.
     */
    private void registerDownloadReceiver() {
        IntentFilter broadcastFilter = new IntentFilter(
                "me.velvofen.service.UpdateService.BROADCAST");
        downloadReceiver = new DownloadProgressReceiver();
        registerReceiver(downloadReceiver, broadcastFilter);
    }

    /**
     * Clears the field after unregistering, so a second call does nothing. onDestroy calls this
     * even if the receiver was never registered.
     */
    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    private void showStartupDialog() {
        new UpdateChecker(this, new UpdateChecker.OnUpdateListener() {
            @Override
            public void onUpdateDismissed() {
                registerDownloadReceiver();
            }
        });
    }

    @Override
    public String getPageName() {
        return "LoginActivity";
    }

    @Override
    protected void initAnalytics() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling finishes this activity, the whole app exits.
        AppManager.exit(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ImageView logo = (ImageView) findViewById(R.id.login_logo);
        logo.setImageResource(CoordinateValidator.isChinaRegion()
                ? R.drawable.at_logo_cn : R.drawable.at_logo_en);

        findViewById(R.id.email_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privacyToggle.isChecked()) {
                    UiHelper.startActivityWithClass(LoginActivity.this, LoginInWithPhoneActivity.class, null, true);
                } else {
                    Toast.makeText(LoginActivity.this, R.string.ty_home_privacy_second_confirm_content, Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.email_reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privacyToggle.isChecked()) {
                    Intent intent = new Intent(LoginActivity.this, LoginInWithPhoneActivity.class);
                    // Mode 5 tells LoginInWithPhoneActivity to open in register mode rather than
                    // login mode.
                    intent.putExtra("mode", 5);
                    UiHelper.startActivityWithClass(LoginActivity.this, LoginInWithPhoneActivity.class, intent, true);
                } else {
                    Toast.makeText(LoginActivity.this, R.string.ty_home_privacy_second_confirm_content, Toast.LENGTH_LONG).show();
                }
            }
        });

        presenter = new SocialLoginHandler(this, privacyChecker);
        initDownloadDialog();
        showSlogan();
        showStartupDialog();

        privacyToggle = (ToggleButton) findViewById(R.id.tgl_agree_privacy);
        privacyTextView = (TextView) findViewById(R.id.tv_privacy_agreement);
        setPrivacyText(privacyTextView);
    }
    private TextView privacyTextView;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Pressing back resets the presenter's processing state before normal key handling.
            presenter.setProcessing(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A user who is already logged in skips this screen: the server and receivers start, and
        // CameraActivity opens. Otherwise the presenter's processing state is reset for a new
        // attempt.
        if (SolsatorSdk.currentUser.isLogin()) {
            ServerController.startServer(this);
            ReceiverManager.start();
            ActivityNavigator.startIntent(this, new Intent(this, CameraActivity.class), 0, true);
        } else {
            presenter.setProcessing(false);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterDownloadReceiver();
    }
}
