/*
 * Shows the photos from a city or a photo selector in a horizontal pager, lets the user toggle
 * which ones are selected, and hosts a share panel for the selection. onCreate wires a touch relay
 * on the pager's parent layout, loads the photos, and then builds the share panel from the
 * selected photos. Selection is kept twice: selectedKeys holds page positions as decimal strings
 * and selectedPhotos holds the matching Photo objects. refreshSelection keeps the two in position
 * order. Every exit path (back key, cancel button, missing data) goes through openHome.
 */
package me.velvofen.share;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsator.sdk.model.City;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.widget.PhotoDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.service.CityService;
import me.velvofen.service.PhotoSelector;
import me.velvofen.share.dialog.PhotoShareDialog;
import me.velvofen.share.menu.SharePanel;
import me.velvofen.util.ActivityNavigator;

/**
 * View for single share in preview
 */
public class SingleShareActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Used both as the page name and as the log tag.
     */
    private static final String TAG = "SingleShareActivity";

    /**
     * Parent of the pager. It receives raw touches and forwards them to the pager, and it is
     * redrawn on every scroll step.
     */
    private RelativeLayout mPagerLayout;

    /**
     * Created only once photos have loaded, so it is null until then.
     */
    private PhotoPagerAdapter pagerAdapter;

    //////////////// Views /////////////////
    private ViewPager pager;

    /**
     * Shows how many pages are selected, taken from selectedKeys.size().
     */
    private TextView selectedCountText;

    /**
     * First looked up inside updateSelectedCount, so it is null until photos have loaded.
     */
    private TextView notUploadText;

    /**
     * Built in initShareMenu. updateNotUploadVisibility reads its isOriginal() state.
     */
    private SharePanel shareMenu;

    //////////////// Data //////////////////
    private ArrayList<String> selectedKeys;

    /**
     * Photos matching selectedKeys. It is passed by reference to the share dialog builder, so it
     * is edited in place rather than replaced after the initial load.
     */
    private ArrayList<Photo> selectedPhotos;

    /**
     * Full list shown by the pager. Positions in selectedKeys index into it.
     */
    private ArrayList<Photo> photos;

    /**
     * Starts as the "position" extra; onPhotosLoaded replaces it when the "extra_photo" cloud key
     * is found in the list.
     */
    private int currentPosition;

    /**
     * Optional photo from the intent. Matching is by cloud key, not by identity.
     */
    private Photo currentPhoto;

    /**
     * Stays -1 when the intent has no "mBrowserType" extra; loadPhotos then takes the
     * PhotoSelector path.
     */
    private int browserType = -1;

    /**
     * Only x is assigned, in onWindowFocusChanged; the touch relay uses it as the horizontal split
     * point.
     */
    private Point mCenter = new Point();

    /**
     * Position of the last ACTION_DOWN. It decides how every later event of the same gesture is
     * offset.
     */
    private Point mTouchDown = new Point();

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void onPageSelected(int arg0) {

    }

    /**
     * Invalidates the parent on each scroll step, so that it redraws its area along with the
     * pager.
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (mPagerLayout != null) {
            mPagerLayout.invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Tapping a page other than the current one only scrolls to it. Tapping the current page
     * toggles its selection, re-sorts the selection, swaps the check icon and refreshes the count.
     */
    private void bindPhotoClick(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickView) {
                // Ends early, so a tap on a neighbouring page never changes the selection.
                if (position != pager.getCurrentItem()) {
                    pager.setCurrentItem(position, true);
                    pagerAdapter.notifyDataSetChanged();
                    return;
                }

                ImageView selectedIcon = (ImageView) clickView.findViewById(R.id.selected_icon);

                Photo photo = pagerAdapter.getPhoto(position);
                Logger.debug(TAG, "position:" + position);
                int resId;
                // The position string is the selection key, so "3" in selectedKeys means the
                // fourth photo in the list.
                String key = String.valueOf(position);

                if (selectedKeys.contains(key)) {
                    selectedKeys.remove(key);
                    selectedPhotos.remove(photo);
                    resId = R.drawable.select_no;
                } else {
                    selectedKeys.add(key);
                    selectedPhotos.add(photo);
                    resId = R.drawable.at_global_photo_selected;
                }

                // Runs before the icon and count update so that selectedPhotos is already in
                // position order when the not-uploaded notice is re-evaluated.
                refreshSelection();
                selectedIcon.setImageDrawable(getResources().getDrawable(resId));

                updateSelectedCount();
            }
        });
    }

    /**
     * Returns true as soon as any photo's getIndexSync() is not 1. A null or empty list returns
     * false.
     */
    private boolean hasUnsyncedPhotos(ArrayList<Photo> photos) {
        if (photos != null) {
            if (photos.size() >= 1) {
                for (Photo photo : photos) {
                    if (photo.getIndexSync() != 1) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Relays every touch on the parent layout to the pager. A gesture that starts left of
     * mCenter.x is shifted left by the distance from its down point to the centre. For example,
     * with mCenter.x at 540 and a down at x=100, every event of that gesture moves by -440 in x.
     */
    private void initPagerTouch() {
        mPagerLayout = (RelativeLayout) findViewById(R.id.pager_layout);
        mPagerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only ACTION_DOWN records the anchor, so the whole gesture uses one offset.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mTouchDown.x = (int) event.getX();
                    mTouchDown.y = (int) event.getY();
                }

                if (mTouchDown.x < mCenter.x) {
                    event.offsetLocation(-(mCenter.x - mTouchDown.x), mCenter.y - mTouchDown.y);
                }

                return pager.dispatchTouchEvent(event);
            }
        });
    }

    /**
     * Validates the list, resolves the start position, seeds the selection with the start photo on
     * first load, and then builds the pager. An empty or null list, or a position outside the
     * list, closes the screen through openHome.
     */
    private void onPhotosLoaded(ArrayList<Photo> photos) {
        if (photos == null || photos.size() == 0) {
            openHome();
            return;
        }

        // A matching cloud key overrides the "position" extra. If there is no match, the extra is
        // kept.
        if (currentPhoto != null) {
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).getCloudKey().equals(currentPhoto.getCloudKey())) {
                    currentPosition = i;
                    break;
                }
            }
        }

        // Also rejects a position carried over from the intent that is past the end. For example,
        // position 5 with 3 photos closes the screen.
        if (photos.size() <= currentPosition || photos.get(currentPosition) == null) {
            openHome();
            return;
        }

        this.photos = photos;

        // Seeded only when no selection exists yet, so the photo the screen opened on starts
        // selected.
        if (selectedKeys == null) {
            selectedKeys = new ArrayList<String>();
            selectedKeys.add(String.valueOf(currentPosition));
            selectedPhotos = new ArrayList<Photo>();
            selectedPhotos.add(photos.get(currentPosition));
        }

        // Must run before any click handler, because it is what first assigns notUploadText.
        updateSelectedCount();

        pagerAdapter = new PhotoPagerAdapter();

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setPageMargin(20);
        pager.setOffscreenPageLimit(5);
        pager.setOnPageChangeListener(this);
        pager.setAdapter(pagerAdapter);
        // Done after setAdapter, because the pager can only move to a page that the adapter
        // reports in getCount.
        pager.setCurrentItem(currentPosition);

        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the share panel from the current selectedPhotos list, with finish-after-share on.
     * Toggling the panel's original option re-checks the not-uploaded notice.
     */
    private void initShareMenu() {
        LinearLayout shareView = (LinearLayout) findViewById(R.id.share_view);

        shareMenu = new PhotoShareDialog.Builder(this, selectedPhotos)
                .setFinishAfterShare(true)
                .build()
                .createPanel();

        shareMenu.setOriginalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateNotUploadVisibility();
            }
        });

        shareView.addView(shareMenu.createView());
    }

    /**
     * Common exit used by the back key, the cancel button and every failed load.
     */
    private void openHome() {
        ActivityNavigator.finishWithTransition(this, 4);
    }

    /**
     * Any type other than 0 reads photos synchronously from PhotoSelector using this intent. Type
     * 0 looks up the city named by the "cityHash" extra and closes the screen if it is not found.
     */
    private void loadPhotos() {
        // browser type 0 loads the photos of a city
        if (browserType != 0) {
            onPhotosLoaded(PhotoSelector.getPhotos(browserType, getIntent()));
            return;
        }

        CityService.findCity(
                getIntent().getStringExtra("cityHash"),
                new CityService.BusinessCallbackLookup() {
                    @Override
                    public void onCityFound(City city) {
                        onPhotosLoaded(city.getPhotoArrayList());
                    }

                    @Override
                    public void onCityNotFound() {
                        openHome();
                    }
                }
        );
    }

    /**
     * With two or more keys, it sorts them as integers and rebuilds selectedPhotos in that order,
     * skipping positions past the end of the list. It always re-checks the not-uploaded notice.
     */
    private void refreshSelection() {
        if (selectedKeys.size() > 1) {
            Collections.sort(selectedKeys, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    // Numeric comparison puts "2" before "10", whereas string order would put "10"
                    // first.
                    return Integer.valueOf(a).compareTo(Integer.valueOf(b));
                }
            });

            selectedPhotos.clear();

            int size = photos.size();
            for (String key : selectedKeys) {
                int position = Integer.valueOf(key);

                // Guards against a stored position that is no longer within the photo list.
                if (size > position) {
                    selectedPhotos.add(photos.get(position));
                }
            }
        }

        updateNotUploadVisibility();
    }

    /**
     * Shows the notice only when the selection has a photo whose sync index is not 1 and the share
     * panel is in original mode.
     */
    private void updateNotUploadVisibility() {
        notUploadText.setVisibility((hasUnsyncedPhotos(selectedPhotos) && shareMenu.isOriginal())
                ?View.VISIBLE:View.GONE);
    }

    /**
     * Besides setting the count text, it rebinds the cancel button and looks up the notice view on
     * every call.
     */
    private void updateSelectedCount() {
        findViewById(R.id.tv_single_share_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openHome();
                    }
                }
        );

        notUploadText = (TextView) findViewById(R.id.tv_single_share_photo_not_upload);
        selectedCountText = (TextView) findViewById(R.id.nums);
        selectedCountText.setText(String.format(getResources().getString(
                R.string.new_share_selected_photo), selectedKeys.size()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_share);

        // Read before loadPhotos, which branches on it.
        browserType = getIntent().getIntExtra("mBrowserType", -1);
        currentPosition = getIntent().getIntExtra("position", 0);
        currentPhoto = getIntent().getParcelableExtra("extra_photo");

        // Runs before loadPhotos so that mPagerLayout exists when the pager starts reporting
        // scroll callbacks.
        initPagerTouch();

        loadPhotos();

        // Runs after loadPhotos, so that when loading finishes inside that call, the builder
        // receives the list already seeded with the start photo.
        initShareMenu();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openHome();
            // Returns without calling super, so the default back handling in super.onKeyDown is
            // skipped for this key.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Horizontal midpoint of the pager layout in its parent's coordinates; for example, left 0
        // and right 1080 give 540. It is recomputed on every focus change.
        mCenter.x = (mPagerLayout.getLeft() + mPagerLayout.getRight()) / 2;

        Logger.debug(TAG, "mCenter.x:" + mCenter.x + "mCenter.y:" + mCenter.y);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Pages are inflated fresh for each position and removed on destroy. The check icon reflects
     * selectedKeys at the moment a page is created.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Photo photo = photos.get(position);

            View photoLayout = LayoutInflater.from(SingleShareActivity.this).inflate(
                    R.layout.base_single_share_photo_item, null);
            // Gives each page view its position as its id.
            photoLayout.setId(position);

            PhotoDraweeView contentImg = (PhotoDraweeView) photoLayout.findViewById(R.id.photo);

            ImageView selectedIcon = (ImageView) photoLayout.findViewById(R.id.selected_icon);

            bindPhotoClick(photoLayout, position);

            contentImg.loadPhoto(photo, "small");

            int resId;

            // Chooses the icon from selectedKeys, so pages rebuilt after scrolling away keep their
            // selection state.
            if (selectedKeys.contains(String.valueOf(position))) {
                resId = R.drawable.at_global_photo_selected;
            } else {
                resId = R.drawable.select_no;
            }

            selectedIcon.setImageDrawable(getResources().getDrawable(resId));

            container.addView(photoLayout);

            return photoLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are identified by their own view, the same object that instantiateItem
            // returns.
            return view == o;
        }

        @Override
        public int getCount() {
            // Reports zero until onPhotosLoaded has stored a list.
            return photos == null ? 0 : photos.size();
        }

        public Photo getPhoto(int position) {
            return photos.get(position);
        }

        @Override
        public float getPageWidth(int position) {
            return super.getPageWidth(position);
        }
    }
}
