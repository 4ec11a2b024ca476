/*
 * Helpers for the print flow. They fetch the promotion config to show a banner and/or a coupon
 * dialog, and share the coupon through two share menus. They also run checks on a photo selection
 * that show a dialog or toast and return true when the flow should stop. The UI entry points
 * return early unless the context is an Activity that is not finishing. Promotion results arrive
 * through OrderApi callbacks.
 */
package me.velvofen.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solsator.sdk.BaseApi.BusinessCallback;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.api.OrderApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.PromotionConf;
import com.solsator.sdk.model.ShareMenu;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.DialogUtil;
import com.solsator.sdk.util.DialogUtil.ConfirmCallback;

import java.util.ArrayList;
import java.util.HashMap;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.print.OrderListActivity;
import me.velvofen.share.ShareMenus;
import me.velvofen.transfer.TransferActivity;

public class PrintPromotionUtils {
    /**
     * Shows the coupon dialog only when the response succeeds and the config says to show;
     * failures are ignored silently.
     */
    public static void checkPromotion(final Context context) {
        new OrderApi().getPromotionConf(new BusinessCallback<PromotionConf>() {
            @Override
            public void onSuccess(BusinessResponse response, PromotionConf object, String serviceTag) {
                if (!response.isSuccess() || !object.isShow()) {
                    return;
                }
                if (context == null || !(context instanceof Activity)) {
                    return;
                }
                if (((Activity) context).isFinishing()) {
                    return;
                }
                showCouponDialog(context, object);
            }

            @Override
            public void onFailure(BusinessResponse response, PromotionConf object, String serviceTag) {

            }
        });
    }

    /**
     * Hides the banner on failure or an unsuccessful response. When the config says to show, it
     * makes the banner visible, focused and clickable into the coupon dialog. isShowPopup is
     * checked separately, so the dialog can open by itself even while the banner is hidden.
     */
    public static void loadPromotionBanner(final Context context, final SimpleDraweeView banner) {
        new OrderApi().getPromotionConf(new BusinessCallback<PromotionConf>() {
            @Override
            public void onSuccess(BusinessResponse response, final PromotionConf object, String serviceTag) {
                if (banner == null) {
                    return;
                }
                if (!response.isSuccess()) {
                    banner.setVisibility(View.GONE);
                    return;
                }
                if (object.isShow()) {
                    banner.setVisibility(View.VISIBLE);
                    banner.setFocusable(true);
                    banner.setFocusableInTouchMode(true);
                    banner.requestFocus();
                    banner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.onEvent("event_print_ad");
                            showCouponDialog(context, object);
                        }
                    });
                    ImageCacheHelper.showUrl(object.getPicUrl(), banner);
                } else {
                    banner.setVisibility(View.GONE);
                }
                if (object.isShowPopup()) {
                    showCouponDialog(context, object);
                }
            }

