/*
 * Contact list view whose configure step builds a fresh selector each time it runs, replacing any
 * earlier one. The inherited alternate flag is handed to the selector before loading and also
 * chooses whether loadAlternate or load fills it.
 */
package me.velvofen.login.contact.view;

import android.content.Context;
import android.util.AttributeSet;

import me.velvofen.widget.contact.ContactListView;
import me.velvofen.widget.contact.ContactSelector;

public class CountryListView extends ContactListView {

    public CountryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void configure() {
        selector = new ContactSelector(getContext(), this);
        // Set before either load call, so the selector holds the mode before it loads.
        selector.setAlternate(alternate);
        selector.setActive(true);
        selector.setSelectedIndex(-1);

        if (alternate) {
            selector.loadAlternate();
        } else {
            selector.load();
        }
    }
}
