/*
 * Shows a fixed three-entry album picker. The constructor builds three albums that carry only a
 * name and passes them to the inherited setAlbums. getView then inflates listview_select_album
 * rows, reuses their holder through the view tag, and picks each entry's icon from its position
 * rather than from the album itself.
 */
package me.velvofen.sdcard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.provider.model.Album;
import com.solsator.sdk.widget.PhotoDraweeView;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.adapter.AlbumListAdapter;

public class AlbumSelectAdapter extends AlbumListAdapter {

    public AlbumSelectAdapter(Context context) {
        super(context);

        // Order matters: getView maps positions 0, 1 and 2 to at_sd_picvideoicon, at_sd_picicon
        // and at_sd_video, so reordering these adds would pair names with the wrong icons.
        Album all = new Album();
        all.setAlbumName("所有照片");

        Album pic = new Album();
        pic.setAlbumName("照片");

        Album video = new Album();
        video.setAlbumName("视频");

        ArrayList<Album> albums = new ArrayList<>();
        albums.add(all);
        albums.add(pic);
        albums.add(video);
        setAlbums(albums);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Album album = albums.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_select_album, parent, false);
            holder = new ViewHolder();
            holder.cover = (PhotoDraweeView) convertView.findViewById(R.id.cover);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(album.getAlbumName());
        // A position past 2 matches no case and sets no icon.
        switch (position) {
            case 0:
                ImageCacheHelper.showResource(R.drawable.at_sd_picvideoicon, holder.cover);
                break;
            case 1:
                ImageCacheHelper.showResource(R.drawable.at_sd_picicon, holder.cover);
                break;
            case 2:
                ImageCacheHelper.showResource(R.drawable.at_sd_video, holder.cover);
                break;
        }

        return convertView;
    }
}
