/*
 * Drives one banner text view that shows either a confirmation error or a no-network message,
 * chosen from the display state passed to update. The banner is hidden while the dialog is showing
 * or when no case applies.
 */
package me.velvofen.transfer;

import android.view.View;
import android.widget.TextView;

import me.velvofen.R;

public class WifiErrorNotifier {

    private TextView notifyView;

    public WifiErrorNotifier(View contentView) {
        notifyView = (TextView) contentView.findViewById(R.id.wifi_error_notify);
    }

    /**
     * 显示wifi错误信息
     */
    private void showWifiErrorView(boolean show) {
        if (show) {
            if (notifyView.getVisibility() != View.VISIBLE) {
                notifyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (notifyView.getVisibility() != View.GONE) {
                notifyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示客户端未确认传输的错误信息
     */
    private void showAndroidConfirmError() {
        showWifiErrorView(true);
        notifyView.setText(R.string.at_transfer_err_confirm_android);
    }

    /**
     * 没有网络错误提示
     */
    private void showNetworkUnavailable() {
        showWifiErrorView(true);
        notifyView.setText(R.string.network_unavailable);
    }

    /**
     * 隐藏网络告警提示
     */
    public void hide() {
        showWifiErrorView(false);
    }

    /**
     * Traces: dialog hidden, connType 1 and isRunning true shows the confirm text. The same case
     * with isRunning false leaves show false, so the banner hides. connType 4 shows the no-network
     * text whatever isRunning is. Any other value hides the banner.
     */
    public void update(boolean isDialogShowing, int connType, boolean isRunning) {
        boolean show = false;
        if (!isDialogShowing) {
            // 有弹窗的情况下不显示
            switch (connType) {
                case 1:
                    show = showAndroidConfirmError(isRunning);
                    break;
                case 4:
                    showNetworkUnavailable();
                    show = true;
                    break;
                default:
            }
        }

        if (!show) {
            // 默认是隐藏
            hide();
        }
    }

    private boolean showAndroidConfirmError(boolean isRunning) {
        if (isRunning) {
            showAndroidConfirmError();
            return true;
        }

        return false;
    }
}
