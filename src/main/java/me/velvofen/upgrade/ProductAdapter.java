/*
 * Binds the product list given at construction, held as that same object, to upgrade_product_item
 * rows. Each bind looks the three text views up again and picks the third text from isPayed.
 */
package me.velvofen.upgrade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsator.sdk.model.Product;

import java.util.ArrayList;

import me.velvofen.R;

/**
 * Storage products, one row each: title and subtitle, then the price, or for a paid product the
 * date it runs out.
 */
public class ProductAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<Product> products;

    public ProductAdapter(Context context, ArrayList<Product> products) {
        this.inflater = LayoutInflater.from(context);
        this.products = products;
    }

    @Override
    public int getCount() {
        // The constructor's list is used as is, so it must not be null or every call here throws.
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only inflates when no recycled row is offered; a reused row has its three texts
        // overwritten below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.upgrade_product_item, parent, false);
        }
        // getView is only asked for positions below getCount, so get(position) stays in range.
        Product product = products.get(position);
        ((TextView) convertView.findViewById(R.id.product_title)).setText(product.getTitle());
        ((TextView) convertView.findViewById(R.id.product_subtitle)).setText(product.getSubTitle());
        ((TextView) convertView.findViewById(R.id.product_price))
                .setText(product.isPayed() ? product.getExpiresDate() : product.getPrice());
        return convertView;
    }
}
