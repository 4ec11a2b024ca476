/*
 * Sets up the country list's ContactSelector: each configure call builds a fresh selector, marks
 * it active with selected index -1, and loads it from the alternate or the default source
 * according to the inherited alternate flag.
 */
package me.velvofen.login.country.view;

import android.content.Context;
import android.util.AttributeSet;

import me.velvofen.widget.contact.ContactListView;
import me.velvofen.widget.contact.ContactSelector;

public class CountryListView extends ContactListView {
    public CountryListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void configure() {
        this.selector = new ContactSelector(getContext(), this);
        this.selector.setAlternate(alternate);
        this.selector.setActive(true);
        this.selector.setSelectedIndex(-1);
        if (alternate) {
            this.selector.loadAlternate();
        } else {
            this.selector.load();
        }
    }
}
