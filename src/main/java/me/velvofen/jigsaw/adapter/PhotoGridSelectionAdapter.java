/*
 * Extends the shared photo grid so that each photo cell shows how many times it is currently
 * chosen. Counts live in a map keyed by the photo's cloud key, so the same photo can be counted
 * more than once. setSelectedPhotos rebuilds the map from a list, while selectPhoto and
 * deselectPhoto step one key up or down and refresh that single cell. bindPhotoHolder turns the
 * count into a visible number badge or hides it.
 */
package me.velvofen.jigsaw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;
import java.util.HashMap;

import me.velvofen.R;
import me.velvofen.adapter.PhotosAdapter;
import me.velvofen.view.PhotosRecyclerView;

public class PhotoGridSelectionAdapter extends PhotosAdapter {

    /**
     * Stays null until setSelectedPhotos or resetSelection creates it; a key is present only while
     * its count is at least 1.
     */
    private HashMap<String, Integer> selectedCounts;

    public PhotoGridSelectionAdapter(Context context, PhotosRecyclerView recyclerView) {
        super(context, recyclerView);
    }

    /**
     * Requires selectedCounts to exist; a missing key starts at 1, otherwise the boxed count is
     * incremented and put back.
     */
    private void increaseCount(String key){
        Integer counter = selectedCounts.get(key);
        if (counter != null) {
            counter++;
            selectedCounts.put(key, counter);
        } else {
            selectedCounts.put(key, 1);
        }
    }

    @Override
    protected void bindPhotoHolder(PhotoHolder holder, int position) {
        super.bindPhotoHolder(holder, position);

        Photo photo = getPhoto(position);
        TextView tv = (TextView) holder.itemView.findViewById(R.id.jigsaw_choose_photo_num);
        Integer counter = selectedCounts.get(photo.getCloudKey());

        if (counter != null && counter > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(counter));
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    public boolean selectPhoto(Photo selectedPhoto) {
        if (this.selectedCounts == null || selectedPhoto == null || this.photos == null) {
            return false;
        }
        increaseCount(selectedPhoto.getCloudKey());
        // Only the matching cell is rebound, found by its index in photos and mapped to an adapter
        // position.
        notifyItemChanged(toAdapterPosition(this.photos.indexOf(selectedPhoto)));
        return true;
    }

    @Override
    public boolean onLongPress(int itemPosition) {
        return true;
    }

    @Override
    public PhotoHolder newPhotoHolder(ViewGroup parent) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.photos_grid_item_jigsaw, parent, false);
        return new PhotoHolder(view);
    }

    public boolean deselectPhoto(Photo photo) {
        String cloudKey = photo.getCloudKey();
        Integer counter;

        if (this.selectedCounts != null && (counter = this.selectedCounts.get(cloudKey)) != null) {
            counter--;
            // Removing the key at zero keeps every stored count positive; for example, a count of
            // 2 becomes 1 and is kept, while 1 becomes 0 and is removed.
            if (counter == 0) {
                this.selectedCounts.remove(cloudKey);
            } else {
                this.selectedCounts.put(cloudKey, counter);
            }

            // Notify the change
            notifyItemChanged(toAdapterPosition(this.photos.indexOf(photo)));
            return true;
        } else {
            return false;
        }
    }

    public void setSelectedPhotos(ArrayList<Photo> photos) {
        // A null or empty list returns early and leaves the previous counts in place; otherwise a
        // list [A, A, B] yields A:2, B:1.
        if (photos == null || photos.isEmpty()) return;

        if (this.selectedCounts == null) {
            this.selectedCounts = new HashMap<>();
        } else {
            this.selectedCounts.clear(); // Clear the state
        }

        for (Photo photo : photos) {
            increaseCount(photo.cloudKey);
        }

        notifyDataSetChanged();
    }

    /**
     * Unlike clearSelection, this guarantees the map exists afterwards; neither method refreshes
     * the grid.
     */
    public void resetSelection() {
        if (this.selectedCounts == null) {
            this.selectedCounts = new HashMap<>();
        } else {
            this.selectedCounts.clear(); // Clear data
        }
    }

    public void clearSelection() {
        if (this.selectedCounts != null) {
            this.selectedCounts.clear();
        }
    }
}
