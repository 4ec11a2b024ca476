/*
 * Static helpers that open the app's screens. Most build an explicit Intent for one target
 * activity, attach the extras that screen reads, and pass it to startIntent or
 * startIntentForResult. Those two start the activity, optionally finish the caller, and then apply
 * an enter/exit animation pair. The pair comes from the numeric code table in overrideTransition,
 * so a transition int passed to these helpers is one of those codes. Several methods skip that
 * path and start or animate directly, and some use fixed request codes such as 10001 to 10005 to
 * identify the result when it comes back. Printing first checks the gesture password, and named
 * routes resolve through DeepLinkRouter.routes.
 */
package me.velvofen.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.model.Share;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.about.VelvofenWebActivity;
import me.velvofen.album.AlbumActivity;
import me.velvofen.album.FavorActivity;
import me.velvofen.album.QuatrainAlbumActivity;
import me.velvofen.album.SdcardAlbumActivity;
import me.velvofen.album.TabsActivity;
import me.velvofen.album.VideoActivity;
import me.velvofen.app.VelvofenLauncher;
import me.velvofen.browser.PhotoBrowserActivity;
import me.velvofen.buy.activity.SdOrderDetailActivity;
import me.velvofen.filter.FavorFilterActivity;
import me.velvofen.filter.FilterPackageViewActivity;
import me.velvofen.gesturePassword.GesturePasswordUtil;
import me.velvofen.login.BindAndChangePhoneEmailActivity;
import me.velvofen.login.ForgetPasswordAndValidation;
import me.velvofen.order.CouponActivity;
import me.velvofen.order.OrderDetailActivity;
import me.velvofen.places.VelvofenMapsActivity;
import me.velvofen.places.CityActivity;
import me.velvofen.places.MapPhotoActivity;
import me.velvofen.print.InchSelectActivity;
import me.velvofen.print.PrintActivity;
import me.velvofen.print.PrintPhotosViewActivity;
import me.velvofen.print.PrintPreviewActivity;
import me.velvofen.print.ReceiverActivity;
import me.velvofen.quatrain.activity.QuatrainGuideActivity;
import me.velvofen.service.GeoHashLevel;
import me.velvofen.share.MakePhotoStoryActivity;
import me.velvofen.share.ShareSaveDoneActivity;
import me.velvofen.share.SingleShareActivity;

public class ActivityNavigator {

