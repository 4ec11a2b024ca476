/*
 * Lists the cities for the photos that PhotoCache reports as visible, and opens CityActivity for
 * the tapped city. CityService builds the list asynchronously, and its callback hands the cities
 * to PlacesAdapter and refreshes the view. A tap passes the city's hash under the "cityHash"
 * extra, which is the key CityActivity reads.
 */
package me.velvofen.places;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solsator.sdk.model.City;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.cache.PhotoCache;
import me.velvofen.service.CityService;

public class CityListActivity extends BaseActivity {

    private PlacesAdapter adapter = null;

    /**
     * Expects the adapter to hold a city at position, which holds for taps on rows built from the
     * loaded list.
     */
    private void openCity(int position) {
        City city = adapter.getCity(position);
        Intent intent = new Intent();
        intent.putExtra("cityHash", city.getCityHash());
        intent.setClass(this, CityActivity.class);
        startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "CityListActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_places);

        final RecyclerView listView = (RecyclerView) findViewById(R.id.places_list_view);
        adapter = new PlacesAdapter(this);
        listView.setAdapter(adapter);

        final LinearLayoutManager layoutManeger = new LinearLayoutManager(this);

        listView.setLayoutManager(layoutManeger);
        CityService.loadCities(PhotoCache.getInstance().listVisible(), new CityService.CityListCallback() {
            @Override
            public void onCitiesLoaded(ArrayList<City> cities) {
                adapter.setCities(cities);
                // setCities alone does not redraw the list; notifyDataSetChanged makes the rows
                // rebind.
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setOnItemClickListener(new PlacesAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                openCity(position);
            }

            @Override
            public boolean onItemLongClick(int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }

        });
    }
}
