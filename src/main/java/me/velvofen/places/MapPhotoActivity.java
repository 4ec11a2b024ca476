/*
 * Shows a grid of the photos in one map area, given by a geohash and a zoom level passed as intent
 * extras. The adapter's action listener asks a ClusterBuilder for that area's photos, writes their
 * count into the subtitle and gives the photos to PhotosAdapter. fireAction in onCreate starts
 * this after every listener is set. Tapping a photo outside edit mode opens PhotoBrowserActivity
 * with the same geohash and level, and selection changes drive the share toolbar.
 */
package me.velvofen.places;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.adapter.PhotosAdapter;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.BaseActivity;
import me.velvofen.browser.PhotoBrowserActivity;
import me.velvofen.service.ClusterBuilder;
import me.velvofen.service.GeoHashLevel;
import me.velvofen.view.RecyclerWithHeaderView;
import me.velvofen.widget.toolbar.ShareToolbar;

/**
 * Shows the photos of a map area in grid mode
 */
public class MapPhotoActivity extends BaseActivity implements View.OnClickListener,
        PhotosAdapter.OnEditModeListener {

    private ShareToolbar actionBar;
    private PhotosAdapter photoAdapter;
    /**
     * Rebuilt in onCreate from hashLength and blockNums, and sent on by openBrowser as the same
     * two parts.
     */
    private GeoHashLevel zoomLevel;
    private String geoHash;
    private TextView subtitleView;

    class MapItemClickListener implements PhotosAdapter.OnItemCheckListener {

        @Override
        public boolean onItemCheck(int position, boolean isSelected) {
            int photoIndex = photoAdapter.toPhotoIndex(position);
            // A negative index means the position holds no photo, so nothing opens.
            if (!isSelected && photoIndex >= 0) {
                Analytics.onEvent("event_map_list_click");
                openBrowser(photoIndex);
            } else {
                getShareToolbar().updateState();
            }
            return false;
        }
    }

    /**
     * Passes browser type 1 together with the area and its level, so the browser can rebuild the
     * same photo set and start at index.
     */
    private void openBrowser(int index) {
        Intent intent = new Intent(this, PhotoBrowserActivity.class);
        intent.putExtra("mBrowserType", 1);
        intent.putExtra("position", index);
        intent.putExtra("geoHash", geoHash);
        intent.putExtra("hashLength", zoomLevel.getHashLength());
        intent.putExtra("blockNums", zoomLevel.getBlockNums());
        startActivity(intent);
    }

    private void setupToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.left).setOnClickListener(this);
        toolbar.findViewById(R.id.right).setOnClickListener(this);
        TextView titleView = (TextView) toolbar.findViewById(R.id.title);
        titleView.setText(R.string.map);
        subtitleView = (TextView) toolbar.findViewById(R.id.subtitle);
    }

    /**
     * Created lazily on first use and bound to the adapter's selection, with the remove-from-album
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
    public String getPageName() {
        return "MapPhotoActivity";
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
        // Back first leaves edit mode by clearing the selection; only outside edit mode does the
        // activity finish.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_photo);

        setupToolbar();

        Intent thisIntent = this.getIntent();
        geoHash = thisIntent.getStringExtra("geoHash");
        // When an extra is missing, that part of the level defaults to 0.
        int hashLength = thisIntent.getIntExtra("hashLength", 0);
        int blockNums = thisIntent.getIntExtra("blockNums", 0);
        zoomLevel = new GeoHashLevel(hashLength, blockNums);

        RecyclerWithHeaderView recyclerView = (RecyclerWithHeaderView) findViewById(R.id.grid_view);
        photoAdapter = new PhotosAdapter(this, recyclerView.getRecyclerView());
        photoAdapter.setActionListener(new PhotosAdapter.OnActionListener() {
            @Override
            public void onAction() {
                ClusterBuilder builder = new ClusterBuilder();
                // Each action builds a fresh ClusterBuilder and reloads all of the area's photos.
                ArrayList<Photo> photos = builder.getPhotos(geoHash, zoomLevel);
                // The map_title string takes the photo count, so 12 photos fill that string with
                // 12.
                String subtitle = String.format(getResources().getString(R.string.map_title), photos.size());
                subtitleView.setText(subtitle);
                if (photoAdapter != null) {
                    photoAdapter.setPhotos(photos);
                }
            }
        });
        photoAdapter.setSelectListener(new MapItemClickListener());
        photoAdapter.setEditModeListener(this);
        // Called last so the action, select and edit-mode listeners are already in place when it
        // runs.
        photoAdapter.fireAction();
    }
}
