/*
 * One page of the photo browser. It inflates a detail layout, binds its views and hands the photo
 * from its arguments to a presenter created by the subclass. It implements PhotoPageView so the
 * presenter can drive the progress bar, play button, raw tip and image loading. Layout follows
 * orientation on creation, on configuration change and on visibility change, and lastOrientation
 * records which orientation was applied. Lifecycle calls go to the presenter: bindView after the
 * view exists, recycle with the view, cancelLoads on detach and release on destroy.
 */
package me.velvofen.browser;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.widget.TileView.TileLoader;
import com.solsator.sdk.widget.TileView.TouchImageView;

import me.velvofen.R;
import me.velvofen.photobrowser.PhotoPagePresenter;
import me.velvofen.presenter.PhotoPageView;
import me.velvofen.util.UiHelper;

public abstract class BaseBrowserFragment extends Fragment implements PhotoPageView {
  private PhotoPagePresenter presenter;

  @BindView(R.id.rl_fragment_detail) public View mPhotoViewLayout;
  @BindView(R.id.photo_progressbar) public ProgressBar mProgressBar;
  @BindView(R.id.photoView) public TouchImageView mPhotoView;
  @BindView(R.id.play_view) public ImageView mPlayView;
  @BindView(R.id.iv_raw_default_tip) public View mDefaultRawView;

  /**
   * Set to the host activity in onCreateView; while it is null, getOrientationState reports 0.
   */
  protected Context context;
  private View rootView;
  /**
   * Last value from setUserVisibleHint. Toasts show only while this is true, so off-screen pages
   * stay silent.
   */
  private boolean userVisible;
  /**
   * Holds 1 for landscape, -1 otherwise and 0 with no context. setUserVisibleHint compares it to
   * skip relayouts when the orientation has not changed.
   */
  private int lastOrientation = 0;

  /**
   * Set true at the end of onCreateView and not reset anywhere in this class.
   */
  protected boolean viewReady = false;

  protected abstract PhotoPagePresenter createPresenter();

  private void initPresenter() {
    presenter = createPresenter();
  }

  /**
   * Binding must come before setMaxScale, because mPhotoView is null until ButterKnife assigns it.
   */
  private void bindViews() {
    ButterKnife.bind(this, rootView);
    mPhotoView.setMaxScale(2);
  }

  /**
   * Landscape (1) fits the image with no offset and removes the play button's bottom margin.
   * Portrait (-1) fits the image with a vertical offset of -92 dp, for example -276 px at density
   * 3, and gives the play button a bottom margin of toPixels(context, 50). The 0 case only sets
   * that margin.
   */
  private void updateLayoutForOrientation() {
    lastOrientation = getOrientationState();
    if (lastOrientation > 0) {
      if (mPhotoView != null) {
        mPhotoView.setFitOffset(0, 0);
        mPhotoView.fitImage();
      }

      if (mPlayView == null)
        return;

      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPlayView.getLayoutParams();
      lp.setMargins(0, 0, 0, 0);
      mPlayView.setLayoutParams(lp);
    } else if (lastOrientation < 0) {
      if (mPhotoView == null)
        return;

      int maxHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -92, context.getResources().getDisplayMetrics()));

      mPhotoView.setFitOffset(0, maxHeight);
      mPhotoView.fitImage();

