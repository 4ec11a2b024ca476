/*
 * Adapts the inherited photo grid for SD card photos, showing each photo's import state and a
 * selection checkmark. View type 0 becomes a header holder and every other type a PhotoViewHolder,
 * which bindPhotoViewHolder fills with status, checkmark, play icon, thumbnail and click handlers.
 * Selection flags live in the inherited selectedPositions, keyed by photo index; toggleSelection
 * flips them and clearSelection empties them. onDownloadEvent updates the matching bean's status
 * and percent and repaints that cell if it is on screen.
 */
package me.velvofen.sdcard.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.model.SdcardPhotoBean;
import com.solsator.sdk.provider.model.Photo;

import me.velvofen.R;
import me.velvofen.adapter.PhotosAdapter;
import me.velvofen.event.type.SdcardDownloadEventModel;
import me.velvofen.view.PhotosRecyclerView;
import me.velvofen.view.CircleProgress;

public class PhotoAdapter extends PhotosAdapter {

    /**
     * Used both for inflation and by onDownloadEvent, which casts it to Activity, so the adapter
     * must be built with an Activity context.
     */
    private final Context context2;
    private PhotoSelectListener listener;

    public PhotoAdapter(Context context, PhotosRecyclerView recyclerView) {
        super(context, recyclerView);

        this.context2 = context;
    }

    // status 0: not imported, 1: imported, 2: importing
    private void bindStatus(CircleProgress progressView, ImageView selectView, SdcardPhotoBean photoBean) {
        // Status 0 and 1 show the select icon and hide the ring. Status 2 shows the ring at the
        // current percent and hides the icon. Any other value leaves both views as the recycled
        // cell had them.
        switch (photoBean.getStatus()) {
            case 0:
                selectView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                selectView.setImageResource(R.drawable.at_global_photo_unselected);
                break;
            case 1:
                selectView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                selectView.setImageResource(R.drawable.at_sd_imported);
                break;
            case 2:
                progressView.setVisibility(View.VISIBLE);
                selectView.setVisibility(View.GONE);
                progressView.setPercent(photoBean.getPercent());
                break;
        }
    }

    /**
     * Flips the flag for the photo index, then notifies only that adapter position, so
     * bindPhotoViewHolder redraws just this checkmark.
     */
    private void toggleSelection(int photoIndex, int position) {
        selectedPositions.put(photoIndex, !selectedPositions.get(photoIndex));
        notifyItemChanged(position);
    }

    /**
     * This override and the two after it are empty, so calls to them do nothing here.
     */
    @Override
    public void setSelectionModeListener(OnSelectionModeListener selectionModeListener) {

    }

    @Override
    protected void refreshItem(int position) {

    }

