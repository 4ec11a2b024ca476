/*
 * Lists pay menus as rows, each with a title, an image and a selected or unselected check icon,
 * and keeps the chosen menu's id in selectedId. When a row is bound it asks isMenuSelected, which
 * adopts the first menu's id if nothing is chosen yet. Tapping a row stores that menu's id, logs
 * an analytics event and calls notifyDataSetChanged, so every row rebinds with its new icon. The
 * caller reads the choice through getSelectedId.
 */
package me.velvofen.order;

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

public class PayMenuAdapter extends BaseAdapter {

    private ArrayList<PayMenu> menus;
    private LayoutInflater inflater;
    private String selectedId;

    public PayMenuAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Has a side effect: while no id is chosen, binding row 0 makes the first menu the selection.
     * getSelectedId therefore returns it once that row has been shown, and stays null or empty
     * until then.
     */
    private boolean isMenuSelected(int pos, String id) {
        if (TextUtils.isEmpty(selectedId) && pos == 0) {
            selectedId = menus.get(pos).getId();
            return true;
        }
        // TextUtils.equals treats two nulls as equal, and a non-null id never matches a null
        // selection.
        return TextUtils.equals(selectedId, id);
    }

    public PayMenu getMenu(int pos) {
        if (menus == null) {
            return null;
        }

        return menus.get(pos);
    }

    public String getSelectedId() {
        return selectedId;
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
    public Object getItem(int position) {
        return getMenu(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_pay_menu, parent, false);
        }

        TextView title = (TextView) convertView.findViewById(R.id.title);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        View line = convertView.findViewById(R.id.line);

        final PayMenu menu = menus.get(position);
        title.setText(menu.getTitle());
        image.setImageResource(menu.getImage());
        icon.setImageResource(isMenuSelected(position, menu.getId()) ? R.drawable.at_print_selected : R.drawable.at_print_unselected);

        // no divider line on the first item
        line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        // The listener is set again on each bind so a recycled row acts for its current menu,
        // which the listener captures as final.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedId = menu.getId();
                // Only an id of exactly "alipay" logs the alipay event; every other id logs the
                // other event.
                Analytics.onEvent(TextUtils.equals(selectedId, "alipay") ? "event_print_order_detail_alipay" : "event_print_order_detail_wx");
                notifyDataSetChanged();
            }
        });

        return convertView;
    }
}
