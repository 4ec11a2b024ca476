/*
 * Base screen for a grid of photos that subclasses supply through getPhotos, with selection, an
 * edit-mode toolbar and preview. onCreate binds views, builds the adapter and a
 * PhotoSelectPresenter, registers a content observer and a PhotoCache listener, and loads the
 * photos. The presenter then calls back showPhotos, showLoading and hideLoading. Change
 * notifications reload the list at once when the screen is visible, or else mark a pending refresh
 * that onResume performs.
 */
package me.velvofen.album;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solsator.sdk.provider.db.ContentObservers;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.adapter.PhotosAdapter;
import me.velvofen.app.BaseActivity;
import me.velvofen.cache.Callback;
import me.velvofen.cache.PhotoCache;
import me.velvofen.photobrowser.PhotoSelectPresenter;
import me.velvofen.presenter.PhotoListView;
import me.velvofen.view.RecyclerWithHeaderView;
import me.velvofen.widget.toolbar.ShareToolbar;

/**
 * Abstract photo list activity
 */
public abstract class PhotoListActivity extends BaseActivity implements PhotosAdapter.OnEditModeListener, PhotoListView {
    @BindView(R.id.view_favor_bottom_holder)
    public View mBottomHolder;
    @BindView(R.id.title)
    public TextView mTitle;
    @BindView(R.id.grid_view)
    public RecyclerWithHeaderView mGridView;
    @BindView(R.id.photo_list_background)
    public TextView mBackGroundView;

    protected PhotosAdapter photoAdapter;
    protected ShareToolbar selectionBar;

    private PhotoSelectPresenter photoLoader;
    private ContentObserver contentObserver = null;
    private MediaChangeListener changeListener = null;
    /**
     * True until registerObservers succeeds and again after unregisterObservers. It makes both
     * calls idempotent and makes change notifications defer instead of reloading.
     */
    private boolean unregistered = true;
    /**
     * Set by a notification that arrives while unregistered or paused; onResume clears it and
     * reloads once, however many notifications were missed.
     */
    private boolean pendingRefresh = false;

    /**
     * Shared action listener given to the adapter; any adapter action triggers a full reload
     * through the presenter.
     */
    private final PhotosAdapter.OnActionListener selectionListener = new PhotosAdapter.OnActionListener() {
        @Override
        public void onAction() {
            reloadPhotos();
        }
    };

    protected abstract void showTitle();

    protected abstract void setEmptyTipText();

    private void initPresenter() {
        photoLoader = new PhotoSelectPresenter(this, this);
    }

    private void bindViews() {
        ButterKnife.bind(this);
    }

    private void registerObservers() {
        if (!unregistered) {
            return;
        }

        // Needs contentObserver and changeListener to exist already, which onCreate ensures by
        // creating them just before this call.
        ContentObservers.registerAlbumsRelationObserver(this, contentObserver);
        PhotoCache.getInstance().addListener(changeListener);
        unregistered = false;
    }

    private void unregisterObservers() {
        if (unregistered) {
            return;
        }

        unregistered = true;
        ContentObservers.unregisterObserver(this, contentObserver);
        PhotoCache.getInstance().removeListener(changeListener);
    }

