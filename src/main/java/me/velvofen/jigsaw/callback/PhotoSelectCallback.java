/*
 * Methods an implementer supplies to receive the photo list and single additions or removals, show
 * a selected count or toast, scroll, and show or hide a selection bar.
 */
package me.velvofen.jigsaw.callback;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

public interface PhotoSelectCallback {

    void scrollToLastPhoto(int count);

    void showSelectedCount(int count);

    void addPhoto(Photo photo);

    void removePhoto(Photo photo);

    void showToast(String message);

    void setPhotos(ArrayList<Photo> images);

    void setSelectedPhotos(ArrayList<Photo> images);

    void showSelectionBar();

    void hideSelectionBar();

}
