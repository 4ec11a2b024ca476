/*
 * Shows the photos of a connected SD card in a grid, lets the user select and import them, and
 * acts as the view half of SdcardPhotoListPresenter. onCreate binds the views, builds the
 * PhotoAdapter and wires pull-to-refresh. It then creates the presenter, which starts loading at
 * once and later drives the screen through the SdcardPhotoListView callbacks such as setPhotos,
 * showSelectedCount and showRefreshing. Selection changes in the adapter call
 * presenter.countPending, and the bottom button passes the adapter's selected photos to
 * presenter.downloadPhotos. A title tap toggles a popup filter list, and the popupWindow field is
 * the shared state that records whether that popup is open.
 */
package me.velvofen.sdcard.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.PreferenceStore;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.adapter.PhotosAdapter;
import me.velvofen.album.SdcardAlbumActivity;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.BaseActivity;
import me.velvofen.event.type.SdcardDownloadEventModel;
import me.velvofen.jigsaw.util.AnimationHelper;
import me.velvofen.sdcard.adapter.AlbumSelectAdapter;
import me.velvofen.sdcard.adapter.PhotoAdapter;
import me.velvofen.sdcard.connect.SdcardPhotoListPresenter;
import me.velvofen.sdcard.connect.SdcardStorage;
import me.velvofen.sdcard.util.SdcardEventBus;
import me.velvofen.sdcard.view.SdcardPhotoListView;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.view.RecyclerWithHeaderView;

public class SdcardPhotoListActivity extends BaseActivity implements SdcardPhotoListView {

    @BindView(R.id.grid_view)
    public RecyclerWithHeaderView mGridView;
    @BindView(R.id.no_photo)
    public TextView mBackGroundView;
    @BindView(R.id.swipe_container)
    public SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * mChoosePhotoNumTips, mSetting, mDownloadChoosed and mImportPhoto make up the bottom bar.
     * showSelectedCount and showNormalBottomBar switch these four between selection mode and
     * normal mode.
     */
    @BindView(R.id.tv_sdcard_choose_num)
    public TextView mChoosePhotoNumTips;
    @BindView(R.id.iv_sdcard_settings)
    public View mSetting;
    @BindView(R.id.btn_goto_sdcard_album)
    public View mChoosePhoto;
    @BindView(R.id.tv_import_photo)
    public TextView mImportPhoto;
    @BindView(R.id.tv_import_photo_choosed)
    public TextView mDownloadChoosed;
    @BindView(R.id.title)
    public TextView mTitle;
    @BindView(R.id.right)
    public TextView mRightMenu;
    @BindView(R.id.rl_sd_unconnect)
    public View mUnconnectView;
    @BindView(R.id.iv_photo_select_arrow)
    public View mPhotoSelectArrowIV;
    /**
     * Both tips appear only when the presenter calls showRawTip or showStorageNotEnoughTip, and
     * each hides itself when tapped.
     */
    @BindView(R.id.rl_sd_raw_tip)
    public View mRawTip;
    @BindView(R.id.rl_sd_storage_not_enough_tip)
    public View mStorageNotEnoughTip;
    @BindView(R.id.toolbar)
    public View mToolBar;

    /**
     * Non-null only while the filter popup exists. onClickTitle reads it to decide between opening
     * and closing, and the popup's dismiss listener resets it to null.
     */
    private PopupWindow popupWindow;
    private SdcardPhotoListPresenter presenter;
    private PhotoAdapter gridAdapter;


    /**
     * Closes the filter popup if there is one. The dismiss listener registered in showAlbumList
     * then clears the field and turns the arrow back.
     */
    private void dismissPopup(final View contentView, final PopupWindow popupWindow,
                              final ListView listView) {
        if (popupWindow == null) {
            return;
        }
        popupWindow.dismiss();
    }


