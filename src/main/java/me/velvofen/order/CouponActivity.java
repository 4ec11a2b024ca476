/*
 * Shows coupons in a ListView backed by CouponAdapter, with an empty view. onCreate marks the
 * preselected id in the adapter, then calls loadCoupons. loadCoupons shows a cancellable loading
 * dialog and calls CouponApi.queryCoupons. Its callback hides the dialog and either fills the
 * adapter or toasts the server's description. onDestroy cancels requests on the same couponApi
 * instance that issued them.
 */
package me.velvofen.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.CouponApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.Coupon;
import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;

/**
 * Lists the user's coupons. The coupon id passed in as extra_coupon_id is shown checked. Tapping a
 * coupon returns RESULT_OK with its id in extra_coupon_id and its reward in extra_coupon_num.
 */
public class CouponActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private CouponAdapter adapter;
    /**
     * One instance per activity, so that onDestroy can cancel exactly the requests this page
     * started.
     */
    private CouponApi couponApi = new CouponApi();

    @Override
    public String getPageName() {
        return "CouponActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        setupToolbar(R.string.coupon_page_title);

        ListView listView = (ListView) findViewById(R.id.coupon_list);
        // The empty view shows whenever the adapter reports no rows, including before the first
        // load returns.
        listView.setEmptyView(findViewById(R.id.coupon_empty));
        adapter = new CouponAdapter(this);
        // A missing extra reads as 0, and 0 is passed to setSelectedId like any other id.
        adapter.setSelectedId(getIntent().getIntExtra("extra_coupon_id", 0));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadCoupons();
    }

    private void loadCoupons() {
        // Cancelling the first load leaves the page, since there is nothing to choose from.
        CoordinateValidator.showLoading(this, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        couponApi.queryCoupons(new BaseApi.BusinessCallback<ArrayList<Coupon>>() {
            @Override
            public void onSuccess(BusinessResponse response, ArrayList<Coupon> coupons, String apiName) {
                // The dialog is hidden first on both paths, so it never outlives the request.
                CoordinateValidator.hideLoading();
                adapter.setCoupons(coupons);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BusinessResponse response, ArrayList<Coupon> coupons, String apiName) {
                CoordinateValidator.hideLoading();
                // On failure the list keeps whatever it already held. Only the response's
                // description is shown.
                Toast.makeText(CouponActivity.this, response.getDescription(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's current coupon list, which is the list shown on
        // screen.
        Coupon coupon = adapter.getCoupon(position);
        Intent data = new Intent();
        data.putExtra("extra_coupon_id", coupon.getId());
        data.putExtra("extra_coupon_num", coupon.getRewardNum());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels requests still pending when the page goes away, before the base class finishes
        // tearing down.
        couponApi.cancelAll();
        super.onDestroy();
    }
}
