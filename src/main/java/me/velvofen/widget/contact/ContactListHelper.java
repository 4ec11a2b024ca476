package me.velvofen.widget.contact;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Shows a contact list either for browsing or for picking entries, at most maxSelection of them
 * (1 picks a single entry, -1 any number), with or without the fast-scroll index.
 */
public class ContactListHelper {

    private final ListView listView;
    private boolean selectMode;
    private boolean showIndex;
    private int maxSelection = -1;

    public ContactListHelper(Context context, ListView listView) {
        this.listView = listView;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
    }

    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }

    public void loadSelectable() {
        selectMode = true;
        apply();
    }

    public void loadAll() {
        selectMode = false;
        apply();
    }

    private void apply() {
        listView.setFastScrollEnabled(showIndex);
        int choiceMode = AbsListView.CHOICE_MODE_NONE;
        if (selectMode) {
            choiceMode = maxSelection == 1 ? AbsListView.CHOICE_MODE_SINGLE : AbsListView.CHOICE_MODE_MULTIPLE;
        }
        listView.setChoiceMode(choiceMode);
    }
}
