/*
 * Counts the photos in the camera folder on a background thread and enables the import button only
 * when there is at least one. Import runs CameraRollLoader off the main thread. Its callback is
 * posted back to the main looper, which starts the upload, shows a toast and closes the screen.
 * The handler is the one route from the background work back to the views.
 */
package me.velvofen.roll;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.task.BackgroundTask;
import com.solsator.sdk.util.MediaStoreUtils;

import java.io.File;
import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.cache.Callback;
import me.velvofen.service.CameraRollLoader;
import me.velvofen.service.MediaUploadService;

/**
 * The photos and videos of the app's camera folder that the library does not hold yet. Import
 * adds them to the library and the upload list, then starts the upload.
 */
public class CameraRollActivity extends BaseActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView countText;
    private View importButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_roll);
        setupToolbar(R.string.at_camera_roll_title);
        countText = (TextView) findViewById(R.id.tv_camera_roll_count);
        importButton = findViewById(R.id.btn_camera_roll_import);
        // Stays off until countPhotos finds photos, so an import cannot start before the count is
        // known or on an empty folder.
        importButton.setEnabled(false);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importPhotos();
            }
        });
        countPhotos();
    }

    @Override
    public String getPageName() {
        return "CameraRollActivity";
    }

    private void countPhotos() {
        new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                // getPhotos keeps the files of the folder of that name.
                final ArrayList<Photo> photos = MediaStoreUtils.getPhotos(CameraRollActivity.this,
                        new File(MediaStoreUtils.getCameraRollDir()).getName());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        countText.setText(getString(R.string.at_camera_roll_count_android, photos.size()));
                        importButton.setEnabled(!photos.isEmpty());
                    }
                });
            }
        }, 1).execute();
    }

    private void importPhotos() {
        // Stays disabled for the rest of the screen's life, so a second tap cannot start a second
        // import. The loader's callback then finishes the activity.
        importButton.setEnabled(false);
        // The loader also reads the albums chosen for auto upload, not only the folder counted
        // above.
        final CameraRollLoader loader = new CameraRollLoader(this, new Callback() {
            @Override
            public void call() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs only after the loader has added the new photos to the library and
                        // to the upload list.
                        MediaUploadService.initUpload();
                        Toast.makeText(CameraRollActivity.this, R.string.done, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
        new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                loader.start();
            }
        }, 1).execute();
    }
}
