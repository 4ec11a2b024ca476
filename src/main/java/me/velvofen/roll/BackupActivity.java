/*
 * Shows the backup screen: the auto-upload switch, upload progress text, device model and
 * releasable storage size, plus links to album choice, the transfer list, the camera roll and
 * cleanup. Upload state is redrawn by updateUploadStatus on resume, when the media content
 * observer fires while attached, and when the once_auto_upload_finish broadcast arrives. The
 * switch writes the setting through PushSettings and syncs it, while a flag stops programmatic
 * switch updates from being treated as user changes. Three one-time overlay hints are shown, each
 * gated by its own preference flag.
 */
package me.velvofen.roll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.provider.db.ContentObservers;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.PreferenceStore;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.cache.PhotoCache;
import me.velvofen.cache.UploadTips;
import me.velvofen.analytics.Analytics;
import me.velvofen.transfer.TransferActivity;
import me.velvofen.util.OverlayHelper;

public class BackupActivity extends BaseActivity {
    @BindView(R.id.tv_backup_progress) TextView mProgressTv;
    @BindView(R.id.tv_backup_mobile_type) TextView mMobileTypeTV;
    @BindView(R.id.tv_backup_releasable_size) TextView mReleasableSizeTV;
    @BindView(R.id.sw_backup_auto_upload) SwitchCompat mAutoUploadSW;
    @BindView(R.id.tv_backup_goto_auto_upload) TextView mGotoAutoUploadTV;
    @BindView(R.id.ll_backup_releasable_size) LinearLayout mReleasableSizeLL;

    /**
     * Attached in onResume and detached in onStop; observerDetached mirrors that state so register
     * and unregister can be called repeatedly.
     */
    private MediaChangeObserver mediaObserver;
    private boolean observerDetached = true;
    private UploadFinishReceiver uploadReceiver;
    /**
     * Set when the user turns auto upload on; the next updateUploadStatus that sees it enabled
     * shows the progress hint, and only if it has never been shown before.
     */
    private boolean progressMaskPending = false;
    /** True while updateUploadStatus sets the switch, so the listener ignores that change. */
    private boolean updatingSwitch = false;

    /**
     * Runs on the main-looper handler given in onCreate, so updateUploadStatus touches views on
     * the UI thread.
     */
    private class MediaChangeObserver extends ContentObserver {
        public MediaChangeObserver(Handler hander) {
            super(hander);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Change callbacks that are still queued when the observer is detached arrive here and
            // are dropped.
            if (observerDetached) {
                return;
            }
            updateUploadStatus();
        }
    }