      if (mPlayView == null)
        return;

      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPlayView.getLayoutParams();
      lp.setMargins(0, 0, 0, CoordinateValidator.toPixels(context, 50));
      mPlayView.setLayoutParams(lp);
    } else {
      if (mPlayView == null)
        return;

      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPlayView.getLayoutParams();
      lp.setMargins(0, 0, 0, CoordinateValidator.toPixels(context, 50));
      mPlayView.setLayoutParams(lp);
    }
  }

  @Override public void showToast(int message) {
    if (userVisible) {
      UiHelper.showToast(context, message);
    }
  }

  @Override public void setImage(Drawable drawable) {
    mPhotoView.setImageDrawable(drawable);
  }

  /**
   * Returns silently before the views are bound. Otherwise TileLoader loads the uri into the photo
   * view and reports back through loadListener.
   */
  @Override public void loadImage(String uri) {
    if (mPhotoView == null) return;

    TileLoader.load(mPhotoView, uri, null, loadListener);
  }

  /**
   * Only completion has an effect: it hides the progress bar. Start and failure leave the bar as
   * it is.
   */
  private final TileLoader.TileLoadListener loadListener = new TileLoader.TileLoadListener() {
    @Override public void onLoadStart() {
    }

    @Override public void onLoadFailed(Exception e) {
    }

    @Override public void onLoadComplete() {
      mProgressBar.setVisibility(View.GONE);
    }
  };

  /**
   * Intrinsic width of the current drawable, or 0 when the view is unbound or nothing is loaded
   * yet. getImageHeight follows the same rule.
   */
  public int getImageWidth() {
    if (mPhotoView == null || mPhotoView.getDrawable() == null) {
      return 0;
    }
    return mPhotoView.getDrawable().getIntrinsicWidth();
  }

  public int getImageHeight() {
    if (mPhotoView == null || mPhotoView.getDrawable() == null) {
      return 0;
    }
    return mPhotoView.getDrawable().getIntrinsicHeight();
  }

  public String getQuality() {
    return presenter.getQuality();
  }

  /**
   * Reads the same "extra_data" photo that onCreateView gives the presenter, or null when there
   * are no arguments.
   */
  public Photo getPhoto() {
    return getArguments() != null ? (Photo) getArguments().getParcelable("extra_data") : null;
  }

  /**
   * Returns 1 for landscape, -1 for any other orientation, and 0 only when context is null.
   */
  public int getOrientationState() {
    if (context != null) {
      return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : -1;
    }

    return 0;
  }

  /**
   * The null check covers calls before binding, and the visibility check skips redundant
   * setVisibility calls. The show and hide methods below follow the same pattern.
   */
  @Override public void showProgress() {
    if (mProgressBar != null && mProgressBar.getVisibility() != View.VISIBLE) {
      mProgressBar.setVisibility(View.VISIBLE);
    }
  }

  @Override public void hideProgress() {
    if (mProgressBar != null && mProgressBar.getVisibility() != View.GONE) {
      mProgressBar.setVisibility(View.GONE);
    }
  }

  /**
   * Sets the bottom margin before showing: 0 only when there is no context, otherwise
   * toPixels(context, 50) in either orientation.
   */
  @Override public void showPlayButton() {
    if (mPlayView != null && mPlayView.getVisibility() != View.VISIBLE) {
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPlayView.getLayoutParams();
      lp.setMargins(0, 0, 0, getOrientationState() == 0 ? 0 : CoordinateValidator.toPixels(context, 50));
      mPlayView.setLayoutParams(lp);
      mPlayView.setVisibility(View.VISIBLE);
    }
  }

  @Override public void hidePhotoViews() {
    if (mPhotoViewLayout != null && mPhotoViewLayout.getVisibility() != View.GONE) {
      mPhotoViewLayout.setVisibility(View.GONE);
    }
    if (mPlayView != null && mPlayView.getVisibility() != View.GONE) {
      mPlayView.setVisibility(View.GONE);
    }
  }

  @Override public void showRawDefaultTip() {
    if (mDefaultRawView.getVisibility() != View.VISIBLE) {
      mDefaultRawView.setVisibility(View.VISIBLE);
    }
  }

  @Override public void hideRawDefaultTip() {
    if (mDefaultRawView.getVisibility() != View.GONE) {
      mDefaultRawView.setVisibility(View.GONE);
    }
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    updateLayoutForOrientation();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Order matters: inflate, take the context, bind views, lay out for orientation, then create the
   * presenter and give it the photo. viewReady is set last, so once it is true the views and the
   * presenter both exist.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_detail, container, false);
    context = getActivity();
    bindViews();
    updateLayoutForOrientation();
    initPresenter();
    Bundle arguments = getArguments();
    Photo photo = arguments != null ? (Photo) arguments.getParcelable("extra_data") : null;
    presenter.setPhoto(photo);
    viewReady = true;
    return rootView;
  }

  /**
   * The presenter is released on destroy, recycled with the view and has its loads cancelled on
   * detach, matching the fragment's teardown steps.
   */
  @Override public void onDestroy() {
    presenter.release();
    super.onDestroy();
  }

  @Override public void onDestroyView() {
    presenter.recycle();
    super.onDestroyView();
  }

  @Override public void onDetach() {
    presenter.cancelLoads();
    super.onDetach();
  }

  @OnClick(R.id.play_view)
  public void onPlayViewClick() {
    presenter.playVideo();
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The isInstance checks let the host opt in. Taps on the photo view and its layout go to the
    // activity only if it is a click listener, and double taps only if it implements
    // OnDoubleTabListener. presenter.bindView runs after the listeners are attached.
    if (View.OnClickListener.class.isInstance(getActivity())) {
      mPhotoView.setOnClickListener((View.OnClickListener) getActivity());
      mPhotoViewLayout.setOnClickListener((View.OnClickListener) getActivity());
    }
    if (TouchImageView.OnDoubleTabListener.class.isInstance(getActivity())) {
      mPhotoView.setOnDoubleTabListener((TouchImageView.OnDoubleTabListener) getActivity());
    }

    presenter.bindView();
  }

  /**
   * Records visibility for toasts and re-applies the layout when the page is hidden or the
   * orientation changed since the last layout. For example, a page laid out in portrait that
   * becomes visible after a rotation is laid out again.
   */
  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    userVisible = isVisibleToUser;
    if (!isVisibleToUser || lastOrientation != getOrientationState()) {
      updateLayoutForOrientation();
    }
    super.setUserVisibleHint(isVisibleToUser);
  }
}
