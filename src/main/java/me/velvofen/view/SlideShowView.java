/*
 * Turns a row of banners inside a ViewPager on a timer and opens a banner's target when it is
 * tapped. setBanners copies the list, builds a fresh BannerAdapter over that copy and starts a
 * self-reposting timer. The timer advances the pager one page at a time and wraps to the first
 * page. Taps go through openBanner, which needs the activity and fragment handed to setBanners.
 * release stops the timer. It does not clear the banners or the adapter.
 */
package me.velvofen.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solsator.sdk.model.Banner;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.util.UrlRouter;

/**
 * Banners that turn by themselves every few seconds. Tapping one opens its target URL from the
 * fragment that shows it.
 */
public class SlideShowView extends FrameLayout {

    /**
     * Delay in milliseconds both before the first turn after setBanners and between later turns.
     */
    private static final long INTERVAL_MS = 4000L;

    private final ViewPager pager;
    private final List<Banner> banners = new ArrayList<>();
    private Activity activity;
    private Fragment fragment;

    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            // With zero or one banner the runnable neither turns nor reposts itself, so the chain
            // ends until setBanners starts a new one.
            if (banners.size() > 1) {
                // Wraps to the first page, e.g. with 3 banners the pager goes from index 2 to
                // (2+1)%3 = 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % banners.size(), true);
                // Each run schedules the next one, which keeps the slideshow going without a
                // separate timer.
                postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBanners(Activity activity, Fragment fragment, List<Banner> list) {
        this.activity = activity;
        this.fragment = fragment;
        // Banners are copied into this view's own list, so later changes to the caller's list do
        // not change what the adapter counts; a null list leaves it empty.
        banners.clear();
        if (list != null) {
            banners.addAll(list);
        }
        // A new adapter makes the pager rebuild its pages from the refreshed list.
        pager.setAdapter(new BannerAdapter());
        // Removes any chain still pending before posting a new one; without this, calling
        // setBanners twice would run two chains and turn pages twice as often.
        removeCallbacks(nextSlide);
        postDelayed(nextSlide, INTERVAL_MS);
    }

    /**
     * Stops turning the banners.
     */
    public void release() {
        removeCallbacks(nextSlide);
    }

    final void openBanner(Banner banner) {
        // An Android-specific target URL wins; the general target URL is used only when the
        // Android one is empty.
        String url = !TextUtils.isEmpty(banner.getAndroidTargetURL()) ? banner.getAndroidTargetURL() : banner.getTargetURL();
        // Taps do nothing when neither URL is set, or when setBanners has not yet supplied an
        // activity and fragment.
        if (TextUtils.isEmpty(url) || activity == null || fragment == null) {
            return;
        }
        new UrlRouter(url).startFromFragment(activity, fragment, 0);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The banner is captured here so the click listener opens the banner of this page,
            // whatever page is current when the tap comes.
            final Banner banner = banners.get(position);
            SimpleDraweeView imageView = new SimpleDraweeView(getContext());
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            // A local image resource takes precedence over the image URL; with neither, the page
            // stays blank but can still be tapped.
            if (banner.getImageResId() != 0) {
                imageView.setActualImageResource(banner.getImageResId());
            } else if (!TextUtils.isEmpty(banner.getImageURL())) {
                imageView.setImageURI(Uri.parse(banner.getImageURL()));
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBanner(banner);
                }
            });
            // The page view itself is returned as the key, which is why isViewFromObject compares
            // by identity and destroyItem can cast it back to a View.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