    private class MediaObserver extends ContentObserver {
        public MediaObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            refreshIfVisible();
        }
    }

    private class MediaChangeListener implements Callback {
        @Override
        public void call() {
            refreshIfVisible();
        }
    }

    // Defers the reload until onResume while not registered or paused
    private void refreshIfVisible() {
        if (unregistered || paused) {
            pendingRefresh = true;
            return;
        }
        reloadPhotos();
    }

    @Override
    public void showPhotos(ArrayList<Photo> photoList) {
        photoAdapter.setPhotos(photoList);
    }

    @Override
    public abstract ArrayList<Photo> getPhotos();

    @Override
    public abstract int getBrowserType();

    @Override
    public void showLoading() {
        // The background text is hidden when loading starts and shown again when it ends; the
        // visibility checks skip setting an unchanged value.
        if (mBackGroundView.getVisibility() != View.GONE) {
            mBackGroundView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideLoading() {
        if (mBackGroundView.getVisibility() != View.VISIBLE) {
            mBackGroundView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showSelected(ArrayList<String> selected) {
        // Rebuilds the adapter's selection from cloud keys. A null or empty list deselects all;
        // otherwise each photo from getPhotos whose key is in the list is marked, e.g. keys ["b"]
        // over photos keyed a, b, c selects index 1. The toolbar state is refreshed afterwards.
        photoAdapter.clearSelection();
        if (null == selected || selected.size() <= 0) {
            photoAdapter.selectAll(false);
        } else {
            // only mark selected items
            ArrayList<Photo> photos = getPhotos();
            for (Photo photo : photos) {
                // if selected, mark it
                if (selected.contains(photo.getCloudKey())) {
                    // indexOf returns the first equal photo, so for duplicates only the first
                    // position is marked; positions come from a fresh getPhotos call, not from the
                    // adapter.
                    photoAdapter.setSelectedAt(photos.indexOf(photo), true);
                }
            }
        }
        photoAdapter.notifyDataSetChanged();
        getSelectionBar().updateState();
    }

    @Override
    public void onEditMode(boolean isEdit) {
        if (isEdit) {
            mBottomHolder.setVisibility(View.VISIBLE);
            getSelectionBar().showToolbar();
        } else {
            mBottomHolder.setVisibility(View.GONE);
            getSelectionBar().hideToolbar();
        }
    }

    public void reloadPhotos() {
        photoLoader.loadSelection();
    }

    protected void setupAdapter() {
        photoAdapter = new PhotosAdapter(this, mGridView.getRecyclerView());

        // A check callback with isChecked false and a valid photo index opens the photo picker at
        // that index; any other case, including a negative index from toPhotoIndex, only refreshes
        // the toolbar.
        photoAdapter.setSelectListener(new PhotosAdapter.OnItemCheckListener() {
            @Override
            public boolean onItemCheck(int position, boolean isChecked) {
                int photoIndex = photoAdapter.toPhotoIndex(position);
                if ((!isChecked) && photoIndex >= 0) {
                    photoLoader.openPhotoPicker(photoIndex);
                } else {
                    getSelectionBar().updateState();
                }
                return false;
            }
        });

        photoAdapter.setItemClickListener(new PhotosAdapter.OnHeaderClickListener() {
            @Override
            public boolean onHeaderClick(int position, boolean isChecked) {
                getSelectionBar().updateState();
                return false;
            }
        });
        photoAdapter.setActionListener(selectionListener);
        photoAdapter.setEditModeListener(this);
        photoAdapter.setPhotoClickListener(new PhotosAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(int position) {
                photoLoader.openPreviewPhotos(position, photoAdapter.getSelectedPhotos());
            }
        });
    }

    @OnClick(R.id.left)
    public void onClickMenuLeft() {
        onBackPressed();
    }

    @OnClick(R.id.right)
    public void onClickMenuRight() {
        photoAdapter.selectAll(true);
    }

    /**
     * The toolbar is built on first use from photoAdapter and getBrowserType(), so it must not be
     * called before setupAdapter.
     */
    protected ShareToolbar getSelectionBar() {
        if (null == selectionBar) {
            selectionBar = new ShareToolbar(this);
            selectionBar.setRemoveFromAlbumVisible(false);
            selectionBar.setBrowserType(getBrowserType());
            selectionBar.setSelection(photoAdapter);
        }
        return selectionBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_list);
        // Order matters: views are bound before the empty tip and the title write to them, the
        // adapter exists before the presenter and toolbar use it, and the observers are created
        // before registerObservers adds them.
        bindViews();
        setEmptyTipText();
        setupAdapter();
        initPresenter();
        showTitle();
        contentObserver = new MediaObserver(new Handler());
        changeListener = new MediaChangeListener();
        registerObservers();
        reloadPhotos();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        photoLoader.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back clears the selection instead of leaving the screen.
        if (photoAdapter.isEditMode()) {
            photoAdapter.selectAll(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Later notifications only set pendingRefresh, because unregistering flips the flag first.
        unregisterObservers();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and routed to onBackPressed, so the edit-mode rule also
        // applies to the hardware key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingRefresh) {
            pendingRefresh = false;
            reloadPhotos();
        }
    }
}
