package me.velvofen.event.type;

import com.solsator.sdk.provider.model.Photo;

/**
 * The photo picked for a jigsaw piece; null when picking failed.
 */
public class SelectPhotoForJigsawEventModel {
    private final Photo photo;

    public SelectPhotoForJigsawEventModel(Photo photo) {
        this.photo = photo;
    }

    public Photo getPhoto() {
        return photo;
    }
}
