/*
 * Lets the user reorder share contents by dragging them in a grid and returns the new order. The
 * list arrives as a parcelable extra, is wrapped by the grid adapter, and is reordered in place as
 * drag callbacks arrive. Done sends the same list back with RESULT_OK; cancel or back leaves the
 * result canceled.
 */
package me.velvofen.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solsator.sdk.model.ShareContentData;

import java.util.ArrayList;
import java.util.Collections;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.analytics.Analytics;
import me.velvofen.view.sharefront.DragGridView;

public class SortPhotoStoryActivity extends BaseActivity implements View.OnClickListener{

    private DragGridView gridView;
    private ShareContentAdapter adapter;
    /**
     * The same list is handed to the adapter and returned on Done, so in-place swaps are what the
     * caller receives.
     */
    private ArrayList<ShareContentData> shareContents;

    private void initToolbar(){
        View applyEditToolbar = findViewById(R.id.toolbar);

        applyEditToolbar.findViewById(R.id.left).setOnClickListener(this);
        applyEditToolbar.findViewById(R.id.right).setOnClickListener(this);

        ((TextView) applyEditToolbar.findViewById(R.id.title)).setText(getString(
                R.string.at_photostory_edit_order_title));
        ((TextView) applyEditToolbar.findViewById(R.id.right)).setText(getString(
                R.string.done));
    }

    /**
     * Needs shareContents already loaded, because the adapter is given the list here.
     */
    private void initGridView(){
        adapter = new ShareContentAdapter(this);
        adapter.setShareContents(shareContents);
        gridView = (DragGridView)findViewById(R.id.container);
        // A press must last 800 ms before a drag starts.
        gridView.setDragResponseMS(800L);
        gridView.setAdapter(adapter);
    }

    private void loadShareContents(){
        // An absent extra becomes an empty list, so the adapter and swaps never see null.
        shareContents = getIntent().getParcelableArrayListExtra("extra_share_content_data");
        if(shareContents == null){
            shareContents = new ArrayList<ShareContentData>();
        }
    }

    /**
     * A long click flags the grid as dragging. Position changes move one element from oldPosition
     * to newPosition by successive adjacent swaps, then refresh the grid.
     */
    private void setGridListeners() {
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                gridView.setIsLongClick(true);
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        });

        gridView.setOnChangeListener(new DragGridView.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(int oldPosition, int newPosition) {
                int endPosition = shareContents.size();
                // A target at or past the end of the list is ignored, and so is a source equal to
                // the list size.
                if (newPosition < endPosition) {
                    if (oldPosition == endPosition)
                        return;
                    if (oldPosition < newPosition) {
                        // Moving from 1 to 4 swaps (1,2), (2,3) and (3,4). The element at 1 ends
                        // at 4, and the elements at 2 to 4 each shift one place left.
                        for (int i = oldPosition; i < newPosition; i++) {
                            Collections.swap(shareContents, i, i + 1);
                        }
                    } else if (oldPosition > newPosition) {
                        // Moving from 4 to 1 swaps (4,3), (3,2) and (2,1), so the element lands at
                        // 1 and the others shift right.
                        for (int i = oldPosition; i > newPosition; i--) {
                            Collections.swap(shareContents, i, i - 1);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "SortPhotoStoryActivity";
    }

    @Override
    public void onBackPressed() {
        // Logs the same cancel event as the left toolbar button before the default back handling
        // closes the screen.
        Analytics.onEvent("event_sort_photo_stories_cancel");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left:
                Analytics.onEvent("event_sort_photo_stories_cancel");
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.right:
                Analytics.onEvent("event_sort_photo_stories_done");
                Intent data = new Intent();
                // Returns the reordered list under the key it was read from.
                data.putParcelableArrayListExtra("extra_share_content_data", shareContents);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_sort_photo_story);

        initToolbar();

        loadShareContents();
        initGridView();

        setGridListeners();
    }
}
