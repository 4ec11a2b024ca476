/*
 * Fills each country row of the shared contact list adapter: bindView writes the item's name into
 * the row's nameView, and only acts when the item is a CountryItem, so other items leave the text
 * as it was.
 */
package me.velvofen.login.country.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solsator.sdk.util.Logger;

import java.util.List;

import me.velvofen.R;
import me.velvofen.login.country.data.CountryItem;
import me.velvofen.widget.contact.ContactAdapter;
import me.velvofen.widget.contact.ContactItem;

public class CountryAdapter extends ContactAdapter {
    public CountryAdapter(Context context, int resource, List<ContactItem> items) {
        super(context, resource, items);
    }

    @Override
    public void bindView(View view, ContactItem contactItem, int position) {
        TextView textView = (TextView) view.findViewById(R.id.nameView);
        // getName is used rather than getDisplayName, so the row shows the name even when the item
        // prefers its spelling.
        if (contactItem instanceof CountryItem) {
            textView.setText(((CountryItem) contactItem).getName());
            Logger.debug("CountryAdpater", "countryItem" + textView);
        }
    }
}
