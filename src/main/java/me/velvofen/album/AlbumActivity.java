/*
 * Shows the photos of one album, named by the "albumId" extra, in a grid where they can be
 * selected to preview, remove from the album or delete. A ContentObserver on album relations and a
 * PhotoCache listener both call onMediaChanged. It reloads at once or, while the activity is
 * paused or unregistered, sets needsRefresh so that onResume reloads later. The ShareToolbar is
 * built lazily and sends its actions back through handleAction, and results with request codes 2
 * and 1 are handled in onActivityResult. Observers are registered in onCreate and removed in
 * onDestroy.
 */
package me.velvofen.album;

import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.provider.dao.AlbumPhotoRelationDao;
import com.solsator.sdk.provider.db.ContentObservers;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.adapter.PhotosAdapter;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.BaseActivity;
import me.velvofen.cache.Callback;
import me.velvofen.cache.PhotoCache;
import me.velvofen.select.PhotoSelectActivity;
import me.velvofen.select.PreviewPhotoActivity;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.AlbumHelper;
import me.velvofen.view.RecyclerWithHeaderView;
import me.velvofen.widget.toolbar.ShareToolbar;

public class AlbumActivity extends BaseActivity implements View.OnClickListener,
        PhotosAdapter.OnEditModeListener, ShareToolbar.ActionHandler {
    /**
     * Null until getSelectionBar first builds it, so other code goes through that method.
     */
    private ShareToolbar selectionBar;
    private PhotosAdapter photoAdapter;
    private View emptyView;
    private String albumId;

    /**
     * The list last loaded by reloadPhotos or openPhotoSelector. onActivityResult maps preview
     * selections back to adapter positions by indexing into it.
     */
    private ArrayList<Photo> photos;
    private ContentObserver observer = null;
    private RefreshListener refreshListener = null;
    /**
     * Starts true so the first registerObservers call goes through, and it guards both register
     * and unregister against repeats. While it is true, media changes are deferred.
     */
    private boolean unregistered = true;
    /**
     * Set when a change arrives while the activity is paused or unregistered. onResume clears it
     * and reloads once, however many changes were missed.
     */
    private boolean needsRefresh = false;

    /**
     * Built by handleAction for action 1 and dismissed by dialogClickListener after any of its
     * three buttons.
     */
    private Dialog dialog;
    /**
     * Every branch falls through to dismiss, so choose_cancel only logs an event and closes the
     * dialog.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.choose_delete_forever:
                    Analytics.onEvent("event_toolbar_delete_for_ever");
                    selectionBar.showDeleteDialog();
                    break;
                case R.id.choose_from_delete_from_album:
                    Analytics.onEvent("event_toolbar_delete_remove_from_album");
                    // Removing from the album goes through removePhotos, which deletes only the
                    // album relation rows.
                    removePhotos(photoAdapter.getSelectedPhotos());
                    break;
                case R.id.choose_cancel:
                    Analytics.onEvent("event_toolbar_delete_cancle");
                    break;
            }
            dialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        emptyView = findViewById(R.id.no_pic);
        albumId = getIntent().getStringExtra("albumId");
        // new Handler() binds to the looper of the thread running onCreate, which is where the
        // observer's onChange is delivered.
        observer = new MediaObserver(new Handler());
        refreshListener = new RefreshListener();
        initToolbar();
        // initGrid must come before reloadPhotos, which hands the list to photoAdapter, and both
        // must come before registerObservers so an early change finds the adapter ready.
        initGrid();
        reloadPhotos();
        registerObservers();
    }

    @Override
    public String getPageName() {
        return "AlbumActivity";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                onBackPressed();
                break;
            case R.id.right:
            // The right toolbar button and action_edit select every photo. action_camera clears
            // the selection, while action_camera_layout opens the camera.
            case R.id.action_edit:
                photoAdapter.selectAll(true);
                break;
            case R.id.add_photo:
                openPhotoSelector();
                break;
            case R.id.action_camera:
                photoAdapter.selectAll(false);
                break;
            case R.id.action_camera_layout:
                goToCameraIfLoggedIn();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterObservers();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initAnalytics();
        // A refresh missed while paused is applied once here, after analytics are set up.
        if (needsRefresh) {
            needsRefresh = false;
            reloadPhotos();
        }
    }

    private void initToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.left).setOnClickListener(this);
        toolbar.findViewById(R.id.right).setOnClickListener(this);

        String title = getIntent().getStringExtra("albumTitle");
        // Without a non-empty "albumTitle" extra, the layout's default title text stays.
        if (!TextUtils.isEmpty(title)) {
            TextView albumTitle = (TextView) toolbar.findViewById(R.id.title);
            albumTitle.setText(title);
        }
    }

    private void openPreview(int position) {
        // Passes the cloud keys of the current selection with request code 1, so onActivityResult
        // can restore the selection when the preview comes back canceled.
        ArrayList<String> selectPhotosIds = new ArrayList<String>();
        for (Photo photo : photoAdapter.getSelectedPhotos()) {
            selectPhotosIds.add(photo.getCloudKey());
        }
        Intent intent = new Intent(this, PreviewPhotoActivity.class);
        intent.setAction(PreviewPhotoActivity.actionPreviewAllPhoto);
        intent.putExtra("mBrowserType", 6);
        intent.putExtra(PreviewPhotoActivity.keyAlbumId, albumId);
        intent.putExtra(PreviewPhotoActivity.keyPosition, position);
        intent.putExtra(PreviewPhotoActivity.keySelectedCloudKeys, selectPhotosIds);
        startActivityForResult(intent, 1);
    }

    class ItemCheckListener implements PhotosAdapter.OnItemCheckListener {

        @Override
        public boolean onItemCheck(int position, boolean checked) {
            // When an item is reported unchecked and maps to a photo index of 0 or more, the album
            // browser opens at that index and the selection bar is not updated. Both paths return
            // false.
            int checkedPosition = photoAdapter.toPhotoIndex(position);
            if (!checked && checkedPosition >= 0) {
                ActivityNavigator.openPhotoBrowserAlbum(AlbumActivity.this,
                        0, false, checkedPosition, albumId);
                return false;
            }
            getSelectionBar().updateState();
            return false;
        }
    }

    private void initGrid() {
        RecyclerWithHeaderView gridWithHeader = (RecyclerWithHeaderView) findViewById(R.id.grid_view);
        photoAdapter = new PhotosAdapter(this, gridWithHeader.getRecyclerView());
        photoAdapter.setActionListener(photoLoadListener);
        photoAdapter.setSelectListener(new ItemCheckListener());
        photoAdapter.setEditModeListener(this);
        photoAdapter.setItemClickListener(new PhotosAdapter.OnHeaderClickListener() {
            @Override
            public boolean onHeaderClick(int type, boolean checked) {
                getSelectionBar().updateState();
                return false;
            }
        });
        photoAdapter.setPhotoClickListener(new PhotosAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(int originalPosition) {
                openPreview(originalPosition);
            }
        });
    }

    private void registerObservers() {
        // Registers the relation observer and the cache listener together; the flag makes a repeat
        // call a no-op.
        if (!unregistered) return;
        ContentObservers.registerAlbumsRelationObserver(this, observer);
        PhotoCache.getInstance().addListener(refreshListener);
        unregistered = false;
    }

    private void unregisterObservers() {
        // Called from onDestroy. After it runs, onMediaChanged only sets needsRefresh.
        if (unregistered) return;
        unregistered = true;
        ContentObservers.unregisterObserver(this, observer);
        PhotoCache.getInstance().removeListener(refreshListener);
    }

    private void onMediaChanged() {
        // paused comes from the base class. Either condition turns the reload into a deferred one.
        if (unregistered || paused) {
            needsRefresh = true;
            return;
        }
        reloadPhotos();
    }

    private void reloadPhotos() {
        photos = AlbumHelper.getAlbumPhotos(albumId);
        // A null or empty album shows the empty view. The adapter still receives the list, null
        // included.
        emptyView.setVisibility(photos == null || photos.size() == 0 ? View.VISIBLE : View.GONE);
        photoAdapter.setPhotos(photos);
    }

    private void openPhotoSelector() {
        ArrayList<String> selectedPhotosIds = new ArrayList<String>();
        // Reloads the album so that the selector opens with every photo already in it preselected
        // by cloud key.
        photos = AlbumHelper.getAlbumPhotos(albumId);
        for (Photo onePhoto : photos) {
            selectedPhotosIds.add(onePhoto.getCloudKey());
        }
        PhotoSelectActivity.start(this, null, 2, selectedPhotosIds, albumId, R.anim.slide_bottom_to_top, R.anim.slide_none_medium_time, 0);
    }

    private ShareToolbar getSelectionBar() {
        // Built once and configured to offer removal from the album, with the adapter as its
        // selection source, this activity as its action handler, and browser type 6, the same
        // value openPreview passes as mBrowserType.
        if (selectionBar == null) {
            selectionBar = new ShareToolbar(this);
            selectionBar.setRemoveFromAlbumVisible(true);
            selectionBar.setSelection(photoAdapter);
            selectionBar.setActionListener(this);
            selectionBar.setBrowserType(6);
            selectionBar.setSource(albumId);
        }
        return selectionBar;
    }

    // 6 removes the selection from the album, 1 asks how to delete it
    @Override
    public boolean handleAction(int action) {
        switch (action) {
            case 6:
                removePhotos(photoAdapter.getSelectedPhotos());
                return true;
            case 1:
                LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
                        R.layout.dialog_choose_delete_from_album, null);
                view.findViewById(R.id.choose_delete_forever).
                        setOnClickListener(dialogClickListener);
                view.findViewById(R.id.choose_from_delete_from_album).
                        setOnClickListener(dialogClickListener);
                view.findViewById(R.id.choose_cancel).
                        setOnClickListener(dialogClickListener);
                // Kept in the field so that dialogClickListener can dismiss it. Any action code
                // other than 6 or 1 returns false.
                dialog = CoordinateValidator.createDialog(this, view, R.style.Theme_CustomDialog_Animation);
                return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 with RESULT_OK carries the photos picked in the selector. They are linked to
        // this album and a toast reports the count: for example, 4 photos give the success string
        // formatted with 4.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            ArrayList<Photo> selectedPhotos = data.getParcelableArrayListExtra("key_selected_photos");
            if (selectedPhotos == null) return;
            String tip = getString(R.string.album_add_photos_failure);
            if (AlbumPhotoRelationDao.insertPhotosAndSync(this, albumId, selectedPhotos) > 0) {
                tip = String.format(getString(R.string.album_add_photos_success),
                        selectedPhotos.size());
            }
            Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
        } else if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            // A canceled preview sends back its selection as cloud keys. The adapter selection is
            // cleared, then each photo whose key is listed is reselected at its index in photos.
            // An empty or missing list leaves nothing selected.
            photoAdapter.clearSelection();
            if(data==null)return ;
            ArrayList<String> selectedPhotosCloudKeys = data.getStringArrayListExtra(PreviewPhotoActivity.keySelectedCloudKeys);
            if(selectedPhotosCloudKeys!=null && selectedPhotosCloudKeys.size()>0){
                for (Photo photo:photos){
                    if(selectedPhotosCloudKeys.contains(photo.getCloudKey())){
                        // These indices are positions in photos, the list last loaded, so that
                        // list has to match what the adapter shows.
                        int index = photos.indexOf(photo);
                        photoAdapter.setSelectedAt(index, true);
                    }
                }
                photoAdapter.notifyDataSetChanged();
            }else {
                photoAdapter.selectAll(false);
            }
            getSelectionBar().updateState();
        }
    }

    /**
     * Deletes this album's relation rows for the given photos and reports photos.size() on
     * success. The selection is cleared before the toast either way.
     */
    public void removePhotos(ArrayList<Photo> photos) {
        String toast = getString(R.string.album_remove_photos_failure);
        if (AlbumPhotoRelationDao.deletePhotosAndSync(this, albumId, photos) > 0) {
            toast = String.format(getString(R.string.album_remove_photos_success), photos.size());
        }
        photoAdapter.selectAll(false);
        photoAdapter.fireAction();
        Toast.makeText(AlbumActivity.this, toast, Toast.LENGTH_LONG).show();
    }

    /**
     * Reloads the album straight into the adapter, without updating the photos field or the empty
     * view.
     */
    private final PhotosAdapter.OnActionListener photoLoadListener = new PhotosAdapter.OnActionListener() {
        @Override
        public void onAction() {
            photoAdapter.setPhotos(AlbumHelper.getAlbumPhotos(albumId));
        }
    };

    @Override
    public void onBackPressed() {
        // In edit mode, Back clears the selection instead of leaving the screen.
        if (photoAdapter.isEditMode()) {
            photoAdapter.selectAll(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onEditMode(boolean editMode) {
        // Entering edit mode shows the selection bar, building it on first entry.
        if (editMode) {
            getSelectionBar().showToolbar();
        } else {
            getSelectionBar().hideToolbar();
        }
    }

    /**
     * Both change sources go through onMediaChanged, so the deferral while paused applies to each
     * of them.
     */
    private class RefreshListener implements Callback {
        @Override
        public void call() {
            onMediaChanged();
        }
    }

    private class MediaObserver extends ContentObserver {
        public MediaObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The uri is ignored; any relation change reloads the whole album.
            onMediaChanged();
        }
    }
}
