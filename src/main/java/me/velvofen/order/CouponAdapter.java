/*
 * Backs a list of coupons by binding each Coupon to a row that shows its reward amount, name and
 * validity range, and by marking the coupon whose id matches the selected id. The caller supplies
 * the list with setCoupons and the selection with setSelectedId. Neither call refreshes the list,
 * so the caller must notify the adapter afterward before rows change. Rows are recycled, so every
 * bind sets each piece of view state again.
 */
package me.velvofen.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsator.sdk.model.Coupon;
import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;

import me.velvofen.R;

public class CouponAdapter extends BaseAdapter {

    private ArrayList<Coupon> coupons;
    private LayoutInflater inflater;
    private int selectedId;

    public CouponAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setSelectedId(int id) {
        selectedId = id;
    }

    public void setCoupons(ArrayList<Coupon> coupons) {
        this.coupons = coupons;
    }

    /**
     * Returns null when no list has been set; otherwise the list's own get applies, so an
     * out-of-range pos throws.
     */
    public Coupon getCoupon(int pos) {
        if (coupons == null) {
            return null;
        }

        return coupons.get(pos);
    }

    @Override
    public int getCount() {
        if (coupons == null) {
            return 0;
        }

        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return getCoupon(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_coupon, parent, false);
        }

        TextView amount = (TextView) convertView.findViewById(R.id.amount);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        // The divider is hidden on the last row: with three coupons, position 2 gives 3 < 3, which
        // is false, so the divider becomes GONE.
        View line = convertView.findViewById(R.id.line);

        Coupon coupon = coupons.get(position);
        // Always two decimals, so a reward of 5 shows as "5.00".
        amount.setText(String.format("%1$.2f", coupon.getRewardNum()));
        name.setText(coupon.getCouponName());

        String start = CoordinateValidator.formatDate(coupon.getEffectTime(), "yyyy-MM-dd");
        String end = CoordinateValidator.formatDate(coupon.getExpireTime(), "yyyy-MM-dd");
        // The resource string sets how the start and end dates are placed; both dates are
        // formatted as year-month-day.
        time.setText(String.format(parent.getResources().getString(R.string.coupon_effective_date), start, end));

        // Both branches set the visibility because a recycled row may still show the icon from a
        // different coupon.
        if (coupon.getId() == selectedId) {
            icon.setVisibility(View.VISIBLE);
        }
        else {
            icon.setVisibility(View.GONE);
        }

        // the last line
        line.setVisibility((position + 1 < getCount()) ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
