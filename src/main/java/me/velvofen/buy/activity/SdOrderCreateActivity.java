/*
 * Order-creation page. It reads a product id and count from the intent and asks
 * CreateOrderPresenter for the price, and the presenter answers through showOrderDetail, which
 * binds the data as a new order (status 0). The plus and minus buttons change buyNum within
 * 1..limit and fetch the price again after each change. The pay button asks the presenter to
 * create the order, and onOrderCreated opens the order detail page. limit holds 0 until the first
 * showOrderDetail, so isMaxCount is true for any positive count until the price has loaded.
 */
package me.velvofen.buy.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.OnClick;

import com.solsator.sdk.model.buy.SdOrderDetail;
import com.solsator.sdk.util.CoordinateValidator;

import me.velvofen.R;
import me.velvofen.app.AppManager;
import me.velvofen.buy.presenter.CreateOrderPresenter;
import me.velvofen.buy.view.CreateOrderView;
import me.velvofen.util.ActivityNavigator;

public class SdOrderCreateActivity extends SdOrderBaseActivity implements View.OnClickListener, CreateOrderView {

    private int productId;
    private int buyNum;

    private CreateOrderPresenter createOrderPresenter;

    private int limit;

    /**
     * Swaps each stepper icon for its greyed "_no" variant when that direction is at its bound.
     */
    private void updateCountButtons(boolean isMinCount, boolean isMaxCount) {
        // update buy num button
        buyNumSubtract.setImageDrawable(isMinCount ? getResources().getDrawable(R.drawable.at_sd_subtract_no) : getResources().getDrawable(R.drawable.at_sd_subtract));
        buyNumAdd.setImageDrawable(isMaxCount ? getResources().getDrawable(R.drawable.at_sd_add_no) : getResources().getDrawable(R.drawable.at_sd_add));
    }

    private void readIntentExtras() {
        String productIdStr = getIntent().getStringExtra("productId");
        String numStr = getIntent().getStringExtra("buyNum");
        // A missing or empty extra falls back to 1, and a non-numeric string throws
        // NumberFormatException. Both extras are read as strings, so an int extra would not be
        // found and also gives 1.
        productId = TextUtils.isEmpty(productIdStr) ? 1 : Integer.valueOf(productIdStr);
        buyNum = TextUtils.isEmpty(numStr) ? 1 : Integer.valueOf(numStr);
    }

    private void initPresenter() {
        // Also called after a cancelled request, where it replaces the presenter that was just
        // released.
        createOrderPresenter = new CreateOrderPresenter(this, this);
    }

    private void loadPrice() {
        // Sends the current buyNum each time. The reply comes back through showOrderDetail, which
        // rebinds the page and the limit.
        createOrderPresenter.fetchOrderDetailById(productId, buyNum);
    }

    private void bindClickListeners() {
        buyNumSubtract.setOnClickListener(this);
        buyNumAdd.setOnClickListener(this);
    }

    private boolean isMinCount() {
        return buyNum <= 1;
    }

    private boolean isMaxCount() {
        // limit comes from the last loaded detail. For example, with limit 3, counts 3 and above
        // count as the maximum.
        return buyNum >= limit;
    }

    @Override
    public String getPageName() {
        return "SdOrderCreateActivity";
    }

    @Override
    public void onOrderCreated(final String orderId) {
        // Runs before the detail page is opened, with the pay menu's selected id passed along.
        AppManager.finishRecent(2);
        ActivityNavigator.openSdOrderDetail(this, true, orderId, payMenuAdapter.getSelectedId());
    }

    @Override
    public void initTitle() {
        View toolbar = findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(R.string.at_sdcard_browse_title);
    }

    @Override
    public void showOrderDetail(SdOrderDetail orderDetail) {
        // init product info
        limit = orderDetail.getLimit();
        // Status 0 shows the count stepper and the pay-method picker and hides the timeline.
        updateStatusLayout(0);
        updateStatusButton(0);
        refreshOrder();
        showPayMethods(orderDetail.getAvailPayMethod(), null, null);
        bindOrderDetail(orderDetail);
        // Updated after limit is set, so the add button reflects the real cap.
        updateCountButtons(isMinCount(), isMaxCount());
        setLoading(false);
    }

    @Override
    public String getSourceFrom() {
        return "source_from_sdcard";
    }

    public void showLoading() {
        // Cancelling the first load closes the page, since nothing has been shown yet.
        CoordinateValidator.showLoading(this, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Cancelling a pay request releases the presenters, so its reply is dropped, and keeps the page
     * open with a new order presenter for the next count or pay.
     */
    public void showRequestLoading() {
        CoordinateValidator.showLoading(this, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                presenter.release();
                createOrderPresenter.release();
                initPresenter();
            }
        });
    }

    @Override
    public void hideLoading() {
        CoordinateValidator.hideLoading();
    }

    @OnClick(R.id.to_pay)
    public void toPay() {
        // A receiver id of 0 or less means none was chosen. The user gets a toast and no request
        // is sent.
        if (selectedReceiverId <= 0) {
            Toast.makeText(SdOrderCreateActivity.this, R.string.order_detail_no_receiver, Toast.LENGTH_LONG).show();
            return;
        }
        // The loader goes up first, so the user can cancel the create request while it runs.
        showRequestLoading();
        createOrderPresenter.createOrder(productId, buyNum, payMenuAdapter.getSelectedId(), selectedReceiverId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buy_num_subtract:
                // At count 1, subtract is ignored without a message.
                if (!isMinCount()) {
                    buyNum--;
                    loadPrice();
                }
                break;
            case R.id.buy_num_add:
                // With limit 3 and buyNum 3 a toast is shown. With buyNum 2 the count becomes 3
                // and the price is fetched again.
                if (isMaxCount()) {
                    Toast.makeText(SdOrderCreateActivity.this, R.string.at_sdcard_order_max, Toast.LENGTH_SHORT).show();
                } else {
                    buyNum++;
                    loadPrice();
                }
                break;
        }
        // Runs right after the click with the new count and the old limit, before the price reply
        // arrives.
        updateCountButtons(isMinCount(), isMaxCount());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent values and the presenter must exist before the first fetch. bindClickListeners
        // needs the stepper views, so they must be set by the time it runs.
        readIntentExtras();
        initPresenter();
        bindClickListeners();
        showLoading();
        loadPrice();
    }

    @Override
    protected void onDestroy() {
        // Both presenters are released on the way out.
        super.onDestroy();
        presenter.release();
        createOrderPresenter.release();
    }
}
