/*
 * Hosts the image editor screen. onCreate reads the intent's request source and builds an
 * ImageEditManager from one of four inputs: a caption bitmap, an album URI, a camera path, or a
 * path with a cloud key. When only an image name is given, it downloads the original photo first.
 * Once built, the editor receives the activity's pause, resume, back-key, result and destroy
 * events, each behind a null check because every failure path leaves it null. A download failure
 * goes through a main-thread Handler as message 11, which closes the progress dialog, shows a
 * toast and finishes with RESULT_CANCELED.
 */
package me.velvofen.edit.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.solsator.sdk.http.ResponseAdapter;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.Logger;

import me.velvofen.R;
import me.velvofen.album.PhotosManager;
import me.velvofen.app.BaseActivity;
import me.velvofen.cache.PhotoCache;
import me.velvofen.edit.editor.ImageEditManager;
import me.velvofen.quatrain.caption.CaptionRenderer;
import me.velvofen.util.UiHelper;
import me.velvofen.widget.filter.FilterManager;

/**
 * Edit image activity supply a image edit panel
 *
 * */
public class ImageEditActivity extends BaseActivity {
    /**
     * Set by one of the onCreate branches or by startEditor; stays null when no image could be
     * obtained, which is why every lifecycle hook checks it.
     */
    private ImageEditManager editor;
    /**
     * Created only in the download branch of onCreate; downloadAndEdit is reached only from that
     * branch, so its error callback always has a handler to post to.
     */
    private Handler handler;

    private static final String tag = "ImageEditActivity";

    /**
     * Shows a cancelable progress dialog while PhotosManager fetches the original file, then opens
     * the editor on the downloaded path with the photo's cloud key; errors are routed as message
     * 11 to the handler.
     */
    private void downloadAndEdit(Photo photo) {
        final PhotosManager manager = new PhotosManager();
        CoordinateValidator.showProgressDialog(ImageEditActivity.this, null, getResources().getString(R.string.download_original_image), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (manager != null)
                    manager.syncPhotos();
            }
        });
        manager.loadOriginal(photo, new ResponseAdapter.ResponseCallback() {
            @Override
            public void onError() {
                // Posts to the handler instead of touching the UI here, so the dialog dismissal
                // and finish run on the thread that created the handler in onCreate.
                handler.sendEmptyMessage(11);
            }

            @Override
            public void onProgress(long l, long l1) {
            }

            @Override
            public void onSuccess(String s) {
                CoordinateValidator.dismissProgressDialog();
                // startEditor rejects an empty path or cloud key, so a download that yields no
                // path shows the load-failure toast instead of opening the editor.
                startEditor(s, photo.getCloudKey());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_image_activity);
        Intent intent = getIntent();
        String requestFrom = intent.getStringExtra("request_edit_from_key");
        String editImage = intent.getStringExtra("image_edit_image");
        String cloudKey = intent.getStringExtra("image_cloud_key");

        // Each source key selects a different ImageEditManager constructor: the caption renderer's
        // current base bitmap, the intent's data URI, or the camera file path from the extras.
        if ("request_edit_from_quatrain".equals(requestFrom)) {
            editor = new ImageEditManager(this, CaptionRenderer.getInstance().getBaseBitmap());
        } else if ("request_edit_from_album".equals(requestFrom)) {
            editor = new ImageEditManager(this, null, null, null, intent.getData(), false);
        } else if ("request_edit_from_camera".equals(requestFrom)) {
            editor = new ImageEditManager(this, intent.getStringExtra("image_edit_image"), null, null, null, false);
        } else {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Message 11 is the code the download error path sends; the callback returns
                    // false for every message.
                    if (msg.what == 11) {
                        CoordinateValidator.dismissProgressDialog();
                        UiHelper.showToastWithDuration(ImageEditActivity.this, R.string.download_image_failure, Toast.LENGTH_SHORT);
                        ImageEditActivity.this.setResult(RESULT_CANCELED);
                        ImageEditActivity.this.finish();
                    }
                    return false;
                }
            });
            String imageName = getIntent().getStringExtra("image_name");
            // An image name means the photo must be looked up in PhotoCache and downloaded;
            // without one, the extras are expected to carry a local path and cloud key already.
            if (imageName != null && !imageName.equals("")) {
                Photo photo = PhotoCache.getInstance().findPhotoByName(imageName);
                Log.d(tag, "mImageName: " + imageName);
                if (photo == null) {
                    // A name with no cached photo only shows a toast; the activity stays open with
                    // no editor, so back falls through to the default handling.
                    showLoadFailure();
                } else {
                    downloadAndEdit(photo);
                }
            } else {
                Log.d(tag, "fromEditButtonClick");
                startEditor(editImage, cloudKey);
            }
        }
    }

    /**
     * Builds the editor only when both path and cloud key are non-null and non-empty; for example,
     * a valid path with a null cloud key leaves editor null and shows the failure toast.
     */
    private void startEditor(String path, String cloudKey) {
        Logger.debug(tag, "imagePath:+" + path + " cloudkey:" + cloudKey);
        if (path == null || path.equals("") || cloudKey == null || cloudKey.equals("")) {
            showLoadFailure();
            return;
        }
        editor = new ImageEditManager(this /* host activity */, path /*image path*/, cloudKey /* cloud key */);
    }

    private void showLoadFailure() {
        UiHelper.showToastWithDuration(this, R.string.edit_image_get_failed, Toast.LENGTH_SHORT);
    }

    @Override
    public String getPageName() {
        return tag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the editor's resources and then drops the reference so any later callback sees
        // null.
        if (editor != null) {
            editor.release();
        }
        editor = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The editor's filters are reloaded only when refreshLocalizedNames returns true.
        if (FilterManager.getInstance().refreshLocalizedNames(getApplicationContext())) {
            if (editor != null) {
                editor.refreshFilters();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (editor != null) {
            editor.onPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to the editor's cancel flow and consumed; with no editor, the default
        // back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && editor != null) {
            editor.cancelEdit("cancel_edit_from_back");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the request code and returned data to the editor.
        if (editor != null) {
            editor.onActivityResult(requestCode, data);
        }
    }

}
