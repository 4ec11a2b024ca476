package me.velvofen.jigsaw.callback;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

/**
 * Calls for building and changing the photo selection, either by index or by Photo instance.
 */
public interface PhotoSelectCallback {

    void appendPhotoAt(int index);

    void selectPhoto(int index);

    void appendPhoto(Photo photo);

    void removePhoto(Photo photo);

    void setSavePath(String path);

    void setImages(ArrayList<Photo> images);

    void appendImages(ArrayList<Photo> images);

    void clearImages();

    void finishSelection();

}
