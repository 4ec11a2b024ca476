package me.velvofen.widget.contact;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets the user pick from a contact list: one entry, or several in the alternate way. The entry at
 * the selected index starts picked; -1 picks none.
 */
public class ContactSelector {

    private final ListView listView;
    private boolean alternate;
    private boolean active = true;
    private int selectedIndex = -1;

    public ContactSelector(Context context, ListView listView) {
        this.listView = listView;
    }

    public void setAlternate(boolean alternate) {
        this.alternate = alternate;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void load() {
        alternate = false;
        apply();
    }

    public void loadAlternate() {
        alternate = true;
        apply();
    }

    private void apply() {
        listView.setEnabled(active);
        listView.setChoiceMode(alternate ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_SINGLE);
        listView.clearChoices();
        if (selectedIndex >= 0) {
            listView.setItemChecked(selectedIndex, true);
        }
    }
}
