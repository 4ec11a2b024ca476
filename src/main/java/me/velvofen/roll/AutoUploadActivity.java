/*
 * Lets the user pick which albums are auto-uploaded. onCreate loads the current selection, then a
 * worker thread builds the album list and hands it to the UI thread through a Handler message,
 * which passes it to the adapter. Each row click flips the album's membership in selectedAlbums
 * and records the net change in addedAlbums and removedAlbums. Pressing back sends those changes
 * to AutoUploadManager and closes the screen.
 */
package me.velvofen.roll;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solsator.sdk.provider.dao.AutoUploadManager;
import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.provider.model.Album;
import com.solsator.sdk.util.MediaStoreUtils;

import java.util.ArrayList;
import java.util.HashMap;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;

public class AutoUploadActivity extends BaseActivity implements Handler.Callback, AdapterView.OnItemClickListener {
    /**
     * Shared placeholder value; the maps here act as sets keyed by album name.
     */
    private final Object selectionMarker = new Object();
    private HashMap<String, Object> selectedAlbums = null;

    private AlbumAdapter albumAdapter = null;
    private ArrayList<Album> albums;

    /**
     * Names turned on or off during this visit. A name sits in at most one of the two maps, so
     * toggling it twice leaves it in the map for its last action only.
     */
    private HashMap<String, Object> addedAlbums = null;
    private HashMap<String, Object> removedAlbums;

    private Handler handler = null;

    /**
     * A null listener still makes the view clickable on Android, so the shadow swallows taps
     * instead of passing them to the views beneath it.
     */
    private void initShadow() {
        // for shadow
        PushSettings.isAutoUploadEnabled(this);
        findViewById(R.id.shadow).setOnClickListener(null);
    }

    /**
     * Called only from onBackPressed, which skips super, so this finish() is how the back key
     * closes the screen.
     */
    private void applySelection() {
        if (addedAlbums.size() > 0) {
            AutoUploadManager.addAlbums(this, AutoUploadManager.keysOf(addedAlbums));
        }

        if (removedAlbums.size() > 0) {
            AutoUploadManager.removeAlbums(this, AutoUploadManager.namesOf(removedAlbums));
        }

        finish();
    }

    @Override
    public String getPageName() {
        return "AutoUploadActivity";
    }

    /**
     * albums is assigned on the worker thread and is read by the adapter only after message 1001,
     * so the adapter receives the finished list.
     */
    public void loadAlbums() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                albums = MediaStoreUtils.getAlbums(AutoUploadActivity.this, false, false);

                HashMap<String, Object> albumNames = new HashMap<>();
                Object nothing = new Object();
                for (Album album : albums) {
                    albumNames.put(album.getAlbumName(), nothing);
                }

                // Names stored locally but absent from the media store are prepended with no
                // cover, so they stay visible and can be unselected.
                for (String albumName : AutoUploadManager.getLocalAlbumNames(AutoUploadActivity.this)) {
                    if (!albumNames.containsKey(albumName)) {
                        // The camera album is skipped; its name differs on vivo devices.
                        boolean isVivo = Build.MODEL.toLowerCase().equals("vivo");
                        // Which camera name is skipped depends on whether Build.MODEL, lowercased,
                        // equals the checked literal exactly.
                        String cameraName = isVivo ? "Camera" : "相机";
                        if (!albumName.equals(cameraName)) {
                            Album album = new Album();
                            album.setAlbumName(albumName);
                            album.setCover(null);

                            albums.add(0, album);
                        }
                    }
                }
                // handler is set in onCreate before this thread starts.
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(1001, null));
                }
            }
        }).start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1001: {
                albumAdapter.setData(albums, selectedAlbums);
                return true;
            }
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        applySelection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auto_upload);
        setupToolbar(R.string.auto_upload_title);

        initShadow();

        handler = new Handler(this);
        albumAdapter = new AlbumAdapter(this);

        ListView listView = (ListView) findViewById(R.id.upload_dir);
        listView.setOnItemClickListener(this);

        View headView = getLayoutInflater().inflate(R.layout.activity_auto_upload_headview, listView, false);
        listView.addHeaderView(headView);
        listView.setAdapter(albumAdapter);

        addedAlbums = new HashMap<>();
        removedAlbums = new HashMap<>();

        selectedAlbums = AutoUploadManager.getSelectedAlbums(this);
        loadAlbums();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlbumAdapter.ViewHolder holder = (AlbumAdapter.ViewHolder) view.getTag();
        if (holder == null) {
            return;
        }

        // Position 0 is the header view added in onCreate, so row positions are offset by one into
        // albums.
        String name = albums.get(position - 1).getAlbumName();
        boolean isSelected = selectedAlbums.containsKey(name);

        if (isSelected) {
            selectedAlbums.remove(name);
            addedAlbums.remove(name);
            removedAlbums.put(name, selectionMarker);
        } else {
            selectedAlbums.put(name, selectionMarker);
            addedAlbums.put(name, selectionMarker);
            removedAlbums.remove(name);
        }

        // The icon shows the new state, the inverse of the state before the click.
        holder.statusView.setImageResource(albumAdapter.getSelectedIconRes(!isSelected));

    }
}
