/*
 * Backs a photo grid for printing. It serves Photo items from the list given to setPhotos and
 * keeps a position-keyed selection map, which shows delete marks on selected cells while select
 * mode is on. Selection is stored by position, not by photo, so entries can outlast a shorter
 * list. getSelectedPositions drops keys at or beyond the current count, while getSelectedCount
 * counts every true entry. Only setSelected, clearSelection and selectAll refresh the grid
 * themselves; after the other setters the caller must notify.
 */
package me.velvofen.print;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.util.PrintPromotionUtils;
import me.velvofen.view.PrintPhotoPreviewView;

public class PhotoGridAdapter extends BaseAdapter {

    private ArrayList<Photo> photos;

    /**
     * Maps position to a selected flag; a missing key reads as false, and positions that were
     * turned off remain as false entries.
     */
    private SparseBooleanArray selected = new SparseBooleanArray();

    private LayoutInflater inflater;

    private boolean selectMode;

    private int previewSize;

    public PhotoGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public Photo getPhoto(int position) {
        if (null == photos) {
            return null;
        }
        // There is no bounds check here, so an out-of-range position throws from ArrayList.
        return photos.get(position);
    }

    public void setSelected(int position, boolean isSelected) {
        selected.put(position, isSelected);
        notifyDataSetChanged();
    }

    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public int getLowResolutionCount() {
        return PrintPromotionUtils.countLowResolution(photos);
    }

    public void setPreviewSize(int previewSize) {
        this.previewSize = previewSize;
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the grid, which lets selectAll batch many calls and notify once at the end.
     */
    public void select(int position) {
        selected.put(position, true);
    }

    public void selectAll() {
        // Bounded by getCount, so with no photos nothing is selected.
        for (int position = 0; position < getCount(); position++) {
            select(position);
        }
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // An unset position reads false and so becomes true; no refresh is made here.
        selected.put(position, !selected.get(position));
    }

    public ArrayList<Integer> getSelectedPositions() {
        ArrayList<Integer> selectedPositions = new ArrayList<>();
        int count = getCount();
        // SparseBooleanArray keeps its keys sorted, so the positions come out in ascending order.
        for (int i = 0, len = selected.size(); i < len; i++) {
            if (selected.valueAt(i)) {
                int position = selected.keyAt(i);
                // Keys left over from a longer list are dropped: with 5 photos, a stored key 7 is
                // skipped.
                if (position < count) {
                    selectedPositions.add(selected.keyAt(i));
                }
            }
        }
        return selectedPositions;
    }

    public int getSelectedCount() {
        int count = 0;
        int len = selected.size();
        for (int i = 0; i < len; i++) {
            // Only true values count; false entries left by toggling are skipped, and keys past
            // getCount are still counted.
            if (selected.valueAt(i)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return null == photos ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        return getPhoto(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.gridview_print_photo, parent, false);
        }

        PrintPhotoPreviewView imageView = (PrintPhotoPreviewView) convertView.findViewById(R.id.image);
        TextView typeText = (TextView) convertView.findViewById(R.id.tip);
        RelativeLayout deleteLayout = (RelativeLayout) convertView.findViewById(R.id.delete_layout);
        ImageView deleteImage = (ImageView) convertView.findViewById(R.id.delete_icon);

        // The framework only requests positions below getCount, which is 0 while photos is null,
        // so the list is set here.
        Photo photo = photos.get(position);

        // Both branches set visibility, so a recycled cell never keeps an old delete mark; a mark
        // needs select mode and a true entry.
        deleteLayout.setVisibility(selectMode && selected.get(position) ? View.VISIBLE : View.GONE);
        deleteImage.setVisibility(selectMode && selected.get(position) ? View.VISIBLE : View.GONE);

        // When getIndexSync is not 1, the tip is shown without its text being set here; for 1, it
        // appears only for a low-resolution photo.
        if (1 != photo.getIndexSync()) {
            typeText.setVisibility(View.VISIBLE);
        } else {
            // Both dimensions must be positive before the low-resolution check runs.
            if (photo.getImageWidth() > 0 && photo.getImageHeight() > 0 && PrintPromotionUtils.isLowResolution(photo)) {
                typeText.setVisibility(View.VISIBLE);
                typeText.setText(R.string.print_low_pixel);
            } else {
                typeText.setVisibility(View.GONE);
            }
        }

        // previewSize comes from setPreviewSize and stays 0 until that is called.
        imageView.setPhoto(previewSize, photo, 1);

        return convertView;
    }
}
