/*
 * Refreshes an SD-card album view whenever SdcardAlbumDataChangeEventModel is posted on the app's
 * event bus. It is subscribed only between onStart and onStop.
 */
package me.velvofen.photobrowser;

import android.content.Context;

import com.solsator.sdk.handler.HandlerHolder;
import me.velvofen.app.VelvofenApp;
import me.velvofen.event.type.SdcardAlbumDataChangeEventModel;
import me.velvofen.presenter.PhotoListRefreshView;

public class SdcardAlbumPresenter extends HandlerHolder {

    private final PhotoListRefreshView albumView;

    public SdcardAlbumPresenter(Context context, PhotoListRefreshView albumView) {
        this.albumView = albumView;
    }

    public void onStart() {
        VelvofenApp.getInstance().getEventBus().register(this);
    }

    public void onStop() {
        VelvofenApp.getInstance().getEventBus().unregister(this);
    }

    @Override
    public void release() {
        super.release();
    }

    // Called by the event bus, which looks this method up by name
    public void onEventMainThread(SdcardAlbumDataChangeEventModel event) {
        // Each change event triggers a full refresh of the view.
        albumView.refresh();
    }
}
