/*
 * Lists the photos chosen for a jigsaw, each with a delete button. Every photo is wrapped in an
 * IndexedPhoto that carries an id, and the delete button's tag holds that id rather than the list
 * position. This matters because insertPhoto and removePhoto only notify the affected row, so
 * other rows keep their old bindings. onClick converts the id back to the current position with
 * indexOfPhotoId and hands that position to the listener; the adapter does not remove the photo
 * itself.
 */
package me.velvofen.jigsaw.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.widget.PhotoDraweeView;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.jigsaw.bean.IndexedPhoto;

public class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.SelectedPhotoViewHolder> implements View.OnClickListener {
    public interface OnSelectedPhotoClickListener {
        void onPhotoClick(View view, int position);
    }

    public static class SelectedPhotoViewHolder extends RecyclerView.ViewHolder {
        public PhotoDraweeView photoView;
        public ImageView deleteButton;

        public SelectedPhotoViewHolder(View v) {
            super(v);
            photoView = (PhotoDraweeView) v.findViewById(R.id.iv_photo_selected);
            deleteButton = (ImageView) v.findViewById(R.id.iv_delete_photo_select);
        }
    }

    // Member variables
    private LayoutInflater inflater;
    /**
     * Holds the photos in display order; addPhoto and setPhotos assign ids so that none repeat
     * within the list.
     */
    private ArrayList<IndexedPhoto> photos;
    /**
     * Next id for addPhoto. setPhotos numbers photos from 0 and sets this value past the last one.
     */
    private int nextId = 0;
    private OnSelectedPhotoClickListener listener = null;

    // Data methods
    public SelectedPhotoAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.photos = new ArrayList<IndexedPhoto>();
    }

    // Override RecyclerView.Adapter<SelectedPhotoViewHolder> methods
    @Override
    public int getItemCount() {
        return photos.size();
    }

    public SelectedPhotoViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View view = inflater.inflate(R.layout.recyler_view_item_select_photo_for_jigsaw, parent, false);
        SelectedPhotoViewHolder holder = new SelectedPhotoViewHolder(view);
        holder.deleteButton.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectedPhotoViewHolder holder, int position) {
        bindPhotoHolder(holder, position);
    }

    // Extented methods
    public void addPhoto(Photo photo) {
        // The new id comes from nextId; for example, after setPhotos with three photos (ids 0 to
        // 2), this call adds id 3 at the end.
        insertPhoto(new IndexedPhoto(photo, nextId++), photos.size());
    }

    public void setPhotos(ArrayList<Photo> photos) {
        this.photos.clear();
        for (int i=0; i<photos.size(); i++) {
            this.photos.add(new IndexedPhoto(photos.get(i), i));
        }
        nextId = photos.size();
        notifyDataSetChanged();
    }

    public void setOnPhotoClickListener(OnSelectedPhotoClickListener listener) {
        this.listener = listener;
    }

    public void bindPhotoHolder(SelectedPhotoViewHolder holder, int position) {
        IndexedPhoto photo = photos.get(position);
        holder.photoView.loadPhoto(photo.getPhoto(), "small");
        // The tag is the photo's id, because a position tag would go stale once rows above are
        // removed without this row being rebound.
        holder.deleteButton.setTag(photo.getIndex());
    }

    /**
     * pos must be between 0 and the current size; only this row is announced, so existing rows
     * keep their tags.
     */
    public void insertPhoto(IndexedPhoto photo, int pos) {
        photos.add(pos, photo);
        notifyItemInserted(pos);
    }

    // Override RecyclerView.Adapter<SelectedPhotoViewHolder> methods
    @Override
    public SelectedPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }

    public void removePhoto(int pos) {
        photos.remove(pos);
        notifyItemRemoved(pos);
    }

    public int indexOfPhotoId(int photoId) {
        // Linear search for the list position of the photo with this id
        int size = photos.size();
        // Example: ids [0, 1, 2, 3] become [0, 2, 3] after removePhoto(1), so a click on the row
        // tagged 2 resolves to position 1.
        for(int i=0; i<size; i++) {
            if (photoId==photos.get(i).getIndex()) return i;
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        if (listener==null) return;

        int index = indexOfPhotoId((int)(v.getTag()));
        // An id that is no longer in the list is ignored.
        if (index<0) return;

        listener.onPhotoClick(v, index);
    }
}
