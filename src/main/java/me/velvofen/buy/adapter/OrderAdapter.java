/*
 * Feeds the order list; each row shows an order's cover image, product description, creation date,
 * paid amount and status. getView inflates a row once and caches its child views in a ViewHolder
 * kept as the view's tag. The bind methods then fill those children from the order at that
 * position. The adapter keeps the very list passed to setOrders rather than a copy of its own.
 */
package me.velvofen.buy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.model.buy.Order;
import com.solsator.sdk.widget.PhotoDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import me.velvofen.R;

public class OrderAdapter extends BaseAdapter {
    private List<Order> orders;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared by every row and set to GMT in the constructor, so a date prints the same whatever
     * the device's time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    public OrderAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private void bindStatus(TextView statusView, Order order) {
        statusView.setText(order.getStatusDesc());
        // Closed orders use the title color, and every other status uses the important color.
        int color = (order.getStatus() == Order.STATUS_CLOSED) ? R.color.print_color_title : R.color.print_color_important;
        statusView.setTextColor(context.getResources().getColor(color));
    }

    private void bindCover(PhotoDraweeView photoDraweeView, Order order) {
        ImageCacheHelper.showUrl(order.getImageUrl(),photoDraweeView);
    }

    private void bindMoney(TextView moneyView, Order order) {
        // The fee is divided by 100 and handed to the format string as a float; for example, 1999
        // becomes 19.99.
        float realFee = (float)(order.getRealFee() / 100.0);
        String format = context.getResources().getString(R.string.order_list_money2);
        moneyView.setText(String.format(format, realFee));
    }

    private void bindDate(TextView textView, Order order) {
        // getGmtCreate is multiplied by 1000 to get the milliseconds Date expects; for example,
        // 86400 becomes 86400000 and prints 1970.01.02.
        long createTime = order.getGmtCreate() * 1000L;
        textView.setText(dateFormat.format(new Date(createTime)));
    }

    private void bindProductDesc(TextView numView, Order order) {
        numView.setText(order.getProductDesc());
    }

    public Order getOrder(int position) {
        // Returns null before any list is set instead of throwing.
        if (orders == null) {
            return null;
        }
        return orders.get(position);
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    @Override
    public int getCount() {
        if (orders == null) {
            return 0;
        }
        return orders.size();
    }

    @Override
    public Object getItem(int i) {
        return getOrder(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not stay with an order when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mHolder;
        // A new row is inflated only when there is no view to reuse; a recycled view brings its
        // holder back through the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.listview_order, viewGroup, false);
            mHolder = new ViewHolder();
            mHolder.cover = (PhotoDraweeView) view.findViewById(R.id.order_list_cover);
            mHolder.num = (TextView) view.findViewById(R.id.order_list_num);
            mHolder.money = (TextView) view.findViewById(R.id.order_list_money);
            mHolder.date = (TextView) view.findViewById(R.id.order_list_date);
            mHolder.status = (TextView) view.findViewById(R.id.order_list_status);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        Order order = orders.get(i);
        bindCover(mHolder.cover,order);
        bindProductDesc(mHolder.num,order);
        bindDate(mHolder.date,order);
        bindMoney(mHolder.money,order);
        bindStatus(mHolder.status,order);
        return view;
    }

    public static class ViewHolder {
        /**
         * 图片
         */
        public PhotoDraweeView cover;
        /**
         * 数量
         */
        public TextView num;
        /**
         * 下单时间
         */
        public TextView date;
        /**
         * 支付金额
         */
        public TextView money;

        /**
         * 支付状态
         */
        public TextView status;
    }
}