            @Override
            public void onFailure(BusinessResponse response, PromotionConf object, String serviceTag) {
                if (banner != null) {
                    banner.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The Share button logs an event, starts sharing and then dismisses the dialog; the title and
     * content fill the two text views.
     */
    public static void showCouponDialog(final Context context, final PromotionConf object) {
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        if (((Activity) context).isFinishing()) {
            return;
        }
        CustomDialog2 couponDialog = new CustomDialog2.CustomDialogBuilder(context, R.layout.dialog_coupon_share).build();
        final Dialog dialog = couponDialog.show();
        View contentView = couponDialog.getContentView();
        TextView shareNumView = (TextView) contentView.findViewById(R.id.coupon_share_num);
        TextView rewardDescView = (TextView) contentView.findViewById(R.id.coupon_reward_desc);
        Button share = (Button) (contentView.findViewById(R.id.coupon_share));
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("event_print_ad_to_share");
                shareCoupon(context, object);
                dialog.dismiss();
            }
        });
        shareNumView.setText(object.getTitle());
        rewardDescView.setText(object.getContent());
        dialog.show();
    }

    /**
     * Builds the share payload from the config's icon, share title, page URL and share content,
     * and passes no image.
     */
    private static void shareCoupon(Context context, PromotionConf conf) {
        HashMap<String, String> shareImgObj = new HashMap<>();
        shareImgObj.put("icon", conf.getIconUrl());
        shareImgObj.put("title", conf.getWxTitle());
        shareImgObj.put("url", conf.getPageUrl());
        shareImgObj.put("content", conf.getWxContent());
        ArrayList<ShareMenu> menus = new ArrayList<>();
        ShareMenus.addShareMenu(menus, "ATShareToWechatSession", true);
        ShareMenus.addShareMenu(menus, "ATShareToWechatTimeline", true);
        ShareHelper2.shareWithImage(context, null, shareImgObj, menus);
    }

    /**
     * Returns true and shows a dialog when any photo is not synced, e.g. 3 unsynced photos put 3
     * into the message. Confirming opens TransferActivity; cancelling only dismisses.
     */
    public static boolean promptUnuploaded(final Activity activity, ArrayList<Photo> photos) {
        int unuploadedCount = countNotSynced(photos);
        if (unuploadedCount > 0) {
            DialogUtil.showCustomDialog(activity, null, activity.getString(R.string.photo_select_unupload_tips, unuploadedCount),
                    activity.getString(R.string.common_ok), activity.getString(R.string.added_to_waiting_list_view), new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            DialogUtil.dismiss();
                            activity.startActivity(new Intent(activity, TransferActivity.class));
                        }

                        @Override
                        public void onCancel() {
                            DialogUtil.dismiss();
                        }
                    }, true, true);
            return true;
        }
        return false;
    }

    /**
     * Returns true and shows a toast when fewer than 10 photos are selected, e.g. 9 shows the
     * toast while 10 passes.
     */
    public static boolean warnPhotoCount(Context context, ArrayList<Photo> data) {
        if (isBelowMinimumCount(data.size())) {
            Toast.makeText(context, R.string.print_alert_photo_number, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * Returns true and shows a toast when at least one video is in the list.
     */
    public static boolean warnVideoAndRaw(Context context, ArrayList<Photo> photos) {
        int videoCount = countVideos(photos);
        if (videoCount > 0) {
            Toast.makeText(context, R.string.print_alert_has_video_and_raw, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    public static void showUnpaidOrderDialog(final Context context) {
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        if (((Activity) context).isFinishing()) {
            return;
        }
        DialogUtil.showConfirm(context, context.getResources().getString(R.string.tip),
                context.getResources().getString(R.string.print_alert_unpayed_order), new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        DialogUtil.dismiss();
                        Intent intent = new Intent(context, OrderListActivity.class);
                        ActivityNavigator.startIntent((Activity) context, intent, 0, false);
                    }

                    @Override
                    public void onCancel() {
                        DialogUtil.dismiss();
                    }
                });
    }

    /**
     * Threshold is 10: any size from 0 to 9 is below the minimum.
     */
    public static boolean isBelowMinimumCount(int size) {
        return 10 > size;
    }

    /**
     * Any indexSync value other than 1, not only 0, counts as unsynced.
     */
    public static int countNotSynced(ArrayList<Photo> photos) {
        int count = 0;
        for (Photo photo : photos) {
            if (1 != photo.getIndexSync()) {
                count++;
            }
        }
        return count;
    }

    public static int countVideos(ArrayList<Photo> photos) {
        int count = 0;
        for (Photo photo : photos) {
            if (Photo.isVideo(photo)) {
                count++;
            }
        }
        return count;
    }

    /**
     * A photo is low resolution when its shorter side is under 635 or its longer side is under
     * 890. For example, 800x600 fails on 600; 880x640 passes the first check but fails on 880;
     * 1000x700 passes both.
     */
    public static boolean isLowResolution(Photo photo) {
        int thumbSize = 610 + 25;
        if (thumbSize > Math.min(photo.getImageWidth(), photo.getImageHeight())) {
            return true;
        }
        int printSize = 856 + 34;
        return printSize > Math.max(photo.getImageWidth(), photo.getImageHeight());
    }

    /**
     * Photos whose larger dimension is 0 are skipped, so missing sizes are not counted as low
     * resolution.
     */
    public static int countLowResolution(ArrayList<Photo> photos) {
        int count = 0;
        for (Photo photo : photos) {
            if (0 == Math.max(photo.getImageWidth(), photo.getImageHeight())) {
                continue;
            }
            if (isLowResolution(photo)) {
                count++;
            }
        }
        return count;
    }
}
