/*
 * Supplies the rows of the payment choice list from a list of PayMenu entries that is set after
 * construction. Until setPayMenus is called, the adapter reports zero rows and getPayMenu returns
 * null. Each row shows the menu's title and a divider, and the divider is hidden on the last row.
 */
package me.velvofen.vip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsator.sdk.model.PayMenu;

import java.util.ArrayList;

import me.velvofen.R;

public class PayMenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<PayMenu> payMenus;

    public PayMenuAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public PayMenu getPayMenu(int position) {
        // A null list yields null for any position, but a set list still throws for a position
        // outside its size.
        if (payMenus == null) return null;
        return payMenus.get(position);
    }

    public void setPayMenus(ArrayList<PayMenu> payMenus) {
        this.payMenus = payMenus;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws nothing before setPayMenus is
        // called.
        if (payMenus == null) return 0;
        return payMenus.size();
    }

    @Override
    public Object getItem(int position) {
        return getPayMenu(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is; only a new row is inflated, and it is inflated
            // without attaching it to the parent.
            convertView = inflater.inflate(R.layout.dialog_choose_item, parent, false);
        }

        TextView tvTitle = (TextView) convertView.findViewById(R.id.choose_item);
        View viewDivider = convertView.findViewById(R.id.line);

        PayMenu payMenu = payMenus.get(position);
        tvTitle.setText(payMenu.getTitle());
        // The divider is hidden only on the last row. For example, with three menus, positions 0
        // and 1 show it and position 2 does not.
        viewDivider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
