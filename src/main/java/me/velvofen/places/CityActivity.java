/*
 * Shows a grid of one city's photos, where the city is named by the cityHash intent extra, with a
 * toolbar for going back and for selecting all. loadCity looks the city up through CityService and
 * hands its photos, newest first, to PhotosAdapter, showing the empty view when the list is empty.
 * A listener on PhotoCache reloads the city whenever the cache reports a change. A change that
 * arrives while paused or unregistered sets pendingReload instead, and onResume turns that into
 * one reload. When the adapter enters edit mode the share toolbar appears, and back leaves edit
 * mode before it leaves the activity.
 */
package me.velvofen.places;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsator.sdk.model.City;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.velvofen.R;
import me.velvofen.adapter.PhotosAdapter;
import me.velvofen.app.BaseActivity;
import me.velvofen.cache.Callback;
import me.velvofen.cache.PhotoCache;
import me.velvofen.service.CityService;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.analytics.Analytics;
import me.velvofen.view.RecyclerWithHeaderView;
import me.velvofen.widget.toolbar.ShareToolbar;

public class CityActivity extends BaseActivity implements View.OnClickListener,
        PhotosAdapter.OnEditModeListener {

    private PhotosAdapter photoAdapter;
    private CityPhotoListener photoListener;
    /**
     * True while photoListener is not registered with the cache.
     */
    private boolean unregistered = true;
    /**
     * Set when a cache change arrives that cannot be applied yet; onResume clears it and reloads
     * once, so several changes while paused cost a single reload.
     */
    private boolean pendingReload = false;
    private TextView titleView;
    private ShareToolbar actionBar;
    private String cityHash;
    private View emptyView;

    /**
     * Called by the adapter on a tap or a selection change, and returns false in every branch.
     */
    class CityItemClickListener implements PhotosAdapter.OnItemCheckListener {

        @Override
        public boolean onItemCheck(int position, boolean isSelected) {
            // The adapter position is mapped to a photo index; a negative index never opens the
            // browser.
            int photoIndex = photoAdapter.toPhotoIndex(position);
            // Outside a selection, a tap opens the photo browser at that photo; otherwise only the
            // share toolbar's state is refreshed.
            if (!isSelected && photoIndex >= 0) {
                Analytics.onEvent("event_city_list_click");
                ActivityNavigator.openPhotoBrowserCity(CityActivity.this, 0, false, cityHash, photoIndex);
            } else {
                getShareToolbar().updateState();
            }
            return false;
        }
    }

    /**
     * The visibility checks skip the call when the view already has the wanted state.
     */
    public void showEmpty() {
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmpty() {
        if (emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.left).setOnClickListener(this);
        toolbar.findViewById(R.id.right).setOnClickListener(this);
        titleView = (TextView) toolbar.findViewById(R.id.title);
    }

    @Override
    public String getPageName() {
        return "CityActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);

        setupToolbar();

        emptyView = findViewById(R.id.no_photo);
        RecyclerWithHeaderView recyclerView = (RecyclerWithHeaderView) findViewById(R.id.grid_view);
        photoAdapter = new PhotosAdapter(this, recyclerView.getRecyclerView());
        photoAdapter.setSelectListener(new CityItemClickListener());
        photoAdapter.setEditModeListener(this);
        photoListener = new CityPhotoListener();

        // cityHash must be read before loadCity, which passes it to the lookup.
        cityHash = this.getIntent().getStringExtra("cityHash");
        loadCity();
        // Registering after the first load means only cache changes from this point on trigger
        // reloads.
        registerListener();
    }

    /**
     * The adapter gets the list even when it is empty, so photos from an earlier load are
     * replaced.
     */
    private void showPhotos(ArrayList<Photo> photos) {
        if (photos.size() == 0) {
            showEmpty();
        } else {
            hideEmpty();
        }
        photoAdapter.setPhotos(photos);
    }

    private void loadCity() {
        CityService.findCity(cityHash, new CityService.BusinessCallbackLookup() {
            @Override
            public void onCityNotFound() {
                // With no matching city, the title falls back to the earth string and an empty
                // list is shown.
                titleView.setText(R.string.earth);
                ArrayList<Photo> photos = new ArrayList<>();
                showPhotos(photos);
                photoAdapter.fireAction();
            }

            @Override
            public void onCityFound(City city) {
                titleView.setText(city.getCityName());
                // newest photos first
                Collections.sort(city.getPhotoArrayList(), new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        Photo photo1 = (Photo) o1;
                        Photo photo2 = (Photo) o2;
                        long date1 = photo1.date;
                        long date2 = photo2.date;
                        // Larger dates sort first: for dates 100 and 200 the compare returns 1,
                        // which puts the photo dated 200 ahead.
                        if (date2 > date1) {
                            return 1;
                        } else if (date1 == date2) {
                            return 0;
                        }
                        return -1;
                    }
                });
                // The sort works in place on the city's own list, and that same list is then
                // handed to the adapter.
                showPhotos(city.getPhotoArrayList());
                photoAdapter.fireAction();
            }
        });
    }


    /**
     * The unregistered flag makes both calls idempotent, so the listener is never added twice and
     * never removed when it is absent.
     */
    private void registerListener() {
        if (!unregistered) {
            return;
        }
        PhotoCache.getInstance().addListener(photoListener);
        unregistered = false;
    }

    /**
     * unregister the photo cache listener
     */
    private void unregisterListener() {
        if (unregistered) {
            return;
        }
        unregistered = true;
        PhotoCache.getInstance().removeListener(photoListener);
    }

    /**
     * Built lazily on first use, bound to the adapter's selection, with the remove-from-album
     * action hidden.
     */
    private ShareToolbar getShareToolbar() {
        if (actionBar == null) {
            actionBar = new ShareToolbar(this);
            actionBar.setRemoveFromAlbumVisible(false);
            actionBar.setSelection(photoAdapter);
        }
        return actionBar;
    }

    @Override
    public void onEditMode(boolean isEditMode) {
        if (isEditMode) {
            getShareToolbar().showToolbar();
        } else {
            getShareToolbar().hideToolbar();
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back clears the selection instead of finishing the activity.
        if (photoAdapter.isEditMode()) {
            photoAdapter.selectAll(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                onBackPressed();
                break;
            case R.id.right:
                photoAdapter.selectAll(true);
                break;
        }
    }

    private class CityPhotoListener implements Callback {

        @Override
        public void call() {
            // While the activity is paused or the listener is unregistered, the reload is deferred
            // through pendingReload rather than run now.
            if (unregistered || paused) {
                pendingReload = true;
                return;
            }

            loadCity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingReload) {
            pendingReload = false;
            loadCity();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterListener();
        super.onDestroy();
    }
}
