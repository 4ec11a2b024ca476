/*
 * Lists payment methods, with a selected or unselected icon on each row, and tracks which method
 * id is chosen. A row tap sets selectedId, logs an analytics event and redraws the list so the
 * icons follow. When no id is set, drawing row 0 makes the first menu the selection, so
 * getSelectedId returns it once the list has been shown.
 */
package me.velvofen.buy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsator.sdk.model.PayMenu;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;

/**
 * 支付列表
 * <p/>
 */
public class PayMenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<PayMenu> menus;
    /**
     * Id of the chosen menu. It stays empty until setSelectedId, a tap or the first draw of row 0
     * sets it.
     */
    private String selectedId;

    public PayMenuAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    private boolean isSelected(int position, String id) {
        // With nothing selected, row 0 claims the selection while being drawn; for example, menus
        // [A, B] with no id make A selected.
        if (TextUtils.isEmpty(selectedId) && position == 0) {
            selectedId = menus.get(position).getId();
            return true;
        }
        return TextUtils.equals(selectedId, id);
    }

    public PayMenu getMenu(int position) {
        if (menus == null) {
            return null;
        }
        return menus.get(position);
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    public void setMenus(ArrayList<PayMenu> menus) {
        this.menus = menus;
    }

    @Override
    public int getCount() {
        if (menus == null) {
            return 0;
        }
        return menus.size();
    }

    @Override
    public Object getItem(int i) {
        return getMenu(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_pay_menu, viewGroup, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        View line = convertView.findViewById(R.id.line);
        final PayMenu menu = menus.get(i);
        title.setText(menu.getTitle());
        image.setImageResource(menu.getImage());
        icon.setImageResource(isSelected(i, menu.getId()) ? R.drawable.at_print_selected : R.drawable.at_print_unselected);
        // The row's line view is hidden only on the first row.
        line.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedId = menu.getId();
                // The id "alipay" logs one event, and every other id logs the second event.
                Analytics.onEvent(TextUtils.equals(selectedId, "alipay") ? "event_print_order_detail_alipay" : "event_print_order_detail_wx");
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
