/*
 * Photo list screen for the quatrain album: it lists PhotoCache's word photos under the quatrain
 * title, shows the cloud empty-state tip, and reports browser type 9.
 */
package me.velvofen.album;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.cache.PhotoCache;

public class QuatrainAlbumActivity extends PhotoListActivity {

  @Override
  public String getPageName() {
    return "QuatrainAlbumActivity";
  }

  @Override
  protected void setEmptyTipText() {
    mBackGroundView.setText(R.string.no_photo_picture_tip_cloud);
  }

  @Override
  public void showTitle() {
    mTitle.setText(R.string.action_quatrain);
  }

  @Override
  public ArrayList<Photo> getPhotos() {
    return PhotoCache.getInstance().listWordPhotos();
  }

  @Override
  public int getBrowserType() {
    return 9;
  }
}
