/*
 * Pages through print photos one per screen, each drawn by a PrintPreviewFragment at the chosen
 * print size, with a page counter, a size example image and a low-resolution tip. The photo list
 * comes either from the shared PrintPhotoList, where the toolbar's right action deletes the
 * current photo, or from a parcelable list in the intent, where that action is hidden. Whenever a
 * page becomes current, loadPhoto sets the tip from the photo's dimensions, fetching them from the
 * storage service first if they are unknown. shownPhoto ties each reply to the page it was
 * requested for.
 */
package me.velvofen.print;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.StorageApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.ImageSize;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.util.PrintPhotoList;
import me.velvofen.util.PrintPromotionUtils;

public class PrintPreviewActivity extends BaseActivity implements View.OnClickListener  {

    private ViewPager pager;
    private PhotoPagerAdapter adapter;
    private ImageView example;
    private TextView titleView;

    private List<Photo> photos;
    private TextView photoTip;
    private TextView pageNum;

    /**
     * Read from the printSize extra; 0 means none was given, which changes the title and hides the
     * example.
     */
    private int printSize;

    /**
     * The photo whose tip is currently shown; size replies compare against it before touching the
     * tip.
     */
    private Photo shownPhoto;

    /**
     * Setting the adapter again makes the pager rebuild its pages from the current list before
     * jumping to i. loadPhoto is called directly so the page gets its tip even when no page change
     * is reported. The counter is 1-based: i = 2 of 5 photos shows "3 / 5".
     */
    private void showPage(int i) {
        updateExample();
        pager.setAdapter(adapter);
        pager.setCurrentItem(i);
        loadPhoto(photos.get(i));
        pageNum.setText((i + 1) + " / " + photos.size());
    }

    private void loadPhoto(final Photo photo) {
        shownPhoto = photo;
        final String cloudKey = photo.getCloudKey();
        // Known dimensions decide the tip at once, without a request.
        if(photo.getImageWidth() > 0
                && photo.getImageHeight() > 0) {
            showLowResTip(PrintPromotionUtils.isLowResolution(photo));
            return;
        }
        StorageApi storageApi = new StorageApi();
        // Asks for this one key's size. The reply may list several entries, and only the one with
        // a matching key is used.
        storageApi.getImageSizes(cloudKey, new BaseApi.BusinessCallback<ArrayList<ImageSize>>() {
            @Override
            public void onFailure(BusinessResponse failureResponse, ArrayList<ImageSize> data, String message) {
               // A failure clears the tip, but only if this photo is still the one shown.
               if (photo != shownPhoto) {
                   return;
               }
               showLowResTip(false);
            }

            @Override
            public void onSuccess(BusinessResponse successResponse, ArrayList<ImageSize> data, String message) {
                // An empty reply also clears the tip for the shown photo.
                if (data == null || data.size() < 1) {
                    if (photo == shownPhoto) {
                        showLowResTip(false);
                    }
                    return;
                }

                for (ImageSize size : data) {
                    if (cloudKey.equals(size.getCloudKey())) {
                        ArrayList<ImageSize> imageSizes = new ArrayList<>();
                        imageSizes.add(size);
                        // The found size is saved through PhotoStore and copied onto the Photo
                        // object, so later calls for this same object take the early return above.
                        PhotoStore.updateImageSizesBatched(PrintPreviewActivity.this,imageSizes);
                        photo.setImageWidth(size.getImageWidth());
                        photo.setImageHeight(size.getImageHeight());
                        // A reply for a page already swiped away leaves the shown page's tip.
                        if (photo == shownPhoto) {
                            showLowResTip(PrintPromotionUtils.isLowResolution(photo));
                        }
                    }
                }

            }
        });
    }

    private void showLowResTip(boolean show) {
        photoTip.setText(show ? getResources().getString(R.string.print_preview_low) : "");
    }

    private void setupToolbar() {
        View toolbarLayout = findViewById(R.id.toolbar);
        // The left icon and the right action, labelled delete, are both handled in onClick.
        toolbarLayout.findViewById(R.id.left).setOnClickListener(this);
        TextView textView = (TextView) toolbarLayout.findViewById(R.id.right);
        textView.setText(R.string.action_delete);
        textView.setOnClickListener(this);
        titleView = (TextView) toolbarLayout.findViewById(R.id.title);
        titleView.setText(R.string.print_preview_title);
    }

    private void bindViews() {
        photoTip = (TextView) findViewById(R.id.print_preview_photo_tip);
        pageNum = (TextView) findViewById(R.id.print_preview_page_num);
        pager = (ViewPager) findViewById(R.id.print_preview_pager);
        example = (ImageView) findViewById(R.id.print_preview_example);
    }

