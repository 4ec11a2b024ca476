/*
 * Shows a list of cities with a loading indicator, a sync tip and a title button that opens the
 * location page. onCreateView binds the views, adds spacer rows, connects the title button and
 * then creates the presenter and adapter. onViewCreated then starts the first load, so the
 * presenter already exists at that point. The presenter calls back through the CityListView and
 * LoadableView methods to fill the adapter and show or hide views. A visibility change refreshes
 * the list once the view is set up, and item clicks map the list position back to an adapter index
 * before the presenter opens that city.
 */
package me.velvofen.places;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.solsator.sdk.util.ScreenUtils;
import com.solsator.sdk.model.City;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.album.CityListView;
import me.velvofen.app.BaseFragment;
import me.velvofen.mvp.LoadableView;
import me.velvofen.presenter.PlacesPresenter;
import me.velvofen.analytics.Analytics;
import me.velvofen.launcher.PageLauncher;

/**
 * A simple {@link me.velvofen.app.BaseFragment} subclass.
 * Use the {@link PlacesFragment1#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PlacesFragment1 extends BaseFragment implements CityListView, View.OnClickListener, LoadableView {

    @Bind(R.id.syncCityNameTip)
    public TextView mSyncCityNameTip;
    @Bind(R.id.placesListView)
    public ListView mPlacesListView;
    @Bind(R.id.pb_load_layout)
    public View mLoadingView;

    private PlacesPresenter placesPresenter;
    private Activity activity;
    private View rootView;

    private PlacesAdapter adapter = null;
    private TextView locationTextView;

    public static PlacesFragment1 newInstance() {
        PlacesFragment1 fragment = new PlacesFragment1();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a transparent, full-width row of the given pixel height, used as a non-selectable
     * header and footer to pad the list.
     */
    private ImageView createSpacerView(int visibleHeight) {
        ImageView view = new ImageView(activity);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT, visibleHeight);
        view.setLayoutParams(lp);
        view.setImageResource(R.drawable.transparent);
        return view;
    }

    private void initAdapter() {
        adapter = new PlacesAdapter(activity);
        mPlacesListView.setAdapter(adapter);
    }

    private void initPresenter() {
        placesPresenter = new PlacesPresenter(this, this);
    }

    /**
     * The button is looked up in the hosting activity's layout, not in this fragment's, so the
     * activity's view must already contain that title bar when onCreateView runs.
     */
    private void initLocationView() {
        View parentView = activity.findViewById(R.id.layout_map_main_title_actions_span);
        locationTextView = (TextView) parentView.findViewById(R.id.layout_map_main_title_actions_location_button_tv);
        setupLocationButton();
    }

    /**
     * Binding must come before addPaddingViews, because that method uses the bound list view.
     */
    private void bindViews() {
        ButterKnife.bind(this, rootView);
        addPaddingViews();
    }

    @Override
    public void hideSyncCityNameTip() {
        mSyncCityNameTip.setVisibility(View.GONE);
    }

    @Override
    public void onCityListLoaded(ArrayList<City> cityList) {
        if (adapter != null) {
            adapter.setCities(cityList);
        }
        refreshAdapter();
    }

    @Override
    public void showSyncCityNameTip() {
        mSyncCityNameTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void setupLocationButton() {
        if (locationTextView != null) {
            locationTextView.setText(R.string.places);
            locationTextView.setOnClickListener(this);
        }
    }

    @Override
    public String getPageName() {
        return "PlacesFragment";
    }

    @Override
    public void showLoading() {
        // The view is shown only when it is GONE, so a loading view set to INVISIBLE stays
        // invisible.
        if (mLoadingView.getVisibility() == View.GONE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        // The view is hidden only when it is VISIBLE, and it goes to GONE so that showLoading's
        // check matches it later.
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isUserVisible() {
        return userVisible;
    }

    private boolean userVisible;

    public void addPaddingViews() {
        int paddingHeight = ScreenUtils.dp2px(activity, 16.0F);
        ImageView topPaddingView = createSpacerView(paddingHeight);
        ImageView bottomPaddingView = createSpacerView(paddingHeight);
        // The header pushes every adapter row down by one list position, and onItemClick undoes
        // that shift.
        mPlacesListView.addHeaderView(topPaddingView, null, false);
        mPlacesListView.addFooterView(bottomPaddingView, null, false);
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Every view that uses this listener opens the same location page with the fixed arguments
        // 0 and false.
        PageLauncher.openLocationPage(getActivity(), 0, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment machinery,
        // not here.
        rootView = inflater.inflate(R.layout.places_fragment_container1, container, false);
        // activity must be set before bindViews, because addPaddingViews builds its spacers with
        // it.
        activity = getActivity();
        bindViews();
        initLocationView();
        // The presenter is created here so that onViewCreated can call load on it right after this
        // method returns.
        initPresenter();
        initAdapter();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The presenter is released when the fragment is destroyed, not when only its view is
        // destroyed.
        placesPresenter.release();
        super.onDestroy();
    }

    @OnItemClick(R.id.placesListView)
    public void onItemClick(int position) {
        Analytics.onEvent("event_places_click");
        // get index in list
        int type_addview_break_normaldata = 1;
        // Removes the top spacer's position. For example, tapping list position 1 gives adapter
        // index 0. Any position at or past the count, such as the footer, is ignored.
        position -= type_addview_break_normaldata;
        if (position < adapter.getCount()) {
            City city = adapter.getCity(position);
            placesPresenter.openCity(city);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        placesPresenter.load();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // The refresh waits until the view is set up, because the presenter is created only in
        // onCreateView and this hint can arrive earlier.
        if (isVisibleToUser && isViewInited) {
            placesPresenter.refresh();
        }
    }
}
