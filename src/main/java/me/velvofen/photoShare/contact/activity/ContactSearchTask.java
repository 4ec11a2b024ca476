package me.velvofen.photoShare.contact.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.login.country.adapter.CountryAdapter;
import me.velvofen.login.country.data.CountryItem;
import me.velvofen.widget.contact.ContactItem;

/**
 * Filters the contacts of a PeopleActivity by an upper-case keyword, off the main thread, then
 * shows the matches. An empty keyword shows the whole list again.
 */
class ContactSearchTask extends AsyncTask<String, Void, List<ContactItem>> {
    private final PeopleActivity activity;

    ContactSearchTask(PeopleActivity activity) {
        this.activity = activity;
    }

    /**
     * Null for an empty keyword, which ends the search.
     */
    @Override
    protected List<ContactItem> doInBackground(String... keywords) {
        String keyword = keywords[0];
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        List<ContactItem> matches = new ArrayList<>();
        synchronized (activity.lock) {
            for (ContactItem item : activity.contacts) {
                if (isCancelled()) {
                    break;
                }
                boolean nameMatches = item instanceof CountryItem && contains(((CountryItem) item).getName(), keyword);
                if (nameMatches || contains(item.getDisplayName(), keyword) || contains(item.getAbbr(), keyword)) {
                    matches.add(item);
                }
            }
        }
        return matches;
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.toUpperCase().contains(keyword);
    }

    @Override
    protected void onPostExecute(List<ContactItem> matches) {
        synchronized (activity.lock) {
            activity.isSearching = matches != null;
            activity.searchResults = matches != null ? matches : new ArrayList<ContactItem>();
        }
        // The click listener indexes the same list that is shown here.
        List<ContactItem> shown = activity.isSearching ? activity.searchResults : activity.contacts;
        activity.peopleList.setAdapter(new CountryAdapter(activity, R.layout.contact_list_item, shown));
    }
}
