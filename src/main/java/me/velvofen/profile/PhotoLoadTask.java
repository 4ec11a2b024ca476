package me.velvofen.profile;

import android.os.AsyncTask;

import com.solsator.sdk.model.Photo;

import java.util.ArrayList;

import me.velvofen.cache.PhotoCache;

/**
 * Loads the visible images of the library for SimplePhotoListActivity, off the main thread, and
 * shows them in its grid. running is true from start until the grid is filled.
 */
class PhotoLoadTask extends AsyncTask<Void, Void, ArrayList<Photo>> {
    boolean running;
    private final SimplePhotoListActivity activity;

    PhotoLoadTask(SimplePhotoListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        running = true;
    }

    @Override
    protected ArrayList<Photo> doInBackground(Void... params) {
        ArrayList<Photo> photos = new ArrayList<>();
        for (com.solsator.sdk.provider.model.Photo stored : PhotoCache.getInstance().listVisibleImages()) {
            // The grid and ImageFiles find the picture by these fields.
            Photo photo = new Photo();
            photo.setCloudKey(stored.cloudKey);
            photo.setName(stored.name);
            photo.setAssetPath(stored.assetPath);
            photo.setType(stored.type);
            photos.add(photo);
        }
        return photos;
    }

    @Override
    protected void onPostExecute(ArrayList<Photo> photos) {
        activity.photos = photos;
        activity.adapter.setPhotos(photos);
        if (activity.isFirstLoad) {
            activity.isFirstLoad = false;
            activity.photoGrid.setAdapter(activity.adapter);
        } else {
            activity.adapter.notifyDataSetChanged();
        }
        running = false;
    }
}