    private void setupPager() {
        findViewById(R.id.print_preview).setOnClickListener(this);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Each newly selected page rechecks its photo's resolution. The counter uses the
                // adapter count, and the adapter holds the list it was given in setPhotos.
                loadPhoto(photos.get(i));
                pageNum.setText((pager.getCurrentItem() + 1) + " / " + adapter.getCount());
            }
        });
        // Keeps up to four pages on each side of the current one alive.
        pager.setOffscreenPageLimit(4);
    }

    private boolean loadPhotos() {
        // A missing photoSource defaults to 1. Sources 1 and 3 read the shared PrintPhotoList and
        // show the delete action, source 2 reads the photos extra and hides it, and any other
        // value returns false.
        switch(getIntent().getIntExtra("photoSource", 1)) {
            case 1:
            case 3:
                photos = PrintPhotoList.getPrintPhotos();
                findViewById(R.id.right).setVisibility(View.VISIBLE);
                break;
            case 2:
                photos = getIntent().getParcelableArrayListExtra("photos");
                findViewById(R.id.right).setVisibility(View.GONE);
                break;
            default:
                return false;
        }

        if(photos != null) {
            // A null or empty list returns false before any adapter is built, so the previous
            // adapter stays in place.
            if (photos.size() < 1) {
                return false;
            }
            // A new adapter is built on every call, including the call after each delete.
            adapter = new PhotoPagerAdapter(getFragmentManager());
            adapter.setPhotos(photos);
            printSize = getIntent().getIntExtra("printSize", 0);
            adapter.setPrintSize(printSize);
            // With no print size, the title drops the inch.
            if (printSize == 0) {
                titleView.setText(getString(R.string.print_preview_title_no_inch));
            }
        } else {
            return false;
        }
        return true;
    }

    private void updateExample() {
        // Sizes 3 to 6 each have a Chinese and an English example picture; any other size,
        // including 0, hides the example view.
        switch(printSize) {
            case 3:
                if (CoordinateValidator.isChinese()){
                    example.setImageResource(R.drawable.at_print_preview_3inch_example_cn);
                } else{
                    example.setImageResource(R.drawable.at_print_preview_3inch_example_en);
                }
                break;
            case 4:
                if (CoordinateValidator.isChinese()){
                    example.setImageResource(R.drawable.at_print_preview_4inch_example_cn);
                } else{
                    example.setImageResource(R.drawable.at_print_preview_4inch_example_en);
                }
                break;
            case 5:
                if (CoordinateValidator.isChinese()){
                    example.setImageResource(R.drawable.at_print_preview_5inch_example_cn);
                } else{
                    example.setImageResource(R.drawable.at_print_preview_5inch_example_en);
                }
                break;
            case 6:
                if (CoordinateValidator.isChinese()){
                    example.setImageResource(R.drawable.at_print_preview_6inch_example_cn);
                } else{
                    example.setImageResource(R.drawable.at_print_preview_6inch_example_en);
                }
                break;
            default:
                example.setVisibility(View.GONE);
        }
    }

    @Override
    public String getPageName() {
        return "PrintPreviewActivity";
    }

    private void deletePhoto() {
        // index comes from the pager, and length is read before the removal.
        final int index = pager.getCurrentItem();
        int length = photos.size();
        if(index >= length) {
            return;
        }

        // Removes the photo from the shared PrintPhotoList; loadPhotos then reloads photos from it
        // and builds a new adapter.
        PrintPhotoList.removePhotoAt(index);
        loadPhotos();
        if(photos == null || photos.size() < 1) {
            finish();
        } else {
            // If the removed photo was last, the page before it is shown; otherwise the same index
            // now holds the next photo. With 5 photos, deleting index 4 shows index 3, and
            // deleting index 2 shows index 2.
            showPage((index >= length - 1) ? index - 1 : index);
        }

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.left:
                onBackPressed();
                break;
            case R.id.right:
                deletePhoto();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_preview);

        bindViews();
        setupToolbar();
        setupPager();
        loadPhotos();
        // A missing position extra opens the first photo. With no usable list, an error toast is
        // shown and the screen closes.
        if(photos != null && photos.size() >= 1) {
            showPage(getIntent().getIntExtra("position", 0));
        } else {
            Toast.makeText(this, getResources().getString(R.string.print_preview_data_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Supplies one PrintPreviewFragment per photo at the shared printSize, using the list handed
     * in through setPhotos.
     */
    private static class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        private int printSize;
        /**
         * Number of getItemPosition calls still to answer with POSITION_NONE after a data change.
         */
        private int pendingRefreshCount = 0;
        private List<Photo> photos = new ArrayList<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // After a data change, report every page as gone once so the pager rebuilds its fragments
        @Override
        public int getItemPosition(Object object) {
            if(pendingRefreshCount > 0) {
                pendingRefreshCount--;
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public Fragment getItem(int i) {
            return PrintPreviewFragment.newInstance(photos.get(i), printSize);
        }

        public void setPhotos(List<Photo> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        public void setPrintSize(int printSize) {
            this.printSize = printSize;
        }

        @Override
        public void notifyDataSetChanged() {
            // The count is set before the super call, since that call is what makes the pager
            // query getItemPosition for each live page.
            pendingRefreshCount = getCount();
            super.notifyDataSetChanged();
        }

    }

}
