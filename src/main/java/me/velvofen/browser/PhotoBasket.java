/*
 * Keeps one process-wide list of photos in a static field shared by every caller. New photos go to
 * the front, so the list runs newest first, and null arguments are ignored. The getters return the
 * live list itself, not a copy.
 */
package me.velvofen.browser;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

public class PhotoBasket {
    private static ArrayList<Photo> photos = new ArrayList<Photo>();

    public static ArrayList<Photo> getPhotos() {
        return photos;
    }

    public static void addPhoto(Photo photo) {
        if (photo == null) {
            return;
        }
        // Index 0 keeps the list newest first. A photo that is already present is added again, so
        // the list can hold duplicates.
        PhotoBasket.photos.add(0, photo);
    }

    public static ArrayList<Photo> getPhotoList() {
        return getPhotos();
    }

    public static void removePhoto(Photo photo) {
        if (photo == null) {
            return;
        }

        // ArrayList.remove(Object) drops only the first element equal to photo. A photo that is
        // not in the list leaves it unchanged.
        PhotoBasket.photos.remove(photo);
    }

    public static void discardPhoto(Photo photo) {
        if (photo == null) {
            return;
        }

        PhotoBasket.photos.remove(photo);
    }
}
