/*
 * Presents the album list screen and its album actions. Albums load on a background task in
 * AlbumListPresenterImpl, which reports to this holder's handler as message 1. handleMessage keeps
 * that list and pushes it to the view, or marks it for onResume while the view is inactive. start
 * must run first: it creates and registers a content observer on the album and album-photo
 * relation tables, plus a PhotoCache listener, and each of them triggers refresh. Clicks, edits,
 * creation and adding photos through the photo picker (request code 2) also pass through here, and
 * release cancels the loader and detaches both change sources.
 */
package me.velvofen.photobrowser;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.solsator.sdk.broadcast.BroadcastHelper;
import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.result.Result;
import com.solsator.sdk.provider.dao.AlbumDao;
import com.solsator.sdk.provider.dao.AlbumPhotoRelationDao;
import com.solsator.sdk.provider.db.ContentObservers;
import com.solsator.sdk.provider.model.Album;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.album.AlbumFragment;
import me.velvofen.cache.Callback;
import me.velvofen.cache.PhotoCache;
import me.velvofen.presenter.AlbumListPresenter;
import me.velvofen.presenter.AlbumListPresenterImpl;
import me.velvofen.presenter.AlbumView;
import me.velvofen.select.PhotoSelectActivity;
import me.velvofen.analytics.Analytics;
import me.velvofen.util.ActivityNavigator;

public class AlbumFragmentPresenter extends HandlerHolder {
    private final Activity activity;
    private AlbumFragment fragment;
    private final AlbumView view;
    /**
     * Set when a loaded list arrives while the view is inactive; onResume clears it and shows that
     * list.
     */
    private boolean reloadPending;
    private boolean pendingRefresh;
    /**
     * Both flags start true, so the first resume call registers. The early returns in the pause
     * and resume methods make a repeated call do nothing.
     */
    private boolean observerPaused = true;
    private boolean listenerPaused = true;
    /**
     * The last album list from the loader, or null until the first load arrives; createAlbum
     * appends to it.
     */
    private ArrayList<Album> albums;
    private AlbumListPresenter albumListPresenter;
    private MediaChangeListener mediaListener;
    private MediaObserver observer;

