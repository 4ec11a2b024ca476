/*
 * Backs an album list: setAlbums swaps in a new list and triggers a redraw, and getView inflates
 * activity_camera_album_item rows, keeps their child views in an AlbumViewHolder stored as the
 * row's tag, and fills in the cover image and album name for each position.
 */
package me.velvofen.roll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsator.sdk.provider.model.Album;
import com.solsator.sdk.widget.PhotoDraweeView;

import java.util.ArrayList;

import me.velvofen.R;

public class AlbumAdapter2 extends BaseAdapter {

    private final int type;
    private Context context;
    private LayoutInflater inflater = null;
    /**
     * Starts empty, so getCount is 0 until setAlbums is called. setAlbums stores the caller's list
     * reference instead of copying it.
     */
    private ArrayList<Album> albums;

    public AlbumAdapter2(Context context, int type) {
        this.context = context;
        this.type = type;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        albums = new ArrayList<>();
    }

    public Album getAlbum(int position) {
        return this.albums.get(position);
    }

    public void setAlbums(ArrayList<Album> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.albums.size();
    }

    public Object getItem(int position) {
        return getAlbum(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int i, View convertView, ViewGroup parent) {

        AlbumViewHolder holder = null;

        // Only a fresh row pays for inflation and findViewById. A recycled row gets its holder
        // back from the tag set below.
        if (convertView == null) {
            holder = new AlbumViewHolder();
            convertView = inflater.inflate(R.layout.activity_camera_album_item, null);

            holder.cover = (PhotoDraweeView) convertView.findViewById(R.id.album_cover);
            holder.name = (TextView) convertView.findViewById(R.id.album_name);
            holder.subtitle = (TextView) convertView.findViewById(R.id.album_subtitle);

            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }
        Album album = getAlbum(i);
        holder.cover.setFile("file://" + album.getCover());
        holder.name.setText(album.getAlbumName());
        return convertView;
    }

    class AlbumViewHolder {
        public PhotoDraweeView cover;
        public TextView subtitle;
        public TextView name;
    }
}
