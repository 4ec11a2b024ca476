/*
 * Abstract grid of SD card photos for one source type. onCreateView inflates the layout, binds
 * views and sets up the PhotoAdapter and pull-to-refresh. onActivityCreated then creates a
 * PhotoListPresenter that loads photos for sourceType and reports back through PhotoListView to
 * fill the adapter and toggle the empty view and spinner. Edit mode lives in the adapter: its
 * listener shows or hides the SelectionHelper checkboxes and updates the host
 * SdcardPhotoListActivity. A back press leaves edit mode before it closes the activity.
 */
package me.velvofen.sdcard.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.album.SdcardAlbumActivity;
import me.velvofen.app.BaseFragment;
import me.velvofen.event.type.SdcardDownloadEventModel;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.sdcard.adapter.PhotoAdapter;
import me.velvofen.sdcard.activity.SdcardPhotoListActivity;
import me.velvofen.sdcard.presenter.PhotoListPresenter;
import me.velvofen.sdcard.view.PhotoListView;
import me.velvofen.sdcard.selection.SelectionHelper;
import me.velvofen.sdcard.selection.SelectionListener;
import me.velvofen.widget.astickyheader.ui.PinnedSectionGridView;
import me.velvofen.widget.listener.EditModeListener;
import me.velvofen.widget.listener.ItemCheckListener;

public abstract class SdcardPhotoListFragment extends BaseFragment implements PhotoListView {

    @Bind(R.id.main_photo_grid_view)
    public PinnedSectionGridView mGridView;
    @Bind(R.id.no_photo_view_background)
    public View mBackGroundView;
    @Bind(R.id.photo_swipe_refresh)
    public SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Fixed at construction and passed to both the initial load and every pull-to-refresh load.
     */
    final int sourceType;

    private View rootView;

    PhotoAdapter adapter;
    PhotoListPresenter presenter;
    Activity activity;
    private SelectionHelper selectionHelper;


    public SdcardPhotoListFragment(int sourceType) {
        this.sourceType = sourceType;
    }

    private void bindViews() {
        ButterKnife.bind(this, rootView);
    }

    /**
     * This runs from onActivityCreated, after onCreateView has built the adapter, so the adapter
     * exists before the presenter starts loading.
     */
    private void initPresenter() {
        presenter = new PhotoListPresenter(activity, this);
        presenter.loadPhotos(sourceType);
    }

    private void setupRefresh() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The field is read when the refresh fires, so the listener uses the presenter
                // created later in onActivityCreated.
                presenter.loadPhotos(sourceType);
            }
        });
    }

    private void setupAdapter() {
        adapter = new PhotoAdapter(activity);
        adapter.setOnItemClickListener(new PhotoItemClickListener(this));
        adapter.setEditModeListener(new EditModeListener() {
            @Override
            public void onEditModeChanged(boolean editMode) {
                if (editMode) {
                    getSelectionHelper().showCheckboxes();
                } else {
                    getSelectionHelper().hideCheckboxes();
                }
                ((SdcardPhotoListActivity) activity).setEditMode(editMode);
                ((SdcardPhotoListActivity) activity).setTitleEditMode(editMode);
            }
        });
        adapter.setGridView(mGridView);
        adapter.setItemCheckListener(new ItemCheckListener() {
            @Override
            public boolean onItemCheck(int position, boolean checked) {
                getSelectionHelper().refreshSelection();
                return false;
            }
        });
        mGridView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        // A helper built earlier would still hold the previous adapter, so a recreated view hands
        // it the new one. Otherwise getSelectionHelper attaches the adapter when it first creates
        // the helper.
        if (selectionHelper != null) {
            selectionHelper.setAdapter(adapter);
        }
    }

    /**
     * Creates the helper on first use and wires selectionListener and the current adapter into it.
     * onDestroy nulls the field, so the next call builds a fresh helper.
     */
    final SelectionHelper getSelectionHelper() {
        if (selectionHelper == null) {
            selectionHelper = new SelectionHelper(getActivity());
            selectionHelper.setListener(selectionListener);
            selectionHelper.setAdapter(adapter);
        }
        return selectionHelper;
    }

    // 动作 1：保存已选中的照片
    private SelectionListener selectionListener = new SelectionListener() {
        @Override
        public boolean onSelectionAction(int resId) {
            switch (resId) {
                case 1:
                    presenter.savePhotos(adapter.getSelectedPhotos());
                    break;
                // Any other resId is ignored, and both paths return false.
                default:
                    break;
            }
            return false;
        }
    };

    // ====== 生命周期 ======

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sdcard_photo_list_fragment, container, false);
        activity = getActivity();

        bindViews();
        setupAdapter();
        setupRefresh();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        selectionHelper = null;
    }

    // ====== PhotoListView ======

    @Override
    public void showPhotos(ArrayList<Photo> photos) {
        adapter.setPhotos(photos);
    }

    @Override
    public void onDownloadEvent(SdcardDownloadEventModel event) {
        adapter.updateDownload(event);
    }

    @Override
    public void showEmptyView() {
        // Visibility is only written when it differs, so repeated calls change nothing;
        // hideEmptyView follows the same rule with GONE.
        if (mBackGroundView.getVisibility() != View.VISIBLE) {
            mBackGroundView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideEmptyView() {
        if (mBackGroundView.getVisibility() != View.GONE) {
            mBackGroundView.setVisibility(View.GONE);
        }
    }

    @Override
    public void startRefresh() {
        // Turning the spinner on is queued onto the view's message queue, while stopRefresh turns
        // it off immediately.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void stopRefresh() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void exitEditMode() {
        // adapter stays null until onCreateView runs, so edit-mode calls made before then do
        // nothing.
        if (adapter != null) {
            adapter.setEditMode(false);
        }
    }


    // ====== 页面事件 ======

    public void goBack() {
        // When consumeBackPress has just left edit mode the activity stays open. Otherwise the
        // activity finishes and the navigator applies its transition override.
        if (!consumeBackPress()) {
            activity.finish();
            ActivityNavigator.overrideTransition(activity, 10007);
        }
    }

    public void enterEditMode() {
        if (adapter != null) {
            adapter.setEditMode(true);
        }
    }

    public void openAlbum() {
        ActivityNavigator.openActivityClass(activity, SdcardAlbumActivity.class, 8, false);
    }


    @Override
    public boolean consumeBackPress() {
        if (adapter != null) {
            if (adapter.isEditMode()) {
                // 退出编辑模式
                adapter.setEditMode(false);
                return true;
            }
        }
        return false;
    }
}
