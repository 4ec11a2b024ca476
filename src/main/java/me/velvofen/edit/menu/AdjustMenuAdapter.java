/*
 * List adapter for a row of adjustment labels that tracks selection in two ways.
 * setSelectedPosition turns on index-based coloring, which getView applies as it binds each row.
 * highlightSelected instead recolors every label view ever inflated by matching its text against
 * the tapped row, and turns index-based coloring off so rebinding does not undo those colors.
 */
package me.velvofen.edit.menu;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import me.velvofen.R;

public class AdjustMenuAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Null until setItems is called; getCount then reports 0 rows.
     */
    private String[] items = null;
    private int selectedIndex = 0;
    private boolean highlight = true;
    private Context context;
    /**
     * Receives the label view of each newly inflated row; entries are only appended on inflation
     * and never removed, so it holds one view per created row.
     */
    private ArrayList<TextView> textViews;

    public AdjustMenuAdapter(Context context) {
        super();
        mInflater = LayoutInflater.from(context);
        textViews = new ArrayList<TextView>();
        this.context = context;
    }

    /**
     * Rows match by label text alone, so two rows with equal labels would both be highlighted.
     */
    private boolean isSameText(TextView t1, TextView t2) {
        String text1 = t1.getText().toString();
        String text2 = t2.getText().toString();
        if (text1 != null && text2 != null && text1.equals(text2)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for any position outside the items array, negative ones included, or when no
     * items are set.
     */
    public String getItemText(int position){
        if (items != null && position < items.length && position >= 0) {
            return items[position];
        } else {
            return null;
        }
    }

    public void highlightSelected(View selectedView) {
        TextView tv = (TextView) selectedView.findViewById(R.id.tv_adjust_item);
        highlight = false;
        if (textViews != null) {
            for (TextView t : textViews) {
                Resources resources = context.getResources();
                // Each remembered label takes the select color when its text matches the tapped
                // row's and white otherwise.
                int resId = isSameText(t, tv) ? R.color.edit_adjust_item_select : R.color.colorWhite;
                t.setTextColor(resources.getColor(resId));
            }
        }
    }

    public void setItems(String[] texts) {
        this.items = texts;
    }

    public void setSelectedPosition(int position) {
        this.selectedIndex = position;
        highlight = true;
    }

    @Override
    public int getCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the label; getItemText gives the string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.edit_func_mode0_item, parent, false);
            textViews.add((TextView) convertView.findViewById(R.id.tv_adjust_item));
        }

        if (items != null) {
            TextView textView = (TextView) convertView.findViewById(R.id.tv_adjust_item);
            textView.setText(items[position]);
            // Spreads rows evenly: each label is at least the parent's width divided by the item
            // count, e.g. 720 px over 4 items gives 180 px.
            textView.setMinWidth(parent.getWidth() / items.length);
            // While highlight is on, the selected row gets the select color and the others white.
            // Otherwise rows keep whatever color a recycled view last had.
            if (highlight && position == selectedIndex) {
                textView.setTextColor(context.getResources().getColor(R.color.edit_adjust_item_select));
            } else if (highlight) {
                textView.setTextColor(context.getResources().getColor(R.color.colorWhite));
            }
        }
        return convertView;
    }
}
