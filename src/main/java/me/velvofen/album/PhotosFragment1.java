/*
 * Shows a photo grid inside TabsActivity and acts as the view side of a PhotoPresenter. The
 * presenter pushes photos, upload progress and tip text, loading and background visibility, and
 * selection changes through the callback methods. The fragment forwards lifecycle events, taps and
 * activity results back to the presenter. onCreateView must run first, because it builds the
 * views, the header button, the presenter and the grid adapter. Most methods then use these
 * without null checks. Selection mode lives in the adapter and is mirrored by a lazily created
 * PhotoActionMode.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.VelvofenApp;
import me.velvofen.app.BaseFragment;
import me.velvofen.callback.PhotosCallback;
import me.velvofen.presenter.PhotoPresenter;
import me.velvofen.widget.actionmode.ActionModeCallback;
import me.velvofen.widget.actionmode.PhotoActionMode;
import me.velvofen.widget.astickyheader.ui.PinnedSectionGridView;
import me.velvofen.widget.grid.GridCallback;
import me.velvofen.widget.grid.GridRefreshListener;
import me.velvofen.widget.grid.GridSelectionListener;
import me.velvofen.widget.grid.PhotoGridAdapter;

public class PhotosFragment1 extends BaseFragment
        implements View.OnClickListener, CityListView, PhotosCallback, GridCallback {

    /**
     * These fields are filled by ButterKnife.bind in onCreateView. They are public so the view
     * binder can assign them directly, and they stay null until then.
     */
    @Bind(R.id.listview_photos)
    public PinnedSectionGridView mPhotoGridView;
    @Bind(R.id.layout_loading_view)
    public View mLoadingView;
    @Bind(R.id.header_layout)
    public View mUploadTip;
    @Bind(R.id.header_tip_layout)
    public View mUploadDetail;
    @Bind(R.id.upload_tip_text)
    public TextView mUploadTextView;
    @Bind(R.id.upload_progress)
    public ImageView mUploadProgressImageView;
    @Bind(R.id.layout_back_ground)
    public View mBackGroundView;


    /**
     * headerButton belongs to the activity's layout, not to this fragment's root view, and stays
     * null until initHeader runs.
     */
    public TextView headerButton;
    PhotoGridAdapter photoAdapter;
    PhotoPresenter presenter;

    private TabsActivity activity;
    /**
     * Holds the last value passed to setUserVisibleHint and is reported by isUserVisible.
     */
    private boolean userVisible;
    private View rootView;
    private PhotoActionMode actionMode;

    /**
     * The switch has only a default case, so every menu id returns false.
     */
    private ActionModeCallback actionModeCallback = new ActionModeCallback() {
        @Override
        public boolean onMenuItemClick(int menuId) {
            switch (menuId) {
                default:
                    return false;
            }
        }
    };

    public static synchronized PhotosFragment1 newInstance() {
        PhotosFragment1 photosFragment = new PhotosFragment1();
        // An empty Bundle is attached, so getArguments returns a bundle rather than null.
        photosFragment.setArguments(new Bundle());
        return photosFragment;
    }

    /**
     * The adapter is both the grid's scroll listener and the owner of the selection, so the grid's
     * own choice mode is set to none. This needs mPhotoGridView, so it has to run after bindViews.
     */
    private void initGrid() {
        photoAdapter = new PhotoGridAdapter(activity);
        photoAdapter.setGridCallback(this);
        photoAdapter.setItemClickListener(new GridItemListener(this));
        photoAdapter.setSelectionListener(new GridSelectionListener() {
            @Override
            public boolean onItemSelected(int position, boolean isSelectionMode) {
                // Each selection change refreshes the action bar state and creates the action mode
                // on first use.
                getActionMode().update();
                return false;
            }
        });
        mPhotoGridView.setOnScrollListener(photoAdapter);
        mPhotoGridView.setDrawingCacheEnabled(true);
        photoAdapter.setGridView(mPhotoGridView);
        mPhotoGridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
    }

    private void initPresenter() {
        // The fragment is passed for both constructor arguments, since it implements both the view
        // and the callback interfaces.
        presenter = new PhotoPresenter(this, this);
    }

    private void initHeader() {
        // The lookup goes through the activity's header_view, and a missing header_view throws
        // here.
        headerButton = (TextView) activity.findViewById(R.id.header_view).findViewById(R.id.header_button);
        updateHeaderButton();
    }

    private void bindViews() {
        ButterKnife.bind(this, rootView);
    }

    /**
     * Built once, on first use, and bound to photoAdapter, so the first call must come after
     * initGrid.
     */
    final PhotoActionMode getActionMode() {
        if (actionMode == null) {
            actionMode = new PhotoActionMode(getActivity());
            actionMode.setCancelable(false);
            actionMode.setCallback(actionModeCallback);
            actionMode.setAdapter(photoAdapter);
        }
        return actionMode;
    }

    @OnClick(R.id.header_layout)
    public void uploadTipOnClick() {
        // TextUtils.isEmpty treats null and an empty string alike, so taps do nothing until the
        // presenter has shown a tip text.
        String uploadText = mUploadTextView.getText().toString();
        if (!TextUtils.isEmpty(uploadText))
            presenter.onUploadTipClick(uploadText);
    }

    @Override
    public void setUploadTipColor(int colorId) {
        // setBackgroundColor takes a color value, not a color resource id.
        mUploadTip.setBackgroundColor(colorId);
    }

    @Override
    public void showUploadText(String text) {
        // Null or empty text leaves the previous tip text in place.
        if (!TextUtils.isEmpty(text))
            mUploadTextView.setText(text);
    }

    @Override
    public String getPageName() {
        return "PhotosFragment";
    }

    @Override
    public void restoreSelection(ArrayList<Photo> photos, ArrayList<String> selectedKeys) {
        // Selection is rebuilt from scratch: each photo whose cloud key is listed gets checked at
        // its position. For example, photos [A, B, C] with only B's key selected checks position
        // 1. indexOf uses equals, so equal photos map to the first one's position.
        photoAdapter.clearSelection();
        for (Photo photo : photos) {
            if (selectedKeys.contains(photo.getCloudKey()))
                photoAdapter.setItemChecked(photos.indexOf(photo), true);
        }
        photoAdapter.notifyDataSetChanged();
        getActionMode().update();
    }

    @Override
    public void setSelectionMode(boolean selectionMode) {
        // Entering selection mode puts the activity in edit mode, shows the action mode, and makes
        // adapter refreshes update it. Leaving it only clears edit mode and hides the action mode.
        if (selectionMode) {
            activity.setEditMode(true);
            getActionMode().show();
            photoAdapter.setRefreshListener(new GridRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshSelection();
                }
            });
        } else {
            activity.setEditMode(false);
            getActionMode().hide();
        }
    }

    @Override
    public void setPhotos(ArrayList<Photo> photosList) {
        // The presenter is created before initGrid, so the adapter can still be null here, and
        // photos arriving then are dropped.
        if (photoAdapter != null)
            photoAdapter.setPhotos(photosList);
    }

    @Override
    public void startUploadAnimation() {
        // Clearing first keeps repeated calls from stacking; the rotation is reloaded each time
        // from the application context.
        mUploadProgressImageView.clearAnimation();
        mUploadProgressImageView.setVisibility(View.VISIBLE);
        Animation rotateAnimation = AnimationUtils.loadAnimation(VelvofenApp.context, R.anim.uploading_image_rotate);
        mUploadProgressImageView.startAnimation(rotateAnimation);
        rotateAnimation.startNow();
    }

    @Override
    public void setProgress(int progress) {
        photoAdapter.setProgress(progress);
    }

    @Override
    public void updateHeaderButton() {
        if (headerButton != null) {
            // The button gets the done label, and tapping it reaches onClick, which enters
            // selection mode.
            headerButton.setText(R.string.button_done);
            headerButton.setOnClickListener(this);
        }
    }

    @Override
    public void hideUploadAnimation() {
        mUploadProgressImageView.clearAnimation();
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
    public boolean isUserVisible() {
        return userVisible;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the result code and intent reach the presenter; requestCode is not passed on.
        presenter.onActivityResult(resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        // The only click source registered is the header button.
        photoAdapter.setSelectionMode(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. Views are bound before initGrid uses the grid view. The activity is
        // cast before initHeader and initGrid use it. The cast throws if the host is not a
        // TabsActivity.
        rootView = inflater.inflate(R.layout.fragment_photos, container, false);
        activity = (TabsActivity) getActivity();
        bindViews();
        initHeader();
        initPresenter();
        initGrid();
        return rootView;
    }

    @Override
    public void hideUploadDetail() {
        if (mUploadDetail.getVisibility() == View.VISIBLE)
            mUploadDetail.setVisibility(View.GONE);
    }

    @Override
    public void refreshActivity() {
        activity.refresh();
    }

    @Override
    public void showBackground() {
        // Only GONE becomes VISIBLE, so an INVISIBLE background stays hidden. showLoading behaves
        // the same way.
        if (mBackGroundView.getVisibility() == View.GONE)
            mBackGroundView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBackground() {
        if (mBackGroundView.getVisibility() == View.VISIBLE)
            mBackGroundView.setVisibility(View.GONE);
    }

    @Override
    public void refreshSelection() {
        getActionMode().update();
    }

    @Override
    public void clearActionMode() {
        getActionMode().finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after onCreateView, so the presenter can rely on bound views and a ready adapter.
        presenter.onViewCreated();
    }

    @Override
    public void showLoading() {
        if (mLoadingView.getVisibility() == View.GONE)
            mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        if (mLoadingView.getVisibility() == View.VISIBLE)
            mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean handleBackPressed() {
        boolean canGoBack;
        // back first leaves the selection mode of the grid
        if ((photoAdapter != null) && (photoAdapter.isSelectionMode())) {
            photoAdapter.setSelectionMode(false);
            canGoBack = true;
        } else {
            canGoBack = super.onBackPressed();
        }
        return canGoBack;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        // The presenter is notified only when the page becomes visible and the inherited
        // isPrepared flag is set. The presenter itself exists only from onCreateView onward.
        if (isVisibleToUser && this.isPrepared) {
            presenter.onUserVisible();
        }
    }
}
