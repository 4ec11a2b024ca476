/*
 * Wires VipBuyActivity's annotated view fields and its pay-button click to the views found in a
 * source view, and clears them again on unbind. The constructor looks up each required view by id
 * with its expected type and assigns it straight into the activity's public fields. unbind nulls
 * those fields, detaches the click listener and forgets the target, so it can run only once.
 */
package me.velvofen.vip.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;

public class VipBuyActivity_ViewBinding implements Unbinder {
    /**
     * A non-null target means the bindings are live; unbind sets it to null so that a second call
     * fails.
     */
    private VipBuyActivity target;

    /**
     * Kept only so unbind can remove the click listener it set.
     */
    private View toPayView;

    public VipBuyActivity_ViewBinding(final VipBuyActivity target, View source) {
        this.target = target;

        // Each lookup names the field in its description, so a missing or mismatched view produces
        // an error that points at the field.
        target.llLoaded = Utils.findRequiredViewAsType(source, R.id.ll_loaded, "field 'llLoaded'", LinearLayout.class);
        target.llLoading = Utils.findRequiredViewAsType(source, R.id.ll_loading, "field 'llLoading'", LinearLayout.class);

        target.ivHeaderBg = Utils.findRequiredViewAsType(source, R.id.iv_header_bg, "field 'ivHeaderBg'", ImageView.class);
        target.tvExpireTime = Utils.findRequiredViewAsType(source, R.id.tv_vip_expire_time, "field 'tvExpireTime'", TextView.class);

        target.ivVipBottomDemo = Utils.findRequiredViewAsType(source, R.id.iv_vip_bottom_demo, "field 'ivVipBottomDemo'", ImageView.class);

        target.tvVipPriceOriginal = Utils.findRequiredViewAsType(source, R.id.tv_vip_price_original, "field 'tvVipPriceOriginal'", TextView.class);
        target.tvVipPriceDiscount = Utils.findRequiredViewAsType(source, R.id.tv_vip_price_discount, "field 'tvVipPriceDiscount'", TextView.class);
        target.tvVipPriceNowMark = Utils.findRequiredViewAsType(source, R.id.tv_vip_price_now_mark, "field 'tvVipPriceNowMark'", TextView.class);
        target.tvVipPriceNowPrice = Utils.findRequiredViewAsType(source, R.id.tv_vip_price_now_price, "field 'tvVipPriceNowPrice'", TextView.class);
        target.tvVipPriceNowUnit = Utils.findRequiredViewAsType(source, R.id.tv_vip_price_now_unit, "field 'tvVipPriceNowUnit'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.tv_vip_to_pay, "method 'onClick'");
        toPayView = view;
        // The debouncing listener filters out rapid repeat taps before forwarding to the
        // activity's onClick, so the pay dialog is not opened twice by one burst of taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        VipBuyActivity target = this.target;
        // A second unbind throws instead of silently passing, because the target has already been
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llLoaded = null;
        target.llLoading = null;

        target.ivHeaderBg = null;
        target.tvExpireTime = null;

        target.ivVipBottomDemo = null;

        target.tvVipPriceOriginal = null;
        target.tvVipPriceDiscount = null;
        target.tvVipPriceNowMark = null;
        target.tvVipPriceNowPrice = null;
        target.tvVipPriceNowUnit = null;

        toPayView.setOnClickListener(null);
        toPayView = null;
    }
}
