/*
 * Shows the photos passed in through the intent as a grid in select mode, with a bottom bar that
 * counts the selected ones. onCreate binds the views, reads the photo list, builds the adapter and
 * only then wires the clicks, and each later step relies on the earlier ones. A DataChangeListener
 * registered with ListenerRegistry redraws the grid and recounts whenever it fires, and onDestroy
 * removes it. Back and the delete button both leave the screen through exitSelection.
 */
package me.velvofen.select;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.print.PhotoGridAdapter;
import me.velvofen.util.DataChangeListener;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.event.ListenerRegistry;

public class PhotoDeleteActivity extends BaseActivity implements View.OnClickListener {

    private GridView photoGrid;
    private RelativeLayout bottomBar;
    private TextView countText;
    private LinearLayout hideBarButton;
    private FrameLayout deleteButton;

    private ArrayList<Photo> selectedPhotos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select);
        setupToolbar(R.string.text_delete_photos);
        initViews();
        // readIntent must run before setupContent, because setupAdapter hands selectedPhotos to
        // the adapter.
        readIntent();
        setupContent();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ListenerRegistry.removeListener(dataListener);
    }

    @Override
    public String getPageName() {
        return "PhotoDeleteActivity";
    }

    private void initViews() {
        photoGrid = (GridView) findViewById(R.id.photo_grid);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_select_panel);
        countText = (TextView) findViewById(R.id.bottom_hint_count);
        hideBarButton = (LinearLayout) findViewById(R.id.bottom_button_hide);
        deleteButton = (FrameLayout) findViewById(R.id.button_delete_photo);
    }

    private void readIntent() {
        selectedPhotos = getIntent().getParcelableArrayListExtra("key_selected_photos");
    }

    private void setupContent() {
        setupAdapter();
        updateCount();
    }

    /**
     * Reads the count from the adapter, so setupAdapter must have run first; for example, 3
     * selected shows the bar with 3 in the formatted text, and 0 hides the bar.
     */
    final void updateCount() {
        int count = adapter.getSelectedCount();
        if (count > 0) {
            bottomBar.setVisibility(View.VISIBLE);
            countText.setText(String.format(getString(R.string.text_delete_photos_num), count));
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }


    PhotoGridAdapter adapter;

    private void setupAdapter() {
        adapter = new PhotoGridAdapter(this);
        photoGrid.setAdapter(adapter);
        adapter.setSelectMode(true);
        adapter.setPhotos(selectedPhotos);
        adapter.notifyDataSetChanged();

        // dataListener is assigned where it is declared, so it is already non-null here; it stays
        // registered until onDestroy removes it.
        ListenerRegistry.addListener(dataListener);
    }

    private void bindListeners() {
        hideBarButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    private DataChangeListener dataListener = new DataChangeListener() {

        @Override
        public void onDataChanged() {
            // Redraws the grid before recounting, so the bar matches what the grid shows.
            adapter.notifyDataSetChanged();
            updateCount();
        }
    };

    private void exitSelection() {
        ActivityNavigator.finishWithTransition(this, 4);
    }

    /**********************
     * System Callbacks
     */


    @Override
    public void onBackPressed() {
        exitSelection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_button_hide:
                // Hiding the bar lasts only until the next updateCount that finds a nonzero count
                // shows it again.
                bottomBar.setVisibility(View.GONE);
                break;
            case R.id.button_delete_photo:
                exitSelection();
                break;
        }

    }

}
