/*
 * Backs a list of albums where each row shows a cover bitmap, the album name and a selected or
 * unselected icon. setData supplies both the album list and a map whose keys are album names. A
 * row counts as selected when its name is a key in that map, and the map's values are never read.
 * getView reuses recycled rows through a ViewHolder stored as the view's tag, and it rebinds every
 * field on each call.
 */
package me.velvofen.roll;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsator.sdk.provider.model.Album;
import com.solsator.sdk.util.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;

import me.velvofen.R;

public class AlbumAdapter extends BaseAdapter {

  private LayoutInflater inflater = null;
  private ArrayList<Album> albums;
  /**
   * Read only through containsKey in getView, and stays null until setData is first called.
   */
  private HashMap<String, Object> selectedAlbums;

  public AlbumAdapter(Context context) {
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    albums = new ArrayList<Album>();
  }

  public int getSelectedIconRes(boolean isSelected) {
    if (isSelected) {
      return R.drawable.at_global_selected_android;
    } else {
      return R.drawable.at_global_unselected_android;
    }
  }

  public Album getAlbum(int position) {
    return albums.get(position);
  }

  public void setData(ArrayList<Album> albums, HashMap<String, Object> selectedAlbums) {
    // Stores the caller's list itself, so later changes the caller makes to it show up on the next
    // bind.
    this.albums = albums;
    this.selectedAlbums = selectedAlbums;
    // Makes the list view re-query getCount and rebind the visible rows with the new list and
    // selection.
    notifyDataSetChanged();
  }

  class ViewHolder {
    public ImageView coverView;
    public TextView nameView;
    public ImageView statusView;
  }

  @Override
  public int getCount() {
    return albums.size();
  }

  @Override
  public Object getItem(int position) {
    return getAlbum(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0, so ids cannot tell albums apart.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View vi = convertView;
    ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      vi = inflater.inflate(R.layout.activity_auto_upload_item, null);
      holder.coverView = (ImageView) vi.findViewById(R.id.album_cover);
      holder.nameView = (TextView) vi.findViewById(R.id.album_name);
      holder.statusView = (ImageView) vi.findViewById(R.id.album_status);
      vi.setTag(holder);
    } else {
      holder = (ViewHolder) vi.getTag();
    }

    Album album = getAlbum(position);

    if (!TextUtils.isEmpty(album.getCover())) {
      // The bitmap is decoded on the calling thread each time the row is bound.
      holder.coverView.setImageBitmap(ImageUtils.decodeSampled(album.getCover(), new ImageUtils.SizePreset(-1)));
    } else {
      // Clears the image so a recycled row does not keep the previous album's cover.
      holder.coverView.setImageDrawable(null);
    }
    holder.nameView.setText(album.getAlbumName());

    holder.statusView.setImageResource(getSelectedIconRes(selectedAlbums.containsKey(album.getAlbumName())));

    return vi;
  }
}
