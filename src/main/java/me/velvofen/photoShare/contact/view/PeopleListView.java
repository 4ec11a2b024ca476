/*
 * Sets up the contact list for this view by creating a helper bound to it, turning the index on
 * and loading either selectable or all contacts depending on the inherited selectMode flag.
 */
package me.velvofen.photoShare.contact.view;

import android.content.Context;
import android.util.AttributeSet;

import me.velvofen.widget.contact.ContactListView;
import me.velvofen.widget.contact.ContactListHelper;

public class PeopleListView extends ContactListView {
    public PeopleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupContactList() {
        // A new helper is created on each call and replaces whatever the inherited field held
        // before.
        contactListHelper = new ContactListHelper(getContext(), this);
        contactListHelper.setSelectMode(selectMode);
        contactListHelper.setShowIndex(true);
        contactListHelper.setMaxSelection(-1);
        // selectMode is used twice, once to configure the helper and once to choose which load
        // runs.
        if (selectMode) {
            contactListHelper.loadSelectable();
        } else {
            contactListHelper.loadAll();
        }
    }
}
