/*
 * Lets the user enter a print order's receiver (name, phone, province, city, area, street address,
 * optional postcode) and save it to the server. onCreate sets up the toolbar, views and listeners,
 * then starts data loading: the form is prefilled from a server receiver when an id is passed,
 * otherwise from a stored draft, otherwise from the in-use receiver, and device location is the
 * last fallback. At the same time it asks the server whether the order's address may be changed.
 * The province, city and area fields are shared by the picker, the location callback, every
 * prefill path, validation and submit. Saving validates, adds the receiver, clears the draft and,
 * when the order check succeeded, points the order at the in-use receiver before finishing with
 * RESULT_OK.
 */
package me.velvofen.print;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.OrderApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.Receiver;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.DialogUtil;
import com.solsator.sdk.util.PreferenceUtil;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.BaseActivity;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.DistrictLoader;
import me.velvofen.util.LocationHelper;
import me.velvofen.util.ReceiverUtil;

public class ReceiverActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private TextView districtView;
    /**
     * District names are held as plain text, not picker indices, so prefilled or located names
     * need not match any entry in the district lists.
     */
    private String province;
    private String city;
    private String area;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText postcodeInput;
    private EditText addressInput;

    /**
     * Copied from the inputs only after validateInput passes, so submit sends this snapshot rather
     * than reading the EditTexts again.
     */
    private String receiverName;
    private String phone;
    private String address;
    private String postcode;

    private DistrictPicker districtPicker;
    private LocationHelper locationHelper;
    private LinearLayout districtLayout;
    private ImageButton locateButton;

    /**
     * Parallel nested lists filled by DistrictLoader: cities.get(p) holds the cities of
     * provinces.get(p), and areas.get(p).get(c) holds the areas of that city.
     */
    private ArrayList<String> provinces = new ArrayList<String>();
    private ArrayList<ArrayList<String>> cities = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<ArrayList<ArrayList<String>>>();
    private String orderId;
    /**
     * Written asynchronously by loadOrderState and false until the server answers, so a save made
     * before the reply skips the order update.
     */
    private boolean orderAddressModifiable;

    /**
     * Order matters: initViews must find the views before bindListeners attaches to them, and
     * initData starts district loading before initState passes the same list objects to the
     * picker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_receiver);
        context = this;

        initToolbar();
        initViews();
        bindListeners();
        initData();
        initState();
    }

    /**
     * locate stops updates itself only once a fix with a province arrives, so this stops any
     * updates still running when the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        if (locationHelper != null) {
            locationHelper.stopUpdates();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops this screen's listener from the shared helper.
        if (locationHelper != null) {
            locationHelper.setListener(null);
        }

        super.onDestroy();
    }

    /**
     * Both the left and right toolbar buttons use this activity as their listener, and onClick
     * tells them apart by view id.
     */
    private void initToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        View back = toolbar.findViewById(R.id.left);
        back.setOnClickListener(this);

        TextView submit = (TextView) toolbar.findViewById(R.id.right);
        submit.setText(R.string.save);
        submit.setOnClickListener(this);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(R.string.receiver_title);
    }

    private void updateCopyRight() {
        TextView copyRightTv = (TextView) findViewById(R.id.copy_right);

        final Intent intent = getIntent();
        final String sourceFrom = intent.getStringExtra("extra_key_source_from");
        if (!TextUtils.isEmpty(sourceFrom)) {
            switch (sourceFrom) {
                case "source_from_sdcard":
                    copyRightTv.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void initViews() {
        districtView = (TextView) findViewById(R.id.receiver_district_textview);
        districtLayout = (LinearLayout) findViewById(R.id.ll_receiver_district_selecter);
        nameInput = (EditText) findViewById(R.id.receiver_name_input);
        phoneInput = (EditText) findViewById(R.id.receiver_phone_input);
        postcodeInput = (EditText) findViewById(R.id.receiver_postcode_input);
        addressInput = (EditText) findViewById(R.id.receiver_address_input);
        locateButton = (ImageButton) findViewById(R.id.btn_locate);

        districtPicker = new DistrictPicker(this);
    }

    /**
     * The picker reports indices, which are turned into names through the same nested lists; for
     * example p=2, c=1, a=0 gives provinces[2], cities[2][1] and areas[2][1][0].
     */
    private void bindListeners() {
        districtPicker.setListener(new DistrictPicker.DistrictSelectListener() {
            @Override
            public void onDistrictSelected(int p, int c, int a) {
                province = provinces.get(p);
                city = cities.get(p).get(c);
                area = areas.get(p).get(c).get(a);
                districtView.setText(getDistrictText());
            }
        });
        districtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                districtPicker.showAtLocation(districtView, Gravity.BOTTOM, 0, 0);
            }
        });
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent("event_print_receiver_locate");
                locate();
            }
        });
    }

    /**
     * A receiver_id of -1 (the default when the extra is absent) means no existing receiver, which
     * selects the draft or default prefill path.
     */
    private void initData() {
        final int id = getIntent().getIntExtra("receiver_id", -1);
        orderId = getIntent().getStringExtra("order_id");

        loadOrderState();

        // On a failed fetch the loading indicator is hidden and the form stays empty.
        if (id != -1) {
            CoordinateValidator.showLoading(ReceiverActivity.this, null, R.string.loading, true);
            OrderApi orderApi = new OrderApi();
            orderApi.getReceiver(id, new BaseApi.ResultCallback<Receiver>() {
                @Override
                public void onResult(boolean result, Receiver receiver) {
                    CoordinateValidator.hideLoading();

                    if (result) {
                        postcodeInput.setText(receiver.getPostcode());
                        addressInput.setText(receiver.getAddress());
                        nameInput.setText(receiver.getReceiverName());
                        phoneInput.setText(receiver.getPhone());

                        province = receiver.getProvince();
                        city = receiver.getCity();
                        area = receiver.getArea();

                        districtView.setText(getDistrictText());
                    }
                }
            });
        } else {
            if (hasTempAddress()) {
                fillFromTempAddress();
            } else {
                loadDefaultReceiver();
            }
        }

        // Runs on every prefill path, so the picker always gets district data whichever way the
        // fields were filled.
        DistrictLoader.loadDistricts(context, provinces, cities, areas);
    }

    // Decides whether the order's address is updated after the receiver is saved
    private void loadOrderState() {
        // The Boolean payload is ignored: any success callback makes the order address modifiable
        // and any failure makes it not modifiable.
        final OrderApi orderApi = new OrderApi();
        orderApi.canModifyOrder(orderId, new BaseApi.BusinessCallback<Boolean>() {
            @Override
            public void onSuccess(BusinessResponse response,
                                  Boolean isJdOrder, String jdId) {
                onCheckSuccess(response, isJdOrder, jdId);
            }

            @Override
            public void onFailure(BusinessResponse response, Boolean isJdOrder, String jdId) {
                onCheckFailed(response, isJdOrder, jdId);
            }

            public void onCheckSuccess(BusinessResponse response,
                                  Boolean isJdOrder, String jdId) {
                orderAddressModifiable = true;
            }

            public void onCheckFailed(BusinessResponse response, Boolean isJdOrder, String jdId) {
                orderAddressModifiable = false;
            }
        });
    }

    /**
     * Runs after initData so the picker receives the list objects DistrictLoader fills.
     */
    private void initState() {
        initDistrictPicker();
        updateCopyRight();
    }

    /**
     * Fills the form from the receiver ReceiverUtil reports as in use; when there is none, it
     * falls back to locating the device to at least fill the district.
     */
    private void loadDefaultReceiver() {
        ReceiverUtil.findInUseReceiver(new ReceiverUtil.ReceiverCallback() {
            @Override
            public void onReceiverInUse(Receiver receiver) {
                if (receiver != null) {
                    postcodeInput.setText(receiver.getPostcode());
                    addressInput.setText(receiver.getAddress());
                    nameInput.setText(receiver.getReceiverName());
                    phoneInput.setText(receiver.getPhone());

                    province = receiver.getProvince();
                    city = receiver.getCity();
                    area = receiver.getArea();

                    districtView.setText(getDistrictText());
                } else {
                    locate();
                }
            }
        });
    }

    /**
     * Only a successful save sets RESULT_OK; a cancel leaves the activity's default result for the
     * caller.
     */
    private void finishActivity(boolean isSucceed) {
        if (isSucceed) {
            setResult(RESULT_OK);
        }

        ActivityNavigator.finishWithSlideBack(this);
    }

    /**
     * Restores every draft key, including the district names, so a draft with only a phone still
     * overwrites the other inputs with whatever was stored for them.
     */
    private void fillFromTempAddress() {
        nameInput.setText(PreferenceUtil.getString("tmp_address_receiver_name"));
        phoneInput.setText(PreferenceUtil.getString("tmp_address_phone"));
        addressInput.setText(PreferenceUtil.getString("tmp_address_address"));
        postcodeInput.setText(PreferenceUtil.getString("tmp_address_postcode"));

        province = PreferenceUtil.getString("tmp_address_provinceName");
        city = PreferenceUtil.getString("tmp_address_cityName");
        area = PreferenceUtil.getString("tmp_address_areaName");

        districtView.setText(getDistrictText());
    }

    /**
     * Any single non-empty draft key counts as a draft, so it takes priority over the in-use
     * receiver even if only one field was typed.
     */
    private boolean hasTempAddress() {
        return !TextUtils.isEmpty(PreferenceUtil.getString("tmp_address_receiver_name"))
                || !TextUtils.isEmpty(PreferenceUtil.getString("tmp_address_phone"))
                || !TextUtils.isEmpty(PreferenceUtil.getString("tmp_address_address"))
                || !TextUtils.isEmpty(PreferenceUtil.getString("tmp_address_postcode"))
                || !TextUtils.isEmpty(PreferenceUtil.getString("tmp_address_provinceName"))
                || !TextUtils.isEmpty(PreferenceUtil.getString("tmp_address_cityName"))
                || !TextUtils.isEmpty(PreferenceUtil.getString("tmp_address_areaName"));
    }

    /**
     * Called only from the toolbar back button, so leaving with the system back key keeps no
     * draft.
     */
    private void saveTempAddress() {
        PreferenceUtil.putString("tmp_address_receiver_name",
                nameInput.getText().toString());
        PreferenceUtil.putString("tmp_address_phone",
                phoneInput.getText().toString());
        PreferenceUtil.putString("tmp_address_address",
                addressInput.getText().toString());
        PreferenceUtil.putString("tmp_address_postcode",
                postcodeInput.getText().toString());
        PreferenceUtil.putString("tmp_address_provinceName", province);
        PreferenceUtil.putString("tmp_address_cityName", city);
        PreferenceUtil.putString("tmp_address_areaName", area);
    }

    /**
     * Empty strings rather than removed keys are enough for hasTempAddress to report no draft next
     * time; called only after the server accepted the receiver.
     */
    private void clearTempAddress() {
        PreferenceUtil.putString("tmp_address_receiver_name", "");
        PreferenceUtil.putString("tmp_address_phone", "");
        PreferenceUtil.putString("tmp_address_provinceName", "");
        PreferenceUtil.putString("tmp_address_cityName", "");
        PreferenceUtil.putString("tmp_address_areaName", "");
        PreferenceUtil.putString("tmp_address_address", "");
        PreferenceUtil.putString("tmp_address_postcode", "");
    }

    /**
     * The picker always opens on the first province, city and area; it is not synced to names
     * filled by prefill or location.
     */
    private void initDistrictPicker() {
        districtPicker.setData(provinces, cities, areas, true);
        districtPicker.setCurrentItems(0, 0, 0);
    }

    /**
     * Swaps the button background for the loading animation; the cast assumes R.drawable.loading
     * is an animation-list drawable.
     */
    private void locate() {
        locationHelper = LocationHelper.getInstance();
        locateButton.setBackgroundResource(R.drawable.loading);
        AnimationDrawable animation = (AnimationDrawable) locateButton.getBackground();
        animation.start();
        if (locationHelper != null) {
            locationHelper.setListener(new LocationHelper.LocationListener2() {
                @Override
                public void onLocationChanged2(AMapLocation location) {
                    // Fixes without a province are ignored, leaving the animation running and
                    // updates active until a usable fix arrives or onStop stops them.
                    if (!TextUtils.isEmpty(location.getProvince())) {
                        AnimationDrawable animation = (AnimationDrawable) locateButton.getBackground();
                        animation.stop();
                        locateButton.setBackgroundResource(R.drawable.at_print_automap);
                        locationHelper.stopUpdates();

                        // Location results overwrite any district the user picked or that was
                        // prefilled.
                        province = location.getProvince();
                        city = location.getCity();
                        area = location.getDistrict();
                        districtView.setText(getDistrictText());
                    }
                }
            });
            locationHelper.startUpdates();
        }
    }

    /**
     * Skips the city when it equals the province: "Beijing", "Beijing", "Chaoyang" gives
     * "BeijingChaoyang", while "Guangdong", "Shenzhen", "Nanshan" gives
     * "GuangdongShenzhenNanshan".
     */
    private String getDistrictText() {
        return province +
                (TextUtils.equals(province, city) ? "" : city) +
                area;
    }

    /**
     * Nothing is sent when validation fails, and the alert raised by validateInput is the only
     * feedback.
     */
    private void submit() {
        if (validateInput()) {
            CoordinateValidator.showLoading(this, null, R.string.loading, true);
            final OrderApi orderApi = new OrderApi();
            orderApi.addReceiver(receiverName, phone, province, city,
                    area, address, postcode, new BaseApi.ResultCallback<Boolean>() {
                        @Override
                        public void onResult(boolean success, Boolean result) {
                            // When the order can be modified, the loading indicator stays up until
                            // updateOrderAddress finishes, so the user cannot act in between.
                            if (result) {
                                clearTempAddress();
                                if (!orderAddressModifiable) {
                                    CoordinateValidator.hideLoading();
                                    finishActivity(true);
                                } else {
                                    updateOrderAddress();
                                }
                            } else {
                                CoordinateValidator.hideLoading();
                                Toast.makeText(context, R.string.receiver_add_failed, Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Shows the server's own description, for longer than the generic failure
                        // toast.
                        @Override
                        public void onFailure(BusinessResponse response, Boolean result, String msg) {
                            CoordinateValidator.hideLoading();
                            Toast.makeText(context, response.getDescription(), Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Reads the in-use receiver again from ReceiverUtil instead of using this form's fields, then
     * sends it with orderId as the order's new address.
     */
    private void updateOrderAddress() {
        ReceiverUtil.findInUseReceiver(new ReceiverUtil.ReceiverCallback() {
            @Override
            public void onReceiverInUse(Receiver receiver) {
                OrderApi orderApi = new OrderApi();
                orderApi.modifyOrderAddress(orderId, receiver,
                        new BaseApi.BusinessCallback<Boolean>() {
                            @Override
                            public void onSuccess(BusinessResponse response, Boolean result, String msg) {
                                onModifySuccess(response, result, msg);
                            }

                            @Override
                            public void onFailure(BusinessResponse response, Boolean result, String msg) {
                                onModifyFailure(response, result, msg);
                            }

                            public void onModifySuccess(BusinessResponse response, Boolean result, String msg) {
                                CoordinateValidator.hideLoading();
                                finishActivity(true);
                            }

                            // The receiver is already saved and the draft cleared at this point;
                            // the activity stays open so the user can retry saving.
                            public void onModifyFailure(BusinessResponse response, Boolean result, String msg) {
                                Toast.makeText(ReceiverActivity.this.context,
                                        R.string.receiver_add_failed, Toast.LENGTH_SHORT).show();
                                CoordinateValidator.hideLoading();
                            }
                        });
            }
        });
    }

    /**
     * Checks run in a fixed order (name, phone, district, address, postcode); the first failure
     * shows an alert, moves focus and returns false without checking the rest.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            DialogUtil.showAlert(context,
                    getString(R.string.receiver_name_required));
            nameInput.requestFocus();
            return false;
        }

        String phoneStr = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phoneStr)) {
            DialogUtil.showAlert(context,
                    getString(R.string.receiver_phone_required));
            phoneInput.requestFocus();
            return false;
        } else {
            // String.matches needs the whole input to match: "13800000000" passes, while
            // "23800000000" or a 10-digit number fails.
            if (!phoneStr.matches("^1\\d{10}")) {
                DialogUtil.showAlert(context,
                        getString(R.string.receiver_phone_format));
                phoneInput.requestFocus();
                return false;
            }
        }

        // The district comes from the picker, location or prefill rather than a text field, so
        // focus moves to the address input instead.
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)
                || TextUtils.isEmpty(area)) {
            DialogUtil.showAlert(context,
                    getString(R.string.receiver_district_hint));
            addressInput.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(addressInput.getText().toString())) {
            DialogUtil.showAlert(context,
                    getString(R.string.receiver_address_required));
            addressInput.requestFocus();
            return false;
        } else if (!postcodeInput.getText().toString().isEmpty()
                && !postcodeInput.getText().toString().matches("^\\d{6}")) {
            DialogUtil.showAlert(context, getString(R.string.receiver_postcode_validata));
            addressInput.requestFocus();
            return false;
        }

        // Reached only when every check passed, so the fields used by submit never hold a
        // half-checked form.
        receiverName = nameInput.getText().toString();
        address = addressInput.getText().toString();
        phone = phoneInput.getText().toString();
        postcode = postcodeInput.getText().toString();
        return true;
    }

    /**
     * Fixed page name this screen reports to BaseActivity.
     */
    @Override
    public String getPageName() {
        return "ReceiverActivity";
    }

    /**
     * Logs the same cancel event as the toolbar back button but saves no draft before closing.
     */
    @Override
    public void onBackPressed() {
        Analytics.onEvent("event_print_receiver_cancel");
        super.onBackPressed();
    }

    /**
     * The left button saves a draft and closes without RESULT_OK; the right button runs the full
     * validate-and-save flow.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left:
                saveTempAddress();
                Analytics.onEvent("event_print_receiver_cancel");
                finishActivity(false);
                break;
            case R.id.right:
                Analytics.onEvent("event_print_receiver_save");
                submit();
                break;
        }
    }
}
