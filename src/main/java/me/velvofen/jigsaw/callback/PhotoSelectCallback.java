package me.velvofen.jigsaw.callback;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

/**
 * Calls for building and changing the photo selection, either by index or by Photo instance.
 */
public interface PhotoSelectCallback {

    void removePhotoAt(int index);

    void selectPhoto(int index);

    void addPhoto(Photo photo);

    void removePhoto(Photo photo);

    void setFolderPath(String path);

    void setPhotos(ArrayList<Photo> images);

    void addPhotos(ArrayList<Photo> images);

    void clearPhotos();

    void refresh();

}
