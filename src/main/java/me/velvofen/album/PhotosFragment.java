/*
 * Shows the user's photos in a sectioned grid and carries out the screen updates that
 * PhotosPresenter asks for through the PhotosView methods. onCreateView builds things in a fixed
 * order: inflate, bind views, take over the host toolbar's right button, create the presenter,
 * then create the adapter. Adapter callbacks send photo checks and previews to the presenter.
 * Header taps and selection-mode changes go to a ShareToolbar that is created on first use. The
 * presenter is started once the view exists, follows onResume and onPause, and is released in
 * onDestroy.
 */
package me.velvofen.album;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.adapter.PhotosAdapter;
import me.velvofen.app.VelvofenApp;
import me.velvofen.app.BaseFragment;
import me.velvofen.photobrowser.PhotosPresenter;
import me.velvofen.presenter.PhotosView;
import me.velvofen.util.UrlRouter;
import me.velvofen.view.RecyclerWithHeaderView;
import me.velvofen.widget.toolbar.ShareToolbar;

public class PhotosFragment extends BaseFragment implements View.OnClickListener,
    PhotosAdapter.OnEditModeListener, Recyclable, PhotosView {

  @BindView(R.id.prv_photos) RecyclerWithHeaderView mPhotoRecyclerView;
  @BindView(R.id.progress_loading) public View mLoadingView;
  @BindView(R.id.uploading_photo_fragment_tip) public View mUploadTip;
  @BindView(R.id.vip_tip) public View mVipTip;
  @BindView(R.id.upload_detail) public View mUploadDetail;
  @BindView(R.id.uploading_files) public TextView mUploadTextView;
  @BindView(R.id.upload_progress) public ImageView mUploadProgressImageView;
  @BindView(R.id.no_photo) public View mBackGroundView;

  private PhotosAdapter photoAdapter;
  private PhotosPresenter presenter;
  public TextView rightButton;
  private ShareToolbar actionMode;
  private TabsActivity tabsActivity;
  private boolean visibleToUser;
  private View rootView;


  /**
   * Returns a fresh fragment with an empty argument Bundle, so later code can add arguments
   * without a null check.
   */
  public static synchronized PhotosFragment newInstance() {
    final PhotosFragment fragment = new PhotosFragment();
    final Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  private void bindViews() {
    ButterKnife.bind(this, rootView);
  }

  private void initPresenter() {
    presenter = new PhotosPresenter(this, this);
  }

  @Override
  public String getPageName() {
    return "PhotosFragment";
  }

  /**
   * Reads the right button of the host activity's toolbar, so tabsActivity must already be set.
   * recycle() then gives the button its select-more label and sends its clicks to onClick.
   */
  private void initToolbar() {
    rightButton = (TextView) tabsActivity.findViewById(R.id.toolbar)
        .findViewById(R.id.right);
    recycle();
  }

  /**
   * Needs the bound recycler view and tabsActivity. Header taps only refresh the action toolbar
   * and return false. Photo taps open a preview that is given the current selection.
   */
  private void initPhotoAdapter() {
    photoAdapter = new PhotosAdapter(tabsActivity, mPhotoRecyclerView.getRecyclerView());
    photoAdapter.setEditModeListener(this);
    photoAdapter.setSelectListener(new PhotoCheckListener());
    photoAdapter.setItemClickListener(new PhotosAdapter.OnHeaderClickListener() {
      @Override
      public boolean onHeaderClick(int section, boolean checked) {
        getActionMode().updateState();
        return false;
      }
    });
    photoAdapter.setPhotoClickListener(new PhotosAdapter.OnPhotoClickListener() {
      @Override
      public void onPhotoClick(int position) {
        presenter.openPreview(position, photoAdapter.getSelectedPhotos());
      }
    });
    photoAdapter.setSelectionModeListener(new PhotosAdapter.OnSelectionModeListener() {
      @Override
      public void onSelectionMode() {
        dismissActionMode();
      }
    });
  }

  /**
   * The toolbar is built the first time it is needed and then reused. Because it is tied to
   * photoAdapter for its selection, it should first be reached only after initPhotoAdapter has
   * run.
   */
  private ShareToolbar getActionMode() {
    if (actionMode == null) {
      actionMode = new ShareToolbar(getActivity());
      actionMode.setRemoveFromAlbumVisible(false);
      actionMode.setSelection(photoAdapter);
    }
    return actionMode;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_photos, container, false);
    // The cast assumes the host is a TabsActivity; any other host throws ClassCastException here.
    tabsActivity = (TabsActivity) getActivity();
    bindViews();
    initToolbar();
    initPresenter();
    initPhotoAdapter();
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The presenter is started only here, after onCreateView has set up the views and the adapter
    // that its callbacks use.
    presenter.onStart();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    presenter.release();
  }

  @Override
  public void showPhotoLists(ArrayList<Object> results) {
    // The presenter packs two lists: index 0 holds the photos and index 1 the operations, and both
    // are cast without checks. With zero photos the list is only hidden; the adapter keeps its old
    // data.
    ArrayList<Photo> photos = (ArrayList<Photo>) results.get(0);
    ArrayList operations = (ArrayList) results.get(1);
    if (photos.size() > 0) {
      mPhotoRecyclerView.setVisibility(View.VISIBLE);
      photoAdapter.setData(photos, operations);
    } else {
      mPhotoRecyclerView.setVisibility(View.GONE);
    }
  }

  @Override
  public void setUploadTipColor(int color) {
    mUploadTip.setBackgroundColor(color);
  }

  @Override
  public void setUploadText(String text) {
    // A null or empty text leaves the previous label in place. uploadTipOnClick reads this label
    // back as the retry argument.
    if (!TextUtils.isEmpty(text)) {
      mUploadTextView.setText(text);
    }
  }

  @Override
  public void recycle() {
    // This is null until initToolbar has run, so the call does nothing that early.
    if (rightButton == null) {
      return;
    }
    rightButton.setText(R.string.select_more);
    rightButton.setOnClickListener(this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    presenter.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    this.visibleToUser = isVisibleToUser;

    // Both flags must be true before the presenter is resumed from here; onResume also resumes it
    // on its own.
    if (this.visibleToUser && viewCreated) {
      presenter.onResume();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    presenter.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    presenter.onPause();
  }

  @Override
  public void selectCloudPhotos(ArrayList<Photo> photos, ArrayList<String> keys) {
    // The old selection is dropped first. With no keys, everything is deselected. Otherwise each
    // photo whose cloud key is in keys is selected at its index in photos. For example, with
    // photos [A, B, C] and keys holding the keys of B and C, indices 1 and 2 are selected. indexOf
    // returns the first equal photo, so equal duplicates share one index.
    photoAdapter.clearSelection();
    if (keys == null || keys.size() <= 0) {
      photoAdapter.selectAll(false);
    } else {
      for (Photo photo : photos) {
        if (keys.contains(photo.getCloudKey())) {
          photoAdapter.setSelectedAt(photos.indexOf(photo), true);
        }
      }
    }
    photoAdapter.notifyDataSetChanged();
    getActionMode().updateState();
  }

  @Override
  public void onEditMode(boolean editMode) {
    // Editing locks the tab pager and shows the share toolbar. Leaving edit mode unlocks the pager
    // and hides the toolbar.
    if (editMode) {
      tabsActivity.setPagerLocked(true);
      getActionMode().showToolbar();
    } else {
      tabsActivity.setPagerLocked(false);
      getActionMode().hideToolbar();
    }
  }

  @Override
  public void scrollToPhoto(int position) {
    // The photo index is mapped to an adapter position, because section headers shift positions.
    // Any result outside 0..itemCount-1 skips the scroll.
    int adapterPosition = photoAdapter.toAdapterPosition(position);
    if (adapterPosition >= 0 && adapterPosition < photoAdapter.getItemCount()) {
      mPhotoRecyclerView.getRecyclerView().smoothScrollToPosition(adapterPosition);
    }
  }

  @Override
  public void onSelectModeChanged(boolean selecting) {

  }

  @OnClick(R.id.btn_no_photo_backup)
  public void onNoPhotoBackupClick() {
  }

  @OnClick(R.id.uploading_photo_fragment_tip)
  public void uploadTipOnClick() {
    // The label shown on the tip is passed back to the presenter as the retry argument; an empty
    // label does nothing.
    String text = mUploadTextView.getText().toString();
    if (!TextUtils.isEmpty(text)) {
      presenter.onRetryClick(text);
    }
  }

  @OnClick(R.id.vip_tip)
  public void clikcVipTip() {
    UrlRouter.openUrl(getActivity(), "vipBuy");
  }

  @Override
  public void onClick(View v) {
    // Only the toolbar's right button, set up in recycle(), is handled here; it selects every
    // photo.
    switch (v.getId()) {
      case R.id.right:
        photoAdapter.selectAll(true);
        break;
      default:
        break;
    }
  }

  @Override
  public boolean handleBackPressed() {
    // In edit mode, Back deselects everything and consumes the event. photoAdapter is null before
    // onCreateView, and then Back goes to the base class.
    if (photoAdapter != null && photoAdapter.isEditMode()) {
      photoAdapter.selectAll(false);
      return true;
    }
    return super.handleBackPressed();
  }

  @Override
  public void startUploadAnimation() {
    // Clearing first means a repeated start replaces the running rotation instead of stacking on
    // it. The animation is loaded with the application-wide context.
    mUploadProgressImageView.clearAnimation();
    mUploadProgressImageView.setVisibility(View.VISIBLE);
    Animation animation = AnimationUtils.loadAnimation(VelvofenApp.instance, R.anim.rotate_clockwise);
    mUploadProgressImageView.startAnimation(animation);
    animation.startNow();
  }

  @Override
  public void stopUploadAnimation() {
    // Only the rotation stops; the image keeps its visibility.
    mUploadProgressImageView.clearAnimation();
  }

  @Override
  public boolean isVisibleToUser() {
    return visibleToUser;
  }

  @Override
  public void showUploadTip() {
    mUploadTip.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideUploadTip() {
    mUploadTip.setVisibility(View.GONE);
  }

  @Override
  public void hideUploadDetail() {
    if (mUploadDetail.getVisibility() == View.VISIBLE) {
      mUploadDetail.setVisibility(View.GONE);
    }
  }

  @Override
  public void refreshTabs() {
    tabsActivity.refreshToolbar();
  }

  @Override
  public void showNoPhoto() {
    if (mBackGroundView.getVisibility() == View.GONE) {
      mBackGroundView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void hideNoPhoto() {
    if (mBackGroundView.getVisibility() == View.VISIBLE) {
      mBackGroundView.setVisibility(View.GONE);
    }
  }

  @Override
  public void dismissActionMode() {
    getActionMode().updateState();
  }

  @Override
  public void showActionMode() {
    getActionMode().showToolbar();
  }

  @Override
  public void showLoading() {
    if (mLoadingView.getVisibility() == View.GONE) {
      mLoadingView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void hideLoading() {
    if (mLoadingView.getVisibility() == View.VISIBLE) {
      mLoadingView.setVisibility(View.GONE);
    }
  }

  @Override
  public void initView() {
    showLoading();
  }

  @Override
  public void refreshList() {
    hideLoading();
  }

  @Override
  public void resetUploadTip() {
    hideUploadDetail();
  }

  @Override
  public void updateSyncStatus() {
    refreshTabs();
  }

  @Override
  public void handleSelectModeClick() {
    getActionMode().updateState();
  }

  @Override
  public void pauseView() {
    // getActionMode creates the toolbar if it does not exist yet, even when it is only being
    // released.
    getActionMode().release();
  }

  @Override
  public void setVip(boolean vip) {
    // The tip offers VIP, so it shows only to users without it.
    mVipTip.setVisibility(vip ? View.GONE : View.VISIBLE);
  }

  /**
   * Changes the adapter position into a photo index before the presenter sees it; returning false
   * leaves the rest of the check handling to the adapter.
   */
  class PhotoCheckListener implements PhotosAdapter.OnItemCheckListener {
    @Override
    public boolean onItemCheck(int position, boolean selected) {
      final int photoIndex = photoAdapter.toPhotoIndex(position);
      presenter.onPhotoClick(photoIndex, selected);
      return false;
    }
  }
}
