/*
 * Runs an onboarding pager that shows one full-screen image per drawable from a locale-chosen
 * array. Below the pager, a title and subtitle cross-fade each time the selected page changes.
 * onCreate binds views with ButterKnife, builds the image views, and then attaches the adapter and
 * page listener; the adapter reads guidePages, so the views must exist first. "Next" advances the
 * pager, and the start button finishes the activity. On the first guide run, the start button also
 * records the app version name and opens the launcher.
 */
package me.velvofen.about;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.VelvofenLauncher;
import me.velvofen.app.BaseActivity;
import me.velvofen.widget.ViewPagerWithDot;

public class GuideActivity extends BaseActivity {

    /**
     * The chosen array sets the page count: two pages for either locale.
     */
    private static final int[] cnGuideImages = new int[]{
            R.drawable.at_guide_1_cn,
            R.drawable.at_guide_2_cn
    };
    private static final int[] enGuideImages = new int[]{
            R.drawable.at_guide_1_en,
            R.drawable.at_guide_2_en
    };

    @BindView(R.id.guide_list)
    ViewPagerWithDot mViewPager;
    @BindView(R.id.btn_guide_start)
    Button mStartBtn;
    @BindView(R.id.tv_guide_next)
    TextView mNextTV;

    @BindView(R.id.tv_guide_title)
    TextView mTitleTV;

    @BindView(R.id.tv_guide_subtitle)
    TextView mSubTitleTV;

    private List<View> guidePages;

    /**
     * A single animator handles both fade phases; each animateTitle call replaces it, and the
     * fade-in step inside the end listener reassigns it as well.
     */
    private ValueAnimator alphaAnimator;

    // Fades the texts out, swaps them, then fades them back in
    private void animateTitle(final int duration, final int titleId, final int subtitleId, final boolean isShowStart) {

        // Removing every listener from a running animator stops it from changing alpha and keeps
        // its end callback from swapping in stale texts.
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.removeAllUpdateListeners();
            alphaAnimator.removeAllListeners();
        }

        // The fade starts from the current alpha, so an interrupted fade resumes smoothly. For
        // example, at alpha 0.4 with duration 150 it goes 0.4 to 0 over the full 150 ms.
        alphaAnimator = ValueAnimator.ofFloat(mTitleTV.getAlpha(), 0);
        alphaAnimator.setStartDelay(0);
        alphaAnimator.setDuration(duration);
        alphaAnimator.addUpdateListener(alphaUpdater);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Texts change only once the fade-out has finished, while both views are
                // invisible.
                mTitleTV.setText(titleId);
                mSubTitleTV.setText(subtitleId);

                if (isShowStart) {
                    mNextTV.setVisibility(View.GONE);
                    mStartBtn.setVisibility(View.VISIBLE);
                } else {
                    mNextTV.setVisibility(View.VISIBLE);
                    mStartBtn.setVisibility(View.GONE);
                }

                // After a full fade-out this goes from 0 to 1 over the same duration, so a page
                // change takes twice the duration in total, for example 300 ms at 150.
                alphaAnimator = ValueAnimator.ofFloat(mTitleTV.getAlpha(), 1.0f);
                alphaAnimator.addUpdateListener(alphaUpdater);
                alphaAnimator.setDuration(duration);
                alphaAnimator.start();
                alphaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });
        alphaAnimator.start();
    }

    /**
     * Shared by the fade-out and fade-in animators so the title and subtitle always have the same
     * alpha.
     */
    final ValueAnimator.AnimatorUpdateListener alphaUpdater = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = (Float) animation.getAnimatedValue();
            mTitleTV.setAlpha(alpha);
            mTitleTV.invalidate();

            mSubTitleTV.setAlpha(alpha);
            mSubTitleTV.invalidate();
        }
    };

    private ViewPagerWithDot.PageChangeListener pageListener = new ViewPagerWithDot.PageChangeListener() {
        @Override
        public boolean isReadyToShow() {
            return false;
        }

        @Override
        public void onPageSelected(int position) {

            // Each page selection restarts the title cross-fade for the new position.
            showGuidePage(position);

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Position 0 keeps the "next" text, and positions 1 to 3 show the start button instead. Any
     * other position leaves the texts unchanged.
     */
    private void showGuidePage(int position) {
        switch (position) {
            case 0: {
                animateTitle(150, R.string.at_new_guide_camera, R.string.at_new_guide_camera_content, false);
                break;
            }
            case 1: {
                animateTitle(150, R.string.at_new_guide_special, R.string.at_new_guide_special_content, true);
                break;
            }
            case 2: {
                animateTitle(150, R.string.at_new_guide_album, R.string.at_new_guide_album_content, true);
                break;
            }
            case 3: {
                animateTitle(150, R.string.at_new_guide_discover, R.string.at_new_guide_discover_content, true);
                break;
            }
        }

    }

    private void setupViewPager() {
        mViewPager.setDotVisibility(View.VISIBLE);
        mViewPager.setDotColors(Color.parseColor("#FFD600"), Color.parseColor("#FFEB70"));
        mViewPager.setDotSizeFromRes(R.dimen.guide_dot_radius, R.dimen.guide_dot_space);
        mViewPager.setPageMargin(0);

        GuidePagerAdapter mPagerAdapter = new GuidePagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setInfoInterface(pageListener);
    }

    private void buildGuideViews() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The locale decides which image set is built, and that set also fixes how many pages the
        // adapter reports.
        int[] guideImages = CoordinateValidator.isChinese() ? cnGuideImages : enGuideImages;
        guidePages = new ArrayList<View>();
        for (int pageId : guideImages) {
            ImageView pageImage = new ImageView(this);
            pageImage.setLayoutParams(layoutParams);
            pageImage.setScaleType(ImageView.ScaleType.FIT_XY);
            pageImage.setBackgroundResource(pageId);
            guidePages.add(pageImage);
        }
    }

    @Override
    public String getPageName() {
        return "GuideActivity";
    }

    @OnClick(R.id.tv_guide_next)
    void gotoNext() {
        Analytics.onEvent("event_guide280_next");
        // Advances by one from the pager's current page.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    @OnClick(R.id.btn_guide_start)
    void gotoStart() {
        Analytics.onEvent("event_guide280_start");
        // The launcher opens only on the first guide run; otherwise the activity just finishes.
        if (CoordinateValidator.isFirstGuideRun()) {
            // Stores the current app version name under "guide_first_in_string".
            PreferenceUtil.putString("guide_first_in_string", CoordinateValidator.getVersionName(SolsatorSdk.appContext));
            Intent intent = new Intent(GuideActivity.this, VelvofenLauncher.class);
            startActivity(intent);

        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);
        // Must come before setupViewPager, because the adapter reads guidePages, and getCount
        // returns 0 while the list is null.
        buildGuideViews();
        setupViewPager();
    }

    /**
     * Serves the prebuilt views from guidePages instead of inflating new ones. instantiateItem
     * returns the view itself as the page key, which is why isViewFromObject can compare by
     * identity. destroyItem only detaches the view, so revisiting a page reuses the same
     * ImageView. saveState returns null, so no pager state is saved.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView;
            imageView = (ImageView) guidePages.get(position);
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(guidePages.get(position));
        }

        @Override
        public int getCount() {
            if (null == guidePages)
                return 0;
            return guidePages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

    }

}
