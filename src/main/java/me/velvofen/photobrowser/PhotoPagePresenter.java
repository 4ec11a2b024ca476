/*
 * Abstract base for a browser page presenter. It holds the view, context and current photo, and
 * bindView picks video or photo controls by the photo's type, doing nothing until setPhoto has
 * supplied a photo. Subclasses add loading, cancelling, quality reporting, video playback and
 * recycling.
 */
package me.velvofen.photobrowser;

import android.content.Context;

import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.provider.model.Photo;

import me.velvofen.presenter.PhotoPageView;

public abstract class PhotoPagePresenter extends HandlerHolder {
    protected PhotoPageView view;
    protected Context context;
    protected Photo photo;

    public PhotoPagePresenter(Context context, PhotoPageView view) {
        this.context = context;
        this.view = view;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public abstract void cancelLoads();

    public abstract String getQuality();

    public void bindView() {
        if (photo == null) {
            return;
        }
        if (Photo.isVideo(photo)) {
            view.showVideoControls();
        } else {
            view.showPhotoControls();
        }
    }

    public abstract void playVideo();

    public abstract void recycle();
}
