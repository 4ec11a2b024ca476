package me.velvofen.login.contact.view;

import android.content.Context;
import android.util.AttributeSet;

import me.velvofen.login.contact.widget.ContactListHelper;
import me.velvofen.login.contact.widget.ContactListView;

public class CountryListView extends ContactListView {

    public CountryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The mode is handed to the helper and also picks which data set to load, so both stay in
     * step.
     */
    @Override
    public void initHelper() {
        helper = new ContactListHelper(getContext(), this);
        helper.setAlternateMode(alternateMode);
        helper.setEnabled(true);
        helper.setSelection(-1);

        if (alternateMode) {
            helper.loadAlternate();
        } else {
            helper.loadDefault();
        }
    }
}
