/*
 * Shared base for a one-product order page. initData inflates a product header into the inherited
 * container and stores its views in the public fields. bindOrderDetail and bindPayInfo fill those
 * views from an SdOrderDetail, and updateStatusLayout and updateStatusButton show, hide or relabel
 * parts by order status. The bind and update methods write to fields that only initData sets, so
 * initData must run before them. container, bottomLayout, orderCancel, payMethod, orderDetailTips
 * and toPay are not declared here and come from OrderActivity or its ancestors.
 */
package me.velvofen.buy.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.model.buy.SdOrderDetail;

import me.velvofen.R;

public abstract class SdOrderBaseActivity extends OrderActivity {

    public SimpleDraweeView productIcon;
    public TextView productTitle;
    public TextView productRealFee;
    public TextView productOriginalFee;
    public TextView productNum;
    public TextView buyNum;
    public RelativeLayout buyNumLayout;
    public TextView shipFeeMemo;
    public TextView shipFee;
    public TextView totalFee;

    public ImageView buyNumSubtract;
    public ImageView buyNumAdd;

    public RelativeLayout timelineInfoLayout;

    public ImageView timelineLine;
    public TextView payName;
    public TextView payValue;
    public TextView sendName;
    public TextView sendValue;

    // status 0 is a new order, 1 waits for payment, 4 is cancelled
    public void updateStatusLayout(int status){

        // The count stepper is shown only while the order is new (status 0).
        buyNumLayout.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        // The bottom bar stays for statuses 0, 1 and 4. For any other status, such as 2, the bar
        // is hidden and the timeline and tips below are shown instead.
        bottomLayout.setVisibility(status == 0 || 1 == status || 4 == status ? View.VISIBLE : View.GONE);
        orderCancel.setVisibility(1 == status ? View.VISIBLE : View.GONE);

        // A cancelled order (4) keeps the bottom bar but has no pay-method picker.
        payMethod.setVisibility(status == 0 || 1 == status ? View.VISIBLE : View.GONE);
        // This test is the exact opposite of the bottom-bar test above, so the timeline and the
        // bottom bar are never visible at the same time.
        timelineInfoLayout.setVisibility(status != 0 && 1 != status && 4 != status ? View.VISIBLE : View.GONE);
        orderDetailTips.setVisibility(status != 0 && 1 != status && 4 != status ? View.VISIBLE : View.GONE);
    }

    public void bindOrderDetail(SdOrderDetail orderDetail) {

        ImageCacheHelper.showUrl(orderDetail.getImageUrl(), productIcon);
        productTitle.setText(orderDetail.getProductDesc());
        // "%.2f" rounds to two decimals, so 12.5 shows as "12.50". It uses the default locale, so
        // the decimal mark can be a comma.
        productRealFee.setText(String.format("%.2f", orderDetail.getDiscountFee()));
        // The original fee is filled into the same string template as the ship fee further down.
        productOriginalFee.setText(String.format(getString(R.string.order_detail_shipping_fee), orderDetail.getOriginalFee()));
        // Strike-through is added to the paint flags, so the old price is drawn crossed out.
        productOriginalFee.setPaintFlags(productOriginalFee.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // productNum shows the count inside a formatted label, while buyNum below shows the bare
        // number between the stepper buttons.
        productNum.setText(String.format(getString(R.string.order_detail_buy_num), orderDetail.getBuyNum()));
        buyNum.setText(String.valueOf(orderDetail.getBuyNum()));

        shipFeeMemo.setText(orderDetail.getShipFeeMemo());
        shipFee.setText(String.format(getString(R.string.order_detail_shipping_fee), orderDetail.getShipFee()));

        // The total comes from getRealFee, not from the discount fee shown on the product line.
        totalFee.setText(String.format("%.2f", orderDetail.getRealFee()));
        orderDetailTips.setText(R.string.buy_sdcard_order_tips);

        // Pay and send steps are bound last, from the same detail object.
        bindPayInfo(orderDetail);
    }

    /**
     * Only statuses 4 and 1 touch the button. Any other status, including 0, leaves its text and
     * color as they already are.
     */
    public void updateStatusButton(int status) {
        if (4 == status) {
            // A cancelled order turns the pay button into a cancel-colored "cancelled" label.
            toPay.setBackgroundColor(getResources().getColor(R.color.print_color_cancel));
            toPay.setText(R.string.order_detail_status_cancel);
        } else if (1 == status) {
            toPay.setText(R.string.order_detail_status_pay);
        }
    }

    /**
     * Highlights the send step of the timeline when the order reports sending as selected;
     * otherwise the timeline image shows the paid stage.
     */
    public void bindPayInfo(SdOrderDetail orderDetail) {
        boolean isSendSelected = orderDetail.isSendSelected();
        timelineLine.setImageResource(isSendSelected ? R.drawable.at_sd_progress_sent : R.drawable.at_sd_progress_payed);
        // The send name and value always get the same color: the important color when selected,
        // and the page-number gray when not.
        sendName.setTextColor(isSendSelected ? getResources().getColor(R.color.print_color_important) : getResources().getColor(R.color.print_preview_page_number));
        sendValue.setTextColor(isSendSelected ? getResources().getColor(R.color.print_color_important) : getResources().getColor(R.color.print_preview_page_number));

        payName.setText(orderDetail.getPayName());
        payValue.setText(orderDetail.getPayValue());
        sendName.setText(orderDetail.getSendName());
        sendValue.setText(orderDetail.getSendValue());
    }

    @Override
    public void initData() {
        // The header is inflated with no parent and added afterwards. With a null root, Android
        // ignores the layout_ attributes on the layout's root, and container applies its default
        // layout params.
        LinearLayout buyHeader = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_sd_order_create, null, false);
        container.addView(buyHeader);

        // All lookups go through buyHeader, the inflated header, rather than the activity's own
        // view tree.
        productIcon = (SimpleDraweeView) buyHeader.findViewById(R.id.product_icon);
        productTitle = (TextView) buyHeader.findViewById(R.id.product_title);
        productRealFee = (TextView) buyHeader.findViewById(R.id.product_real_fee);
        productOriginalFee = (TextView) buyHeader.findViewById(R.id.product_original_fee);
        productNum = (TextView) buyHeader.findViewById(R.id.product_num);
        buyNum = (TextView) buyHeader.findViewById(R.id.buy_num);
        buyNumLayout = (RelativeLayout) buyHeader.findViewById(R.id.buy_num_layout);
        shipFeeMemo = (TextView) buyHeader.findViewById(R.id.ship_fee_memo);
        shipFee = (TextView) buyHeader.findViewById(R.id.ship_fee);
        totalFee = (TextView) buyHeader.findViewById(R.id.total_fee);

        buyNumSubtract = (ImageView) buyHeader.findViewById(R.id.buy_num_subtract);
        buyNumAdd = (ImageView) buyHeader.findViewById(R.id.buy_num_add);

        timelineInfoLayout = (RelativeLayout) buyHeader.findViewById(R.id.timeline_info_layout);

        timelineLine = (ImageView) buyHeader.findViewById(R.id.timeline_line);
        payName = (TextView) buyHeader.findViewById(R.id.pay_name);
        payValue = (TextView) buyHeader.findViewById(R.id.pay_value);
        sendName = (TextView) buyHeader.findViewById(R.id.send_name);
        sendValue = (TextView) buyHeader.findViewById(R.id.send_value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adds nothing, so view setup is left to the parent's flow.
        super.onCreate(savedInstanceState);
    }

}
