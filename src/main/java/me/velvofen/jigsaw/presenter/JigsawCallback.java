/*
 * Presenter contract for the collage screen: start a build, fetch one photo's files, and preload a
 * list of photos.
 */
package me.velvofen.jigsaw.presenter;

import com.solsator.sdk.base.Presenter;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

public interface JigsawCallback extends Presenter {
    void startBuild(ArrayList<Photo> photos);
    void loadPhoto(Photo imageSrc, int imageSize);
    void preloadPhotos(ArrayList<Photo> photos);
}
