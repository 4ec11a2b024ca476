/*
 * Lists printable specs, one row each with name and price, a divider above every row except the
 * first, and a grey background for specs out of stock. setSpecs replaces the list without
 * refreshing, so the caller must notify the view.
 */
package me.velvofen.print;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsator.sdk.model.Spec;

import java.util.List;

import me.velvofen.R;

public class SpecAdapter extends BaseAdapter {

    private List<Spec> specs;

    private LayoutInflater inflater;

    public SpecAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public Spec getSpec(int position) {
        if (null == specs) {
            return null;
        }
        return specs.get(position);
    }

    public void setSpecs(List<Spec> specs) {
        this.specs = specs;
    }

    @Override
    public int getCount() {
        return null == specs ? 0 : specs.size();
    }

    @Override
    public Object getItem(int position) {
        return getSpec(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.listview_print_inch, parent, false);
        }

        TextView nameText = (TextView) convertView.findViewById(R.id.name);
        TextView priceText = (TextView) convertView.findViewById(R.id.price);
        View line = convertView.findViewById(R.id.line);

        // Hiding the divider on row 0 leaves lines only between rows.
        line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        Spec spec = specs.get(position);

        nameText.setText(spec.getName());
        priceText.setText(spec.getPrice());

        // Both colours are set explicitly, so a recycled row never keeps the out-of-stock
        // background.
        convertView.setBackgroundColor(Color.parseColor(spec.isNoStock() ? "#F8F8F8" : "#FFFFFF"));

        return convertView;
    }
}
