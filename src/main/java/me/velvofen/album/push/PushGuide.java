/*
 * Shows a one-time promotional dialog filled from a PushInfo. show() runs once per instance, only
 * after setPushInfo has supplied a PushInfo and only when Upgrade2tbUtils.shouldShowPush allows
 * it. It builds a CustomDialog2 from the guide layout, binds the subviews, fills their texts and
 * registers this object as click listener, then showDialog displays it and records the push when
 * the context is a live Activity. Every click dismisses the dialog and logs an analytics event;
 * confirm then opens the link, shares or queries the upgrade status.
 */
package me.velvofen.album.push;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.model.PushInfo;
import com.solsator.sdk.util.CoordinateValidator;

import java.util.HashMap;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.util.ConfigUtil;
import me.velvofen.util.CustomDialog2;
import me.velvofen.util.ShareHelper2;
import me.velvofen.util.ShareTargets;
import me.velvofen.util.UrlRouter;
import me.velvofen.util.Upgrade2tbUtils;

public class PushGuide implements View.OnClickListener {

    private Context context;

    private PushInfo pushInfo;

    /**
     * Set as soon as show passes its checks, so it stays true even when showDialog skips the
     * display.
     */
    private boolean shown = false;
    private TextView volumeView, descView, cancelView, confirmView;
    private RelativeLayout layout;
    private Dialog dialog;

    public PushGuide(Context context) {
        this.context = context;
    }

    /**
     * The root comes from the dialog's content view, so this runs only after the dialog is built
     * in show.
     */
    private void bindViews(View root) {
        volumeView = (TextView) root.findViewById(R.id.push_volume);
        descView = (TextView) root.findViewById(R.id.push_desc);
        cancelView = (TextView) root.findViewById(R.id.push_cancel);
        confirmView = (TextView) root.findViewById(R.id.push_confirm);
        layout = (RelativeLayout) root.findViewById(R.id.push_layout);
    }

    private void bindListeners() {
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        layout.setOnClickListener(this);
    }

    /**
     * pushInfo is non-null here because show returns early without it.
     */
    private void fillViews() {
        volumeView.setText(pushInfo.getVolume());
        descView.setText(pushInfo.getDesc());
        cancelView.setText(pushInfo.getCancelText());
        confirmView.setText(pushInfo.getConfirmText());
    }

    private void showDialog() {
        // saveProfileGuidePush runs only when this check passes, so a push is recorded only if the
        // dialog is shown to a non-finishing Activity.
        if (context != null
                && context instanceof Activity
                && !((Activity) context).isFinishing()) {
            dialog.show();
            Upgrade2tbUtils.saveProfileGuidePush(pushInfo);
        }
    }

    private void dismissDialog() {
        // The dialog exists here, since clicks arrive only after show has built it and bound the
        // listeners.
        dialog.dismiss();
    }

    private void openConfirmLink() {
        new UrlRouter(pushInfo.getConfirmLink()).start(context);
    }

    private void shareToWechat() {
        // Builds the share parameters: an icon link chosen by CoordinateValidator.isChina, the
        // title string, the promotion URL from ConfigUtil and a fixed transaction tag.
        HashMap<String, String> params = new HashMap<String, String>();
        String iconLink = CoordinateValidator.isChina() ?
                "http://c.static.photoshare.example/activity/2048/img/icon-cn.png" :
                "http://c.static.photoshare.example/activity/2048/img/icon-en.png";
        params.put("icon", iconLink);
        params.put("title", context.getString(R.string.upgrade2tb_title));
        params.put("url", ConfigUtil.getConfig().getPromotionUrl());
        params.put("transaction", "upgrade2tb_");
        ShareHelper2.shareDefault(context, "ATShareToWechatTimeline", params);
    }


    public void show() {
        // Repeated calls and a missing PushInfo return before anything is built.
        if (shown || pushInfo == null) return;
        if (!Upgrade2tbUtils.shouldShowPush(pushInfo)) return;
        shown = true;

        CustomDialog2 custom = new CustomDialog2.CustomDialogBuilder(context,
                R.layout.guide_push).build();
        dialog = custom.show();
        View root = custom.getContentView();

        bindViews(root);
        fillViews();
        bindListeners();

        showDialog();
    }

    public void setPushInfo(PushInfo pushInfo) {
        this.pushInfo = pushInfo;
    }

    @Override
    public void onClick(View v) {
        dismissDialog();
        // Cancel and the background layout both log the cancel event; clicks on any other view
        // only dismiss.
        switch (v.getId()) {
            case R.id.push_cancel:
            case R.id.push_layout:
                Analytics.onEvent("event_guide_upgrade2tb_cancel");
                break;
            case R.id.push_confirm:
                Analytics.onEvent("event_guide_upgrade2tb_confirm");
                // On confirm, SolsatorSdk.isAzService() takes precedence: it opens the link and
                // records the confirm. Next, a share request goes to the WeChat timeline, or falls
                // back to the link when WeChat is missing. Otherwise the upgrade status is
                // queried.
                if (SolsatorSdk.isAzService()) {
                    openConfirmLink();
                    Upgrade2tbUtils.setAmazonClickConfirm(true);
                } else if (pushInfo.isNeedShare()) {
                    if (ShareTargets.isWeChatInstalled()) {
                        shareToWechat();
                    } else {
                        openConfirmLink();
                    }
                } else {
                    Upgrade2tbUtils.queryUpgradeStatus();
                }
                break;
        }
    }
}
