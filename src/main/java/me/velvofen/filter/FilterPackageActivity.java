/*
 * Lists filter packages: from the network when connected, otherwise from FilterPackageLoader's
 * local data with the adapter in offline mode. fetchPackages shows a progress dialog and, on
 * success, stores and shows the server list; on failure it shows a network error toast and closes
 * the screen. While alive, the screen is registered on the app event bus and passes each
 * FilterDownloadEventModel's package id and progress to the adapter. A RESULT_OK from a child
 * screen triggers a full reload.
 */
package me.velvofen.filter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.FilterPackageApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.FilterPackage;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.VelvofenApp;
import me.velvofen.app.BaseActivity;
import me.velvofen.event.type.FilterDownloadEventModel;

public class FilterPackageActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;

    private FilterPackageAdapter adapter;

    private List<FilterPackage> packages;

    /**
     * Sets a new layout manager and reattaches the adapter on each call, so a reload rebinds every
     * row with the new list and mode.
     */
    private void showPackages(boolean offlineMode) {
        adapter.setPackages(packages);
        adapter.setOfflineMode(offlineMode);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        View toolbar = findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.left).setOnClickListener(this);
        ((TextView) toolbar.findViewById(R.id.title)).setText(R.string.filter_package_title);
        recyclerView = (RecyclerView) findViewById(R.id.rv_filter_package_list);
        adapter = new FilterPackageAdapter(this, recyclerView);
    }

    private void initPlaceholder() {
    }

    private void loadPackages() {
        if (NetworkUtils.isNetworkConnected(this)) {
            fetchPackages();
        } else {
            // Offline, the packages come from the loader and the adapter gets offlineMode true;
            // the network path passes false.
            packages = FilterPackageLoader.loadFilterPackages(this);
            showPackages(true);
        }
    }

    private void fetchPackages() {
        CoordinateValidator.showProgress(this, null, R.string.loading, true);
        FilterPackageApi packageApi = new FilterPackageApi();
        // The typed handlers are reached through onFailure and onSuccess below, which cast the
        // untyped payload to the package list.
        packageApi.queryFilterPackages(new BaseApi.BusinessCallback() {
            public void onNetworkError(BusinessResponse response, ArrayList<FilterPackage> localData, String tag) {
                CoordinateValidator.dismissProgress();
                Toast.makeText(FilterPackageActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                // A failed request closes the screen, even on a reload after a child result when a
                // list is already shown.
                finish();
            }

            public void onNetworkSuccess(BusinessResponse response, ArrayList<FilterPackage> filterPackages, String packageVersion) {
                CoordinateValidator.dismissProgress();
                // Once packages is set here, onEvent's null check passes and progress updates
                // reach the adapter.
                packages = filterPackages;
                showPackages(false);
            }

            @Override
            public void onFailure(BusinessResponse response, Object localData, String tag) {
                onNetworkError(response, (ArrayList<FilterPackage>) localData, tag);
            }

            @Override
            public void onSuccess(BusinessResponse response, Object filterPackages, String packageVersion) {
                onNetworkSuccess(response, (ArrayList<FilterPackage>) filterPackages, packageVersion);
            }
        });
    }

    @Override
    public String getPageName() {
        return "FilterPackageActivity";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen reporting RESULT_OK, as FilterPackageViewActivity does when it starts a
        // download, reloads the package list.
        if (resultCode == RESULT_OK) {
            loadPackages();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                // The transition is overridden right after finish so the exit uses the slide
                // animations.
                overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.slide_top_to_bottom);
                Analytics.onEvent("event_filter_package_done");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_package);
        initViews();
        initPlaceholder();
        loadPackages();
        // Registered after initViews has created the adapter that onEvent calls into; onDestroy
        // unregisters.
        VelvofenApp.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VelvofenApp.getInstance().getEventBus().unregister(this);
    }

    public void onEvent(FilterDownloadEventModel eventModel){
        Log.d("FilterPackageActivity", "Receiver FilterDownloadEventModel : " + eventModel.getPackageId() + " " + eventModel.getProgress());
        // Progress events that arrive before any package list is loaded are dropped.
        if (packages == null) {
            return;
        }
        adapter.updateDownloadProgress(eventModel.getPackageId(), eventModel.getProgress());
    }

}