    /**
     *  Open tabs
     * @param activity
     */
    public static void openTabs(Activity activity) {
        // Starts the tabs screen and sets the forward slide pair directly. Unlike openTabsIntent
        // it has no null check and no option to finish the caller.
        activity.startActivity(new Intent(activity, TabsActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The caller finishes first and the override follows, so the chosen code animates this
     * activity's exit. The same table is used as for starting screens; codes 1, 4 and 6 are the
     * pairs whose exit animation moves or scales the closing screen out.
     */
    public static void finishWithTransition(Activity activity, int transition) {
        activity.finish();
        overrideTransition(activity, transition);
    }

    /**
     * The photo list goes through the Serializable overload of putExtra, because ArrayList is
     * Serializable. Every Photo in it must therefore serialize at runtime, or the extras cannot be
     * written when the activity starts.
     */
    public static void openPrintPreview(Activity activity, int position, int photoSource, ArrayList<Photo> photos, int printSize, boolean finishCurrent) {

        Intent intent = new Intent(activity, PrintPreviewActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("photoSource", photoSource);
        intent.putExtra("photos", photos);
        intent.putExtra("printSize", printSize);

        // Transition 0 is the right-to-left slide, and request code 10005 identifies the print
        // preview result in the caller's onActivityResult.
        startIntentForResult(activity, intent, 0, finishCurrent, 10005);

    }

    //coupon
    public static void openCoupon(Activity activity, int couponId, int transition, boolean finishCurrent) {
        // Request code 10001 identifies the coupon screen's result. The coupon id travels under
        // "extra_coupon_id", the same key the print and order helpers use.
        Intent intent = new Intent(activity, CouponActivity.class);
        intent.putExtra("extra_coupon_id", couponId);
        ActivityNavigator.startIntentForResult(activity, intent, transition, finishCurrent, 10001);
    }
    /**
     *  Open photo browser
     *
     * @param activity
     * @param mBrowserType
     * @param finishCurrent
     * @param position
     */
    public static void openPhotoBrowser(Activity activity, int mBrowserType,int arg,boolean finishCurrent,int position) {

        // Transition -1 matches no case in overrideTransition, so the default slide_none pair
        // applies and the browser appears without motion.
        Intent intent = new Intent(activity, PhotoBrowserActivity.class);
        intent.putExtra("mBrowserType",mBrowserType);
        intent.putExtra("position", position);
        startIntent(activity, intent, -1, finishCurrent);
    }

    public static void openReceiver(Activity activity, int receiverId, String orderId, boolean finishCurrent) {
        // The screen opens for result with request code 10003 and the forward slide (code 0). The
        // order id is a String here, while the receiver id is an int.
        Intent intent = new Intent(activity, ReceiverActivity.class);
        intent.putExtra("receiver_id", receiverId);
        intent.putExtra("order_id",orderId);
        startIntentForResult(activity,intent,0,finishCurrent,10003);

    }

    public static void openTabsIntent(Activity activity, int transition, boolean finishCurrent) {
        // Same target as openTabs, but this goes through startIntent, so the caller picks the
        // animation code and whether to finish, and a null activity is a no-op.
        Intent intent = new Intent();
        intent.setClass(activity, TabsActivity.class);
        startIntent(activity,intent,transition,finishCurrent);
    }

    /**
     *  Open photo browser for a certain album
     *
     * @param activity
     * @param position
     * @param finishCurrent
     * @param albumId
     */
    public static void openPhotoBrowserAlbum(Activity activity, int position, boolean finishCurrent, int arg,String albumId) {

        // Browser type 6 is fixed here and the "position" extra is filled from the arg parameter.
        // Transition -1 falls to the default no-motion pair, as in openPhotoBrowser.
        Intent intent = new Intent(activity, PhotoBrowserActivity.class);
        intent.putExtra("mBrowserType", 6);
        intent.putExtra("position", arg);
        intent.putExtra("albumId", albumId);
        startIntent(activity, intent, -1, finishCurrent);
    }

    /**
     *  Open the city activity
     * @param activity
     */
    public static void openCity(Activity activity,int transition, boolean finishCurrent,String mCityHash) {
        // The extra is put before setClass; order does not matter because both only fill in the
        // same Intent before it is started.
        Intent intent = new Intent();
        intent.putExtra("cityHash",mCityHash);
        intent.setClass(activity, CityActivity.class);
        startIntent(activity,intent,transition,finishCurrent);
    }

    /**
     * Open the photoBrowser for a city
     * @param activity
     * @param finishCurrent
     * @param hashCode
     */
    public static void openPhotoBrowserCity(Activity activity, int arg, boolean finishCurrent, String hashCode,int position) {
        // Browser type 0 is paired with the "cityHash" extra, the same key openCity and the
        // single-share helpers use for the city geohash.
        Intent intent = new Intent(activity, PhotoBrowserActivity.class);
        intent.putExtra("mBrowserType", 0);
        intent.putExtra("cityHash", hashCode);
        intent.putExtra("position", position);
        startIntent(activity, intent, -1, finishCurrent);
    }

    /**
     * open the Album activity
     * @param activity
     * @param transition
     * @param finishCurrent
     * @param albumId
     * @param title
     */
    public static void openAlbum(Activity activity, int transition, boolean finishCurrent, String albumId, String title) {

        // The album id and title travel as plain String extras under "albumId" and "albumTitle".
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("albumTitle", title);
        startIntent(activity, intent, transition, finishCurrent);

    }

    /**
     * Open the Map photo activity
     * @param activity
     * @param transition
     * @param finishCurrent
     * @param geoHash
     * @param level
     */
    public static void openMapPhoto(Activity activity, int transition, boolean finishCurrent, String geoHash, GeoHashLevel level) {
        // The GeoHashLevel is flattened into its hash length and block count, so the receiver
        // reads two plain values instead of the level object. A null level throws
        // NullPointerException at the getHashLength call.
        Intent intent = new Intent();
        intent.putExtra("geoHash", geoHash);
        intent.putExtra("hashLength", level.getHashLength());
        intent.putExtra("blockNums", level.getBlockNums());
        intent.setClass(activity, MapPhotoActivity.class);

        startIntent(activity, intent, transition, finishCurrent);
    }

    /**
     *  Open photo story with selected photos.
     *
     * @param activity
     * @param transition
     * @param finishCurrent
     * @param selectedPhotos
     */
    public static void openPhotoStory(Activity activity, int transition, boolean finishCurrent,
                                      ArrayList<Photo> selectedPhotos) {
        // The selected photos go through the Serializable putExtra overload under "extra_photos",
        // like the other photo-list helpers.
        Intent intent = new Intent(activity, MakePhotoStoryActivity.class);
        intent.putExtra("extra_photos", selectedPhotos);
        startIntent(activity, intent, transition, finishCurrent);
    }

    /**
     * Start intent without result
     * @param activity
     * @param intent
     * @param transition
     * @param finishCurrent
     */
    public static void startIntent(Activity activity, Intent intent, int transition, boolean finishCurrent) {

        // A null activity turns the whole call into a silent no-op rather than a crash, so every
        // helper that routes through here inherits that behaviour.
        if (activity == null)
            return;

        // The caller finishes only after the new activity has been requested.
        // overridePendingTransition must come straight after startActivity or finish to affect
        // that transition, which is why it runs last.
        activity.startActivity(intent);

        if (finishCurrent)
            activity.finish();

        overrideTransition(activity, transition);
    }

    /**
     * Start intent for result
     * @param activity
     * @param intent
     * @param transition
     * @param finishCurrent
     * @param requestCode
     */
    public static void startIntentForResult(Activity activity, Intent intent,
                                            int transition, boolean finishCurrent, int requestCode) {

        if (activity == null)
            return;

        // When finishCurrent is true the caller is finished immediately after the request, so it
        // is no longer there to handle the result for requestCode.
        activity.startActivityForResult(intent,requestCode);

        if (finishCurrent)
            activity.finish();

        overrideTransition(activity, transition);

    }

    /**
     * Open specify activity
     * @param activity
     * @param activityClass
     * @param transition
     * @param finishCurrent
     */
    public static void openActivityClass(Activity activity,
                                         Class<? extends Activity> activityClass,
                                         int transition,
                                         boolean finishCurrent) {

        // A null class returns quietly. A non-null class is wrapped in an explicit Intent and sent
        // through startIntent, so its null-activity check and animation handling apply.
        if (activityClass == null)
            return;

        Intent intent = new Intent();
        intent.setClass(activity, activityClass);
        startIntent(activity, intent, transition, finishCurrent);
    }

    /**
     * Open print photos
     * @param activity
     * @param selectCloudKeys
     * @param selectedInch
     * @param finishCurrent
     */
    public static void openPrintPhotos(Activity activity, String selectCloudKeys, int selectedInch, boolean finishCurrent) {
        // The selected cloud keys travel as a single String rather than a list, together with the
        // chosen inch value. Transition 0 is the forward slide.
        Intent intent = new Intent(activity, PrintPhotosViewActivity.class);
        intent.putExtra("extra_select_cloudkeys", selectCloudKeys);
        intent.putExtra("extra_selected_inch", selectedInch);

        startIntent(activity, intent, 0, finishCurrent);
    }

    /**
     * Open share save done
     * @param activity
     * @param cloudKey
     * @param imagePath
     * @param topic
     * @param shareFrom
     * @param requestCode
     */
    public static void openShareSaveDone(Activity activity, String cloudKey, String imagePath,
                                         String topic, int shareFrom, int requestCode) {

        // Unlike the shared helpers this has no null check, so activity must be non-null. It
        // animates with the bottom-to-top pair directly, the same pair as code 3.
        Intent intent = new Intent(activity, ShareSaveDoneActivity.class);
        intent.putExtra("extra_cloud_key", cloudKey);
        intent.putExtra("extra_source", shareFrom);

        // The topic extra is added only for a non-empty topic, while the Share object below
        // receives the topic as given, including null or empty. A receiver can therefore tell a
        // missing topic from the extra alone.
        if (!TextUtils.isEmpty(topic)) {
            intent.putExtra("extra_share_topic", topic);
        }

        Share share = new Share();
        share.setImagePath(imagePath);
        share.setTopic(topic);
        intent.putExtra("extra_share", share);

        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.slide_none_medium_time);

    }

    /**
     * Open photo browser by cloud key.
     * @param activity
     * @param cloudKey
     * @param finish
     */
    public static void openPhotoBrowserByKey(Activity activity, String cloudKey, boolean finish) {
        // This sets the fromCamera extra to a fixed marker value. There is no override call, so
        // the window's default animation plays.
        Intent intent = new Intent(activity, PhotoBrowserActivity.class);
        intent.putExtra("cloudkey", cloudKey);
        intent.putExtra("fromCamera", "extra_from_value_quatrain");
        activity.startActivity(intent);
        if (finish)
            activity.finish();
    }


    /**
     * Open filter pack view
     * @param activity
     * @param packId
     * @param startFilterList
     */
    public static void openFilterPackage(Activity activity, String packId, boolean startFilterList, boolean offLineMode) {

        Intent intent = new Intent(activity, FilterPackageViewActivity.class);
        intent.putExtra("package", packId);
        intent.putExtra("offline_mode", offLineMode);

        // startFilterList is passed as finishCurrent, so true closes the caller once the filter
        // package screen is requested. Transition 8 is the zoom-in/fade-out pair, and request code
        // 1 identifies the result.
        startIntentForResult(activity,
                intent,
                8,
                startFilterList,
                1);

    }

    /**
     * open inch select Activity.
     *
     * @param activity
     * @param photos
     * @param couponId
     */

    public static void openInchSelect(Activity activity, ArrayList<Photo> photos, int couponId,float couponNum,int transition, boolean finishCurrent) {
        // The coupon amount is sent as a float beside the int coupon id. The photos use the
        // "intent_selected_photos" key, which openOrderDetail also uses.
        Intent intent = new Intent(activity, InchSelectActivity.class);
        intent.putExtra("intent_selected_photos", photos);
        intent.putExtra("extra_coupon_id", couponId);
        intent.putExtra("extra_coupon_num", couponNum);

        startIntent(activity, intent, transition, finishCurrent);
    }

    /**
     * open OrderDetailActivity.
     *
     * @param activity
     * @param photos
     * @param inch
     * @param couponId
     */
    public static void openOrderDetail(Activity activity,ArrayList<Photo> photos,int inch,int couponId,float couponNum,int transition, boolean finishCurrent) {
        // This variant carries the chosen inch under "extra_selected_inch". The overload below
        // sends the same extras without it.
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("intent_selected_photos", photos);
        intent.putExtra("extra_selected_inch", inch);
        intent.putExtra("extra_coupon_id", couponId);
        intent.putExtra("extra_coupon_num", couponNum);

        startIntent(activity, intent, transition, finishCurrent);
    }

    /**
     * open OrderDetailActivity without an inch, so it uses its default size.
     */
    public static void openOrderDetail(Activity activity,ArrayList<Photo> photos,int couponId,float couponNum,int transition, boolean finishCurrent) {
        // No "extra_selected_inch" extra is put, so OrderDetailActivity sees the key as absent and
        // falls back on whatever default it reads.
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("intent_selected_photos", photos);
        intent.putExtra("extra_coupon_id", couponId);
        intent.putExtra("extra_coupon_num", couponNum);

        startIntent(activity, intent, transition, finishCurrent);
    }

    /**
     * open PrintActivity.
     *
     * @param activity
     * @param photos
     * @param transition
     * @param finishCurrent
     */
    public static void openPrint(Activity activity, ArrayList<Photo> photos,int transition, boolean finishCurrent) {
        // Delegates with inch 0, not from order detail, coupon id 0 and amount 0.0F, so the
        // gesture-password check also applies here.
        openPrintWithCoupon(activity, photos, 0, false,0,0.0F,transition,finishCurrent);
    }

    public static void openPrintWithCoupon(Activity activity, ArrayList<Photo> photos,int inch, boolean orFromOrderDetail,int couponId,float couponNum,int transition, boolean finishCurrent) {
        // When the gesture lock is active, verification is launched with the "print" tag and the
        // call returns without opening PrintActivity. Apart from activity, none of the arguments
        // reach the verify screen.
        if (GesturePasswordUtil.isGestureActive()){
            GesturePasswordUtil.launchVerifyJump(activity, "print");
            return;
        }

        Intent intent = new Intent(activity, PrintActivity.class);
        // PrintActivity reads photos under "key_selected_photos", a different key from the
        // "intent_selected_photos" used by the inch-select and order-detail helpers.
        intent.putExtra("key_selected_photos", photos);
        intent.putExtra("extra_from_order_detail", orFromOrderDetail);
        intent.putExtra("extra_coupon_id", couponId);
        intent.putExtra("extra_coupon_num", couponNum);
        intent.putExtra("extra_selected_inch",inch);
        startIntent(activity, intent, transition, finishCurrent);
    }

    /**
     * open SingleShareActivity.
     *
     * @param activity
     * @param finishCurrent
     * @param position
     * @param mBrowserType
     */
    public static void openSingleShareAlbum(Activity activity, boolean finishCurrent, int position,int mBrowserType,String albumId,String cityHash) {
        Intent intent = new Intent(activity, SingleShareActivity.class);
        intent.putExtra("mBrowserType",mBrowserType);
        intent.putExtra("cityHash",cityHash);
        intent.putExtra("position", position);
        intent.putExtra("albumId", albumId);

        // Transition 3 is fixed, so the share sheet always rises from the bottom while the caller
        // stays still.
        startIntent(activity, intent, 3,finishCurrent);
    }

    /**
     * open SingleShareActivity.
     *
     * @param activity
     * @param finishCurrent
     * @param mPhoto
     * @param mBrowserType
     */
    public static void openSingleSharePhoto(Activity activity, boolean finishCurrent, Photo mPhoto,int mBrowserType,String albumId,String cityHash) {
        // This variant sends the Photo itself under "extra_photo" instead of a list position, and
        // uses the same fixed bottom-to-top transition.
        Intent intent = new Intent(activity, SingleShareActivity.class);
        intent.putExtra("mBrowserType",mBrowserType);
        intent.putExtra("cityHash",cityHash);
        intent.putExtra("extra_photo",mPhoto);
        intent.putExtra("albumId", albumId);

        startIntent(activity, intent, 3, finishCurrent);
    }

    /**
     * open SdOrderDeatail Activity.
     *
     * @param activity
     * @param finishCurrent
     * @param orderId
     * @param payType
     */
    public static void openSdOrderDetail(Activity activity, boolean finishCurrent, String orderId, String payType) {
        Intent intent = new Intent(activity, SdOrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("extra_pay_type", payType);
        // Transition 5 scales the order detail in like a popup; code 6 is the matching pair for
        // closing it.
        startIntent(activity, intent, 5, finishCurrent);
    }

    /**
     * Open tabs on the profile tab, excluded from recents
     * @param activity
     */
    public static void openTabsCleared(Activity activity) {
        Intent intent = new Intent(activity, TabsActivity.class);
        // setFlags replaces any existing flags. NEW_TASK with EXCLUDE_FROM_RECENTS keeps the new
        // task out of the recent-apps list, and tab "3" is the value UrlRouter also uses for
        // "profile".
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("extra_tab", "3");
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Define default animation set here
     *
     * @param activity
     * @param transition
     */
    public static void overrideTransition(Activity activity, int transition) {
        // Codes 0 to 8 and 10007 each select a fixed enter/exit pair, and every other value takes
        // the default slide_none pair. For example, 0 slides the new screen in from the right and
        // 1 reverses it, 3 and 4 raise and drop a sheet, and 5 and 6 scale a popup in and out.
        switch (transition) {
            case 0:
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case 1:
                activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;

            case 2:
                activity.overridePendingTransition(R.anim.easein, R.anim.easeout);
                break;

            case 3:
                activity.overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.slide_none_medium_time);
                break;

            case 4:
                activity.overridePendingTransition(R.anim.slide_none_medium_time, R.anim.slide_top_to_bottom);
                break;

            case 5:
                activity.overridePendingTransition(R.anim.popup_scale_in, R.anim.slide_none);
                break;

            case 6:
                activity.overridePendingTransition(R.anim.slide_none, R.anim.popup_scale_out);
                break;

            case 7:
                activity.overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.slide_top_to_bottom);
                break;

            case 8:
                activity.overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
                break;

            // 10007 keeps the incoming screen still while the current one zooms out, the exit
            // counterpart of the zoom-in used by code 8.
            case 10007:
                activity.overridePendingTransition(R.anim.slide_none, R.anim.zoom_out);
                break;

            // This covers any code without a case, including -1 from the photo browser helpers.
            // The slide_none pair is used on both sides.
            default:
                activity.overridePendingTransition(R.anim.slide_none, R.anim.slide_none);
                break;
        }
    }

    /**
     * Open the maps activity
     */
    public static void openMaps(Activity activity, int transition, boolean finishCurrent) {

        // This is an explicit Intent with no extras, sent through startIntent for the usual null
        // check, finishing and animation.
        Intent intent = new Intent();
        intent.setClass(activity, VelvofenMapsActivity.class);
        startIntent(activity, intent, transition, finishCurrent);

    }

    public static void openRouteByName(Activity activity, String name, int transition, boolean finishCurrent) {

        // The name must be a key in DeepLinkRouter.routes, the same map UrlRouter resolves URLs
        // against. An unknown name returns without doing anything.
        Class<? extends Activity> activityClass = DeepLinkRouter.routes.get(name);

        if (activityClass == null)
            return;

        openActivityClass(activity, activityClass, transition, finishCurrent);

    }

    public static void openQuatrainGuide(Activity activity) {
        // This uses the same flag set as openTabsCleared and the same zoom-in/fade-out pair as
        // transition code 8, applied directly.
        Intent intent = new Intent(activity, QuatrainGuideActivity.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
    }

    public static void openFavorFilter(Activity activity, int requestCode) {

        Intent intent = new Intent(activity, FavorFilterActivity.class);
        // clickAddToFinish is always false from this helper. The request code comes from the
        // caller, so the caller decides how the result is matched.
        intent.putExtra("clickAddToFinish", false);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    public static void openForgetPassword(Activity activity, int mode, boolean finishCurrent) {
        Intent intent = new Intent(activity, ForgetPasswordAndValidation.class);
        intent.putExtra("mode", mode);

        // Request code 10002 identifies this result, and mode selects the screen's behaviour;
        // openAccountPage opens the same activity with mode 8.
        ActivityNavigator.startIntentForResult(activity,
                intent,
                0,
                finishCurrent,
                10002);
    }

    public static void finishWithSlideBack(Activity activity) {
        // This is equivalent to finishWithTransition with code 1, which slides the previous screen
        // back in from the left.
        activity.finish();
        overrideTransition(activity, 1);
    }

    /**
     * On KitKat and above this adds a view of status-bar height, coloured colorPrimaryDark, at the
     * top of the window's decor view. Each call adds another such view, so it should run once per
     * activity. Below KitKat nothing happens.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void drawStatusBarPad(Activity activity, int version) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = CoordinateValidator.getStatusBarHeight(activity);
            ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();

            View statusBarView = new View(activity);
            // The params are created as FrameLayout.LayoutParams, so the cast on the next line
            // always succeeds and the strip can be pinned to the top.
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP;
            statusBarView.setLayoutParams(params);
            statusBarView.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            statusBarView.setVisibility(View.VISIBLE);
            contentView.addView(statusBarView);
        }
    }

    public static void openVideo(Activity activity, int transition, boolean finishCurrent) {
        openActivityClass(activity, VideoActivity.class, transition, finishCurrent);
    }

    public static void openAccountPage(Activity activity) {
        Intent intent;
        // The screen is picked in order. An unbound phone (0) opens the bind screen in mode 3.
        // Otherwise any password state other than "add" opens the web activity, and
        // TextUtils.equals treats a null state as not equal. Only "add" leads to the
        // forget-password screen in mode 8. A current user must be present.
        if (SolsatorSdk.currentUser.getBindPhone() == 0) {
            intent = new Intent(activity, BindAndChangePhoneEmailActivity.class);
            intent.putExtra("mode", 3);
        }
        else if (!TextUtils.equals(SolsatorSdk.currentUser.getPwdState(), "add")) {
            intent = new Intent(activity, VelvofenWebActivity.class);
        }
        else {
            intent = new Intent(activity, ForgetPasswordAndValidation.class);
            intent.putExtra("mode", 8);
        }
        activity.startActivity(intent);

    }

    public static void openFavor(Activity activity, int transition, boolean finishCurrent) {
        // Like openQuatrainAlbum, openVideo and openSdcardAlbum, this is a thin wrapper over
        // openActivityClass with a fixed target class.
        ActivityNavigator.openActivityClass(activity, FavorActivity.class, transition, finishCurrent);
    }

    public static void openQuatrainAlbum(Activity activity, int transition, boolean finishCurrent) {
        ActivityNavigator.openActivityClass(activity, QuatrainAlbumActivity.class, transition, finishCurrent);
    }

    public static void hideGesturePassword(Activity activity, int transition, boolean finishCurrent) {
        // The whole action is delegated to GesturePasswordUtil with the "hide" tag.
        GesturePasswordUtil.launchGestureJump(activity, "hide");
    }

    public static void openLauncher(Activity activity, int transition, boolean finishCurrent) {
        Intent intent = new Intent(activity, VelvofenLauncher.class);
        // NEW_TASK is set before startIntent, which then applies the caller's transition code and
        // finish choice as usual.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ActivityNavigator.startIntent(activity, intent, transition, finishCurrent);
    }

    public static void openSdcardAlbum(Activity activity, int transition, boolean finishCurrent) {
        ActivityNavigator.openActivityClass(activity, SdcardAlbumActivity.class, transition, finishCurrent);
    }
}
