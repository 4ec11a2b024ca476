/*
 * Lets the user pick an existing album, or create a new one, then adds a set of photos to it and
 * finishes with a result code. The photos come from the launching intent's "key_selected_photos"
 * extra. When the activity was opened by an ACTION_SEND or ACTION_SEND_MULTIPLE share, they come
 * instead from pendingPhotos, which handleIntent fills before the layout is set. Choosing an album
 * runs addPhotosToAlbum and then finishWithAlbum. Creating one inserts the album first and then
 * does the same, while back and cancel finish with result 10000.
 */
package me.velvofen.album;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.provider.dao.AlbumDao;
import com.solsator.sdk.provider.dao.AlbumPhotoRelationDao;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Album;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.MediaStoreUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.VelvofenApp;
import me.velvofen.app.BaseActivity;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.AlbumHelper;
import me.velvofen.util.CustomDialog2;
import me.velvofen.util.TimeUtils;

public class AddToAlbumActivity extends BaseActivity implements View.OnClickListener,
        AlbumAdapter.OnAlbumClickListener {

    private static final String TAG = "AddToAlbumActivity";

    /**
     * When false, addPhotosToAlbum returns at once, so selecting an album only reports it to the
     * caller. Read from "intent_need_add_to", which defaults to true.
     */
    private boolean needAddTo;
    private ArrayList<Album> albums;
    /**
     * Read from "intent_result_code" (default 3) and used only by finishWithAlbum to choose which
     * result is set.
     */
    private int resultCode;
    /**
     * Photos collected from a share intent by importUri. It stays null until the first one is
     * accepted, is used by addPhotosToAlbum, and is cleared in onDestroy.
     */
    private ArrayList<Photo> pendingPhotos;
    /**
     * Set by handleIntent for both share actions, even before the MIME type is checked. It makes
     * addPhotosToAlbum read pendingPhotos instead of the intent extra.
     */
    private boolean fromShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent runs first because it opens the launcher when nobody is logged in. In that
        // case the layout is never set and no field below is initialised.
        if (!handleIntent()) {
            return;
        }
        setContentView(R.layout.activity_album_select);
        initToolbar();
        needAddTo = getIntent().getBooleanExtra("intent_need_add_to", true);
        resultCode = getIntent().getIntExtra("intent_result_code", 3);
        // The same list backs the adapter and onItemClick, so the positions the adapter reports
        // index straight into it.
        albums = AlbumHelper.getAlbumsWithoutSdcard();
        AlbumAdapter adapter = new AlbumAdapter(this);
        adapter.setAlbums(albums);
        adapter.setShowPhotoNums(false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_album_select_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    public String getPageName() {
        return "AddToAlbumActivity";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                Analytics.onEvent("event_album_select_cancel");
                onBackPressed();
                break;
            case R.id.right:
                showAddAlbumDialog(R.layout.dialog_add_album);
                Analytics.onEvent("event_album_select_add");
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        Album album = albums.get(position);
        // An entry whose album id is "add" acts as a create row and opens the same dialog as the
        // toolbar's right button instead of receiving photos.
        if (album.getAlbumId().equals("add")) {
            showAddAlbumDialog(R.layout.dialog_add_album);
        } else {
            // Photos are linked before finishWithAlbum, so the caller gets its result only after
            // the relation rows have been written.
            addPhotosToAlbum(album);
            Analytics.onEvent("event_album_select_click");
            finishWithAlbum(album);
        }
    }

    private void finishWithAlbum(Album album) {
        // With 3 a bare result is set; with 4 the album is returned under "intent_album". Any
        // other code sets no result, but the activity still closes with transition 4.
        switch (resultCode) {
            case 3:
                setResult(3);
                break;
            case 4:
                // Hand the chosen album back to the caller
                Intent intent = new Intent();
                intent.putExtra("intent_album", album);
                setResult(4, intent);
                break;
        }
        ActivityNavigator.finishWithTransition(this, 4);
    }

    /**
     * The layout must contain an album_name EditText and a click_confirm TextView. Confirming with
     * a non-empty name creates the album, adds the photos to it and finishes with it.
     */
    private void showAddAlbumDialog(int layoutResID) {
        CustomDialog2.CustomDialogBuilder builder = new CustomDialog2.CustomDialogBuilder(this,
                layoutResID);
        final CustomDialog2 customDialog = builder.build();
        final Dialog dialog = customDialog.show();
        View responseView = customDialog.getContentView();
        final EditText albumNameET = (EditText) responseView.findViewById(R.id.album_name);
        TextView confirmTV = (TextView) responseView.findViewById(R.id.click_confirm);

        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String albumName = albumNameET.getText().toString();
                // An empty name keeps the dialog open and only shows a toast.
                if (TextUtils.isEmpty(albumName)) {
                    Toast.makeText(AddToAlbumActivity.this,
                            getString(R.string.album_no_album_name), Toast.LENGTH_LONG).show();
                    return;
                }
                final Album newAlbum = Album.createAlbum(albumName);
                int tip;
                // Photos are linked only when insertAlbumAndSync reports a positive count. A tip
                // of 0 marks success and suppresses the failure toast below.
                if (AlbumDao.insertAlbumAndSync(AddToAlbumActivity.this, newAlbum) > 0) {
                    tip = 0;
                    addPhotosToAlbum(newAlbum);
                } else {
                    tip = R.string.album_add_photos_failure;
                }
                dialog.dismiss();
                if (tip != 0) Toast.makeText(AddToAlbumActivity.this, tip, Toast.LENGTH_LONG).show();
                // Runs on both outcomes, so after a failed insert the activity still finishes with
                // the unsaved album, following the failure toast.
                finishWithAlbum(newAlbum);
            }
        });
        customDialog.bindCancelButton();
        customDialog.showKeyboardOn(albumNameET);
        dialog.show();
    }

    private void addPhotosToAlbum(Album album) {
        // Returns without linking anything or showing a toast when the caller only wants an album
        // chosen.
        if (!needAddTo) return;
        // The failure text is the default. It is replaced only when there are photos and at least
        // one relation row is inserted.
        String tip = getString(R.string.album_add_photos_failure);
        ArrayList<Photo> photos;
        if (!fromShare) {
            Intent intent = getIntent();
            photos = intent.getParcelableArrayListExtra("key_selected_photos");
            Logger.debug(TAG, photos);
        } else {
            photos = pendingPhotos;
            // Shared photos are stored through PhotoStore first, and are then linked to the album
            // below.
            if (pendingPhotos != null)
                PhotoStore.insertPhotoBatches(this, pendingPhotos);
        }

        // A null list still ends in the failure toast. For example, three photos added to an album
        // named Trip give the success string formatted with 3 and "Trip".
        if (photos != null) {
            if (AlbumPhotoRelationDao.insertPhotosAndSync(VelvofenApp.instance,
                    album.getAlbumId(), photos) > 0) {
                tip = String.format(getString(R.string.album_select_add_photo_success),
                        photos.size(), album.getAlbumName());
            }
        }
        Toast.makeText(AddToAlbumActivity.this, tip, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Returns false, so long presses are left unconsumed.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar's cancel button both end here with result 10000, using the same
        // transition as finishWithAlbum.
        setResult(10000);
        ActivityNavigator.finishWithTransition(this, 4);
    }

    private void initToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        TextView left = (TextView) toolbar.findViewById(R.id.left);
        left.setText(R.string.action_cancel);
        left.setOnClickListener(this);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(R.string.album_add_photo_to_album);

        // The right button is looked up on the whole activity rather than inside the toolbar view.
        // Through onClick it opens the add-album dialog.
        View right = findViewById(R.id.right);
        right.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Empties the shared list when the activity goes away. The null check covers launches that
        // collected nothing.
        if (pendingPhotos != null)
            pendingPhotos.clear();
        super.onDestroy();
    }

    // Collects shared media; media type 0 is image, 2 is video
    public boolean handleIntent() {
        // Returns false only when no user is logged in, after opening the launcher. Every other
        // path returns true, including intents with no action or type, which leave the intent
        // extra as the photo source.
        Analytics.onEvent("event_import_from_save_as_velvofen");
        if (!SolsatorSdk.currentUser.isLogin()) {
            ActivityNavigator.openLauncher(
                    this, 0, true);
            return false;
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (TextUtils.isEmpty(action)) return true;
        if (TextUtils.isEmpty(type)) return true;

        if (Intent.ACTION_SEND.equals(action)) {
            Logger.debug(TAG, "send" + type);
            fromShare = true;
            if (type.startsWith("image/")) {
                importStream(intent, 0);
                return true;
            } else if (type.startsWith("video/")) {
                importStream(intent, 2);
                return true;
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            Logger.debug(TAG, "type MULTIPLE" + type);
            fromShare = true;
            if (type.startsWith("image/")) {
                importStreams(intent, 0);
                return true;
            } else if (type.startsWith("video/")) {
                importStreams(intent, 2);
                return true;
            } else if (type.startsWith("*/*")) {
                importAllStreams(intent);
            }
        }
        return true;
    }

    private void importStreams(Intent intent, int type) {
        ArrayList<Uri> uris =
                intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // A missing or empty EXTRA_STREAM list imports nothing.
        if (uris == null || uris.size() <= 0) return;
        Logger.debug(TAG, "handleSendMultipleImages"
                + uris.size());
        for (Uri uri : uris) {
            importUri(uri, type);
        }
    }

    private void importAllStreams(Intent intent) {
        ArrayList<Uri> uris =
                intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (uris == null || uris.size() <= 0) return;
        Logger.debug(TAG, "handleSendMultipleImages"
                + uris.size());
        for (Uri uri : uris) {
            if (uri == null) continue;
            // The media code is derived from the URI string. A result of -1 skips only that item,
            // and the loop goes on with the rest.
            int type = TimeUtils.getMediaTypeCode(uri.toString());
            if (type == -1) {
                continue;
            }
            importUri(uri, type);
        }
    }

    private void importStream(Intent intent, int type) {
        // A single share carries one URI; importUri ignores it when it is null.
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        importUri(imageUri, type);
    }

    private void importUri(Uri uri, int type) {
        if (uri == null) return;
        Logger.debug(TAG, "handleVideoPhoto", uri.toString(), uri.getPath());
        Object[] args;

        if (uri.toString().startsWith("content://")) {
            ArrayList<Photo> photos;
            if (type == 0) {
                photos = MediaStoreUtils.getImagesFromUri(this, uri);
            } else {
                photos = MediaStoreUtils.getVideosFromUri(this, uri);
            }
            // A null or empty lookup leaves pendingPhotos untouched, so the list stays null if no
            // URI yields a photo.
            if (photos == null || photos.isEmpty()) return;
            if (pendingPhotos == null) {
                pendingPhotos = new ArrayList<>();
            }
            pendingPhotos.addAll(photos);
            args = new Object[]{
                    "FROM_CONTENT",
            };
        } else {
            // URIs with no path, and paths inside the app's own data directory, are refused before
            // any photo is built.
            if (uri.getPath() == null || isInPrivateStorage(uri.getPath())) return;
            Photo photo = MediaStoreUtils.buildImportedPhoto(uri.getPath(), type);
            if (photo == null) return;
            if (pendingPhotos == null) {
                pendingPhotos = new ArrayList<>();
            }

            pendingPhotos.add(photo);
            args = new Object[]{
                    "FROM_FILE",
            };
        }
        // args only records which branch ran, for the debug log.
        Logger.debug(TAG, args);
    }

    /**
     * Compares canonical paths, so ".." segments or symbolic links resolve before the check. For
     * example, dataDir/../<same dir>/x canonicalises back under dataDir and returns true.
     * Appending the separator keeps a sibling such as dataDir + "2" from matching by prefix, and a
     * path that cannot be resolved counts as private.
     */
    private boolean isInPrivateStorage(String path) {
        try {
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }
}
