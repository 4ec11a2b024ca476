/*
 * Shows the upload or the download transfer list, chosen by a mode value that comes from the
 * fragment arguments or from saved state. onViewCreated builds everything in a fixed order:
 * restore the mode, start the transfer controller, build the footer, dialog and banners, set up
 * the optional wifi switch and the list, and refresh once. The controller calls back into call and
 * onTransfersChanged to update the panels and the adapter. A visibility flag set from outside
 * decides whether refreshUi updates the panels or dismisses the dialog. The controller is
 * restarted in onResume and stopped in onStop and onDestroy.
 */
package me.velvofen.transfer;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.provider.dao.PushSettings;

import me.velvofen.R;
import me.velvofen.app.BaseFragment;
import me.velvofen.cache.Callback;
import me.velvofen.cache.TransferCache;
import me.velvofen.cache.UploadTips;
import me.velvofen.view.PinnedSectionListView;

public class TransferFragment extends BaseFragment implements Callback, TransferCache.ChangeListener,
        NoWifiDialog.DialogCallback {

    /**
     * Both values are stored under the same keys that restoreArguments and onSaveInstanceState
     * use, so the three places must keep the key names in step.
     */
    private static TransferFragment newInstance(boolean showWifiView, int mode) {
        TransferFragment fragment = new TransferFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_wifi_view", showWifiView);
        args.putInt("transfer_mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /** 传输管理器 */
    private TransferCache transferController;

    /**
     * True only when the mode is 0. It picks the controller class in initController and is passed
     * to NoWifiDialog.
     */
    private boolean isUpload;

    private boolean showWifiView = true;

    private TransferFooter transferPanel;
    private TransferAdapter transferAdapter;
    private WifiErrorNotifier wifiErrorView;
    private VipTipView vipTipView;

    private NoWifiDialog noWifiDialog;

    /**
     * Starts false and changes only through setVisibleToUser, so refreshUi dismisses the dialog
     * until a caller marks the page visible.
     */
    private boolean isVisibleToUser = false;

    /**
     * Saved state takes priority over the arguments. For example, a saved transfer_mode of 1 gives
     * isUpload false. With no saved state and null arguments, the defaults stay as they are: the
     * wifi view is shown and isUpload is false.
     */
    private void restoreArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            showWifiView = savedInstanceState.getBoolean("show_wifi_view", true);
            isUpload = savedInstanceState.getInt("transfer_mode", 0) == 0;
        } else {
            Bundle args = getArguments();
            if (args == null) {
                return;
            }
            showWifiView = args.getBoolean("show_wifi_view", true);
            isUpload = args.getInt("transfer_mode", 0) == 0;
        }
    }

    /**
     * Runs only for fragments built with showWifiView true, which is the upload fragment. The
     * switch starts from the stored wifi-only setting. Each toggle updates the push state, saves
     * the wifi-only flag and then syncs the push settings.
     */
    private void setupWifiSwitch(View contentView) {
        if (!showWifiView) {
            return;
        }

        contentView.findViewById(R.id.wifi_button).setVisibility(View.VISIBLE);
        SwitchCompat wifiSwitch = (SwitchCompat) contentView.findViewById(R.id.switch_up_and_download);
        // 设置开关状态
        wifiSwitch.setChecked(PushSettings.isUploadWifiOnly(getActivity()));
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setChecked(isChecked);

                if (isChecked) {
                    PushSettings.resetUploadPush(getActivity());
                } else {
                    PushSettings.setUploadPushStateSilently(getActivity(), 32);
                }

                PushSettings.setUploadWifiOnly(getActivity(), isChecked);

                // 同步推送设置
                PushSettings.syncPushSettings(getActivity());
            }
        });
    }

    /**
     * Must run after initController because the footer receives the controller, and after
     * restoreArguments because the dialog receives isUpload.
     */
    private void initPanels(View contentView) {
        transferPanel = new TransferFooter(getActivity(), contentView, transferController);
        noWifiDialog = new NoWifiDialog(getActivity(), isUpload, this);
        wifiErrorView = new WifiErrorNotifier(contentView);
        vipTipView = new VipTipView(contentView);
    }

    /**
     * The adapter reads from the same controller as the footer, so both show the same transfers.
     */
    private void setupTransferList(View contentView) {
        transferAdapter = new TransferAdapter(getActivity(), transferController);
        PinnedSectionListView transferList = (PinnedSectionListView) contentView
                .findViewById(R.id.pay_method_list);
        transferList.setShadowVisible(false);
        transferList.setAdapter(transferAdapter);
    }

    /**
     * 构造上传页面
     */
    public static TransferFragment newUploadFragment() {
        return newInstance(true, 0);
    }

    /**
     * 构造下载页面
     */
    public static TransferFragment newDownloadFragment() {
        return newInstance(false, 1);
    }

    /**
     * 初始化数据源
     */
    private void initController() {
        if (isUpload) {
            transferController = new UploadTips(getActivity(), true);
        } else {
            transferController = new TransferCache(getActivity(), 1, true);
        }
        transferController.setStatusListener(this);
        transferController.setChangeListener(this);
        transferController.start(true);
    }

    /**
     * Status callback from the controller. It refreshes the panels first and then reloads the
     * adapter's data.
     */
    @Override
    public void call() {
        refreshUi();
        transferAdapter.reload();
    }

    /**
     * 设置当前Fragment是否可见
     */
    public void setVisibleToUser(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onDialogClosed() {
        refreshUi();
    }

    @Override
    public String getPageName() {
        return "TransferFragment";
    }

    /**
     * While the dialog is showing, back is consumed and the dialog gets a false choice. Otherwise
     * false is returned so the host handles back.
     */
    @Override
    public boolean handleBackPressed() {
        if (noWifiDialog.isShowing()) {
            noWifiDialog.handleChoice(false, 0);
            return true;
        }
        return false;
    }

    /**
     * Only redraws the rows from the controller's current data, without the reload that call
     * performs.
     */
    @Override
    public void onTransfersChanged() {
        transferAdapter.notifyDataSetChanged();
    }

    @Override
    public String toString() {
        return "mIsUpload=" + isUpload + ", mIsCreated=" + viewCreated + ", mIsVisible=" + isVisibleToUser
                + ", mDialog show="
                + (noWifiDialog == null ? "null" : noWifiDialog.isShowing());
    }

    /**
     * 刷新界面
     */
    public void refreshUi() {
        // The panels and dialog used below are built only in onViewCreated, so refreshes before
        // viewCreated is set are dropped.
        if (!viewCreated) {
            return;
        }

        // A display state of 1 asks the dialog to show, and the same value later selects the
        // confirm banner in WifiErrorNotifier.
        if (isVisibleToUser) {
            // The dialog check must come before the banner update, because the banner reads
            // noWifiDialog.isShowing() and stays hidden while the dialog is up. The banner's
            // running flag is true only when nothing is retryable and a transfer is running.
            int connType = transferController.getDisplayState();
            // 底部刷新
            transferPanel.refresh();
            // 弹窗
            noWifiDialog.checkAndShow(connType == 1);
            // 网络错误
            wifiErrorView.update(noWifiDialog.isShowing(), connType,
                    !transferController.isRetryable() && transferController.hasRunning());
            // 是否显示VIP标签
            vipTipView.updateVipTip(SolsatorSdk.currentUser.isValidVip());
        } else {
            // 关闭对话框
            noWifiDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transfer, container, false);
    }

    /**
     * The controller is stopped and cleared before super.onDestroy. The null checks cover a
     * fragment destroyed before its view was ever created.
     */
    @Override
    public void onDestroy() {
        if (transferController != null) {
            transferController.stop();
            transferController = null;
        }
        super.onDestroy();
        if (noWifiDialog != null) {
            noWifiDialog.dismiss();
            noWifiDialog = null;
        }
    }

    /**
     * Restarts the controller stopped in onStop. This relies on onViewCreated having already built
     * the controller and the adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        transferController.start(true);
        transferAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the mode back as 0 for upload and 1 for download, so restoreArguments rebuilds the
     * same isUpload after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("show_wifi_view", showWifiView);
        outState.putInt("transfer_mode", isUpload ? 0 : 1);
    }

    @Override
    public void onStop() {
        super.onStop();
        transferController.stop();
    }

    /**
     * The order below matters: arguments first, then the controller, then the panels and the list
     * that depend on it, and the first refresh last.
     */
    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // 显示方向，默认是上传
        restoreArguments(savedInstanceState);
        initController();
        initPanels(contentView);
        setupWifiSwitch(contentView);
        setupTransferList(contentView);
        refreshUi();
    }
}
