/*
 * Binds a list of photos to grid cells that are all inflated from one layout, and reuses any cell
 * the grid hands back. setPhotos and setDescriptions only store references, so each cell shows
 * whatever the caller's list and map hold at the moment it is drawn. getView finds a photo's
 * description by its cloud key. For the add_photo key it shows a built-in drawable instead of
 * loading the picture.
 */
package me.velvofen.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsator.sdk.ImageFiles;
import com.solsator.sdk.imageloader.SquarePhotoImageView;
import com.solsator.sdk.model.Photo;

import java.util.ArrayList;
import java.util.HashMap;

import me.velvofen.R;

/**
 * Grid of the photos of a share being composed. The cell whose cloud key is "add_photo" is the
 * "+" cell; a photo with a description shows it under the image.
 */
public class PhotoGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Photo> photos;
    /**
     * Starts as an empty map so that getView can look up descriptions before setDescriptions is
     * called.
     */
    private HashMap<String, String> descriptions = new HashMap<>();

    public PhotoGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the list itself; the caller refills it and calls notifyDataSetChanged.
     */
    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }

    /**
     * Descriptions keyed by cloud key.
     */
    public void setDescriptions(HashMap<String, String> descriptions) {
        this.descriptions = descriptions;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells, so the grid may get this adapter before setPhotos is
        // called.
        return null == photos ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        // Has no null or range check; it is only safe for positions below getCount.
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // Runs only when there is no recycled cell. attachToRoot is false because the grid
            // adds the returned view itself.
            convertView = inflater.inflate(R.layout.gridview_share_front_photo, parent, false);
        }
        SquarePhotoImageView imageView = (SquarePhotoImageView) convertView.findViewById(R.id.image);
        TextView descriptionView = (TextView) convertView.findViewById(R.id.description);

        Photo photo = photos.get(position);
        // The lookup runs before the add_photo branch, so the "+" cell can also carry a
        // description.
        String description = descriptions.get(photo.getCloudKey());
        if (TextUtils.equals(photo.getCloudKey(), "add_photo")) {
            imageView.setImageResource(R.drawable.share_front_add_photo);
        } else {
            ImageFiles.displayPhoto(photo, "small", imageView);
        }
        // GONE hides a null or empty description and frees its space. setText still runs for every
        // cell, so a recycled cell never keeps the previous photo's text.
        descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        descriptionView.setText(description);
        return convertView;
    }
}