    @Override
    protected void toggleSelectedAt(int position) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder photoViewHolder, int position) {
        photoViewHolder.itemView.setTag(photoViewHolder);
        if (photoViewHolder instanceof HeaderHolder) {
            bindHeaderHolder((HeaderHolder) photoViewHolder, position);
        } else if (photoViewHolder instanceof PhotoViewHolder) {
            bindPhotoViewHolder((PhotoViewHolder) photoViewHolder, position);
        }
    }

    protected PhotoViewHolder createPhotoViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(this.context2).inflate(R.layout.sdcard_photos_grid_item, parent, false);
        return new PhotoViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) return newHeaderHolder(parent);
        return createPhotoViewHolder(parent);
    }

    public void onDownloadEvent(SdcardDownloadEventModel eventModel) {
        String photoKey = eventModel.getCloudKey();
        // Linear scan over the loaded photos. Only the first photo whose cloud key matches is
        // updated, and a null event key throws NullPointerException at equals.
        for (Photo photo : photos) {
            if (!photoKey.equals(photo.getCloudKey())) {
                continue;
            }
            // 更改对应的文件状态并刷新
            final SdcardPhotoBean photoBean = (SdcardPhotoBean) photo;
            int status = eventModel.getStatus();
            // Event status 5 maps to 1 (imported). Any other event status, for example 3, maps to
            // 2 (importing) with the event's percent.
            photoBean.setStatus((status == 5 ? 1 : 2));
            photoBean.setPercent(eventModel.getPercent());

            int adapterPosition = toAdapterPosition(photos.indexOf(photo));
            // The holder is null when the cell is off screen. The bean is already updated, so the
            // next bind shows the new state.
            final PhotoViewHolder holder = (PhotoViewHolder) recyclerView.findViewHolderForAdapterPosition(adapterPosition);
            if (holder != null) {
                ((Activity) context2).runOnUiThread(new Runnable() {
                    public void run() {
                        bindStatus(holder.progressView, holder.selectView, photoBean);
                    }
                });
            }

            break;
        }
    }

    public void setListener(PhotoSelectListener listener) {
        this.listener = listener;
    }

    public interface PhotoSelectListener {
        public void onPhotoClick(int position);
    }

    /**
     * Selection flags are read and toggled by photoIndex, while getPhoto, notifyItemChanged and
     * the click callbacks use the adapter position.
     */
    protected void bindPhotoViewHolder(PhotoViewHolder photoViewHolder, final int position) {
        final int photoIndex = toPhotoIndex(position);
        SdcardPhotoBean photo = (SdcardPhotoBean) getPhoto(position);
        bindStatus(photoViewHolder.progressView, photoViewHolder.selectView, photo);

        // Only status 0 photos can show the selected checkmark, and this replaces the icon
        // bindStatus just set.
        if (photo.getStatus() == 0) {
            if(selectedPositions.get(photoIndex)){
                photoViewHolder.selectView.setImageResource(R.drawable.at_global_photo_selected);
            }else{
                photoViewHolder.selectView.setImageResource(R.drawable.at_global_photo_unselected);
            }
        }

        photoViewHolder.playView.setVisibility(Photo.isVideo(photo) ? View.VISIBLE : View.GONE);

        // The select handler is attached only if a listener exists at bind time. It toggles the
        // flag first, then reports the adapter position.
        if (listener != null) {
            photoViewHolder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(photoIndex, position);
                    listener.onPhotoClick(position);
                }
            });
        }

        // set thumbnail
        if (getPhotoCount() > photoIndex) {
            if (photo.getType() == 3){
                photoViewHolder.photoView.getHierarchy().setPlaceholderImage(R.drawable.at_sd_raw);
                ImageCacheHelper.showPhoto(photo, "small", photoViewHolder.photoView);
            } else if (Photo.isVideo(photo)) {
                photoViewHolder.photoView.getHierarchy().setPlaceholderImage(R.drawable.at_sd_video);
                ImageCacheHelper.showPhoto(photo, "small", photoViewHolder.photoView);
            } else {
                photoViewHolder.photoView.getHierarchy().setPlaceholderImage(R.drawable.photo_nopic_thum);
                ImageCacheHelper.showRequest(ImageCacheHelper.createRequest(photo, "small", photo.getThumbUrl()), photoViewHolder.photoView);
            }

        } else {
            photoViewHolder.photoView.getHierarchy().setPlaceholderImage(R.drawable.photo_nopic_thum);
        }

        // Taps and long presses on the image go to the inherited onItemClick and onLongPress with
        // the adapter position.
        photoViewHolder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });

        photoViewHolder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onLongPress(position);
            }
        });

    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView photoView;
        public ImageView playView;
        public ImageView selectView;
        public CircleProgress progressView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (SimpleDraweeView) itemView.findViewById(R.id.image_view);
            playView = (ImageView) itemView.findViewById(R.id.play_view);
            selectView = (ImageView) itemView.findViewById(R.id.image_select);
            progressView = (CircleProgress) itemView.findViewById(R.id.sd_photo_progress);
        }
    }


    /**
     * Clears every flag without notifying the adapter, so checkmarks already on screen stay until
     * their cells are rebound.
     */
    public void clearSelection() {
        selectedPositions.clear();
    }

}
