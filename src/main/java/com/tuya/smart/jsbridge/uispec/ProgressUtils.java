/*
 * Shows and hides one process-wide loading dialog that has an animated image and optional tip
 * text. The public entry points are synchronized on the class. A hide counter lets a show queued
 * from a background thread be dropped if a hide has run since it was queued. Hiding dismisses the
 * dialog only while its activity is still alive, and it clears the stored reference whenever one
 * is held.
 */
package com.tuya.smart.jsbridge.uispec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.tuya.smart.jsbridge.R;
import com.solsator.sdk.util.Logger;

public class ProgressUtils {

    /**
     * The single shared dialog; it is null before the first show and after each hide.
     */
    private static Dialog mLoadingInPageAnimView;

    /**
     * Incremented on every hide and never reset; it is compared with a snapshot taken when a show
     * is posted to the UI thread.
     */
    private static int sHideCount;

    private ProgressUtils() {

    }

    public static synchronized void hideLoadingAnimViewInPage() {
        sHideCount++;
        if (mLoadingInPageAnimView != null) {
            if (mLoadingInPageAnimView.isShowing()) {
                // The dialog was created with a theme, so its context wraps the context passed to
                // show; getBaseContext reaches the original context.
                Context context = ((ContextWrapper) mLoadingInPageAnimView.getContext()).getBaseContext();
                if (context instanceof Activity) {
                    // A finishing Activity is left untouched. Only the reference is dropped before
                    // returning.
                    if (context instanceof Activity && ((Activity) context).isFinishing()) {
                        mLoadingInPageAnimView = null;
                        return;
                    }
                    // isDestroyed exists only from API 17, so older versions check only
                    // isFinishing before dismissing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                            && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        mLoadingInPageAnimView.dismiss();
                    } else if (!((Activity) context).isFinishing()) {
                        mLoadingInPageAnimView.dismiss();
                    }
                } else {
                    mLoadingInPageAnimView.dismiss();
                }
            }
            mLoadingInPageAnimView = null;
        }
    }

    public static synchronized void showLoadingAnimViewInPage(final Context context) {
        showLoadingAnimViewInPage(context, "");
    }

    public static synchronized void showLoadingAnimViewInPage(final Context context, final String tip) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Off the main thread, the dialog can be shown only through an Activity's UI thread; any
        // other context is logged and nothing is shown.
        boolean isMainThread = UiThreadUtil.isMainThread();
        if (isMainThread) {
            inPageAnimViewLoadingShow(context, tip);
        } else {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Snapshot of the hide count. Example: the snapshot is 4, a hide raises the count
                // to 5, and the posted task sees 4 != 5, so it skips the stale show.
                final int hideCount = sHideCount;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (ProgressUtils.class) {
                            if (hideCount == sHideCount) {
                                inPageAnimViewLoadingShow(context, tip);
                            }
                        }
                    }
                });
            } else {
                Logger.error("hehe", "Context is not an Activity or in MainThread ");
            }
        }
    }

    private static void inPageAnimViewLoadingShow(final Context context, final String tip) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // A dialog that is already showing is kept, so a second show neither stacks dialogs nor
        // updates the tip.
        if (mLoadingInPageAnimView == null || !mLoadingInPageAnimView.isShowing()) {
            mLoadingInPageAnimView = new Dialog(context, R.style.loadingDialog);
            View view = LayoutInflater.from(context).inflate(R.layout.uispces_dialog_loading_in_page_anim, null);
            TextView tv = (TextView)view.findViewById(R.id.tv_loading);
            // An empty tip keeps the layout's own text.
            if (!TextUtils.isEmpty(tip)) {
                tv.setText(tip);
            }
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.iv_loading);
            BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                }
            };
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse("res://" + context.getPackageName() + "/" + R.drawable.uispecs_homepage_anim_upgrade))
                    .setAutoPlayAnimations(true)
                    .setControllerListener(listener)
                    .build();
            simpleDraweeView.setController(controller);
            mLoadingInPageAnimView.setCanceledOnTouchOutside(false);
            mLoadingInPageAnimView.setContentView(view);
            mLoadingInPageAnimView.show();
        }
    }
}