    private class UploadFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equals("once_auto_upload_finish")) {
                CoordinateValidator.reset();
                updateUploadStatus();
            }
        }
    }

    /**
     * The guard stops a second onResume without an onStop in between from registering the same
     * observer twice.
     */
    private void registerMediaObserver() {
        if (!observerDetached) {
            return;
        }
        ContentObservers.registerUpLoadFileObserver(this, mediaObserver);
        observerDetached = false;
    }

    private void unregisterMediaObserver() {
        if (observerDetached) {
            return;
        }

        // The flag is set before unregistering, so any callback delivered afterwards is ignored.
        observerDetached = true;
        ContentObservers.unregisterObserver(this, mediaObserver);
    }

    /**
     * Reads the size saved under sp_releasable_releasableSize; zero or negative hides the whole
     * row, otherwise the value is shown using the platform file-size formatter.
     */
    private void updateReleasableSize() {
        long releasableSize = PreferenceStore.getLong("sp_releasable_releasableSize");
        if (releasableSize > 0) {
            mReleasableSizeLL.setVisibility(View.VISIBLE);
            mReleasableSizeTV.setText(Formatter.formatFileSize(this, releasableSize));
        } else {
            mReleasableSizeLL.setVisibility(View.GONE);
        }
    }

    private void updateUploadStatus() {
        boolean isAutoUpload = PushSettings.isAutoUploadEnabled(this);
        // Changing the switch here fires onAutoUploadChanged through the bound listener, which
        // ignores it while updatingSwitch is set.
        if (isAutoUpload != mAutoUploadSW.isChecked()) {
            updatingSwitch = true;
            mAutoUploadSW.setChecked(isAutoUpload);
            updatingSwitch = false;
        }

        if (isAutoUpload) {
            mGotoAutoUploadTV.setTextColor(getResources().getColor(R.color.colorMenu));
            // The hint needs both the pending flag from a user switch-on and no earlier showing
            // recorded under sp_mask_backup_progress; the pending flag is cleared first so later
            // updates skip it.
            if (!PreferenceStore.getBoolean("sp_mask_backup_progress") && progressMaskPending) {
                progressMaskPending = false;
                showProgressMask();
                PreferenceStore.putBoolean("sp_mask_backup_progress", true);
            }
        } else {
            mGotoAutoUploadTV.setTextColor(getResources().getColor(R.color.colorGrey));
        }

        int status = UploadTips.getUploadStatusCode(this);
        // Code 3 formats text with the cached photo count; every other code gets its text from
        // UploadTips, which is also told whether Wi-Fi is connected. showProgressMask builds its
        // text the same way.
        if (status == 3) {
            mProgressTv.setText(getString(R.string.at_backup_uploadphotos_status_succ_android,
                    PhotoCache.getInstance().getCount()));
        } else {
            boolean wifiConnected = NetworkUtils.isWifiConnected(this);
            mProgressTv.setText(UploadTips.getStatusText(this, status, wifiConnected));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_backup);
        ButterKnife.bind(this);
        setupToolbar(R.string.at_backup_title);
        mMobileTypeTV.setText(Build.MODEL);

        // Registered here and removed only in onDestroy, so broadcasts also update the screen
        // while it is stopped.
        registerUploadReceiver();

        // Must exist before onResume, because registerMediaObserver passes this field.
        mediaObserver = new MediaChangeObserver(new Handler(getMainLooper()));

        // Both hints are posted on this handler 500 ms later and check auto upload when they run,
        // so for a given state at most one of them shows. Each flag is saved only when its hint
        // actually shows, so a hint that did not show is tried again on a later onCreate.
        final Handler handler = new Handler();

        // show auto upload mask
        if (!PreferenceStore.getBoolean("sp_mask_backup_showed")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!PushSettings.isAutoUploadEnabled(BackupActivity.this)) {
                        showAutoUploadMask();
                        PreferenceStore.putBoolean("sp_mask_backup_showed", true);
                    }
                }
            }, 500);
        }

        // show clean
        if (!PreferenceStore.getBoolean("sp_mask_clean_btn")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (PushSettings.isAutoUploadEnabled(BackupActivity.this)) {
                        showCleanMask();
                        PreferenceStore.putBoolean("sp_mask_clean_btn", true);
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void onDestroy() {
        // Usually already detached by onStop; the flag guard makes this call a no-op in that case.
        unregisterMediaObserver();
        unregisterUploadReceiver();
        super.onDestroy();
    }

    @OnClick(R.id.tv_backup_goto_auto_upload)
    void onGotoAutoUploadClicked() {
        // The link is coloured grey while auto upload is off (see updateUploadStatus), and clicks
        // are ignored then.
        if (!PushSettings.isAutoUploadEnabled(this)) {
            return;
        }
        Analytics.onEvent("event_backup_goto_auto_upload");
        startActivity(new Intent(this, AutoUploadActivity.class));
    }

    @OnCheckedChanged(R.id.sw_backup_auto_upload)
    void onAutoUploadChanged(boolean on) {
        // Skips calls triggered when updateUploadStatus sets the switch, so a refresh never writes
        // the setting back or logs an event.
        if (updatingSwitch) {
            return;
        }
        PushSettings.setAutoUploadEnabled(this, on);
        if (on) {
            Analytics.onEvent("event_backup_auto_upload_switch_on");
            progressMaskPending = true;
            // The checking message stays until the next status refresh replaces it.
            mProgressTv.setText(getString(R.string.at_backup_uploadphotos_status_check_android));
        } else {
            Analytics.onEvent("event_backup_auto_upload_switch_off");
        }

        PushSettings.syncPushSettings(this);
    }

    @Override
    protected void onResume() {
        // The observer is attached before the status is read, so changes made after the read still
        // trigger a refresh; super is called last.
        registerMediaObserver();
        updateReleasableSize();
        updateUploadStatus();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaching here stops refreshes while the screen is hidden; onResume attaches the
        // observer again and redraws.
        unregisterMediaObserver();
    }

    @OnClick(R.id.tv_backup_clean_btn)
    void onCleanBtnClicked() {
        Analytics.onEvent("event_backup_clean_btn");
        int cameraCount = PhotoCache.getInstance().getCount();
        // Opens the scan screen only when PhotoCache holds at least one item; otherwise it shows a
        // short toast.
        if (cameraCount > 0) {
            startActivity(new Intent(this, ScanReleasableActivity.class));
        } else {
            Toast.makeText(this, getString(R.string.at_backup_aready_none), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.rl_backup_goto_camera_roll)
    void onGotoChooseUploadClicked() {
        Analytics.onEvent("event_backup_goto_camera_roll");
        startActivity(new Intent(this, CameraRollActivity.class));
    }

    @OnClick(R.id.rl_backup_goto_upload_list)
    void onProgressClicked() {
        Analytics.onEvent("event_backup_click_progress");
        startActivity(new Intent(this, TransferActivity.class));
    }

    private void showAutoUploadMask() {
        OverlayHelper.showOverlay(this, R.layout.mask_backup_upload, R.id.sw_mask_backup_upload,
                new OverlayHelper.OverlayListener() {
                    @Override
                    public void onActionClick() {
                        Analytics.onEvent("event_tabs_auto_switch_target");
                        // Turns auto upload on through the same path as the switch, but without
                        // checking the switch; the switch is updated on the next
                        // updateUploadStatus.
                        onAutoUploadChanged(true);
                    }

                    @Override
                    public void onBackgroundClick() {
                        Analytics.onEvent("event_tabs_auto_switch_rest");
                    }
                });
    }

    private void showCleanMask() {
        OverlayHelper.showOverlay(this, R.layout.mask_backup_clean, R.id.rl_mask_backup_clean,
                new OverlayHelper.OverlayListener() {
                    @Override
                    public void onActionClick() {
                        Analytics.onEvent("event_tabs_auto_clean_target");
                        startActivity(new Intent(BackupActivity.this, ScanReleasableActivity.class));
                    }

                    @Override
                    public void onBackgroundClick() {
                        Analytics.onEvent("event_tabs_auto_clean_rest");
                    }
                });
    }

    private void showProgressMask() {
        View rootView = OverlayHelper.showOverlay(this, R.layout.mask_backup_progress, R.id.rl_mask_backup_progress,
                new OverlayHelper.OverlayListener() {
                    @Override
                    public void onActionClick() {
                        Analytics.onEvent("event_tabs_auto_progress_target");
                        onProgressClicked();
                    }

                    @Override
                    public void onBackgroundClick() {
                        Analytics.onEvent("event_tabs_auto_progress_rest");
                    }
                });

        // Uses the root view returned by OverlayHelper to fill in the hint's own status label.
        TextView statusTV = (TextView) rootView.findViewById(R.id.tv_mask_backup_progress);
        int status = UploadTips.getUploadStatusCode(this);
        String statusText;
        if (status == 3) {
            statusText = getString(R.string.at_backup_uploadphotos_status_succ_android,
                    PhotoCache.getInstance().getCount());
        } else {
            boolean wifiConnected = NetworkUtils.isWifiConnected(this);
            statusText = UploadTips.getStatusText(this, status, wifiConnected);
        }
        statusTV.setText(statusText);
    }


    private void registerUploadReceiver() {
        // The null check stops a second call from registering another receiver;
        // unregisterUploadReceiver clears the field, so a later call can register again.
        if (uploadReceiver == null) {
            uploadReceiver = new UploadFinishReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("once_auto_upload_finish");
            registerReceiver(uploadReceiver, filter);
        }

    }

    private void unregisterUploadReceiver() {
        if (uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
            uploadReceiver = null;
        }
    }

    @Override
    public String getPageName() {
        return "BackupActivity";
    }
}
