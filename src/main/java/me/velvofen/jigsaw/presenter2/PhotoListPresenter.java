/*
 * Drives the photo selection screen, with two behaviours chosen by mode. In mode 1, picked photos
 * are gathered into a list of at most 10 entries, and confirm opens the collage screen once at
 * least 2 are chosen. In any other mode, a single pick is posted as an event and the screen
 * closes. Album contents are loaded through the helper editor. Messages 1 and 2 deliver photo
 * lists and toast text, and message 101 re-enables the limit warning. A finish event closes the
 * screen.
 */
package me.velvofen.jigsaw.presenter2;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.result.Result;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.VelvofenApp;
import me.velvofen.event.EventPoster;
import me.velvofen.event.type.SelectPhotoForJigsawFinishEventModel;
import me.velvofen.jigsaw.activity.JigsawActivity;
import me.velvofen.jigsaw.callback.PhotoSelectCallback;
import me.velvofen.jigsaw.presenter.PhotoListView;
import me.velvofen.util.ActivityNavigator;

public class PhotoListPresenter extends HandlerHolder {
    private String fromSource;
    private String shareTopic;
    /**
     * Suppresses repeated limit toasts until message 101 clears it, 3000 ms after the toast.
     */
    private boolean limitNotified = false;
    private final Activity activity;
    private final PhotoSelectCallback view;
    private ArrayList<Photo> photos;
    private final PhotoListView editor;
    private int mode;

    public PhotoListPresenter(Activity activity, PhotoSelectCallback view) {
        this.activity = activity;
        this.view = view;
        this.editor = new me.velvofen.jigsaw.presenter.PhotoListPresenter(activity, handler);
        photos = new ArrayList<>();
        registerBus();
    }

    private void registerBus() {
        VelvofenApp.getInstance().getEventBus().register(this);
    }

    private void openJigsaw() {
        Intent intent = new Intent(activity, JigsawActivity.class);
        intent.putParcelableArrayListExtra("data_photos", photos);
        intent.putExtra("from", fromSource);
        intent.putExtra("extra_share_topic", shareTopic);
        // Started for a result with request code 0.
        ActivityNavigator.startIntentForResult(activity, intent, 0, false, 1);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Mode 1 is multi-select with a selection bar; every other value hides the bar.
        if (mode == 1) {
            view.showSelectionBar();
        } else {
            view.hideSelectionBar();
        }
    }

    public void addPhoto(Photo photo) {
        int size = photos.size();
        // Photos are accepted while fewer than 10 are held. For example, with 3 held the fourth is
        // added and the count shows 4.
        if(photo != null && size < 10) {
            photos.add(photo);
            view.addPhoto(photo);
            int count = size + 1;
            view.showSelectedCount(count);
            view.scrollToLastPhoto(count);
        } else if(!limitNotified) {
            limitNotified = true;
            this.view.showToast(activity.getString(R.string.at_piccollage_edit_at_most_num));
            handler.sendEmptyMessageDelayed(101, 3000);
        }
    }

    public void setFrom(String from) {
        fromSource = from;
        shareTopic = activity.getIntent().getStringExtra("extra_share_topic");
        // An empty source or the app's own album loads the default list; any other source loads
        // the root list.
        if (TextUtils.isEmpty(from) || from.equals("from_velvofen_album")) {
            editor.loadDefault();
        } else {
            editor.loadRoot();
        }
        view.showSelectedCount(0);
    }

    public void setPhotos(ArrayList<Photo> photos) {
        if(this.photos == null) {
            this.photos = new ArrayList<>();
        }
        else {
            this.photos.clear();
        }
        // The contents are copied into this presenter's own list, while the view receives the
        // caller's list.
        this.photos.addAll(photos);
        this.view.setSelectedPhotos(photos);
        this.view.showSelectedCount(photos.size());
    }

    public void confirm() {
        // A collage needs at least 2 photos; with fewer, a toast is shown.
        if(photos.size() > 1) {
            openJigsaw();
        } else {
            view.showToast(activity.getString(R.string.at_piccollage_edit_at_least_num));
        }
    }

    public void removePhoto(int pos) {
        // pos must be a valid index. The view is told first, while the photo can still be read
        // from the list.
        view.removePhoto(photos.get(pos));
        photos.remove(pos);
        view.showSelectedCount(photos.size());
    }

    public void onPhotoPicked(Photo photo) {
        if(mode == 1) {
            addPhoto(photo);
        } else {
            // Outside mode 1, the single chosen photo is posted as an event and the picker closes.
            EventPoster.postSelectJigsawPhoto(photo);
            activity.finish();
        }
    }

    public void onAlbumSelected(String albumId) {
        editor.loadCategory(albumId);
    }

    public void onLocalAlbumSelected(String path) {
        editor.loadDirectory(path);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                ArrayList<Photo> r = (ArrayList<Photo>) ((Result) msg.obj).getData();
                view.setPhotos(r);
                break;
            case 2:
                String ret = (String) ((Result) msg.obj).getData();
                view.showToast(ret);
                break;
            // Sent from addPhoto 3000 ms after the limit toast, so the warning can appear again.
            case 101:
                limitNotified = false;
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void release() {
        this.editor.release();
        VelvofenApp.getInstance().getEventBus().unregister(this);
        super.release();
    }

    public void onEvent(SelectPhotoForJigsawFinishEventModel event) {
        activity.finish();
    }
}
