/*
 * Does the view lookup and click wiring that ButterKnife.bind(this) in SdcardPhotoListActivity
 * sets off. Each required view is found in the source view by id and assigned straight to the
 * activity's public field. Where the activity has an @OnClick method, the view gets a
 * DebouncingOnClickListener that forwards to it. The eight View fields keep every clickable view,
 * including those with no activity field, so unbind can detach their listeners. unbind works once:
 * it nulls the target, every bound field and every listener, and a second call throws
 * IllegalStateException.
 */
package me.velvofen.sdcard.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;
import me.velvofen.view.RecyclerWithHeaderView;

public class SdcardPhotoListActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. unbind treats null here as a sign that it has
     * already run.
     */
    private SdcardPhotoListActivity target;
    private View settingsView;
    private View choosePhotoView;
    private View rightMenuView;
    private View rawTipView;
    private View storageTipView;
    private View leftMenuView;
    private View reconnectView;
    private View selectTitleView;

    /**
     * findRequiredView and findRequiredViewAsType fail if the id is missing from the layout or the
     * view has another type. The description string names the field or method for that error.
     */
    public SdcardPhotoListActivity_ViewBinding(final SdcardPhotoListActivity target, final View source) {
        this.target = target;

        target.mGridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'mGridView'", RecyclerWithHeaderView.class);
        target.mBackGroundView = Utils.findRequiredViewAsType(source, R.id.no_photo, "field 'mBackGroundView'", TextView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mChoosePhotoNumTips = Utils.findRequiredViewAsType(source, R.id.tv_sdcard_choose_num, "field 'mChoosePhotoNumTips'", TextView.class);
        settingsView = Utils.findRequiredView(source, R.id.iv_sdcard_settings, "field 'mSetting' and method 'sdcardSettings'");
        target.mSetting = settingsView;
        // DebouncingOnClickListener filters rapid repeated clicks before forwarding, so one burst
        // of taps on a button reaches the activity method once.
        settingsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sdcardSettings();
            }
        });
        choosePhotoView = Utils.findRequiredView(source, R.id.btn_goto_sdcard_album, "field 'mChoosePhoto' and method 'savePhotoToVelvofen'");
        target.mChoosePhoto = choosePhotoView;
        choosePhotoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.savePhotoToVelvofen();
            }
        });
        target.mImportPhoto = Utils.findRequiredViewAsType(source, R.id.tv_import_photo, "field 'mImportPhoto'", TextView.class);
        target.mDownloadChoosed = Utils.findRequiredViewAsType(source, R.id.tv_import_photo_choosed, "field 'mDownloadChoosed'", TextView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        rightMenuView = Utils.findRequiredView(source, R.id.right, "field 'mRightMenu' and method 'onRightMenuClick'");
        // The right menu is first fetched untyped for its click listener, then cast to TextView
        // separately for the mRightMenu field.
        target.mRightMenu = Utils.castView(rightMenuView, R.id.right, "field 'mRightMenu'", TextView.class);
        rightMenuView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRightMenuClick();
            }
        });
        // mUnconnectView, mPhotoSelectArrowIV and mToolBar need no cast because their fields are
        // declared as plain View.
        target.mUnconnectView = Utils.findRequiredView(source, R.id.rl_sd_unconnect, "field 'mUnconnectView'");
        target.mPhotoSelectArrowIV = Utils.findRequiredView(source, R.id.iv_photo_select_arrow, "field 'mPhotoSelectArrowIV'");
        rawTipView = Utils.findRequiredView(source, R.id.rl_sd_raw_tip, "field 'mRawTip' and method 'onClickRawTip'");
        target.mRawTip = rawTipView;
        rawTipView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickRawTip();
            }
        });
        storageTipView = Utils.findRequiredView(source, R.id.rl_sd_storage_not_enough_tip, "field 'mStorageNotEnoughTip' and method 'onClickStorageNotEnoughTip'");
        target.mStorageNotEnoughTip = storageTipView;
        storageTipView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickStorageNotEnoughTip();
            }
        });
        target.mToolBar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
        // left, tv_sd_reconnect and rl_photo_select_title are bound only for their clicks; they
        // are kept in this class's fields but assigned to no activity field.
        leftMenuView = Utils.findRequiredView(source, R.id.left, "method 'onLeftMenuClick'");
        leftMenuView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLeftMenuClick();
            }
        });
        reconnectView = Utils.findRequiredView(source, R.id.tv_sd_reconnect, "method 'onReconnectClick'");
        reconnectView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReconnectClick();
            }
        });
        selectTitleView = Utils.findRequiredView(source, R.id.rl_photo_select_title, "method 'onClickTitle'");
        selectTitleView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTitle();
            }
        });
    }

    @Override
    public void unbind() {
        // target is copied to a local before the field is cleared, so the activity's fields can
        // still be nulled below.
        final SdcardPhotoListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGridView = null;
        target.mBackGroundView = null;
        target.mSwipeRefreshLayout = null;
        target.mChoosePhotoNumTips = null;
        target.mSetting = null;
        target.mChoosePhoto = null;
        target.mImportPhoto = null;
        target.mDownloadChoosed = null;
        target.mTitle = null;
        target.mRightMenu = null;
        target.mUnconnectView = null;
        target.mPhotoSelectArrowIV = null;
        target.mRawTip = null;
        target.mStorageNotEnoughTip = null;
        target.mToolBar = null;

        // Detaching each listener removes the anonymous classes, which hold the activity, from the
        // views.
        settingsView.setOnClickListener(null);
        this.settingsView = null;
        choosePhotoView.setOnClickListener(null);
        this.choosePhotoView = null;
        rightMenuView.setOnClickListener(null);
        this.rightMenuView = null;
        rawTipView.setOnClickListener(null);
        this.rawTipView = null;
        storageTipView.setOnClickListener(null);
        this.storageTipView = null;
        leftMenuView.setOnClickListener(null);
        this.leftMenuView = null;
        reconnectView.setOnClickListener(null);
        this.reconnectView = null;
        selectTitleView.setOnClickListener(null);
        this.selectTitleView = null;
    }
}
