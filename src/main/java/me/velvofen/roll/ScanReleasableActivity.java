/*
 * Shows a scanning screen while a background service looks for storage that can be freed, and
 * hands off to the result screen when the scan ends. onCreate binds views, registers a local
 * broadcast receiver, then starts an endless search animation and the service, unless the service
 * is already running. The service reports through broadcasts whose status extra either updates the
 * running size or ends the scan. When the scan ends, the animation stops, the result screen opens
 * and this screen finishes. onDestroy cancels the animator and drops the receiver.
 */
package me.velvofen.roll;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solsator.sdk.util.CoordinateValidator;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.analytics.Analytics;
import me.velvofen.service.ScanReleasableService;

public class ScanReleasableActivity extends BaseActivity {

    @BindView(R.id.left)
    TextView mToolbarLeftTV;

    @BindView(R.id.tv_scan_releasable_size)
    TextView mReleasableSizeTv;
    @BindView(R.id.iv_scan_releasable_search)
    ImageView mSearchingIV;

    private ValueAnimator animator;
    private ScanStatusReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_releasable);
        // Must follow setContentView, since binding looks the views up in the layout just set.
        ButterKnife.bind(this);

        setupToolbar();
        // The receiver is registered before the service is started, so broadcasts sent once the
        // scan begins find it listening.
        registerScanReceiver();
        startScan();
    }

    @Override
    public String getPageName() {
        return "ScanReleasableActivity";
    }


    @Override
    protected void onDestroy() {
        if (animator != null) {
            // The animator repeats forever, so it would keep driving this activity's views unless
            // it is cancelled here.
            animator.cancel();
        }
        unregisterScanReceiver();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Analytics.onEvent("event_scan_releasable_cancel");

        super.onBackPressed();
    }

    private class ScanStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status extra defaults to 0 and is treated like the finished case. Values
            // other than 0 and 1 are ignored.
            switch (intent.getIntExtra("status",0)) {
                case 0:
                    showScanResult();
                    return;
                case 1:
                    updateReleasableSize(intent);
                    return;
            }
        }
    }

    private void updateReleasableSize(Intent intent) {
        // Read as a byte count for formatFileSize. With the extra absent, the text shows a zero
        // size.
        long releasableSize = intent.getLongExtra("all_size_progress", 0);
        String sizeFormatted = Formatter.formatFileSize(this, releasableSize);
        mReleasableSizeTv.setText(sizeFormatted);
    }

    private void setupToolbar() {
        setupToolbar(R.string.at_release_title);

        mToolbarLeftTV.setText(getString(R.string.cancel));
    }

    private void startScan() {
        setupAnimator();
        animator.start();

        // If a scan is already running, for example after this screen was left and reopened, no
        // second service is started and this screen just waits for the running scan's broadcasts.
        if (!CoordinateValidator.isServiceRunning(this, "me.velvofen.service.ScanReleasableService")) {
            startService(new Intent(this, ScanReleasableService.class));
        }
    }

    private void setupAnimator() {
        // The value runs linearly from 0 to 2 every 2000 ms, so PI times it sweeps one full turn
        // per cycle. At 0 the offset is (0, 40), and at 0.5 it is (40, 0).
        animator = ValueAnimator.ofFloat(0, 2);
        animator.setInterpolator(null);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);

        // moves the search icon along a circle of radius 40
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();

                mSearchingIV.setTranslationX((float) (40 * Math.sin(Math.PI * value)));
                mSearchingIV.setTranslationY((float) (40 * Math.cos(Math.PI * value)));
            }
        });
    }

    private void showScanResult() {
        // end() jumps to the final value and stops the repeat before this screen goes away.
        animator.end();
        ScanResultActivity.start(this);
        finish();
    }

    private void registerScanReceiver() {
        IntentFilter intentFilter = new IntentFilter("me.velvofen.service.ScanReleasableService.BROADCAST");
        receiver = new ScanStatusReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    private void unregisterScanReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
