/*
 * ListView adapter that shows one row per album, with its name, photo count and cover. getView
 * reuses row views through a ViewHolder kept in each view's tag. The cover is drawn by the
 * overridable bindAlbum, which here looks up the cover key in PhotoCache after first showing a
 * placeholder colour.
 */
package me.velvofen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.provider.model.Album;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.widget.PhotoDraweeView;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.cache.PhotoCache;

public class AlbumListAdapter extends BaseAdapter {
    protected ArrayList<Album> albums;
    protected LayoutInflater inflater;

    private final Context context;
    private boolean enabled = true;

    public AlbumListAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns null before setAlbums has been called; an out-of-range position still throws.
     */
    public Album getAlbum(int position) {
        if (albums == null)
            return null;

        return albums.get(position);
    }


    /**
     * Copies the given albums into the adapter's own list, so later changes to the caller's list
     * are not seen. It does not call notifyDataSetChanged; the caller must.
     */
    public void setAlbums(ArrayList<Album> albums) {
        if (this.albums != null) {
            this.albums.clear();
        } else {
            this.albums = new ArrayList<Album>();
        }
        this.albums.addAll(albums);
    }

    protected void bindAlbum(ViewHolder holder, Album album) {
        String cover = album.getCover();
        Photo photo = null;
        if (!TextUtils.isEmpty(cover)) {
            photo = PhotoCache.getInstance().findPhotoByKey(cover);
        }
        // The placeholder is set first, so a reused row starts from it rather than from the
        // previous album's cover.
        ImageCacheHelper.showResource(R.drawable.bg_color_dbdbdb, holder.cover);
        ImageCacheHelper.showPhoto(photo, "small", holder.cover);
    }

    @Override
    public int getCount() {
        if (albums == null)
            return 0;

        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Safe to index because the list only gets rows once getCount is above 0, which requires
        // albums to be set.
        Album album = albums.get(position);
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.listview_select_album,
                    parent,
                    false);
            vh = new ViewHolder();
            vh.cover = (PhotoDraweeView) convertView.findViewById(R.id.cover);
            vh.name = (TextView) convertView.findViewById(R.id.name);
            vh.count = (TextView) convertView.findViewById(R.id.nums);

            // The holder is stored in the tag so reused views skip the findViewById lookups.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.name.setText(album.getAlbumName());
        // Converted to text first; an int passed to setText would be read as a string resource id.
        vh.count.setText(String.valueOf(album.getPhotoNums()));

        bindAlbum(vh, album);

        return convertView;
    }


    public static class ViewHolder {
        public PhotoDraweeView cover;
        public TextView name;
        public TextView count;
    }

}
