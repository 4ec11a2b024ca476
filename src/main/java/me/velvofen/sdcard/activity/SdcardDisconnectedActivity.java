/*
 * Screen shown when the SD card is not connected. onCreate inflates the layout, titles the bar,
 * binds the click handlers and creates a SdcardWifiPresenter. The main button logs an analytics
 * event and asks the presenter to connect, the left button closes the screen, and onDestroy
 * releases the presenter.
 */
package me.velvofen.sdcard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.BaseActivity;
import me.velvofen.sdcard.connect.SdcardWifiPresenter;

public class SdcardDisconnectedActivity extends BaseActivity {

    private SdcardWifiPresenter presenter;

    private void initPresenter() {
        presenter = new SdcardWifiPresenter(this);
    }

    private void bindViews() {
        ButterKnife.bind(this);
    }

    private void setupTitle() {
        // The title bar is looked up in the inflated layout, so setupTitle must run after
        // setContentView.
        View titleView = findViewById(R.id.common_title_bar);
        TextView titleText = (TextView) titleView.findViewById(R.id.common_title_text);
        titleText.setText(R.string.sdcard_title);
    }

    @Override
    public String getPageName() {
        return "SdcardDisconnectedActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdcard_disconnected);

        setupTitle();
        bindViews();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is only assigned in onCreate, so this relies on onCreate having completed.
        presenter.release();
    }

    @OnClick(R.id.sdcard_disconnected_activity_button)
    public void clickButton() {
        Analytics.logEventWithLabel(this, "event_sdcard", "key_sdcard_connect", "value_sdcard_fast_connect");
        presenter.connect();
    }

    @OnClick(R.id.common_left_button)
    public void clickLeft() {
        this.finish();
    }
}
