/*
 * Shows the VIP tip for users who are not VIP and hides it for VIP users, changing the view's
 * visibility only when it actually differs.
 */
package me.velvofen.transfer;

import android.view.View;
import android.widget.TextView;

import me.velvofen.R;

public class VipTipView {

    private TextView vipTipView;

    public VipTipView(View contentView) {
        vipTipView = (TextView) contentView.findViewById(R.id.vip_tip);
    }

    private void showVipTip() {
        if (vipTipView.getVisibility() != View.VISIBLE) {
            vipTipView.setVisibility(View.VISIBLE);
        }
    }

    public void hideVipTip() {
        if (vipTipView.getVisibility() != View.GONE) {
            vipTipView.setVisibility(View.GONE);
        }
    }

    public void updateVipTip(boolean isVip) {
        if (isVip) {
            hideVipTip();
        } else {
            showVipTip();
        }
    }

}
