/*
 * Shows the user's cities as a list and acts as the CityView that a PlacesPresenter drives. The
 * presenter calls showLoading, showError, the sync callbacks and showCities, and the fragment
 * turns them into visibility changes and adapter updates. onCreateView binds the views, hooks the
 * activity toolbar's right button, creates the presenter and then the adapter. onViewCreated
 * starts the presenter, and a visible hint resumes it. Tapping a row opens that city through the
 * presenter, and the toolbar button asks for location permission before opening the map.
 */
package me.velvofen.places;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solsator.sdk.model.City;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.album.Recyclable;
import me.velvofen.app.BaseFragment;
import me.velvofen.photobrowser.PlacesPresenter;
import me.velvofen.presenter.CityView;
import me.velvofen.analytics.Analytics;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.permission.guide.LocationPermissionGuide;
import me.velvofen.permission.guide.PermissionGuide;

/**
 * placesFragment
 */
public class PlacesFragment extends BaseFragment implements View.OnClickListener, Recyclable,CityView {

    @BindView(R.id.sync_city_name_tip)
    public TextView mSyncCityNameTip;

    @BindView(R.id.places_list_view)
    public RecyclerView mPlacesRecyclerView;

    @BindView(R.id.progress_loading)
    public View mLoadingView;

    private PlacesAdapter adapter = null;
    private PlacesPresenter presenter;
    private TextView rightButton;
    private View rootView;
    private boolean userVisible;
    private Activity activity;
    /**
     * Created on the first toolbar click and reused for later ones.
     */
    LocationPermissionGuide locationDialog = null;

    /**
     * Arguments are an empty bundle; nothing is read from them.
     */
    public static PlacesFragment newInstance() {
        PlacesFragment fragment = new PlacesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }



    private void initRecyclerView() {
        adapter = new PlacesAdapter(activity);
        adapter.setOnItemClickListener(new PlacesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openPlace(position);
            }

            @Override
            public boolean onItemLongClick(int position) {
                // Long presses are consumed without any action, so no click follows them.
                return true;
            }
        });
        mPlacesRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mPlacesRecyclerView.setAdapter(adapter);
    }


    private void initPresenter() {
        presenter = new PlacesPresenter(this, this);

    }

    private void initToolbar() {
        // The toolbar belongs to the activity, so the button is found there; recycle then sets
        // this fragment's label and click handler on it.
        rightButton = (TextView) activity
                .findViewById(R.id.toolbar).findViewById(R.id.right);
        recycle();

    }


    private void bindViews() {
        ButterKnife.bind(this, rootView);
    }

    @Override
    public void showLoading() {
        // Hides the sync tip so it does not show beside the spinner.
        mSyncCityNameTip.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshList() {
        // Only hides the spinner; the list itself is redrawn through showCities and refreshPlaces.
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError() {
        mSyncCityNameTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void initView() {
        // The spinner shows until the first city list arrives; refreshList hides it.
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSyncSuccess() {
        mSyncCityNameTip.setVisibility(View.GONE);
    }

    @Override
    public void onSyncFailure() {
        mSyncCityNameTip.setVisibility(View.VISIBLE);
    }

     @Override
    public void showCities(ArrayList<City> cities) {
        // Lists that arrive before onCreateView has built the adapter are dropped.
        if (adapter == null) {
            return;
        }

        adapter.setCities(cities);
        refreshPlaces();
    }

    @Override
    public boolean isActive(){
        // Returns the last value passed to setUserVisibleHint.
        return userVisible ;
    }

    public void refreshPlaces() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    public void openPlace(int position) {
        // The click is logged before the range check, so a position past the end is still counted
        // but opens nothing.
        Analytics.onEvent("event_places_click");

        if (position >= adapter.getItemCount()) {
            return;
        }
        City city = adapter.getCity(position);
        presenter.openCity(city);
    }

    @Override
    public void recycle() {
        // Before initToolbar has found the button there is nothing to set.
        if (rightButton == null) {
            return;
        }
        rightButton.setText(R.string.action_map);
        rightButton.setOnClickListener(this);
    }


    @Override
    public String getPageName() {
        return "PlacesFragment";
    }

    @Override
    public void onClick(View v) {
        if (locationDialog == null) {
            // Only a granted permission opens the map; denial or leaving the guide does nothing.
            locationDialog = new LocationPermissionGuide(getActivity(), new PermissionGuide.Callback() {
                @Override
                public void onGranted() {
                    ActivityNavigator.openMaps(getActivity(), 0, false);
                }

                @Override
                public void onDenied() {

                }

                @Override
                public void onExit() {

                }
            });
        }
        locationDialog.requestPermission();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_places, container, false);
        activity = getActivity();
        bindViews();
        initToolbar();
        initPresenter();
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the base class tears down the fragment.
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter starts only once the view and its bindings exist, since its callbacks
        // touch the bound views.
        presenter.onStart();
    }

    /**
     * This can be called before the view exists. presenter.onResume runs only when visible and
     * viewCreated is true.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is stored even before the view exists, so isActive reflects the latest hint.
        userVisible = isVisibleToUser;
        if(isVisibleToUser && viewCreated){
            presenter.onResume();
        }
    }
}
