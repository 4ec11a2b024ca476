/*
 * Shows a searchable list of country entries and saves the tapped entry's abbreviation as the
 * default country. onCreate fills the list from CountryData and connects the search box to this
 * TextWatcher. Each text change cancels any unfinished ContactSearchTask, then starts a new one
 * with the typed keyword. A click reads from searchResults when isSearching is true and from
 * contacts otherwise, so isSearching must match the list on screen for the position to pick the
 * right entry.
 */
package me.velvofen.photoShare.contact.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import com.solsator.sdk.util.PreferenceStore;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.login.country.adapter.CountryAdapter;
import me.velvofen.login.country.data.CountryData;
import me.velvofen.photoShare.contact.view.PeopleListView;
import me.velvofen.widget.contact.ContactItem;

public class PeopleActivity
        extends BaseActivity
        implements TextWatcher
{
    List<ContactItem> contacts;
    final Object lock = new Object();
    boolean isSearching = false;
    PeopleListView peopleList;
    List<ContactItem> searchResults;
    private EditText searchInput;
    private ContactSearchTask searchTask = null;

    @Override
    public String getPageName()
    {
        return "ContactListActivity";
    }

    public void afterTextChanged(Editable s)
    {
        // The keyword is read from the field rather than from s, then trimmed and uppercased: " fr
        // " becomes "FR".
        String keyword = searchInput.getText().toString().trim().toUpperCase();
        // An AsyncTask instance runs only once, so each change builds a new task. cancel(true) may
        // interrupt the old one, and a failure to cancel is only logged before the new search
        // starts.
        if ((searchTask != null) && (searchTask.getStatus() != AsyncTask.Status.FINISHED))
        {
            try
            {
                searchTask.cancel(true);
            }
            catch (Exception e)
            {
                Log.i("ContactListActivity", "Fail to cancel running search task");
            }
        }
        searchTask = new ContactSearchTask(this);
        searchTask.execute(new String[] { keyword });
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_list);
        setupToolbar(R.string.contacts);
        searchResults = new ArrayList<>();
        contacts = CountryData.getCountryItems();
        CountryAdapter contactListAdapter = new CountryAdapter(this, R.layout.contact_list_item, contacts);
        peopleList = ((PeopleListView) findViewById(R.id.contact_list));
        peopleList.setFastScrollEnabled(true);
        peopleList.setAdapter(contactListAdapter);
        peopleList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ContactItem contactItem = (isSearching ? searchResults : contacts).get(position);
                String countryAbbr = contactItem.getAbbr();
                // An empty abbreviation leaves the stored default untouched, but the screen still
                // closes.
                if (!TextUtils.isEmpty(countryAbbr))
                {
                    PreferenceStore.putString("country_key_default", countryAbbr);
                }
                finish();
            }
        });

        searchInput = ((EditText) findViewById(R.id.search_input));
        searchInput.addTextChangedListener(this);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