    /**
     * up=false rotates the arrow from 0 to 180 degrees when showAlbumList builds the popup.
     * up=true rotates it from 180 back to 0 from the dismiss listener, so the arrow ends where it
     * started.
     */
    private void animateArrow(boolean up) {
        float startRotate = 0;
        float endRotate = 0;
        if (up) {
            startRotate = 180;
            endRotate = 0;
        } else {
            startRotate = 0;
            endRotate = 180;
        }
        Animation animation = AnimationHelper.createRotateAnimation(startRotate, endRotate, 0.5f, 0.5f, 100, 0, null, true);
        mPhotoSelectArrowIV.startAnimation(animation);
    }


    /**
     * Runs last in onCreate, so the presenter and adapter already exist when the activity
     * subscribes to SdcardEventBus.
     */
    private void registerEventBus() {
        SdcardEventBus.register(this);
    }

    private void bindViews() {
        ButterKnife.bind(this);
    }

    /**
     * reloadList is requested immediately, so the first load begins before onCreate returns and
     * before the first onResume calls refreshOnResume.
     */
    private void initPresenter() {
        presenter = new SdcardPhotoListPresenter(this, this);
        presenter.reloadList();
    }

    /**
     * A photo tap goes through PhotoCheckListener and opens that photo. Header checks and select
     * events only ask the presenter to recount pending items. Both recount callbacks null-check
     * presenter because it is created after this method in onCreate.
     */
    private void initGridView() {
        gridAdapter = new PhotoAdapter(this, mGridView.getRecyclerView());
        gridAdapter.setSelectListener(new PhotoCheckListener());
        gridAdapter.setItemClickListener(new PhotosAdapter.OnHeaderClickListener() {
            @Override
            public boolean onHeaderClick(int header, boolean isChecked) {
                if (presenter != null) {
                    presenter.countPending();
                }
                return false;
            }
        });
        gridAdapter.selectAll(true);
        gridAdapter.setListener(new PhotoAdapter.PhotoSelectListener() {
            @Override
            public void onPhotoClick(int position) {
                if (presenter != null) {
                    presenter.countPending();
                }
            }
        });
    }

