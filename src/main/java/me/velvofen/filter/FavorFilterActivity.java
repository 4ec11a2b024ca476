/*
 * Shows the user's favourite filters in a list whose rows can be moved, removed and unfavoured,
 * and writes the edited favourites back through FilterManager. onCreate builds the views and the
 * adapter with its touch helper; each onResume reloads the favourites and rebinds them, so the
 * adapter's list and favour flags start afresh on every return. The toolbar back button and the
 * shop button both call saveFavors before leaving.
 */
package me.velvofen.filter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import com.solsator.sdk.filter.FilterInfo;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.BaseActivity;
import me.velvofen.touch.ItemSwipeCallback;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.widget.filter.FilterManager;

public class FavorFilterActivity extends BaseActivity implements View.OnClickListener {

    private List<FilterInfo> favorFilters;

    private RecyclerView recyclerView;

    private TextView goShopButton;

    private FavorFilterAdapter adapter;

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_favor_filter_list);
        goShopButton = (TextView) findViewById(R.id.tv_favor_filter_goto_shop);
        View toolbar = findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.left).setOnClickListener(this);
    }

    private void initListeners() {
        goShopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the caller passed clickAddToFinish as true, the button saves and closes
                // this screen instead of opening the package list; the extra defaults to false.
                if(getIntent().getBooleanExtra("clickAddToFinish", false)) {
                    adapter.saveFavors();
                    finish();
                } else {
                    Analytics.onEvent("event_favor_filter_shop");
                    adapter.saveFavors();
                    // Opens FilterPackageActivity with request code 7; on return, onResume reloads
                    // the favourites from FilterManager and replaces this screen's list.
                    ActivityNavigator.openActivityClass(FavorFilterActivity.this,
                            FilterPackageActivity.class, 7,
                            false);
                }
            }
        });
        adapter = new FavorFilterAdapter(this);
        // The touch helper goes to the adapter, so each row's move handle can start a drag, and is
        // attached to the recycler so it receives the gestures.
        ItemSwipeCallback callback = new ItemSwipeCallback(adapter, true, false);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        adapter.setTouchHelper(touchHelper);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private void loadFavorFilters() {
        FilterManager filterManager = FilterManager.getInstance();
        // Replaces the list each time; setupRecycler must follow so the adapter gets the new list
        // and fresh favour flags.
        favorFilters = filterManager.getFavours(getApplicationContext());
    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // setFilters resets every favour flag to true, so unfavours not saved before leaving the
        // screen are dropped here.
        adapter.setFilters(favorFilters);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public String getPageName() {
        return "FavorFilterActivity";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                adapter.saveFavors();
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favor_filter);
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running in onResume refreshes the list on return from the package screen, and comes
        // after onCreate has created the adapter that setupRecycler uses.
        loadFavorFilters();
        setupRecycler();
    }
}
