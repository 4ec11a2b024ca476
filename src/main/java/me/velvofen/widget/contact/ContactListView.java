package me.velvofen.widget.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list of contacts. Once inflated it lets the subclass set up how entries are picked, through
 * configure and setupContactList.
 */
public class ContactListView extends ListView {

    protected boolean alternate;
    protected boolean selectMode;
    protected ContactSelector selector;
    protected ContactListHelper contactListHelper;

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configure() {
    }

    public void setupContactList() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        configure();
        setupContactList();
    }
}
