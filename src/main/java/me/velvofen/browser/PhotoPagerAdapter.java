/*
 * Backs a fragment pager with a list of photos: getItem asks the subclass for each page's fragment
 * and keeps it by position until destroyItem drops it, so getFragment finds only live pages. The
 * list is held by reference, and getCount notifies the pager when its size changes.
 */
package me.velvofen.browser;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

/**
 * One page per Photo; the browser that owns it builds each page's fragment in createFragment.
 */
public abstract class PhotoPagerAdapter extends FragmentStatePagerAdapter {
  private int photoCount = 0;
  private ArrayList<Photo> photos = new ArrayList<>();

  SparseArray<Fragment> fragments = new SparseArray<>();

  public PhotoPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  protected abstract Fragment createFragment(Photo photo);

  /**
   * Returns 0, the first page, when no name matches; name must not be null.
   */
  public int indexOfName(String name) {
    for (Photo photo : photos) {
      if (name.equals(photo.getName())) {
        return photos.indexOf(photo);
      }
    }
    return 0;
  }

  @Override
  public Fragment getItem(int position) {
    Fragment fragment = createFragment(getPhoto(position));
    fragments.put(position, fragment);
    return fragment;
  }

  @Override public void destroyItem(ViewGroup container, int position, Object object) {
    super.destroyItem(container, position, object);
    fragments.remove(position);
  }

  public void setPhotos(ArrayList<Photo> photos) {
    this.photos = photos;
    // The list is kept by reference; getCount() compares its size with photoCount to notice later
    // changes to it.
    photoCount = photos.size();
  }

  @Override
  public int getCount() {
    int count = photos.size();
    // For example, after setPhotos with 5 photos, a sixth added to the list makes the next call
    // set photoCount to 6 and notify once.
    if (photoCount != count) {
      photoCount = count;
      notifyDataSetChanged();
    }
    return count;
  }

  public int indexOfCloudKey(String cloudKey) {
    if (cloudKey != null) {
      for (Photo photo : photos) {
        if (cloudKey.equals(photo.getCloudKey())) {
          return photos.indexOf(photo);
        }
      }
    }

    return -1;
  }

  public Fragment getFragment(int index) {
    return fragments.get(index);
  }

  public Photo getPhoto(int position) {
    // A position at or past the end gives null rather than throwing.
    if (photos == null || getCount() <= position) {
      return null;
    }
    return photos.get(position);
  }
}
