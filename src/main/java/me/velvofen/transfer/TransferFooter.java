/*
 * Controls the pause-all and resume-all buttons under the transfer list, using the counts and
 * flags of one TransferCache. refresh shows the button bar only when the cache has transfers, then
 * enables or disables each button. The click handler pauses or resumes every record for the
 * cache's content Uri through TransferDao.
 */
package me.velvofen.transfer;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.provider.dao.TransferDao;
import com.solsator.sdk.provider.model.Transfer;

import me.velvofen.R;
import me.velvofen.cache.TransferCache;

public class TransferFooter implements View.OnClickListener{

    private View buttonContainer;

    private TextView pauseAllView;

    private TextView recoveryAllView;

    private int enabledColor;

    private int disabledColor;

    private TransferCache transferManager;

    private Context context;

    /**
     * These flags hold the state last drawn. The constructor sets each to the opposite of what the
     * first update needs, so that update applies the color and listener: with running transfers,
     * pauseAllDisabled starts true and the first refresh enables the button; with none, it starts
     * false and the first refresh disables it.
     */
    private boolean pauseAllDisabled;

    private boolean recoveryAllDisabled;

    public TransferFooter(Context context, View rootView, TransferCache transferManager) {
        this.context = context;
        buttonContainer = rootView.findViewById(R.id.transfer_button);
        pauseAllView = (TextView) rootView.findViewById(R.id.action_pause_all);
        recoveryAllView = (TextView) rootView.findViewById(R.id.action_recovery_all);
        enabledColor = context.getResources().getColor(R.color.colorMyMenu);
        disabledColor = context.getResources().getColor(R.color.transfer_no_select);
        this.transferManager = transferManager;
        pauseAllDisabled = this.transferManager.hasRunning();
        recoveryAllDisabled = this.transferManager.hasPending();
    }

    private void updatePauseAll() {
        if (transferManager.hasRunning()) {
            // Views change only when the state flips, so repeated refreshes with the same result
            // do nothing.
            if (pauseAllDisabled) {
                pauseAllDisabled = false;
                pauseAllView.setTextColor(enabledColor);
                pauseAllView.setOnClickListener(this);
            }
        } else {
            if (!pauseAllDisabled) {
                pauseAllDisabled = true;
                pauseAllView.setTextColor(disabledColor);
                // Removing the listener is what stops the button working; the color only shows the
                // state.
                pauseAllView.setOnClickListener(null);
            }
        }
    }

    private void updateRecoveryAll() {
        if (transferManager.hasPending()) {
            if (recoveryAllDisabled) {
                recoveryAllDisabled = false;
                recoveryAllView.setTextColor(enabledColor);
                recoveryAllView.setOnClickListener(this);
            }
        } else {
            if (!recoveryAllDisabled) {
                recoveryAllDisabled = true;
                recoveryAllView.setTextColor(disabledColor);
                recoveryAllView.setOnClickListener(null);
            }
        }
    }

    private void pauseAll() {
        TransferDao.updateStatusAll(context, transferManager.getContentUri(), Transfer.STATUS_PAUSE);
    }

    private void recoveryAll() {
        // When the cache is not retryable but still has running transfers, only the push state for
        // that direction is set to 32 and no rows change; otherwise every record for the Uri is
        // set to loading.
        if (!transferManager.isRetryable() && transferManager.hasRunning()) {
            if (transferManager.isUpload()) {
                PushSettings.setUploadPushState(context, 32);
            } else {
                PushSettings.setDownloadPushState(context, 32);
            }
        } else {
            TransferDao.updateStatusAll(context, transferManager.getContentUri(), Transfer.STATUS_LOADING);
        }
    }

    public void refresh() {
        // With no transfers the whole bar is hidden and the button states are left as they were.
        if (transferManager.getCount() > 0) {
            if (buttonContainer.getVisibility() != View.VISIBLE) {
                buttonContainer.setVisibility(View.VISIBLE);
            }
            updatePauseAll();
            updateRecoveryAll();
        } else {
            if (buttonContainer.getVisibility() != View.GONE) {
                buttonContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_pause_all:
                pauseAll();
                break;
            case R.id.action_recovery_all:
                recoveryAll();
                break;
        }
    }
}
