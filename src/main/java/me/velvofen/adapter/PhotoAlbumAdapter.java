/*
 * Replaces only the cover drawing of AlbumListAdapter: the album's cover is taken as a local path
 * and passed to the view as a file URI, without PhotoCache or the placeholder.
 */
package me.velvofen.adapter;

import android.content.Context;

import com.solsator.sdk.provider.model.Album;

/**
 * Album list whose covers are local file paths.
 */
public class PhotoAlbumAdapter extends AlbumListAdapter {

    public PhotoAlbumAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindAlbum(ViewHolder holder, Album album) {
        String cover = album.getCover();
        holder.cover.setFile("file://" + cover);
    }

}
