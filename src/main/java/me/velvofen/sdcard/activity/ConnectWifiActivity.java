/*
 * Base screen that scans for Wi-Fi networks with WifiScanner, lets a subclass narrow the results,
 * lists them in a spinner and collects a password. onCreate binds views before building the
 * scanner and the placeholder adapter; the adapter must exist before showSearching runs. Each
 * onResume starts a scan and checks that Wi-Fi is on, onPause stops scanning, and onDestroy
 * releases the scanner. Picking a spinner entry passes its security and SSID to the scanner, and
 * the confirm button asks it to connect to the entry at the spinner position.
 */
package me.velvofen.sdcard.activity;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.sdcard.adapter.WifiScanAdapter;
import me.velvofen.sdcard.connect.WifiScanner;
import me.velvofen.sdcard.wifi.WifiScanListener;
import me.velvofen.util.UiHelper;

public abstract class ConnectWifiActivity extends BaseActivity implements WifiScanListener {
    private WifiScanAdapter adapter;
    private ArrayAdapter<String> spinnerAdapter;
    private ArrayList<ScanResult> scanResults;
    @BindView(R.id.wifi_password_switch)
    public ImageButton mPasswordSwitch;
    private boolean passwordVisible;
    public WifiScanner presenter;
    @BindView(R.id.et_password)
    public EditText mPassword;
    @BindView(R.id.network)
    public Spinner mNetworkSpinner;
    @BindView(R.id.tv_tip_subtitle)
    public TextView mTipSubtitle;
    @BindView(R.id.tv_tip_title)
    public TextView mTipTitle;

    /**
     * Subclasses return the subset of scan results to list. A null return is treated as an empty
     * list.
     */
    protected abstract ArrayList<ScanResult> filterScanResults(List<ScanResult> list);

    protected abstract void setupToolbar();

    private void initAdapter() {
        this.spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item);
    }

    private void initPresenter() {
        this.presenter = new WifiScanner(this, this);
    }

    private void initViews() {
        ButterKnife.bind(this);
        // ButterKnife.bind resolves the binding class of the runtime subclass, which chains to the
        // base binding that fills these fields. The password is capped at 26 characters.
        this.mPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(26)});
    }

    private void attachPresenter() {
        this.presenter.checkWifiEnabled(this);
    }

    private void startScan() {
        this.presenter.startScanning();
    }

    private void showSearching() {
        // Replaces whatever scan list the spinner showed with a single searching entry.
        this.spinnerAdapter.clear();
        this.spinnerAdapter.add(getString(R.string.connect_wifi_searching));
        this.mNetworkSpinner.setAdapter(this.spinnerAdapter);
    }

    @Override
    public void onError(String errorMessage) {
        // A message naming WPA2, WPA or WEP shows the password field. Any other message hides it.
        if (errorMessage.contains("WPA2") || errorMessage.contains("WPA") || errorMessage.contains("WEP")) {
            this.mPassword.setVisibility(View.VISIBLE);
        } else {
            this.mPassword.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScanResults(List<ScanResult> results) {
        this.scanResults = filterScanResults(results);
        if (this.scanResults == null) {
            this.scanResults = new ArrayList<>();
        }
        // With nothing to show, the old listener is detached and the placeholder is shown; the old
        // adapter field is left as it is.
        if (this.scanResults.isEmpty()) {
            // The listener is removed because it indexes scanResults by position. With an empty
            // list, a selection on the placeholder row would call get(0) on nothing.
            this.mNetworkSpinner.setOnItemSelectedListener(null);
            showSearching();
            return;
        }
        this.adapter = new WifiScanAdapter(this, this.scanResults);
        this.mNetworkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selection events can arrive with a null view, and then nothing is updated.
                if (view != null) {
                    View v = view.findViewById(R.id.rl_scan_list_item);
                    if (v != null) {
                        v.setBackgroundResource(R.drawable.bg_textview);
                    }
                    ConnectWifiActivity.this.mNetworkSpinner.setSelection(position);
                    ConnectWifiActivity.this.presenter.selectSecurity(ConnectWifiActivity.this.scanResults.get(position));
                    ConnectWifiActivity.this.presenter.setSelectedSsid(ConnectWifiActivity.this.scanResults.get(position).SSID);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.mNetworkSpinner.setAdapter(this.adapter);
        // Starts the new list on its first network.
        this.mNetworkSpinner.setSelection(0);
    }

    @OnClick({2131297608})
    public void clickPasswordSwitch(View view) {
        // passwordVisible starts false, so the first tap shows the text with the on icon. The flag
        // flips only after the view is updated.
        if (this.passwordVisible) {
            this.mPasswordSwitch.setImageResource(R.drawable.ty_password_off);
            this.mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            this.mPasswordSwitch.setImageResource(R.drawable.ty_password_on);
            this.mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // After the input type changes, the cursor is put at the end of any existing text.
        if (this.mPassword.getText().length() > 0) {
            this.mPassword.setSelection(this.mPassword.getText().length());
        }
        this.passwordVisible = !this.passwordVisible;
    }

    @OnClick({2131296399})
    public void connectWifi(View view) {
        CoordinateValidator.hideKeyboard(this);
        // The index is the spinner's first visible position, checked against scanResults. With no
        // results, position 0 against size 0 takes the rescan-and-toast path instead of
        // connecting.
        int position = this.mNetworkSpinner.getFirstVisiblePosition();
        if (this.scanResults == null || this.scanResults.size() <= position) {
            showSearching();
            startScan();
            UiHelper.showToast(this, R.string.connect_wifi_choose_sdcard_wifi);
            return;
        }
        this.presenter.connectTo(this.scanResults.get(position));
    }

    @Override
    public String getPassword() {
        // Read live from the field, so ConfigWifiActivity gets the current text when it connects.
        return this.mPassword.getEditableText().toString();
    }

    public String getSsid() {
        return this.presenter.getSelectedSsid();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        setupToolbar();
        initViews();
        initPresenter();
        initAdapter();
        showSearching();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.presenter.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.presenter.stopScanning();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning restarts on every resume because onPause stops it.
        startScan();
        attachPresenter();
    }
}