    private void initSwipeRefresh() {
        //设置下拉刷新的按钮的颜色
        mSwipeRefreshLayout.setColorSchemeResources(R.color.google_blue,
                R.color.google_green, R.color.google_red, R.color.google_yellow);
        //为刷新按钮添加动作
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.reloadList();
            }
        });


        // Pull-to-refresh is enabled only when the grid is at its very top: the first visible
        // child must be adapter position 0 with its top edge at 0, or there must be no children.
        // For example, with item 0 scrolled to top -40 the gesture is disabled, so dragging down
        // scrolls the grid instead of refreshing.
        mGridView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                View topView = recyclerView.getChildAt(0);
                int topPosition = topView == null ? 0 : recyclerView.getChildAdapterPosition(topView);
                if (topPosition == 0 && (topView == null || topView.getTop() == 0)) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void initTitle() {
        mTitle.setText(R.string.at_sdcard_browse_title);
        mRightMenu.setText(R.string.at_sdcard_browse_imported);
    }


    @Override
    public String getPageName() {
        return "SdcardPhotoListActivity";
    }

    /**
     * Counts above 99 are capped in the badge, so 150 shows "99+" and 7 shows "7". The settings
     * icon and the import label hide, while the badge and the download label show.
     * showNormalBottomBar reverses these same four visibilities and the background.
     */
    @Override
    public void showSelectedCount(int count) {
        mChoosePhotoNumTips.setText(count > 99 ? "99+" : String.valueOf(count));

        mChoosePhotoNumTips.setVisibility(View.VISIBLE);

        mSetting.setVisibility(View.GONE);

        mDownloadChoosed.setVisibility(View.VISIBLE);

        mImportPhoto.setVisibility(View.GONE);

        mChoosePhoto.setBackgroundColor(getResources().getColor(R.color.sdcard_list_choose_num_color));
    }

    @Override
    public void setPhotos(ArrayList<Photo> photos) {
        gridAdapter.setPhotos(photos);
    }

    @Override
    public void onDownloadEvent(SdcardDownloadEventModel event) {
        gridAdapter.onDownloadEvent(event);
    }

    @Override
    public void showRawTip() {
        mRawTip.setVisibility(View.VISIBLE);
    }

    /**
     * A positive count is formatted into the importing string; for example, 3 fills its
     * placeholder with 3. Zero or a negative count falls back to the plain import label.
     */
    @Override
    public void showImportingCount(int count) {
        if (count > 0) {
            mImportPhoto.setText(String.format(getString(R.string.at_sdcard_browse_importing), count));
        } else {
            mImportPhoto.setText(R.string.at_sdcard_browse_import);
        }
    }

    /**
     * Both empty-view methods call setVisibility only when the state differs, so repeated calls
     * from the presenter change nothing.
     */
    @Override
    public void showEmptyView() {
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
    public void setEmptyText(int id) {
        mBackGroundView.setText(id);
    }

    /**
     * The spinner is posted to the layout's queue, so it turns on in a later UI-thread pass.
     * hideRefreshing, by contrast, acts immediately.
     */
    @Override
    public void showRefreshing() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void hideRefreshing() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Hands the presenter whatever selection the adapter currently holds.
     */
    @Override
    public ArrayList<Photo> getSelectedPhotos() {
        return gridAdapter.getSelectedPhotos();
    }

    /**
     * Order matters here. Views are bound before the title, grid and refresh setup touch them, and
     * the presenter is created after gridAdapter because callbacks such as setPhotos use the
     * adapter.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_image_browser);
        bindViews();
        initTitle();
        initGridView();
        initSwipeRefresh();
        initPresenter();
        SdcardStorage.getInstance().loadAsync();
        registerEventBus();
    }

    /**
     * Lets the presenter release what it holds when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    /**
     * Back is consumed and routed to the same exit as the toolbar's left button, so both leave
     * through finishWithTransition. All other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                onLeftMenuClick();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.left)
    public void onLeftMenuClick() {
        ActivityNavigator.finishWithTransition(this, 10007);
    }

    @OnClick(R.id.tv_sd_reconnect)
    public void onReconnectClick() {
        presenter.openWifiConfig();
    }

    /**
     * Runs on every resume, including the first one right after onCreate, so the presenter
     * refreshes each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        presenter.refreshOnResume();
    }

    /**
     * Logs the analytics event first, then opens SdcardAlbumActivity.
     */
    @OnClick(R.id.right)
    public void onRightMenuClick() {
        Analytics.logEvent(this, "event_sdcard_jump_to_sdcard_album");

        ActivityNavigator.openActivityClass(this, SdcardAlbumActivity.class,
                8, false);
    }

    /**
     * 保存图片到爱拍
     */
    @OnClick(R.id.btn_goto_sdcard_album)
    public void savePhotoToVelvofen() {
        // Order matters: the current selection is read and handed to the presenter before the
        // adapter's clearSelection runs.
        presenter.downloadPhotos(gridAdapter.getSelectedPhotos());
        gridAdapter.clearSelection();
    }

    /**
     * Sd卡设置
     */
    @OnClick(R.id.iv_sdcard_settings)
    public void sdcardSettings() {
        presenter.openSettings();
    }

    /**
     * Exposes the paused flag inherited from BaseActivity through the view interface, so the
     * presenter can check whether the screen is paused.
     */
    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void showUnconnectView() {
        // Visibility is set before the fade_in animation starts, so the animation plays on a
        // visible view.
        mUnconnectView.setVisibility(View.VISIBLE);
        mUnconnectView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
    }

    @Override
    public void hideUnconnectView() {
        mUnconnectView.setVisibility(View.GONE);
        mUnconnectView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
    }

    /**
     * Returns the bottom bar to normal mode. API 16 and newer use setBackground, while older
     * versions use setBackgroundDrawable with the same drawable.
     */
    @Override
    public void showNormalBottomBar() {

        mChoosePhotoNumTips.setVisibility(View.GONE);

        mSetting.setVisibility(View.VISIBLE);

        mDownloadChoosed.setVisibility(View.GONE);

        mImportPhoto.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mChoosePhoto.setBackground(getResources().getDrawable(R.drawable.sdcard_photo_list_bottom_bg));
        } else {
            mChoosePhoto.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdcard_photo_list_bottom_bg));
        }
    }

    @Override
    public void showStorageNotEnoughTip() {
        mStorageNotEnoughTip.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the RAW tip and stores true under the sdcard_raw_tip_is_shoud_show preference key.
     */
    @OnClick(R.id.rl_sd_raw_tip)
    public void onClickRawTip() {
        mRawTip.setVisibility(View.GONE);
        PreferenceStore.putBoolean("sdcard_raw_tip_is_shoud_show", true);
    }

    /**
     * Hides the storage tip and asks the presenter to open backup.
     */
    @OnClick(R.id.rl_sd_storage_not_enough_tip)
    public void onClickStorageNotEnoughTip() {
        mStorageNotEnoughTip.setVisibility(View.GONE);
        presenter.openBackup();
    }

    //============== 以下为选择框绘制代码 ============

    @OnClick(R.id.rl_photo_select_title)
    public void onClickTitle() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        } else {
            showAlbumList(mToolBar);
        }
    }

    /**
     * The popup is built only when none exists, so a call while it is open just shows the existing
     * window again below v. List rows map by position: 0 shows all items, 1 photos only and 2
     * videos. Any other position selects nothing but still closes the popup.
     */
    public void showAlbumList(View v) {
        if (popupWindow == null) {

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View contentView = layoutInflater.inflate(R.layout.popup_window_album_list, null);
            final ListView albumListView = (ListView) contentView.findViewById(R.id.album_list_view);
            AlbumSelectAdapter mAdapter = new AlbumSelectAdapter(this);
            albumListView.setAdapter(mAdapter);
            albumListView.setSelector(R.drawable.bg_color_e7e7e7);
            albumListView.setDivider(null);
            mAdapter.notifyDataSetChanged();
            albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    Logger.debug("SdcardPhotoListActivity", "onItemClick:" + position);
                    switch (position) {
                        case 0:
                            presenter.showAllPhotos();
                            break;
                        case 1:
                            presenter.showPhotoOnly();
                            break;
                        case 2:
                            presenter.showVideos();
                            break;
                    }
                    dismissPopup(contentView, popupWindow, albumListView);
                }
            });

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            // Width spans the whole screen. Height is the screen height minus whatever dpToPx
            // returns for 80 dp; for example, on a 1920 px screen where that value is 240, the
            // height is 1680 px.
            int height = displayMetrics.heightPixels - CoordinateValidator.dpToPx(SdcardPhotoListActivity.this, 80.0F);
            popupWindow = new PopupWindow(contentView, width, height);
            // Being focusable and outside-touchable, together with the empty background drawable
            // set below, lets a touch outside the window or the back key dismiss it, which fires
            // the dismiss listener.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the field here covers every way the popup closes: a list choice, a
                    // tap on the backdrop, an outside touch or the back key. The next title tap
                    // then builds a new popup.
                    popupWindow = null;
                    animateArrow(true);
                }
            });

            // A tap on the backdrop area of the content view, outside the list, closes the popup.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismissPopup(contentView, popupWindow, albumListView);
                }
            });

            // The content view paints its own translucent backdrop behind the list, while the
            // window's background stays the empty ColorDrawable.
            contentView.setBackgroundColor(Color.parseColor("#66000000"));


            ColorDrawable dw = new ColorDrawable();
            popupWindow.setBackgroundDrawable(dw);

            // Only the list slides in from the top while the arrow turns. Both happen only when
            // the popup is newly built.
            albumListView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_enter_from_top));
            animateArrow(false);
        }
        popupWindow.showAsDropDown(v, 0, 0);

    }

    /**
     * Converts the grid index i to a photo index through gridAdapter.toPhotoIndex before asking
     * the presenter to open that photo.
     */
    class PhotoCheckListener implements PhotosAdapter.OnItemCheckListener {

        @Override
        public boolean onItemCheck(int i, boolean b) {
            presenter.openPhotoAt(gridAdapter.toPhotoIndex(i));
            return false;
        }
    }
}
