/*
 * Shows a print order and drives it through coupon selection, receiver choice, order creation,
 * payment and cancellation. The page starts in one of two modes: with an order id extra it fetches
 * that order's detail, and without one it prices the photos, inch and coupon passed in from the
 * print flow. Both requests end in orderDetailCallback, which stores the shared orderDetail and
 * builds every view section from it. Later actions such as a coupon change, order creation or
 * cancellation mutate orderDetail or fetch a new one and re-run the matching update methods.
 * Alipay results reach payHandler as a message, WeChat results arrive through onEvent from the
 * event bus, and all success paths converge on payHandler to reload the order.
 */
package me.velvofen.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.OrderApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.OrderCreate;
import com.solsator.sdk.model.OrderDetail;
import com.solsator.sdk.model.PhotoReport;
import com.solsator.sdk.model.Receiver;
import com.solsator.sdk.model.WxPay;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.PhotoUtil;
import com.solsator.sdk.util.PreferenceStore;
import com.solsator.sdk.util.PreferenceUtil;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.VelvofenApp;
import me.velvofen.app.BaseActivity;
import me.velvofen.buy.adapter.PayMenuAdapter;
import me.velvofen.cache.PhotoCache;
import me.velvofen.event.type.WeiXinPayCallBackEventModel;
import me.velvofen.service.payment.PaymentResult;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.PaymentHelper;
import me.velvofen.util.PrintPhotoList;
import me.velvofen.util.PrintPromotionUtils;
import me.velvofen.util.ReceiverUtil;
import me.velvofen.util.ShareTargets;
import me.velvofen.print.InchSelectActivity;
import me.velvofen.print.PhotoReportAdapter;
import me.velvofen.print.PrintActivity;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    // 优惠相关
    private int couponId;
    /**
     * Coupon amount carried in by intent or returned from the coupon page; used as the displayed
     * discount whenever the server reports a zero discount.
     */
    private float couponAmount;
    /**
     * Photos to print in the not-yet-created mode; replaced from the intent in loadData and from
     * PrintPhotoList after an order-creation error.
     */
    private ArrayList<Photo> photos = new ArrayList<Photo>();
    private int inch;
    /**
     * Selected receiver id; 0 or negative means none, and checkReceiverValid only lets payment
     * start when it is above 0.
     */
    private int receiverId;
    /**
     * Set by queryReceiverEditable and cleared after a cancel; selectReceiver opens the receiver
     * page only while it is true.
     */
    private boolean receiverEditable;

    // rest api
    private OrderApi orderService;
    /**
     * Current order snapshot; every update method reads it, so views must not be refreshed before
     * the first callback has set it.
     */
    private OrderDetail orderDetail;
    /**
     * Empty until an order exists; createOrder fills it, which switches hasOrderId and changes how
     * startPay, updatePhotoReport and goBackToPrint behave.
     */
    private String orderId;

    // 支付方式
    private PayMenuAdapter payMethodAdapter;
    // callback
    private BaseApi.BusinessCallback<OrderDetail> orderDetailCallback = new BaseApi.BusinessCallback<OrderDetail>() {
        // A failed initial load dismisses the loading dialog and leaves the page, since no view
        // can be built without an orderDetail.
        @Override
        public void onFailure(BusinessResponse response, OrderDetail orderDetail, String url) {
            showResponseError(response);
            closeWithResult();
        }

        @Override
        public void onSuccess(BusinessResponse response, OrderDetail orderDetail, String url) {
            showResponseError(null);
            OrderDetailActivity.this.orderDetail = orderDetail;
            // Seeds receiverId from the order's own receiver; updateReceiver may later replace it
            // with the in-use receiver.
            if (OrderDetailActivity.this.orderDetail.getReceiverDO() != null)
                receiverId = OrderDetailActivity.this.orderDetail.getReceiverDO().getId();
            // Binding, filling and listener setup all happen here, once per successful fetch,
            // including after each reload from payHandler.
            initViews();
        }
    };
    /**
     * Used only after the coupon changes: it replaces orderDetail and refreshes status, discount
     * and fees without rebinding the whole page.
     */
    private BaseApi.BusinessCallback<OrderDetail> calcCallback = new BaseApi.BusinessCallback<OrderDetail>() {
        @Override
        public void onFailure(BusinessResponse response, OrderDetail orderDetail, String url) {
            showResponseError(response);
            closeWithResult();
        }

        @Override
        public void onSuccess(BusinessResponse response, OrderDetail orderDetail, String url) {
            showResponseError(null);
            OrderDetailActivity.this.orderDetail = orderDetail;
            updateStatusView();
            updateCouponDiscount();
            updateFees();
        }
    };
    /**
     * Single sink for payment completion: sendPaySuccess posts what 0, while the Alipay path is
     * expected to post what 1 with a result string in obj.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what == 1: result of the Alipay request
            if (msg.what == 1) {
                // For what 1 the result string is parsed; any status other than the accepted one
                // shows the message and stops, so the order is not reloaded.
                PaymentResult payResult = new PaymentResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                if (!TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(OrderDetailActivity.this, payResult.getResultMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Reloads with the loading flag so the cancel listener closes the page, then records
            // promotion and bumps the stored print counter, e.g. 3 becomes 4.
            loadData(true);
            PrintPromotionUtils.checkPromotion(OrderDetailActivity.this);
            PreferenceUtil.putInt("discover_count_print", PreferenceUtil.getIntOrZero("discover_count_print") + 1);
        }
    };

    @Override
    public String getPageName() {
        return "OrderDetailActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initToolbar(true) shows the loading placeholder and binds titleImage and title, which
        // updateCouponView later needs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initToolbar(true);
        orderId = getIntent().getStringExtra("intent_order_id");
        loadData(false);
        // Registration lets onEvent receive WeChat payment callbacks; the matching unregister in
        // onDestroy keeps the bus from holding a finished activity.
        VelvofenApp.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onDestroy() {
        VelvofenApp.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Shows a progress dialog whose cancel closes the page when showLoading is true, then starts
     * one of the two requests; both report to orderDetailCallback.
     */
    private void loadData(boolean showLoading) {
        showLoading(true, showLoading);
        if (hasOrderId()) {
            getOrderApi().getOrderDetail(orderId, orderDetailCallback);
        } else {
            // 从打印页进入，获取优惠信息
            readCouponFromIntent(getIntent());
            readPhotosFromIntent(getIntent());
            readInchFromIntent(getIntent());
            // An empty selection cannot be priced, so the page closes before any request is sent.
            if (photos.size() <= 0) {
                Toast.makeText(this, R.string.order_detail_no_photo, Toast.LENGTH_LONG).show();
                closeWithResult();
                return;
            }
            // The coupon id travels as text, e.g. couponId 12 becomes "12", and 0 is sent when no
            // coupon was passed in.
            getOrderApi().calcOrder(inch, photos.size(), String.valueOf(couponId), orderDetailCallback);
        }
    }


    // widget define
    private RelativeLayout noReceiverLayout;
    private RelativeLayout receiverLayout;
    private TextView receiverName;
    private TextView receiverMoreText;
    private ImageView receiverMoreIcon;
    private TextView receiverPhone;
    private TextView receiverAddress;
    private RelativeLayout couponLayout;
    private TextView couponTitle;
    private TextView couponValue;
    private ImageView couponRedDot;
    private TextView cancelButton;
    private ImageView couponMoreIcon;
    private TextView shippingFee;
    private TextView shippingFeeMemo;
    private ListView photoReportList;
    private ListView payMethodList;
    private TextView totalPrice;
    private TextView toPay;
    private LinearLayout payMethodLayout;

    private RelativeLayout bottomLayout;
    private RelativeLayout timelineInfoLayout;
    private ImageView timelineLine;
    private TextView payName;
    private TextView payValue;
    private TextView printName;
    private TextView printValue;
    private TextView sendName;
    private TextView sendValue;

    private RelativeLayout titleImage;
    private TextView title;

    /**
     * Looks up every widget once; called from initViews, so these fields stay null until the first
     * detail response arrives.
     */
    private void bindViews() {
        noReceiverLayout = (RelativeLayout) findViewById(R.id.goto_receiver_no);
        receiverLayout = (RelativeLayout) findViewById(R.id.goto_receiver);
        receiverName = (TextView) findViewById(R.id.receiver_name);
        receiverPhone = (TextView) findViewById(R.id.receiver_phone);
        receiverAddress = (TextView) findViewById(R.id.receiver_address);
        couponLayout = (RelativeLayout) findViewById(R.id.goto_coupon);
        couponTitle = (TextView) findViewById(R.id.coupon_title);
        couponValue = (TextView) findViewById(R.id.coupon_num);
        shippingFee = (TextView) findViewById(R.id.shipping_fee);
        shippingFeeMemo = (TextView) findViewById(R.id.shipping_fee_memo);
        photoReportList = (ListView) findViewById(R.id.photo_report_list);
        payMethodList = (ListView) findViewById(R.id.pay_method_list);
        toPay = (TextView) findViewById(R.id.to_pay);
        totalPrice = (TextView) findViewById(R.id.total_price);
        payMethodLayout = (LinearLayout) findViewById(R.id.pay_method);
        couponRedDot = (ImageView) findViewById(R.id.coupon_reddot);
        //订单状态
        timelineInfoLayout = (RelativeLayout) findViewById(R.id.timeline_info_layout);
        payName = (TextView) findViewById(R.id.pay_name);
        payValue = (TextView) findViewById(R.id.pay_value);
        printName = (TextView) findViewById(R.id.print_name);
        printValue = (TextView) findViewById(R.id.print_value);
        sendName = (TextView) findViewById(R.id.send_name);
        sendValue = (TextView) findViewById(R.id.send_value);
        timelineLine = (ImageView) findViewById(R.id.timeline_line);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        cancelButton = (TextView) findViewById(R.id.tv_order_detail_cancel);
        couponMoreIcon = (ImageView) findViewById(R.id.iv_order_detail_coupon_more);
        receiverMoreText = (TextView) findViewById(R.id.tv_order_detail_receiver_more);
        receiverMoreIcon = (ImageView) findViewById(R.id.iv_order_detail_receiver_more);

    }

    private void initViews() {
        bindViews();
        refreshViews();
        bindClickListeners();
    }

    /**
     * The order matters only in that all steps read orderDetail; initToolbar(false) swaps the
     * loading placeholder for the loaded content.
     */
    private void refreshViews() {
        updateStatusView();
        updateReceiver();
        queryReceiverEditable();
        updatePhotoReport();
        updateCouponDiscount();
        updateFees();
        updatePayMethods();
        initToolbar(false);
        showCouponHint();
        updateTimeline();
    }

    /**
     * Picks the timeline image and colors from two flags: print plus send gives the sent image and
     * all-important colors, print alone highlights only the print name, and neither greys print
     * and send rows.
     */
    private void updateTimeline() {
        if (orderDetail.isPrintSelected()) {
            if (orderDetail.isSendSelected()) {
                timelineLine.setImageResource(R.drawable.at_print_timeline_sent);
            } else {
                timelineLine.setImageResource(R.drawable.at_print_timeline_printed);
            }
            printName.setTextColor(getResources().getColor(R.color.print_color_important));
            // One color serves the print value and both send texts, so they are highlighted
            // together only once the send step is selected.
            int iTextColor = getResources().getColor(orderDetail.isSendSelected() ? R.color.print_color_important : R.color.print_preview_page_number);
            printValue.setTextColor(iTextColor);
            sendName.setTextColor(iTextColor);
            sendValue.setTextColor(iTextColor);
        } else {
            timelineLine.setImageResource(R.drawable.at_print_timeline_payed);
            printName.setTextColor(getResources().getColor(R.color.print_preview_page_number));
            printValue.setTextColor(getResources().getColor(R.color.print_preview_page_number));
            sendName.setTextColor(getResources().getColor(R.color.print_preview_page_number));
            sendValue.setTextColor(getResources().getColor(R.color.print_preview_page_number));
        }
        payName.setText(orderDetail.getPayName());
        payValue.setText(orderDetail.getPayValue());
        printName.setText(orderDetail.getPrintName());
        printValue.setText(orderDetail.getPrintValue());
        sendName.setText(orderDetail.getSendName());
        sendValue.setText(orderDetail.getSendValue());
    }

    private void bindClickListeners() {
        noReceiverLayout.setOnClickListener(this);
        receiverLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        toPay.setOnClickListener(this);
    }

    private final static String HINT_KEY = "order_detail_activity_first_to_user_coupon";

    /**
     * The red dot shows at most once per install: the preference defaults to true, and the first
     * status-0 display writes false.
     */
    private void showCouponHint() {
        if (PreferenceStore.getBoolean(HINT_KEY, true) && orderDetail.getStatus() == 0){
            couponRedDot.setVisibility(View.VISIBLE);
            PreferenceStore.putBoolean(HINT_KEY, false);
        } else {
            couponRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Maps each status to updateCouponView flags; statuses outside 0 to 5 leave the current views
     * unchanged.
     */
    private void updateStatusView() {
        switch (orderDetail.getStatus()) {
            case 0:
                updateCouponView(false, false, false);
                break;
            case 1:
                updateCouponView(true, false, false);
                break;
            case 2:
            case 3:
            case 5:
                updateCouponView(true, true, false);
                break;
            case 4:
                updateCouponView(true, true, true);
                break;
        }
    }

    /**
     * Shows the order's receiver or the empty prompt, then builds receiverListener, which
     * onActivityResult reuses after the receiver page returns.
     */
    private void updateReceiver() {
        if (orderDetail.getReceiverDO() != null)
            showReceiver(orderDetail.getReceiverDO());
        else
            showNoReceiver();
        receiverListener = new ReceiverUtil.ReceiverCallback() {
            @Override
            public void onReceiverInUse(Receiver receiver) {
                // A null answer keeps the receiver already shown; a non-null one replaces both the
                // display and receiverId used for order creation.
                if (receiver != null) {
                    showReceiver(receiver);
                    receiverId = receiver.getId();
                }
            }
        };
        // Only status 0 adopts the user's in-use receiver automatically.
        if (orderDetail.getStatus() == 0) {
            ReceiverUtil.findInUseReceiver(receiverListener);
        }
    }

    /**
     * Statuses 0 and 1 are editable locally; any other status asks the server, and until that
     * answer arrives receiverEditable keeps its previous value.
     */
    private void queryReceiverEditable() {
        if (orderDetail.getStatus() == 0 || orderDetail.getStatus() == 1) {
            receiverMoreText.setVisibility(View.GONE);
            receiverMoreIcon.setVisibility(View.VISIBLE);
            receiverEditable = true;
        } else {
            receiverMoreIcon.setVisibility(View.GONE);
            // A failed query is treated as not editable, so the extra receiver text stays hidden.
            orderService.canModifyOrder(orderId, new BaseApi.BusinessCallback<Boolean>(){
                @Override
                public void onFailure(BusinessResponse response, Boolean aBoolean, String url) {
                    receiverMoreText.setVisibility(View.GONE);
                    receiverEditable = false;
                }

                @Override
                public void onSuccess(BusinessResponse response, Boolean aBoolean, String url) {
                    if (aBoolean) {
                        receiverMoreText.setVisibility(View.VISIBLE);
                        receiverEditable = true;
                    } else {
                        receiverMoreText.setVisibility(View.GONE);
                        receiverEditable = false;
                    }
                }
            });
        }
    }

    private void showNoReceiver() {
        receiverLayout.setVisibility(View.GONE);
        noReceiverLayout.setVisibility(View.VISIBLE);
    }

    private void showReceiver(Receiver receiver) {
        receiverLayout.setVisibility(View.VISIBLE);
        noReceiverLayout.setVisibility(View.GONE);
        // Name goes through a format resource; the address joins province, city and area with
        // spaces, then puts the street address on a second line.
        receiverName.setText(String.format(getString(R.string.order_detail_receiver_name), receiver.getReceiverName()));
        receiverPhone.setText(receiver.getPhone());
        String receiverAddressText = receiver.getProvince() + " " +
                receiver.getCity() + " " + receiver.getArea() + " \n" + receiver.getAddress();
        receiverAddress.setText(receiverAddressText);
    }

    private void updateFees() {
        shippingFee.setText(String.format(getString(R.string.order_detail_shipping_fee), orderDetail.getShipFee()));
        shippingFeeMemo.setText(orderDetail.getShipFeeMemo());
        // Real fee always shows two decimals, e.g. 12.5 becomes "12.50".
        totalPrice.setText(String.format("%.2f", orderDetail.getRealFee()));
    }

    /**
     * A server discount of exactly 0 falls back to couponAmount, e.g. 0 from the server and 5.0
     * from the coupon page shows 5.0.
     */
    private void updateCouponDiscount() {
        float discount = orderDetail.getCouponDiscount();
        if (0 == discount) {
            discount = couponAmount;
        }
        couponValue.setText(String.format(getString(R.string.order_detail_coupon_price), discount));
    }

    /**
     * An existing order takes its preview photo from the first cloud key in the photo cache;
     * otherwise the first selected photo is used.
     */
    private void updatePhotoReport() {
        Photo printPhoto = null;
        if (hasOrderId()) {
            // Splitting an empty key string yields one empty element, so the check below catches
            // orders with no keys and closes the page.
            String[] keys = orderDetail.getCloudKeys().split(",");
            if (TextUtils.isEmpty(keys[0])) {
                Toast.makeText(this, R.string.order_detail_no_photo, Toast.LENGTH_LONG).show();
                closeWithResult();
                return;
            }
            printPhoto = PhotoCache.getInstance().findPhotoByKey(keys[0]);
        } else {
            printPhoto = photos.get(0);
        }
        showPhotoReports(orderDetail.getPhotoReportList(), printPhoto);
    }

    /**
     * Hides the hint dot on any tap, but only status 0 opens the coupon picker, whose result comes
     * back in onActivityResult.
     */
    private void openCouponPage() {
        couponRedDot.setVisibility(View.GONE);
        if (orderDetail.getStatus() == 0) {
            Analytics.onEvent("event_print_order_detail_coupon");
            ActivityNavigator.openCoupon(this, couponId, 0, false);
        }
    }

    /**
     * Status 0 returns to the inch selection with photos and coupon so nothing selected is lost;
     * with no order id it returns to the print page with the coupon only; in every case this page
     * then finishes.
     */
    private void goBackToPrint() {
        if (orderDetail.getStatus() == 0) {
            // 支付页后退，要把优惠信息带回去
            Intent intent = new Intent(this, InchSelectActivity.class);
            intent.putExtra("intent_selected_photos", photos);
            intent.putExtra("extra_coupon_id", couponId);
            intent.putExtra("extra_coupon_num", couponAmount);
            startActivity(intent);
        } else if (TextUtils.isEmpty(orderId)) {
            Intent intent = new Intent(this, PrintActivity.class);
            intent.putExtra("extra_coupon_id", couponId);
            intent.putExtra("extra_coupon_num", couponAmount);
            startActivity(intent);
        }
        ActivityNavigator.finishWithTransition(this, 1);
    }

    /**
     * Status 0 previews the local selection with the current coupon; other statuses preview the
     * order's cloud keys.
     */
    private void previewPhoto(int position) {
        if (orderDetail.getStatus() == 0) {
            Analytics.onEvent("event_print_order_detail_preview");
            ActivityNavigator.openPrintWithCoupon(this, null, position, true, couponId, couponAmount, 0, true);
        } else {
            Analytics.onEvent("event_print_order_detail_created_preview");
            ActivityNavigator.openPrintPhotos(this, orderDetail.getCloudKeys(), position, false);
        }
    }

    /**
     * The list height is fitted after the data is set, so all rows show inside the scrolling page.
     */
    private void showPhotoReports(ArrayList<PhotoReport> photoReports, Photo printPhoto) {
        PhotoReportAdapter photoReportAdapter = new PhotoReportAdapter(this);
        photoReportList.setAdapter(photoReportAdapter);
        photoReportAdapter.setData(photoReports, printPhoto);
        CoordinateValidator.fitListViewHeight(photoReportList);
        photoReportAdapter.notifyDataSetChanged();
        photoReportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row from orderDetail rather than the adapter, so the tapped position
                // must match orderDetail's report list.
                PhotoReport photoReport = orderDetail.getPhotoReportList().get(position);
                previewPhoto(photoReport.getInch());
            }
        });
    }

    /**
     * Builds the pay menu from the order's available methods; payOrder later reads the selected id
     * from this adapter.
     */
    private void updatePayMethods() {
        payMethodAdapter = new PayMenuAdapter(this);
        payMethodList.setAdapter(payMethodAdapter);
        payMethodAdapter.setMenus(PaymentHelper.buildPayMenus(orderDetail.getAvailPayMethod()));
        CoordinateValidator.fitListViewHeight(payMethodList);
        payMethodAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // -1 is passed when there is no receiver yet, so the receiver page opens without a
        // preselection.
        int receiverIdToSelect = -1;
        switch (v.getId()) {
            case R.id.left:
                goBackToPrint();
                break;
            case R.id.goto_receiver_no:
                receiverIdToSelect = -1;
                selectReceiver(receiverIdToSelect);
                break;
            case R.id.goto_receiver:
                receiverIdToSelect = receiverId;
                selectReceiver(receiverIdToSelect);
                break;
            case R.id.goto_coupon:
                openCouponPage();
                break;
            case R.id.to_pay:
                // Payment starts only when the status allows it and a receiver is set.
                if (checkReceiverValid()) {
                    startPay();
                }
                break;
            case R.id.tv_order_cancel:
            case R.id.tv_order_detail_cancel:
                cancelOrder();
                break;
        }
    }

    private void selectReceiver(int receiverId) {
        if (receiverEditable) {
            ActivityNavigator.openReceiver(this, receiverId, orderId, false);
        }
    }

    /**
     * Statuses other than 0 and 1 return false silently; within them a missing receiver shows a
     * message.
     */
    private boolean checkReceiverValid() {
        if (orderDetail.getStatus() == 0 || 1 == orderDetail.getStatus()) {
            if (receiverId > 0) {
                return true;
            } else {
                Toast.makeText(this, R.string.order_detail_no_receiver, Toast.LENGTH_LONG).show();
            }
        }
        return false;
    }

    /**
     * Shows a non-closing dialog; each later path must call showResponseError or reach a result to
     * dismiss it.
     */
    private void startPay() {
        showDefaultLoading();
        Analytics.onEvent("event_print_order_detail_pay");
        if (hasOrderId()) {
            // 已创建，直接支付
            payOrder(orderId);
        } else {
            // 未创建，创建订单支付
            createOrder();
        }
    }

    /**
     * An empty or unknown pay method only dismisses the loading dialog.
     */
    private void payOrder(String inchOrOrderId) {
        String payMethod = payMethodAdapter.getSelectedId();
        if (TextUtils.isEmpty(payMethod)) {
            showResponseError(null);
            return;
        }
        switch (payMethod) {
            case "alipay":
                payWithAlipay(inchOrOrderId);
                break;
            case "weixin":
                payWithWeixin(inchOrOrderId);
                break;
            default:
                showResponseError(null);
                break;
        }
    }

    /**
     * Asks the server for a pay string and hands it and payHandler to PaymentHelper; handleMessage
     * treats what 1 as this kind of result.
     */
    private void payWithAlipay(String inchOrOrderId) {
        getOrderApi().requestOrderPayString(inchOrOrderId, "alipay", new BaseApi.BusinessCallback<String>() {
            @Override
            public void onFailure(BusinessResponse response, String s, String url) {
                showResponseError(response);
            }

            @Override
            public void onSuccess(BusinessResponse response, String payInfo, String url) {
                // The dialog is dismissed after handing off the payment, since the result comes
                // back later through payHandler.
                PaymentHelper.startPayment(OrderDetailActivity.this, payInfo, payHandler);
                showResponseError(null);
            }
        });
    }

    /**
     * Without WeChat installed no request is sent; with it, completion is observed through onEvent
     * rather than this callback.
     */
    private void payWithWeixin(String inchOrOrderId) {
        if (ShareTargets.isWeChatInstalled()) {
            getOrderApi().requestWxPay(inchOrOrderId, "weixin", new BaseApi.BusinessCallback<WxPay>() {
                @Override
                public void onFailure(BusinessResponse response, WxPay wxPay, String url) {
                    showResponseError(response);
                }

                @Override
                public void onSuccess(BusinessResponse response, WxPay wxPay, String url) {
                    PaymentHelper.sendWxPay(OrderDetailActivity.this, wxPay);
                    showResponseError(null);
                }
            });
        } else {
            Toast.makeText(OrderDetailActivity.this, R.string.shareto_not_install_weixin, Toast.LENGTH_LONG).show();
            showResponseError(null);
        }
    }

    /**
     * Missing extras leave couponId 0 and couponAmount 0.0.
     */
    private void readCouponFromIntent(Intent intent) {
        couponId = intent.getIntExtra("extra_coupon_id", 0);
        couponAmount = intent.getFloatExtra("extra_coupon_num", 0.0f);
    }

    private void readPhotosFromIntent(Intent intent) {
        photos = intent.getParcelableArrayListExtra("intent_selected_photos");
    }

    private void readInchFromIntent(Intent intent) {
        // Falls back to inch 3 when the print flow passes none.
        inch = intent.getIntExtra("extra_selected_inch", 3);
    }

    /**
     * Both setters skip silently before the first detail response, when orderDetail is still null.
     */
    private void setCloudKeys(String cloudKeys) {
        if (orderDetail != null)
            orderDetail.setCloudKeys(cloudKeys);
    }

    private void updateStatus(int status, String statusDesc) {
        if (orderDetail != null) {
            orderDetail.setStatus(status);
            if (statusDesc != null) {
                orderDetail.setStatusDesc(statusDesc);
            }
            updateStatusView();
        }
    }

    /**
     * haveUsed locks the coupon row, hideFee hides payment methods; a real fee of 0 or less always
     * hides them.
     */
    private void updateCouponView(boolean haveUsed, boolean hideFee, boolean isCalc) {
        if (haveUsed) {
            couponTitle.setText(R.string.order_detail_coupon_used_title);
            couponRedDot.setVisibility(View.GONE);
            couponMoreIcon.setVisibility(View.GONE);
        } else {
            couponTitle.setText(R.string.order_detail_coupon_title);
        }
        if (orderDetail.getRealFee() > 0) {
            payMethodLayout.setVisibility(hideFee ? View.GONE : View.VISIBLE);
        } else {
            payMethodLayout.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(this);
        // Only status 1 offers cancelling.
        cancelButton.setVisibility(1 == orderDetail.getStatus() ? View.VISIBLE : View.GONE);
        if (orderDetail.getStatus() == 0 || 1 == orderDetail.getStatus()) {
            // A zero-fee order gets the submit label instead of the pay label, since no payment
            // step follows.
            if (orderDetail.getRealFee() > 0) {
                toPay.setText(getString(R.string.order_detail_status_to_pay));
            } else {
                toPay.setText(R.string.order_submit);
            }
            toPay.setBackgroundColor(getResources().getColor(R.color.print_color_important));
            timelineInfoLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
        } else if (5 == orderDetail.getStatus()) {
            toPay.setText(orderDetail.getStatusDesc());
            toPay.setBackgroundColor(getResources().getColor(R.color.print_color_cancel));
            timelineInfoLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            title.setText(R.string.order_detail_info_title);
        } else {
            timelineInfoLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            titleImage.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            title.setText(R.string.order_detail_info_title);
        }
    }

    /**
     * Rebinds toolbar views each call; the loading variant highlights the step-3 indicator and
     * hides both title views until loaded.
     */
    private void initToolbar(boolean isLoading) {
        View toolbar = findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.left).setOnClickListener(this);
        titleImage = (RelativeLayout) toolbar.findViewById(R.id.title_image);
        title = (TextView) toolbar.findViewById(R.id.title);
        toolbar.findViewById(R.id.right).setVisibility(View.GONE);
        if (isLoading) {
            View step3 = titleImage.findViewById(R.id.iv_title_print_step_image);
            step3.setBackgroundResource(R.drawable.at_print_title_step3);
            TextView step3Text = (TextView) titleImage.findViewById(R.id.tv_title_print_step_3);
            step3Text.setTextColor(getResources().getColor(R.color.colorHighlight));
            titleImage.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
        }
        // Exactly one of the loading and loaded containers is visible at a time.
        findViewById(R.id.order_loading).setVisibility(isLoading ? View.VISIBLE : View.GONE);
        findViewById(R.id.order_loaded).setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    /**
     * Photo warnings stop creation before any request, dismissing the dialog so the user can
     * change the selection.
     */
    private void createOrder() {
        if (PrintPromotionUtils.warnVideoAndRaw(this, photos) || PrintPromotionUtils.warnPhotoCount(this, photos)) {
            showResponseError(null);
            return;
        }
        getOrderApi().createOrder(receiverId, inch, couponId + "", PhotoUtil.joinCloudKeys(photos), new BaseApi.BusinessCallback<OrderCreate>() {
            @Override
            public void onFailure(BusinessResponse response, OrderCreate orderCreate, String url) {
                showResponseError(response);
            }

            @Override
            public void onSuccess(BusinessResponse response, OrderCreate result, String url) {
                // A creation error lists problem cloud keys, which handleErrorKeys resets for
                // re-upload.
                if (result.isError()) {
                    String[] keys = result.getErrorKeys().split(",");
                    handleErrorKeys(keys);
                } else {
                    orderId = result.getOrderId();
                    // The stored print list is cleared only after the server accepts the order.
                    PrintPhotoList.clear();
                    // An order that needs payment becomes status 1 with its cloud keys recorded,
                    // then pays with the new orderId; otherwise it goes straight to the success
                    // path.
                    if (OrderCreate.NEED_PAY == result.getNeedPay()) {
                        updateStatus(1, null);
                        setCloudKeys(PhotoUtil.joinCloudKeys(photos));
                        payOrder(orderId);
                    } else {
                        showResponseError(null);
                        sendPaySuccess();
                    }
                }

            }
        });
    }


    /**
     * Sends the cancel and shows the server message either way; only a successful result moves the
     * page to status 5.
     */
    private void cancelOrder() {
        showDefaultLoading();
        Analytics.onEvent("event_print_order_detail_cancel");
        getOrderApi().cancelOrder(orderId, new BaseApi.BusinessCallback<com.solsator.sdk.model.Message>() {
            @Override
            public void onFailure(BusinessResponse response, com.solsator.sdk.model.Message message, String url) {
                showResponseError(response);
            }

            @Override
            public void onSuccess(BusinessResponse response, com.solsator.sdk.model.Message message, String url) {
                showResponseError(null);
                Toast.makeText(OrderDetailActivity.this, message.getMsg(), Toast.LENGTH_LONG).show();
                if (message.isSuccess()) {
                    updateStatus(5, getString(R.string.order_detail_status_cancel));
                    // A cancelled order can no longer change its receiver, so editing is disabled
                    // locally.
                    receiverEditable = false;
                    receiverMoreText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Coupon result: re-prices only when a non-zero id differs from the current one, e.g.
            // 0 to 7 re-prices but 7 to 7 does not.
            case 10001:
                int id = 0;
                if (null != data) {
                    id = data.getIntExtra("extra_coupon_id", 0);
                }
                if (0 != id && id != couponId) {
                    couponId = id;
                    couponAmount = data.getFloatExtra("extra_coupon_num", 0);
                    getOrderApi().calcOrder(inch, photos.size(), String.valueOf(couponId), calcCallback);
                }
                break;

            case 10003:
                if (Activity.RESULT_OK == resultCode) {
                    // The receiver page reported success, so the in-use receiver is fetched again
                    // through the listener built in updateReceiver.
                    ReceiverUtil.findInUseReceiver(receiverListener);
                }
                break;
        }
        // result code 5: payment finished on the called page
        if (5 == resultCode) {
            // Checked after the request-code switch, so any returning page can report completion
            // this way.
            sendPaySuccess();
        }
    }

    private void sendPaySuccess() {
        // what 0 skips the status-string check in handleMessage and goes straight to reload.
        payHandler.sendEmptyMessage(0);
    }

    /**
     * A photo with sync index 1 and a local file gets sync state 0 so it will be uploaded again;
     * photos not in the cache are skipped.
     */
    private void handleErrorKeys(String[] keys) {
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            Photo photo = PhotoCache.getInstance().findPhotoByKey(key);
            if (photo != null) {
                if (photo.getIndexSync() == 1 && PhotoUtil.hasLocalFile(photo)) {
                    PhotoStore.updateSyncState(this, key, 0);
                }
            }
        }
        // Replaces the selection with the stored print list so a later create uses the refreshed
        // photos.
        photos = PrintPhotoList.getPrintPhotos();
        Toast.makeText(this, R.string.photo_select_unupload_tips, Toast.LENGTH_LONG).show();
        showResponseError(null);
    }

    /**
     * Created lazily and reused, so cancelAll in the dialog cancel reaches every request this page
     * sent.
     */
    private OrderApi getOrderApi() {
        if (orderService == null) {
            orderService = new OrderApi();
        }
        return orderService;
    }

    public void closeWithResult() {
        ActivityNavigator.finishWithTransition(this, 1);
    }

    @Override
    public void onBackPressed() {
        goBackToPrint();
    }

    private boolean hasOrderId() {
        return !TextUtils.isEmpty(orderId);
    }

    private ReceiverUtil.ReceiverCallback receiverListener;

    /**
     * Cancelling this dialog only aborts requests and keeps the page open.
     */
    private void showDefaultLoading() {
        showLoading(false, false);
    }

    private void showLoading(boolean cancelable, boolean sleepForRepaint) {
        CoordinateValidator.showProgressDialog(this, null, R.string.loading, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Aborts all requests; when the dialog came from loadData with showLoading true,
                // the page also closes, since no data would arrive.
                getOrderApi().cancelAll();
                if (cancelable) {
                    closeWithResult();
                }
            }
        });
        // When asked, pauses the calling thread 500 ms after showing the dialog.
        if (sleepForRepaint) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Doubles as the end of loading: a null response only dismisses the dialog, a non-null one
     * also shows its description.
     */
    private void showResponseError(BusinessResponse response) {
        if (response != null) {
            Toast.makeText(this, response.getDescription(), Toast.LENGTH_LONG).show();
        }
        CoordinateValidator.dismissProgressDialog();
    }

    /**
     * Only a positive WeChat result triggers the success path; other results are ignored.
     */
    public void onEvent(WeiXinPayCallBackEventModel event) {
        if (event.isResult()) {
            sendPaySuccess();
        }
    }
}
