/*
 * Asks the user whether pending uploads or downloads may go on without Wi-Fi, and stores the
 * answer in PushSettings. checkAndShow decides whether to show the dialog. A button tap or a
 * cancel goes through handleChoice, which records the choice, clears the pending notification and
 * dismisses; the callback is then told the dialog closed. The uploading flag picks which settings,
 * texts and counters are used throughout.
 */
package me.velvofen.transfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.util.NotificationUtils;

import me.velvofen.R;

public class NoWifiDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    private Activity activity;

    private Dialog dialog = null;

    private boolean uploading;

    private DialogCallback listener;

    /**
     * Pending transfer count read in checkAndShow; handleChoice also uses it as the notification
     * id it cancels.
     */
    private int pendingCount = 0;

    public NoWifiDialog(Activity activity, boolean uploading, DialogCallback listener) {
        this.activity = activity;
        this.uploading = uploading;
        this.listener = listener;
    }

    private void showDialog() {
        // A dialog that was already built is shown again rather than inflated anew; dismiss clears
        // the field, so the next call builds a fresh one.
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
            return;
        }

        View dialogView = activity.getLayoutInflater().inflate(R.layout.transfer_dialog, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView subtitle = (TextView) dialogView.findViewById(R.id.subtitle);

        CheckBox check = (CheckBox) dialogView.findViewById(R.id.check);
        check.setText(R.string.at_transfer_no_more_confirm);

        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        cancel.setText(R.string.at_transfer_no_wifi_suspend);

        cancel.setOnClickListener(this);

        TextView confirm = (TextView) dialogView.findViewById(R.id.confirm);
        confirm.setOnClickListener(this);

        int confirmText;
        if (uploading) {
            title.setText(R.string.upload_notify_title);
            subtitle.setText(R.string.at_upload_dialog_subtext);
            confirmText = R.string.at_upload_no_wifi_continue;
        } else {
            title.setText(R.string.download_notify_title);
            subtitle.setText(R.string.at_download_dialog_subtext);
            confirmText = R.string.at_download_no_wifi_continue;
        }
        confirm.setText(confirmText);

        // Both buttons carry the checkbox as their tag, so onClick can read its state whichever
        // button was pressed.
        cancel.setTag(check);
        confirm.setTag(check);

        dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.setContentView(dialogView);
        // Touching outside does nothing, so only a back press cancels, and that reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(this);
        dialog.show();
    }

    /**
     * Check block states and show dialog to user.
     */
    public void checkAndShow(boolean checked) {
        // The dialog shows only when checked is true, the always setting is off and the pending
        // count is above zero; every other case dismisses any open dialog.
        if (checked &&
                !(uploading ? PushSettings.isUploadAlwaysChecked(activity) : PushSettings.isDownloadAlwaysCheck(activity))) {
            pendingCount = uploading ? PushSettings.getUploadPushFlag(activity) : PushSettings.getDownloadPush(activity);
            if (pendingCount > 0) {
                showDialog();
                return;
            }
        }
        dismiss();
    }

    public void handleChoice(boolean checked, int id) {
        int pushState;
        // Confirm maps to 33 when the box is ticked and 32 when not; any other id, including the 0
        // passed from onCancel, maps to 17 or 16.
        if (id == R.id.confirm) {
            pushState = checked ? 33 : 32;
        } else {
            pushState = checked ? 17 : 16;
        }

        if (uploading) {
            PushSettings.removeUploadPush(activity);
            PushSettings.setUploadAlwaysChecked(activity, checked);
            PushSettings.setUploadPushState(activity, pushState);
        } else {
            PushSettings.removeDownloadPush(activity);
            PushSettings.setDownloadAlwaysCheck(activity, checked);
            PushSettings.setDownloadPushState(activity, pushState);
        }

        if (pendingCount > 0) {
            NotificationUtils.cancelNotification(activity, pendingCount);
        }

        dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // A cancel is stored like the non-confirm button with the box unticked, so the stored
        // state becomes 16.
        handleChoice(false, 0);
        listener.onDialogClosed();
    }

    @Override
    public void onClick(View v) {
        handleChoice(((CheckBox) v.getTag()).isChecked(), v.getId());
        listener.onDialogClosed();
    }


    protected interface DialogCallback {

        /**
         * Called after the dialog has been closed
         */
        public void onDialogClosed();
    }
}
