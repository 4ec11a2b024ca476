/*
 * Shows a grid of the photos chosen for printing, at the print size passed in extra_selected_inch.
 * The photos are looked up by cloud key from the comma-separated extra_select_cloudkeys. Once they
 * are collected, fetchImageSizes asks the storage service for dimensions of the keys
 * PhotoUtil.joinCloudKeysWithoutSize returns, stores the reply through PhotoStore and redraws the
 * grid. Tapping a cell opens the print preview at that position with the same photos and size.
 */
package me.velvofen.print;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.StorageApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.ImageSize;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.PhotoUtil;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.cache.PhotoCache;
import me.velvofen.util.ActivityNavigator;

public class PrintPhotosViewActivity extends BaseActivity {

    private RelativeLayout hasPhotoLayout;
    private LinearLayout noPhotoLayout;
    private LinearLayout priceTipsLayout;
    private LinearLayout bottomToolbar;

    private GridView gridView;

    private ArrayList<Photo> photos = new ArrayList<>();
    private int selectedInch;

    private PhotoGridAdapter adapter;
    private StorageApi client;

    /**
     * Keys are split on commas and resolved through PhotoCache in order. A key the cache does not
     * know is skipped, so "a,b,c" with b unknown yields two photos. The size request starts once
     * the list is built.
     */
    private void loadSelectedPhotos(Intent intent) {
        if (intent != null) {
            String cloudKeyStr = intent.getStringExtra("extra_select_cloudkeys");
            String[] cloudKeys = cloudKeyStr.split(",");
            if (cloudKeys.length > 0) {
                for (String cloudKey : cloudKeys) {
                    Photo photo = PhotoCache.getInstance().findPhotoByKey(cloudKey);
                    if (photo != null) {
                        photos.add(photo);
                    }
                }
            }
        }

        fetchImageSizes();
    }

    /**
     * Shows the text title and hides the title image, the left text and the right action; the left
     * icon goes through onBackPressed.
     */
    private void setupToolbar() {
        View toolbarLayout = findViewById(R.id.toolbar);
        TextView titleText = (TextView) toolbarLayout.findViewById(R.id.title);
        titleText.setText(R.string.print_title_photos);
        titleText.setVisibility(View.VISIBLE);
        toolbarLayout.findViewById(R.id.title_image).setVisibility(View.GONE);
        toolbarLayout.findViewById(R.id.left_text).setVisibility(View.GONE);
        toolbarLayout.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbarLayout.findViewById(R.id.right).setVisibility(View.GONE);
    }

    private void bindViews() {
        hasPhotoLayout = (RelativeLayout) findViewById(R.id.has_photo);
        noPhotoLayout = (LinearLayout) findViewById(R.id.no_photo);
        gridView = (GridView) findViewById(R.id.grid_view);
        priceTipsLayout = (LinearLayout) findViewById(R.id.price_coupon_tips_layout);
        bottomToolbar = (LinearLayout) findViewById(R.id.toolbar_bottom_view);
    }

    private void initViews() {
        updateVisibility();
        setupGrid();
    }

    private boolean hasPhotos() {
        return photos.size() > 0;
    }

    private void updateVisibility() {
        // Only the grid or the no-photos text is shown. The empty layout, price tips and bottom
        // toolbar stay hidden in either case.
        hasPhotoLayout.setVisibility(hasPhotos() ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_print_no_photos).setVisibility(hasPhotos() ? View.GONE : View.VISIBLE);
        noPhotoLayout.setVisibility(View.GONE);
        priceTipsLayout.setVisibility(View.GONE);
        bottomToolbar.setVisibility(View.GONE);
    }

    private void setupGrid() {
        adapter = new PhotoGridAdapter(this);
        gridView.setAdapter(adapter);
        // setPreviewSize takes selectedInch, so readSelectedInch must have run before this.
        adapter.setPreviewSize(selectedInch);
        adapter.setPhotos(photos);
        adapter.notifyDataSetChanged();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens the preview at the tapped index with this screen's photo list and print
                // size.
                ActivityNavigator.openPrintPreview(PrintPhotosViewActivity.this, i,
                        2, photos, selectedInch, false);
            }
        });
    }

    private void fetchImageSizes() {
        // When the joined key string is null or empty there is nothing to ask about, so no request
        // is made.
        if (TextUtils.isEmpty(PhotoUtil.joinCloudKeysWithoutSize(photos))) {
            return;
        }
        getClient().getImageSizes(PhotoUtil.joinCloudKeysWithoutSize(photos),
                new BaseApi.BusinessCallback<ArrayList<ImageSize>>(){
                    @Override
                    public void onFailure(BusinessResponse failureResponse, ArrayList<ImageSize> data, String message) {
                    }

                    @Override
                    public void onSuccess(BusinessResponse successResponse, ArrayList<ImageSize> data, String message) {
                        // applyImageSizes returns the sizes to store. Only a non-empty result is
                        // written, but the grid is redrawn either way.
                        ArrayList<ImageSize> imageSizes = PhotoUtil.applyImageSizes(photos, data);
                        if (imageSizes != null && imageSizes.size() > 0) {
                            PhotoStore.updateImageSizesBatched(PrintPhotosViewActivity.this, imageSizes);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void readSelectedInch() {
        Intent intent = getIntent();
        // A missing extra gives 0.
        selectedInch = intent.getIntExtra("extra_selected_inch", 0);
    }

    /**
     * Creates the StorageApi on first use and reuses it after that.
     */
    private StorageApi getClient() {
        if (client == null) {
            client = new StorageApi();
        }
        return client;
    }

    @Override
    public String getPageName() {
        return "PrintPhotosViewActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
        setupToolbar();
        bindViews();
        // photos and selectedInch are both read before initViews, which decides visibility from
        // photos and hands both to the grid.
        loadSelectedPhotos(getIntent());
        readSelectedInch();
        initViews();
    }

}
