/*
 * Adapter over a list of Orders supplied through setOrders. getView reuses the recycled row or
 * inflates listview_order. It then fills the cover, count, price, date and status from the order
 * at that position. The cover is looked up in PhotoCache by the order's title cloud key.
 */
package me.velvofen.print;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.model.Order;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.widget.PhotoDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.velvofen.R;
import me.velvofen.cache.PhotoCache;

/**
 * Rows of the print order list: the order's title photo, photo count, date, price and status.
 */
public class OrderListAdapter extends BaseAdapter {
    /**
     * Null until setOrders is called. getCount then returns 0, so no row is requested from it.
     */
    private List<Order> orders;
    private Context context;
    private LayoutInflater inflater;
    /**
     * A single formatter shared by all rows, e.g. 2024.03.05.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    public OrderListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an order's id changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Every field below is set on each call, so a recycled row shows nothing of its earlier
        // order.
        if (view == null) {
            view = inflater.inflate(R.layout.listview_order, parent, false);
        }
        PhotoDraweeView cover = (PhotoDraweeView) view.findViewById(R.id.order_list_cover);
        TextView num = (TextView) view.findViewById(R.id.order_list_num);
        TextView money = (TextView) view.findViewById(R.id.order_list_money);
        TextView date = (TextView) view.findViewById(R.id.order_list_date);
        TextView status = (TextView) view.findViewById(R.id.order_list_status);

        Order order = orders.get(position);
        // The title photo is shown when it is in the local cache; otherwise the default cover.
        Photo photo = PhotoCache.getInstance().findPhotoByKey(order.getTitleCloudkey());
        // Both branches set the cover, so a recycled row never keeps an old picture.
        if (photo != null) {
            ImageCacheHelper.showPhoto(photo, "small", cover);
        } else {
            ImageCacheHelper.showResource(R.drawable.at_print_order_default_cover_img_view, cover);
        }
        num.setText(String.format(context.getString(R.string.order_detail_photo_count), order.getPhotoNum()));
        // The fee is divided by 100 before formatting, e.g. a fee of 2500 is shown as 25.
        money.setText(String.format(context.getString(R.string.order_list_money2), order.getRealFee() / 100));
        // gmtCreate is in seconds.
        date.setText(dateFormat.format(new Date(order.getGmtCreate() * 1000L)));
        status.setText(order.getStatusDesc());
        // Closed orders show their status in the title color. Every other status uses the
        // important color.
        int color = order.getStatus() == Order.STATUS_CLOSED ? R.color.print_color_title : R.color.print_color_important;
        status.setTextColor(context.getResources().getColor(color));
        return view;
    }
}