    public AlbumFragmentPresenter(AlbumFragment fragment, AlbumView view) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.view = view;
        // The loader gets this holder's handler; the albums it sends with result code 1 are read
        // by handleMessage.
        albumListPresenter = new AlbumListPresenterImpl(activity, handler);
    }

    /**
     * Passes the album's current photo keys and request code 2, so the picked photos come back to
     * onActivityResult under that code.
     */
    private void openPhotoSelect(Album album) {
        String albumId = album.getAlbumId();
        ArrayList<String> photoIds = AlbumPhotoRelationDao.queryCloudKeysByAlbumId(activity, albumId);
        PhotoSelectActivity.start(activity, fragment, 2, photoIds, albumId,
                R.anim.slide_bottom_to_top, R.anim.slide_none_medium_time, 0);
    }

    /**
     * Does nothing before any list is known.
     */
    private void notifyAlbumsChanged() {
        if (albums != null) {
            view.showAlbums(albums);
            view.refreshList();
        }
    }

    /**
     * Runs on every change notice and on each onResume. While the view is inactive nothing loads;
     * the next onResume calls this again and loads then.
     */
    private void refresh() {
        if (view.isActive()) {
            pendingRefresh = false;
            albumListPresenter.requestLoad();
        }
        if (PhotoCache.getInstance().isLoaded()) { // 相册数据获取完成，就不重复去图片缓存拿数据了。
            pauseListener();
        }
    }

    private void pauseObserver() {
        if (observerPaused) {
            return;
        }
        observerPaused = true;
        ContentObservers.unregisterObserver(activity, observer);
    }

    private void pauseListener() {
        if (listenerPaused) {
            return;
        }
        listenerPaused = true;
        PhotoCache.getInstance().removeListener(mediaListener);
    }

    private void resumeListener() {
        if (!listenerPaused) {
            return;
        }
        listenerPaused = false;
        PhotoCache.getInstance().addListener(mediaListener);
    }

    /**
     * One observer serves both the albums table and the album-photo relation table, so a change to
     * either one refreshes the list.
     */
    private void resumeObserver() {
        if (!observerPaused) {
            return;
        }
        ContentObservers.registerAlbumsObserver(activity, observer);
        ContentObservers.registerAlbumsRelationObserver(activity, observer);
        observerPaused = false;
    }

    /**
     * Only request 2 with RESULT_OK is handled. An empty selection or a missing album id returns
     * without writing anything or showing a toast.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            ArrayList<Photo> photos = data.getParcelableArrayListExtra("key_selected_photos");
            String albumId = data.getStringExtra("key_album_id");
            if (photos == null || photos.size() == 0) {
                return;
            }

            if (TextUtils.isEmpty(albumId)) {
                return;
            }

            int resId;
            // Any inserted row counts as success for the toast.
            int rows = AlbumPhotoRelationDao.insertPhotosAndSync(activity, albumId, photos);
            if (rows > 0) {
                resId = R.string.album_fragment_add_success;
            } else {
                resId = R.string.album_fragment_add_failure;
            }
            Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each of the five built-in album ids opens its own screen; any other id opens the generic
     * album screen with the album's name. The event defaults to the general click event, so
     * "quatrain" and "sdcard" report that one, while "favor", "video" and "hidden" report their
     * own.
     */
    public void onAlbumClick(Album album) {
        String albumId = album.getAlbumId();
        String event = "event_album_fragment_click";
        if (TextUtils.equals("favor", albumId)) {
            ActivityNavigator.openFavor(activity, 0, false);
            event = "event_album_fragment_fav_click";
        } else if (TextUtils.equals("video", albumId)) {
            ActivityNavigator.openVideo(activity, 0, false);
            event = "event_album_fragment_video_click";
        } else if (TextUtils.equals("hidden", albumId)) {
            event = "event_album_fragment_hidden_click";
            ActivityNavigator.hideGesturePassword(activity, 0, false);
        } else if (TextUtils.equals("quatrain", albumId)) {
            ActivityNavigator.openQuatrainAlbum(activity, 0, false);
        } else if (TextUtils.equals("sdcard", albumId)) {
            ActivityNavigator.openSdcardAlbum(activity, 0, false);
        } else {
            ActivityNavigator.openAlbum(activity, 0, false,
                    albumId, album.getAlbumName());
        }
        Analytics.onEvent(event);
    }

    /**
     * An empty name shows a toast, and an unchanged name returns silently. The name is set on the
     * album object before the update, so the object holds the new name even when no row is
     * updated; the view is told only when a row changes.
     */
    public void renameAlbum(Album album, String name) {
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity, activity.getString(R.string.album_no_album_name), Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (TextUtils.equals(name, album.getAlbumName())) { // 名字没改变，直接退出
            return;
        }
        album.setAlbumName(name);
        int rows = AlbumDao.updateAlbumNameAndSync(activity, album);
        if (rows > 0) {
            Toast.makeText(activity, R.string.album_fragment_edit_success, Toast.LENGTH_LONG).show();
            view.notifyAlbumRenamed();
        }
    }

    /**
     * After a successful insert, the album is appended to the local list and the view is redrawn
     * from it. The picker then opens at once to fill the new album.
     */
    public void createAlbum(String name) {
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity, activity.getString(R.string.album_no_album_name), Toast.LENGTH_LONG)
                    .show();
            return;
        }

        Album album = Album.createAlbum(name);
        int rows = AlbumDao.insertAlbumAndSync(activity, album);
        if (rows > 0) {
            if (albums == null) {
                albums = new ArrayList<Album>();
            }
            albums.add(album);
            notifyAlbumsChanged();
            openPhotoSelect(album);
        }
    }

    /**
     * Must come before onResume and release, which use the observer and listener created here.
     */
    public void start() {
        // The no-argument Handler binds to the calling thread's looper, so onChange runs on that
        // thread.
        observer = new MediaObserver(new Handler());
        mediaListener = new MediaChangeListener();
        resumeObserver();
        resumeListener();
        view.showProgress();
        // If the cache has not finished loading, the first load waits until the cache listener
        // fires.
        if (PhotoCache.getInstance().isLoaded()) {
            pendingRefresh = true;
            refresh();
        }
    }

    /**
     * The same five built-in ids are refused with a toast; any other album opens in the editor.
     */
    public void editAlbum(Album album) {
        String albumId = album.getAlbumId();
        if (TextUtils.equals(albumId, "favor") || TextUtils.equals(albumId, "video") ||
                TextUtils.equals(albumId, "hidden") || TextUtils.equals(albumId, "quatrain") ||
                TextUtils.equals(albumId, "sdcard")) {
            Toast.makeText(activity, R.string.album_fragment_cannot_edit, Toast.LENGTH_LONG).show();
            return;
        }
        view.openAlbumEditor(album);
    }

    /**
     * Shows a list that arrived while the view was inactive before asking for a fresh one.
     */
    public void onResume() {
        BroadcastHelper.sendAction(activity, "action_start_increment_album");
        if (reloadPending) {
            reloadPending = false;
            notifyAlbumsChanged();
        }
        refresh();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 carries a Result whose data is the album list from the loader.
        switch (msg.what) {
            case 1:
                albums = (ArrayList<Album>) ((Result) msg.obj).getData();
                if (view.isActive()) {
                    notifyAlbumsChanged();
                } else {
                    reloadPending = true;
                }
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * After this, change notices no longer reach refresh, and a pending load is cancelled.
     */
    @Override
    public void release() {
        super.release();
        albumListPresenter.release();
        pauseObserver();
        pauseListener();
    }

    private class MediaObserver extends ContentObserver {
        public MediaObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Notices that arrive after pauseObserver are dropped.
            if (observerPaused) return;
            pendingRefresh = true;
            refresh();
        }
    }

    private class MediaChangeListener implements Callback {
        @Override
        public void call() {
            // Checks the observer flag, like MediaObserver does, so cache notices also stop once
            // the observer is paused.
            if (observerPaused) return;
            pendingRefresh = true;
            refresh();
        }
    }
}
