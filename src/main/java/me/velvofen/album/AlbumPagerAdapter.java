package me.velvofen.album;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import me.velvofen.R;
import me.velvofen.app.BaseFragment;
import me.velvofen.places.PlacesFragment;

/**
 * Page order is fixed: 0 photos timeline, 1 albums, 2 places. getItem, getCount and getPageTitle below must agree on both
 * the count and the order.
 */
class AlbumPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private BaseFragment currentFragment;

    public AlbumPagerAdapter(Context context, FragmentManager manager) {
        super(manager);
        this.context = context;
    }

    // fragment shown on the given page
    @Override
    public Fragment getItem(int position) {
        // Any position outside 0..2 throws rather than returning null, so this switch must cover
        // every page that getCount() counts.
        switch(position) {
            case 0:
                return PhotosFragment.newInstance();
            case 1:
                return AlbumFragment.newInstance();
            case 2:
                return PlacesFragment.newInstance();
            default:
                throw new IllegalArgumentException("position error:" + position);
        }
    }

    /**
     * Forwards only to the last page object passed to setPrimaryItem. Before the first
     * such call this does nothing.
     */
    public void setUserVisibleHint(boolean visible) {
        if(this.currentFragment != null) {
            this.currentFragment.setUserVisibleHint(visible);
        }

    }

    // number of pages
    @Override
    public int getCount() {
        return 3;
    }

    // remembers the fragment of the current page
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The superclass runs first. The page is then recycled if it is Recyclable, and kept as
        // the target for the visibility and back handlers.
        super.setPrimaryItem(container, position, object);
        if(object != null) {
            if(object instanceof Recyclable) {
                ((Recyclable)object).recycle();
            }

            if(object instanceof BaseFragment) {
                this.currentFragment = (BaseFragment)object;
            }
        }

    }

    // page title
    @Override
    public CharSequence getPageTitle(int position) {
        switch(position) {
            case 0:
                return this.context.getString(R.string.title_timeline);
            case 1:
                return this.context.getString(R.string.title_album);
            case 2:
                return this.context.getString(R.string.title_places);
            default:
                // Positions with no page have no title.
                return null;
        }
    }

    public boolean handleBackPressed() {
        // Without a known page this returns false, leaving the back press to the caller.
        return this.currentFragment != null?this.currentFragment.handleBackPressed():false;
    }
}
