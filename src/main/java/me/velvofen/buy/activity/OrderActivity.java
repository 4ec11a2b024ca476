/*
 * Shows one order's screen: a loading panel that gives way to the loaded panel, the delivery
 * receiver, a list of payment methods and the order memo. On create, the subclass title hook runs,
 * a ReceiverPresenter is made with this activity as its view, ButterKnife binds the views with
 * loading shown, and then the subclass loads data. Tapping either receiver row opens
 * ReceiverActivity for a result. A successful return asks the presenter to select a receiver
 * again, and onReceiverSelected then fills either the receiver row or the empty row.
 */
package me.velvofen.buy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solsator.sdk.model.Receiver;
import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.buy.adapter.PayMenuAdapter;
import me.velvofen.buy.presenter.ReceiverPresenter;
import me.velvofen.buy.view.ReceiverView;
import me.velvofen.print.ReceiverActivity;
import me.velvofen.util.PaymentHelper;

/**
 * 订单
 * <p/>
 */
public abstract class OrderActivity extends BaseActivity implements ReceiverView {
    /**
     * Base screen for an order. Subclasses supply initTitle and initData.
     */
    @BindView(R.id.order_loading)
    public LinearLayout loading;

    @BindView(R.id.order_loaded)
    public LinearLayout loaded;

    @BindView(R.id.detail_container)
    public LinearLayout container;

    @BindView(R.id.bottom_layout)
    public RelativeLayout bottomLayout;

    @BindView(R.id.tv_order_cancel)
    public TextView orderCancel;

    @BindView(R.id.to_pay)
    public TextView toPay;

    @BindView(R.id.goto_receiver_no)
    public RelativeLayout gotoReceiverNo;

    @BindView(R.id.goto_receiver)
    public RelativeLayout gotoReceiver;

    @BindView(R.id.receiver_name)
    public TextView receiverName;

    @BindView(R.id.receiver_phone)
    public TextView receiverPhone;

    @BindView(R.id.receiver_address)
    public TextView receiverAddress;

    @BindView(R.id.pay_method)
    public LinearLayout payMethod;

    @BindView(R.id.pay_method_list)
    public ListView payMethodList;

    @BindView(R.id.order_memo)
    public TextView orderMemo;

    @BindView(R.id.title)
    public TextView title;

    @BindView(R.id.order_detail_tips)
    public TextView orderDetailTips;

    public ReceiverPresenter presenter;
    protected String orderId;
    protected PayMenuAdapter payMenuAdapter;
    /**
     * Id of the receiver last shown by showReceiver. It is -1 until a receiver is shown, and -1 is
     * also what the empty row sends.
     */
    protected int selectedReceiverId = -1;

    /**
     * Sends the receiver id, this order's id and getSourceFrom() to ReceiverActivity. Request code
     * 10003 is the one onActivityResult checks, so the two must change together.
     */
    private void startReceiverActivity(int id) {
        Intent intent = new Intent(this, ReceiverActivity.class);
        intent.putExtra("receiver_id", id);
        intent.putExtra("order_id", orderId);
        intent.putExtra("extra_key_source_from", getSourceFrom());
        startActivityForResult(intent, 10003);
    }

    /**
     * Keeps the id so the filled row reopens the same receiver, then swaps the empty row for the
     * filled one. The address shows province, city and area on one line and the street address on
     * a second line.
     */
    private void showReceiver(Receiver receiver) {
        selectedReceiverId = receiver.getId();
        gotoReceiver.setVisibility(View.VISIBLE);
        gotoReceiverNo.setVisibility(View.GONE);
        receiverName.setText(String.format(getString(R.string.order_detail_receiver_name), receiver.getReceiverName()));
        receiverPhone.setText(receiver.getPhone());
        receiverAddress.setText(receiver.getProvince() + " " + receiver.getCity() + " " + receiver.getArea() + " \n" + receiver.getAddress());
    }

    private void createReceiverPresenter() {
        presenter = new ReceiverPresenter(this, this);
    }

    public abstract void initTitle();

    private void bindViews() {
        ButterKnife.bind(this);
        // The loading panel stays up until setLoading(false) is called.
        setLoading(true);
    }

    public abstract void initData();

    @Override
    public String getPageName() {
        return "OrderDetailActivity";
    }

    @Override
    public void onReceiverSelected(Receiver receiver) {
        // A null receiver means there is none to show, so the empty row, with its own tap target,
        // is displayed instead.
        if (null == receiver) {
            showNoReceiver();
            return;
        }
        showReceiver(receiver);
    }

    private void showNoReceiver() {
        gotoReceiver.setVisibility(View.GONE);
        gotoReceiverNo.setVisibility(View.VISIBLE);
    }

    /**
     * 显示支付方式
     */
    public void showPayMethods(ArrayList<String> provider, String pm_id, String orderMemoStr) {
        // A new adapter is made on every call, so an earlier selection is lost unless pm_id
        // carries it.
        payMenuAdapter = new PayMenuAdapter(this);
        payMethodList.setAdapter(payMenuAdapter);
        payMenuAdapter.setMenus(PaymentHelper.buildPayMenus(provider));

        // With no pm_id the selection stays empty, and PayMenuAdapter picks the first menu when it
        // draws row 0.
        if (!TextUtils.isEmpty(pm_id)) {
            payMenuAdapter.setSelectedId(pm_id);
        }

        // Runs after the menus are in the adapter, so it works on the filled list.
        CoordinateValidator.fixListViewHeight(payMethodList);
        payMenuAdapter.notifyDataSetChanged();
        // A null or empty memo clears the field.
        orderMemo.setText(TextUtils.isEmpty(orderMemoStr) ? "" : orderMemoStr);

    }

    public void refreshOrder() {
        presenter.selectReceiver();
    }

    /**
     * Exactly one of the two panels is visible: true shows loading, false shows loaded.
     */
    public void setLoading(boolean isLoading) {
        loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        loaded.setVisibility(!isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Default value put in the receiver screen's intent as its source extra; subclasses can
     * override it.
     */
    public String getSourceFrom() {
        return "";
    }

    @OnClick(R.id.goto_receiver)
    public void gotoReceiver() {
        startReceiverActivity(selectedReceiverId);
    }

    @OnClick(R.id.goto_receiver_no)
    public void gotoReceiverNO() {
        // Passes -1 rather than selectedReceiverId, since this row is shown only when no receiver
        // is displayed.
        startReceiverActivity(-1);
    }

    @OnClick(R.id.left)
    public void left() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 10003:
                // Only a confirmed result reloads the receiver; any other result leaves the shown
                // receiver as it is.
                if (RESULT_OK == resultCode) {
                    presenter.selectReceiver();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // Order matters: the title is set and the presenter created before the views are bound
        // and data is loaded.
        initTitle();
        createReceiverPresenter();
        bindViews();
        initData();
    }

}
