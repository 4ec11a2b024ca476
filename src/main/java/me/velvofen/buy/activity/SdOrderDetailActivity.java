/*
 * Detail page for an existing order, opened with an order id and an optional pay type. It loads
 * the order through PaymentPresenter, and showOrderDetail stores the status and rebuilds the
 * layout, receiver, pay methods and fields. The pay button sends a pay request only while the
 * status is 1. The cancel button asks for confirmation before sending a cancel request. Both
 * requests show a cancellable loader, and dismissing it releases the presenters and creates a new
 * payment presenter.
 */
package me.velvofen.buy.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.solsator.sdk.model.buy.SdOrderDetail;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.DialogUtil;

import me.velvofen.R;
import me.velvofen.buy.presenter.PaymentPresenter;
import me.velvofen.buy.view.PaymentView;

public class SdOrderDetailActivity extends SdOrderBaseActivity implements PaymentView {

    private String orderId;
    private PaymentPresenter paymentPresenter;
    private String payType;

    private int status;

    private void readIntentExtras() {
        orderId = getIntent().getStringExtra("orderId");
        // May be null. When set, the first loaded detail starts a payment by itself.
        payType = getIntent().getStringExtra("extra_pay_type");
    }

    private void initPresenter() {
        paymentPresenter = new PaymentPresenter(this, this);
    }

    @Override
    public String getPageName() {
        return "SdOrderDetailActivity";
    }

    @Override
    public void initTitle() {
        View toolbar = findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(R.string.at_sdcard_browse_title);
    }

    @Override
    public void showOrderDetail(SdOrderDetail orderDetail) {
        // The status is stored before anything is bound, so toPay below sees the new value.
        setOrderStatus(orderDetail.getStatus());
        onReceiverSelected(orderDetail.getReceiverDO());
        showPayMethods(orderDetail.getAvailPayMethod(), payType, null);
        bindOrderDetail(orderDetail);
        setLoading(false);

        // a pay type passed in the intent starts the payment right away, once
        if (!TextUtils.isEmpty(payType)) {
            // toPay acts only for status 1, so for other statuses the pay type is just cleared.
            // Clearing it keeps later reloads from paying again.
            toPay();
            payType = null;
        }
    }

    @Override
    public void gotoReceiver(){
    }

    @Override
    public void setOrderStatus(int status) {
        // Kept for toPay, which checks it against 1.
        this.status = status;
        updateStatusLayout(status);
        updateStatusButton(status);
    }

    @Override
    public void loadOrderDetail() {
        paymentPresenter.fetchOrderDetail(orderId);
    }

    public void showLoading() {
        CoordinateValidator.showLoading(this, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Cancelling a pay or cancel request releases the presenters, so its reply is dropped, but keeps
     * the page with a new payment presenter.
     */
    public void showRequestLoading() {
        CoordinateValidator.showLoading(this, null, R.string.loading, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                presenter.release();
                paymentPresenter.release();
                initPresenter();
            }
        });
    }

    @Override
    public void hideLoading() {
        CoordinateValidator.hideLoading();
    }

    @Override
    public void hideLoading2() {
        // Same as hideLoading.
        hideLoading();
    }

    @OnClick(R.id.to_pay)
    public void toPay() {
        // Taps are ignored for any status other than 1, such as a cancelled order showing the
        // cancel label.
        if (1 == status) {
            showRequestLoading();
            paymentPresenter.pay(orderId, payMenuAdapter.getSelectedId());
        }
    }

    @OnClick(R.id.tv_order_cancel)
    public void cancelOrder() {
        DialogUtil.showConfirm(this, getString(R.string.notice), getString(R.string.at_sdcard_order_cancel), new DialogUtil.ConfirmCallback() {
            @Override
            public void onCancel() {
                DialogUtil.dismiss();
            }

            @Override
            public void onConfirm() {
                // The loader goes up before the cancel request, and the confirm dialog is
                // dismissed after the request is sent.
                showRequestLoading();
                paymentPresenter.cancelOrder(orderId);
                DialogUtil.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initPresenter();
        showLoading();
        // Loads the order; the reply arrives in showOrderDetail.
        loadOrderDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the payment presenter when the page closes.
        paymentPresenter.release();
    }
}
