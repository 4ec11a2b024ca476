/*
 * Specializes the Wi-Fi picker for connecting to a device. ConnectPresenter narrows the scan
 * results. When onResultFound delivers a network, a cancelable loading dialog opens, an analytics
 * event is logged, and the presenter connects using the password typed in the base class's field.
 * Cancelling the dialog stops the attempt, and hideLoading closes it. The presenter is created in
 * onCreate after the base setup, subscribes to its event bus on every onResume, and is released in
 * onDestroy after the base scanner.
 */
package me.velvofen.sdcard.activity;

import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.sdcard.connect.ConnectPresenter;
import me.velvofen.sdcard.wifi.DeviceInfoCallback;

public class ConfigWifiActivity extends ConnectWifiActivity implements DeviceInfoCallback {
    private ConnectPresenter connectPresenter;

    /**
     * Runs from onCreate after the base class has bound the views and built its scanner, so
     * connectPresenter exists before onResume or any scan result arrives.
     */
    private void initConnectPresenter() {
        this.connectPresenter = new ConnectPresenter(this, this);
    }

    @Override
    public String getPageName() {
        return "ConfigWifiActivity";
    }

    @Override
    protected ArrayList<ScanResult> filterScanResults(List<ScanResult> results) {
        // Called from the base onScanResults. Whatever the presenter returns becomes the spinner
        // list, and the base class turns a null return into an empty list.
        return this.connectPresenter.filterResults(results);
    }

    @Override
    public void onResultFound(ScanResult result) {
        // The dialog opens before connect is called, so cancelling it can reach the attempt that
        // follows.
        showLoading();
        Analytics.logEventWithLabel(this, "event_sdcard", "key_sdcard_connect", "value_sdcard_goto_connect");
        this.connectPresenter.connect(result, getPassword());
    }

    @Override
    public void setTips(String title, String subtitle) {
        // TextUtils.isEmpty treats null and "" alike, so either one hides the line. For example,
        // setTips("Ready", null) shows only the title.
        if (TextUtils.isEmpty(title)) {
            this.mTipTitle.setVisibility(View.GONE);
        } else {
            this.mTipTitle.setVisibility(View.VISIBLE);
            this.mTipTitle.setText(title);
        }
        if (TextUtils.isEmpty(subtitle)) {
            this.mTipSubtitle.setVisibility(View.GONE);
            return;
        }
        this.mTipSubtitle.setVisibility(View.VISIBLE);
        this.mTipSubtitle.setText(subtitle);
    }

    @Override
    protected void setupToolbar() {
        ((TextView) findViewById(R.id.toolbar).findViewById(R.id.title)).setText(R.string.at_sdcard_connect_title);
    }

    @Override
    public void hideLoading() {
        // Closes the loading dialog opened in showLoading.
        CoordinateValidator.dismissLoading();
    }

    @OnClick({R.id.left})
    public void clickLeft() {
        finish();
    }

    public void showLoading() {
        // Cancelling the dialog calls stopConnect, which ends the attempt started in
        // onResultFound.
        CoordinateValidator.showLoading(this, null, R.string.loading, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ConfigWifiActivity.this.connectPresenter.stopConnect();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initConnectPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.connectPresenter.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.connectPresenter.registerEventBus();
    }
}
