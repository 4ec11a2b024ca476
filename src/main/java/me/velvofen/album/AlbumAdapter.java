/*
 * Supplies RecyclerView rows for a list of albums, one inflated listview_album row per entry.
 * onCreateViewHolder and onBindViewHolder hand off to the public createHolder and bindItem.
 * bindItem fills in the name and count, adds a badge from getIconRes and the cover from bindCover,
 * and sends the row position to the listener on click. The adapter owns its album list: setAlbums
 * copies entries into it without notifying, so callers must refresh afterwards, while removeAlbum
 * edits it and refreshes itself.
 */
package me.velvofen.album;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsator.sdk.provider.model.Album;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.widget.PhotoDraweeView;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.cache.PhotoCache;

public class AlbumAdapter extends RecyclerView.Adapter {

    /**
     * Read on every bind; when false, bindCover hides the count text, and true leaves it as the
     * layout has it.
     */
    private boolean showPhotoNums = true;

    private final Context context;

    /**
     * While null, bindItem attaches no click or long-click handlers to rows.
     */
    private AlbumAdapter.OnAlbumClickListener listener;

    /**
     * Null until setAlbums runs; getItemCount reports 0 in that case, so no rows are bound.
     */
    protected ArrayList<Album> albums;

    protected LayoutInflater inflater;

    // Icon for the built-in albums; 0 when the album has none
    private int getIconRes(String type) {

        // Called with the album id; TextUtils.equals tolerates null, so a null id falls through
        // and returns 0.
        if (TextUtils.equals(type, "favor")) {

            return R.drawable.collections_favorite;
        }

        if (TextUtils.equals(type, "video")) {
            return R.drawable.collections_video;
        }


        return 0;
    }

    /**
     * Resolves the album's cover key through PhotoCache. When there is no key or the lookup finds
     * nothing, it shows a placeholder icon instead: the hide icon for the album with id "hidden",
     * the no-picture icon for any other. Each branch sets both views, so exactly one of cover and
     * otherIcon is visible.
     */
    protected void bindCover(AlbumViewHolder holder, Album album) {
        String cover = album.getCover();
        Photo photo = null;
        if (!TextUtils.isEmpty(cover)) {
            photo = PhotoCache.getInstance().findPhotoByKey(cover);
        }
        int icon = 0;
        if (photo == null) {
            icon = TextUtils.equals(album.getAlbumId(), "hidden") ? R.drawable.collections_hide : R.drawable.collections_nopic;
            holder.otherIcon.setImageResource(icon);
            holder.otherIcon.setVisibility(View.VISIBLE);
            holder.cover.setVisibility(View.GONE);
        } else {
            holder.cover.loadPhoto(photo, "small");
            holder.cover.setVisibility(View.VISIBLE);
            holder.otherIcon.setVisibility(View.GONE);
        }

        // Only ever hides the count view.
        if (!showPhotoNums) {
            holder.numsText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (albums == null) {
            return 0;
        }

        return albums.size();
    }

    /**
     * The id is the position itself, so after a removal every later row reports a new id.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    public AlbumViewHolder createHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.listview_album, parent, false));
    }

    public void bindItem(final AlbumViewHolder holder, final int position) {
        final Album album = albums.get(position);
        holder.nameText.setText(album.getAlbumName());
        // The count is shown as text via String.valueOf; setText with a bare int would be read as
        // a resource id.
        holder.numsText.setText(String.valueOf(album.getPhotoNums()));

        int iconRes = getIconRes(album.getAlbumId());

        // Rows with no badge hide the icon explicitly, because a recycled holder may still show
        // one from an earlier album.
        if (iconRes != 0) {
            holder.icon.setImageResource(iconRes);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        bindCover(holder, album);

        // The handlers capture the position from bind time. removeAlbum calls
        // notifyDataSetChanged, which rebinds every row, so the captured positions are refreshed
        // after a removal.
        if (listener != null) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });

            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return listener.onItemLongClick(position);
                }
            });
        }
    }

    public void removeAlbum(Album album) {
        if (albums != null) {
            albums.remove(album);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears and refills the existing list instead of keeping the caller's list. A null argument
     * throws at addAll. No notify is sent, so the caller must trigger a redraw.
     */
    public void setAlbums(ArrayList<Album> albums) {
        if (this.albums != null) {
            this.albums.clear();
        }else {
            this.albums = new ArrayList<>();
        }

        this.albums.addAll(albums);
    }

    public void setListener(AlbumAdapter.OnAlbumClickListener listener) {
        this.listener = listener;
    }

    public void setShowPhotoNums(boolean showPhotoNums) {
        this.showPhotoNums = showPhotoNums;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AlbumViewHolder) holder, position);
    }

    /**
     * Returns null for a position at or past the end, including every position while albums is
     * null. Negative positions are not checked and would throw from ArrayList.get.
     */
    public Album getAlbum(int position) {
        if (position >= getItemCount()) {
            return null;
        }

        return albums.get(position);
    }

    public AlbumAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The value onItemLongClick returns becomes the long-click handler's result, telling the view
     * whether the press was consumed.
     */
    public static interface OnAlbumClickListener {
        public void onItemClick(int position);

        public boolean onItemLongClick(int position);
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public PhotoDraweeView cover;
        public ImageView shadow;
        public ImageView icon;
        public ImageView otherIcon;
        public TextView nameText;
        public TextView numsText;

        public View arrowView;

        /**
         * Private to the holder, but the enclosing adapter reads it to attach the row's click
         * handlers.
         */
        private View rootView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            cover = (PhotoDraweeView) itemView.findViewById(R.id.cover);
            shadow = (ImageView) itemView.findViewById(R.id.shadow);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            otherIcon = (ImageView) itemView.findViewById(R.id.other);
            nameText = (TextView) itemView.findViewById(R.id.name);
            numsText = (TextView) itemView.findViewById(R.id.nums);
            arrowView = itemView.findViewById(R.id.arrow_more);
        }
    }
}
