/*
 * Binds contact items to rows inflated from one layout resource; subclasses fill in bindView.
 * getView reuses a recycled row when one is offered and inflates otherwise.
 */
package me.velvofen.widget.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Rows of a contact list, each inflated from one layout and filled by bindView.
 */
public abstract class ContactAdapter extends ArrayAdapter<ContactItem> {

    private final int resource;

    public ContactAdapter(Context context, int resource, List<ContactItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    /**
     * Is given both fresh and recycled rows, so it must set every field, or a recycled row shows
     * values left from another contact.
     */
    public abstract void bindView(View view, ContactItem item, int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflated row is not attached to parent, since the list attaches it itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        bindView(view, getItem(position), position);
        return view;
    }
}
