/*
 * Shows photos in a grid and lets the user pick one to crop. A tap launches CropActivity on the
 * photo's "small" file with request code 4, and the crop result is passed back to the caller
 * before this screen finishes. PhotoLoadTask is started from onCreate. Taps read the photos field
 * by grid position, so it must be filled before a tap arrives.
 */
package me.velvofen.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.net.Uri;

import com.solsator.sdk.ImageFiles;
import com.solsator.sdk.model.Photo;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.crop.CropActivity;

public class SimplePhotoListActivity extends BaseActivity {

    GridView photoGrid;

    PhotoGridAdapter adapter;

    ArrayList<Photo> photos;
    private PhotoLoadTask loadTask;
    boolean isFirstLoad = true;

    /**
     * Only request code 4, the crop, is handled. Its resultCode and any extras are copied into a
     * new Intent and returned, so any crop outcome also finishes this screen; other codes are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 4:
                Intent returnData = new Intent();
                // When data or its extras are null, an empty Intent is returned with the same
                // resultCode.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        returnData.putExtras(extras);
                    }
                }
                setResult(resultCode, returnData);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_photo_list);
        getTitleBar().setTitle(getString(R.string.select_album), 5);
        photoGrid = (GridView) findViewById(R.id.original_photo_grid);
        adapter = new PhotoGridAdapter(this);
        // A new load starts unless a task is already running. On a fresh create loadTask is still
        // null, so the first branch holds.
        if (loadTask == null || (loadTask != null && !loadTask.running)) {
            loadTask = new PhotoLoadTask(this);
            loadTask.execute();
        }
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> photoGridView, View selectedView, int selectedPosition, long id) {
                // A null entry at the tapped position finishes the screen with RESULT_CANCELED
                // instead of opening the cropper.
                Photo selectedPhoto = photos.get(selectedPosition);
                if(selectedPhoto != null) {
                    // The photo's "small" file is cropped. "return-data" together with outputX and
                    // outputY of 50 request a 50 by 50 image in the returned result.
                    Uri uri = Uri.fromFile(ImageFiles.getFile(selectedPhoto, "small"));
                    final Intent intent = new Intent("me.velvofen.action.CROP");
                    intent.putExtra("return-data", true);
                    intent.putExtra("outputX", 50);
                    intent.putExtra("outputY", 50);
                    intent.setClass(SimplePhotoListActivity.this, CropActivity.class);
                    intent.setData(uri);
                    SimplePhotoListActivity.this.startActivityForResult(intent, 4);
                } else {
                    final Intent intent = new Intent().setClass(SimplePhotoListActivity.this, MyProfileActivity.class);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            }
        });
    }

}
