/*
 * Drives the discover tab of its host TabsActivity. Once the view exists it binds the header, the
 * tiles, the banner and the red dots. On resume, or when the tab is shown again, it refreshes the
 * header and red dots, and tile taps open other screens. Picking an image for a new background or
 * for editing goes through a source dialog, then an activity started for result, then
 * onActivityResult, which dispatches by request and result code to the album and camera handlers.
 * User counts come from a network stats call or, when offline, from preference values cached by
 * earlier fetches; a fetch may also raise a one-time activity pop-up.
 */
package me.velvofen.album;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tuya.smart.jsbridge.utils.TuyaWebUrlManager;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.UserStatsApi;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.util.StorageUtil;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.PreferenceUtil;
import com.solsator.sdk.util.PreferenceStore;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.http.ResponseAdapter.ResponseCallback;
import com.solsator.sdk.model.Active;
import com.solsator.sdk.model.Banner;
import com.solsator.sdk.model.Share;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.result.Result;
import com.solsator.sdk.transfer.DownloadClient;
import com.solsator.sdk.weak.WeakHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.cache.PhotoCache;
import me.velvofen.camera2.core.CameraController;
import me.velvofen.edit.activity.ImageEditActivity;
import me.velvofen.jigsaw.util.ImageSourceDialog;
import me.velvofen.monkey.MakeMonkeyActivity;
import me.velvofen.quatrain.activity.QuatrainActivity;
import me.velvofen.sdcard.activity.SdcardPhotoListActivity;
import me.velvofen.sdcard.wifi.CameraConnectPresenter;
import me.velvofen.select.PhotoSelectActivity;
import me.velvofen.share.ShareSaveDoneActivity;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.BitmapUtils;
import me.velvofen.util.ConfigUtil;
import me.velvofen.util.CustomDialog2;
import me.velvofen.util.UrlRouter;
import me.velvofen.view.SlideShowView;

/**
 * Discover tab of TabsActivity: header with user info and counts, feature tiles, an optional
 * banner and one-time activity pop-ups. Request codes: 8193-8195 pick a background (Velvofen,
 * camera, local), 8196-8198 pick an image to edit (Velvofen, camera, local), 8199 the editor, 8200
 * the share screen, 8201 the quatrain screen.
 */
public class DiscoverFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, cast in onAttach. Most screens, dialogs and intents here use it as their
     * Context, and the activity pop-up checks its current tab key.
     */
    private TabsActivity tabsActivity;
    private TextView printTitleText;
    private TextView usernameText;
    private SimpleDraweeView avatarView;
    private TextView printCountText;
    private TextView storyCountText;
    private RelativeLayout discoverLayout;
    private ImageView printIcon;
    private LayoutInflater layoutInflater;
    /**
     * Rebuilt by each call to showEditDialog and dismissed by editSourceListener after any of its
     * buttons is tapped.
     */
    private Dialog editDialog;
    /**
     * Rebuilt by each call to showChangeBackgroundDialog and dismissed by backgroundSourceListener
     * after any of its buttons is tapped.
     */
    private Dialog backgroundDialog;
    /**
     * Absolute path of the file the camera is told to write. It is set in takeCameraPhoto before
     * the camera starts and read back in handleCameraResult, because the camera's result intent is
     * never read. It is kept in the instance state, so a recreated fragment still finds the photo.
     */
    private String cameraImagePath;
    private ImageView printRedDot;
    private ImageView settingRedDot;
    private SlideShowView bannerView;

    /**
     * Maps each background source button to its picker and request code, and choose_default passes
     * null to onBackgroundSelected. The dismiss after the switch runs for every tap, cancel
     * included.
     */
    private View.OnClickListener backgroundSourceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.choose_from_camera:
                    Analytics.onEvent("event_discover_change_bg_camera");
                    takeCameraPhoto(8194);
                    break;
                case R.id.choose_from_velvofen:
                    Analytics.onEvent("event_discover_change_bg_velvofen");
                    pickPhotoFromVelvofen(8193);
                    break;
                case R.id.choose_from_local:
                    Analytics.onEvent("event_discover_change_bg_album");
                    pickPhotoFromLocal(8195);
                    break;
                case R.id.choose_default:
                    Analytics.onEvent("event_discover_change_bg_default");
                    onBackgroundSelected(null);
                    break;
                case R.id.choose_cancel:
                    Analytics.onEvent("event_discover_change_bg_cancle");
                    break;
            }
            backgroundDialog.dismiss();
        }
    };
    /**
     * Same shape as the background listener, but for the edit codes and with no default choice. A
     * tap on an unknown id still dismisses the dialog.
     */
    private View.OnClickListener editSourceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.choose_from_camera:
                    takeCameraPhoto(8197);
                    Analytics.onEvent("event_discover_edit_camera");
                    break;
                case R.id.choose_from_velvofen:
                    Analytics.onEvent("event_discover_edit_velvofen");
                    pickPhotoFromVelvofen(8196);
                    break;
                case R.id.choose_from_local:
                    Analytics.onEvent("event_discover_edit_album");
                    pickPhotoFromLocal(8198);
                    break;
                case R.id.choose_cancel:
                    Analytics.onEvent("event_discover_edit_cancle");
                    break;
                default:
                    break;
            }
            editDialog.dismiss();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type, so this fragment can only live inside TabsActivity.
        tabsActivity = (TabsActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the camera target path so that a camera result arriving after the fragment
            // was recreated can still locate the photo file.
            cameraImagePath = savedInstanceState.getString("camera_image_path");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved on every state save, even when null; a null simply comes back as null in onCreate.
        outState.putString("camera_image_path", cameraImagePath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first because updateWebPrintState and loadBanners write into the
        // views it looks up.
        bindViews(view);
        updateSdcardMonkeyVisibility(view);

        // Kept for the two source dialogs, which inflate their layouts through it when a tile is
        // tapped.
        this.layoutInflater = (LayoutInflater) tabsActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        updateWebPrintState();
        resetState();
        loadBanners();
    }

    /**
     * Each of the Sdcard and Monkey tiles shows when the build's CHANNEL string equals
     * SolsatorSdk.channel, or when the server config turns that tile on.
     */
    private void updateSdcardMonkeyVisibility(View view) {
        String channel = getResources().getString(R.string.CHANNEL);
        // TextUtils.equals accepts nulls, so a null SolsatorSdk.channel just compares unequal to
        // the resource string and the server flags decide alone.
        boolean enable = TextUtils.equals(SolsatorSdk.channel, channel);
        //判定条件: 渠道一致 || 服务器控制显示
        view.findViewById(R.id.rl_discover_sdcard).setVisibility(enable || ConfigUtil.getConfig().isShowSdcard() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.rl_discover_monkey).setVisibility(enable || ConfigUtil.getConfig().isShowMonkey() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("hehe", "Discover fragment requestCode " + requestCode + " rsultcode " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 12288 is checked before RESULT_OK. It reopens the quatrain guide only for
        // request 8201, and for any other request it ends handling without looking further.
        if (resultCode == 12288) {
            if (requestCode == 8201) {
                openQuatrain();
            }
            return;
        } else if (resultCode == Activity.RESULT_OK) {
            // 8193-8195: background sources, 8196-8198: edit sources
            switch (requestCode) {
                case 8198:
                    handleLocalImageResult(requestCode, data);
                    break;
                case 8197:
                    handleCameraResult(requestCode);
                    break;
                case 8196:
                    handleAlbumResult(requestCode, data);
                    break;
                case 8193:
                    handleAlbumResult(requestCode, data);
                    break;
                case 8195:
                    handleLocalImageResult(requestCode, data);
                    break;
                case 8194:
                    handleCameraResult(requestCode);
                    break;
                // The share screen's reply is forwarded to QuatrainActivity with its cloud key and
                // path. The request code 8201 makes that screen's reply return here under the
                // 12288 branch above.
                case 8200:
                    // A RESULT_OK from the share screen without a data intent is ignored, because
                    // the two extras cannot be read.
                    if (data == null) return;
                    Intent intent = new Intent(tabsActivity,QuatrainActivity.class);
                    intent.putExtra("request_key_from",22);
                    intent.putExtra("source_cloud_key", data.getStringExtra("source_cloud_key"));
                    intent.putExtra("source_path_key",data.getStringExtra("source_path_key"));
                    startActivityForResult(intent, 8201);
                    break;
            }
        } else if (resultCode == 120) {
            // Result code 120 reaches gotoShareAfterEdit whatever request produced it, for example
            // the editor started with 8199, which has no case of its own in the switch.
            gotoShareAfterEdit(data);
        }
    }

    /**
     * Expects new_image_clound_key to hold exactly two keys and uses only the first. A missing
     * extra, an array of one or three keys, or a key PhotoCache cannot resolve all end without
     * navigating. Otherwise it opens the share screen for that photo's asset path with source 6,
     * requesting 8200 so onActivityResult can pass the reply on to the quatrain screen.
     */
    private void gotoShareAfterEdit(Intent result) {
        if (result == null) {
            return;
        }
        Log.d("hehe", "gotoShareAfterEdit...");
        final String[] keys = result.getStringArrayExtra("new_image_clound_key");
        if (null == keys || 2 != keys.length) {
            return;
        } else {
            Photo photo = PhotoCache.getInstance().findPhotoByKey(keys[0]);
            if (photo == null) return;
            Intent next = new Intent(tabsActivity, ShareSaveDoneActivity.class);
            next.putExtra("extra_cloud_key", keys[0]);
            next.putExtra("extra_source", 6);
            Share share = new Share();
            share.setImagePath(photo.getAssetPath());
            next.putExtra("extra_share", share);
            startActivityForResult(next, 8200);
            tabsActivity.overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.slide_none_medium_time);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes only when the fragment is attached, not hidden and its root view is visible.
        // Unlike onResume, this path does not reload user stats.
        if (isAdded() && !isHidden() && getView() != null && getView().getVisibility() == View.VISIBLE) {
            clearPendingState();
            refreshHeader();
            updateRedDots();
        }
    }

    private void clearPendingState() {
    }

    private void refreshHeader() {
        // Reads SolsatorSdk.currentUser on every refresh, so it must be set whenever the tab
        // becomes visible.
        setUsername(SolsatorSdk.currentUser.getNickname());
        loadAvatar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same visibility guard as onHiddenChanged, so a hidden tab resuming with its activity
        // does no work. A visible one also reloads the stats with needRequestActive true, which
        // lets the reply offer the activity pop-up.
        if (isAdded() && !isHidden() && getView() != null && getView().getVisibility() == View.VISIBLE) {
            refreshHeader();
            loadUserStats(true);
            updateRedDots();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // bannerView is only assigned in bindViews, so it is null if the view was never created;
        // the check avoids calling release on null.
        if (this.bannerView != null) {
            this.bannerView.release();
        }
    }

    /**
     * Caches the header and tile views and routes every tile tap to this fragment's onClick
     * switch, which tells them apart by view id.
     */
    private void bindViews(View view) {
        usernameText = (TextView) view.findViewById(R.id.tv_discover_username);
        avatarView = (SimpleDraweeView) view.findViewById(R.id.iv_discover_avatar);
        printCountText = (TextView) view.findViewById(R.id.tv_discover_print_count);
        storyCountText = (TextView) view.findViewById(R.id.tv_discover_story_count);
        bannerView = (SlideShowView) view.findViewById(R.id.ssv_discover_banner);
        discoverLayout = (RelativeLayout) view.findViewById(R.id.rl_discover);
        printIcon = (ImageView) view.findViewById(R.id.iv_discover_print);
        printTitleText = (TextView) view.findViewById(R.id.tv_discover_print_title);
        printRedDot = (ImageView) view.findViewById(R.id.iv_discover_print_red_dot);
        settingRedDot = (ImageView) view.findViewById(R.id.iv_discover_setting_red_dot);

        view.findViewById(R.id.rl_discover_user_info).setOnClickListener(this);
        view.findViewById(R.id.rl_discover_quatrain).setOnClickListener(this);
        view.findViewById(R.id.rl_discover_edit).setOnClickListener(this);
        view.findViewById(R.id.rl_discover_story).setOnClickListener(this);
        view.findViewById(R.id.rl_discover_send).setOnClickListener(this);
        view.findViewById(R.id.rl_discover_piccollage).setOnClickListener(this);
        view.findViewById(R.id.ib_discover_change_bg).setOnClickListener(this);
        view.findViewById(R.id.rl_discover_print).setOnClickListener(this);
        view.findViewById(R.id.rl_discover_sdcard).setOnClickListener(this);
        view.findViewById(R.id.rl_discover_monkey).setOnClickListener(this);
    }

    private void updateWebPrintState() {
        // For accounts where isUserAzService is true, the print tile is relabelled as the web
        // tile. onClick and updateRedDots test the same flag, so that tile opens the account page
        // and never shows the print red dot.
        if (SolsatorSdk.isUserAzService()) {
            printIcon.setBackgroundResource(R.drawable.at_discover_web);
            printTitleText.setText(tabsActivity.getString(R.string.discover_title_web));
            printCountText.setText(tabsActivity.getString(R.string.discover_subtitle_web));
        }
    }

    private void resetState() {
    }

    private void loadAvatar() {
        // An empty head-picture URL leaves the avatar view as it was rather than clearing it.
        if (!TextUtils.isEmpty(SolsatorSdk.currentUser.getHeadpic())) {
            ImageCacheHelper.showUrl(SolsatorSdk.currentUser.getHeadpic(), this.avatarView);
        }
    }

    /**
     * Set username to text view, falling back to the account username when empty.
     *
     * @param username
     */
    private void setUsername(String username) {
        if (TextUtils.isEmpty(username)) {
            username = SolsatorSdk.currentUser.getUsername();
        }
        usernameText.setText(username);
    }

    private void loadUserStats(final boolean needRequestActive) {
        // When offline, counts come from the preference values written by the last successful
        // fetch, with 0 for a key never stored. The print count is not touched for Az service
        // users, whose tile shows web text instead.
        if (!NetworkUtils.isNetworkConnected(tabsActivity)) {
            updateStoryCount(PreferenceUtil.getIntOrZero("discover_count_story"));
            if (!SolsatorSdk.isUserAzService()) {
                updatePrintCount(PreferenceUtil.getIntOrZero("discover_count_print"));
            }
            return;
        }
        // One-element arrays let the anonymous callback assign the counts, since local variables
        // it captures must be effectively final.
        final int[] printCounts = new int[1];
        final int[] storyCounts = new int[1];

        final UserStatsApi statsApi = new UserStatsApi();
        statsApi.fetchStats(new BaseApi.BusinessCallback() {
            @Override
            public void onSuccess(BusinessResponse response, Object result, String flag) {
                handleSuccess(response, (JSONObject) result, flag);
            }

            @Override
            public void onFailure(BusinessResponse response, Object result, String flag) {
                handleFailure(response, (JSONObject) result, flag);
            }

            private void handleSuccess(BusinessResponse response, JSONObject result, String flag) {
                // The reply can arrive after the user has left. It is dropped if the activity is
                // finishing, the fragment is detached, or the count views were never bound.
                if (tabsActivity.isFinishing() || !isAdded()) {
                    return;
                }
                if (storyCountText == null || printCountText == null) {
                    return;
                }
                if (needRequestActive) {
                    // The active field is itself a JSON string, so it is parsed a second time into
                    // an Active object; a missing field gives a null that handleActive rejects.
                    handleActive(JSON.parseObject(result.getString("active"), Active.class));
                }
                // fastjson's getIntValue yields 0 for a missing key, so a reply without counts
                // stores and shows 0. Each value is cached for the offline path before the view is
                // updated.
                storyCounts[0] = result.getIntValue("shareTotalNum");
                PreferenceUtil.putInt("discover_count_story", storyCounts[0]);
                updateStoryCount(storyCounts[0]);
                printCounts[0] = result.getIntValue("printTotalNum");
                PreferenceUtil.putInt("discover_count_print", printCounts[0]);
                updatePrintCount(printCounts[0]);
            }

            private void handleFailure(BusinessResponse response, JSONObject result, String flag) {
                // Nothing to do
            }
        });
    }

    private void handleActive(Active active) {
        // Filters before any download. The pop-up is considered only while tab key "3" is current,
        // only with a non-empty operation id, and only when isShow is set.
        if (!TextUtils.equals(tabsActivity.currentTabKey(), "3")) return;
        if (active == null || TextUtils.isEmpty(active.getOperationId())) return;

        //设置了不弹出,直接退出
        if (!active.getIsShow()) {
            return;
        }

        //记录弹出过则不再弹出
        String operationIds = PreferenceStore.getString("discover_showed_active");
        // The shown ids live in one preference string joined by ", ", appended to by
        // showActiveDialog. For example, a stored "17, 42" splits into "17" and "42", so an
        // activity with id 42 is not offered again.
        if (!TextUtils.isEmpty(operationIds) && Arrays.asList(operationIds.split(", ")).contains(active.getOperationId())) return;

        //在缓存中寻找图片
        final String fileName = StorageUtil.getCacheDir(tabsActivity) + active.getOperationId();
        if (FileUtils2.isExistingFile(fileName)) {
            showActiveDialog(fileName, active);
        } else {
            //缓存中没有图片则后台触发下载
            DownloadClient.downloadFile(active.getImageUrl(), fileName, new ResponseCallback() {
                @Override
                public void onProgress(long progress, long max) {

                }

                @Override
                public void onSuccess(String filePath) {
                    showActiveDialog(filePath, active);
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    /**
     * Appends the operation id to the shown list before the dialog appears, so the pop-up is never
     * offered again even if the user closes it at once. The file-existence check keeps a missing
     * download from producing an empty dialog.
     */
    private void showActiveDialog(String filePath, final Active active) {
        if (tabsActivity == null || tabsActivity.isFinishing() || !isAdded() || !TextUtils.equals(tabsActivity.currentTabKey(), "3")) {
            return;
        }

        //文件不存在,直接退出
        if (!FileUtils2.isExistingFile(filePath)) return;

        //弹出过的写入偏好存储
        PreferenceStore.putString("discover_showed_active",
                PreferenceStore.getString("discover_showed_active") + ", " + active.getOperationId());

        final CustomDialog2 activityDialog = new CustomDialog2.CustomDialogBuilder(tabsActivity, R.layout
                .dialog_discover_active)
                .setTheme(R.style.Theme_CustomDialog_Animation_Zoom)
                .build();
        final Dialog dialog = activityDialog.showAdaptive(true);
        dialog.show();
        final View contentView = activityDialog.getContentView();

        ImageView closeImage = (ImageView) contentView.findViewById(R.id.iv_discover_active_close);
        ImageView targetImage = (ImageView) contentView.findViewById(R.id.iv_discover_active_image);
        targetImage.setImageURI(Uri.parse("file://" + filePath));

        // A URL with a numeric "request" parameter is opened through this fragment, so its result
        // comes back to onActivityResult.
        final String targetUrl = active.getAndroidTargetUrl();
        targetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Analytics.onEvent("event_discover_active_goto_url");
                UrlRouter urlRouter = new UrlRouter(targetUrl);
                // A null target URL counts as having no request code and takes the plain start
                // below.
                int request = targetUrl == null ? -1 : parseRequestCode(targetUrl);
                if (request >= 0) {
                    // Takes the digits of the "request" parameter; "...?request=8200&a=b" gives 8200.
                    urlRouter.startFromFragment(tabsActivity, DiscoverFragment.this, request);
                } else {
                    // Without a request code the router starts the target from the activity, so no
                    // result comes back to this fragment.
                    urlRouter.startWithAnimations(tabsActivity, R.anim.zoom_in, R.anim.abc_fade_out);
                }
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Analytics.onEvent("event_discover_active_close_dialog");

            }
        });
    }

    private static int parseRequestCode(String url) {
        // The parameter must begin the string or follow ? or &, and must end at the string end, &
        // or #. Allowing 1 to 9 digits keeps parseInt within int range. For example,
        // "?request=8200#top" gives 8200, while "?request=12a", "?myrequest=5" and a ten-digit
        // value give -1.
        Matcher matcher = Pattern.compile("(?:^|[?&])request=(\\d{1,9})(?:$|[&#])").matcher(url);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
    }

    private void updateStoryCount(int count) {}

    private void updatePrintCount(int count) {}

    /**
     * One fixed local banner. It is shown only while SolsatorSdk reports the service as not normal;
     * otherwise the banner view is hidden.
     */
    private void loadBanners() {
        List<Banner> banners = new ArrayList<>();

        Banner banner1 = new Banner();
        banner1.setTitle("");
        banner1.setImageResId(R.drawable.at_discover_mock_banner);
        banner1.setTargetURL("https://service.example/progress");
        banners.add(banner1);

        if (SolsatorSdk.isServiceNormal()) {
            hideBanner();
        } else {
            showBanners(banners);
        }
    }

    private void updateRedDots() {
        // The settings dot shows when either the feedback hint or the new-feature flag is set.
        boolean needUpdateFeedbackHint = PreferenceUtil.getBoolean("feedBackHint");
        boolean needShowNewFeatureRedDot = PreferenceUtil.getBoolean("show_new_vision_red_dot");
        settingRedDot.setVisibility((needUpdateFeedbackHint || needShowNewFeatureRedDot) ? View.VISIBLE : View.GONE);

        boolean hasPrintNotice = PreferenceUtil.getBoolean("printOrderHint");
        // The print dot shows only for a pending print notice, and never for Az service users,
        // whose tile is the web entry.
        printRedDot.setVisibility((SolsatorSdk.isUserAzService() || !hasPrintNotice) ? View.GONE : View.VISIBLE);
    }

    private void hideBanner() {
        bannerView.setVisibility(View.GONE);
    }

    private void showBanners(List<Banner> list) {
        bannerView.setBanners(tabsActivity, this, list);
        bannerView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a fresh dialog on each tap and stores it in editDialog for the listener to dismiss.
     * layoutInflater must already have been set by onViewCreated.
     */
    private void showEditDialog() {
        Analytics.onEvent("event_discover_goto_edit");
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.dialog_choose_image_source, null);
        ((TextView) layout.findViewById(R.id.choose_image_title)).setText(tabsActivity.getString(R.string.discover_choose_edit_title));
        layout.findViewById(R.id.choose_from_camera).setOnClickListener(editSourceListener);
        layout.findViewById(R.id.choose_from_velvofen).setOnClickListener(editSourceListener);
        layout.findViewById(R.id.choose_from_local).setOnClickListener(editSourceListener);
        layout.findViewById(R.id.choose_cancel).setOnClickListener(editSourceListener);

        editDialog = CoordinateValidator.createDialog(tabsActivity, layout, R.style.Theme_CustomDialog_Animation);
    }

    /**
     * Same layout pattern as the edit dialog plus a default choice. Storing the result in
     * backgroundDialog lets backgroundSourceListener dismiss it.
     */
    private void showChangeBackgroundDialog() {
        Analytics.onEvent("event_discover_change_background_onclick");
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.dialog_choose_image_source_and_default,
                null);
        ((TextView) layout.findViewById(R.id.choose_image_title)).setText(tabsActivity.getString(R.string
                .discover_choose_background_title));
        layout.findViewById(R.id.choose_from_camera).setOnClickListener(backgroundSourceListener);
        layout.findViewById(R.id.choose_from_velvofen).setOnClickListener(backgroundSourceListener);
        layout.findViewById(R.id.choose_from_local).setOnClickListener(backgroundSourceListener);
        layout.findViewById(R.id.choose_cancel).setOnClickListener(backgroundSourceListener);
        layout.findViewById(R.id.choose_default).setOnClickListener(backgroundSourceListener);
        backgroundDialog = CoordinateValidator.createDialog(tabsActivity, layout, R.style.Theme_CustomDialog_Animation);
    }

    private void openStory() {
        TuyaWebUrlManager.startWebViewActivity(this.getActivity(), "https://service.example/progress");
    }

    private void openPrint() {
        Analytics.onEvent("event_discover_goto_print");
        ActivityNavigator.openPrint(getActivity(), (ArrayList) null, 8, false);
    }

    private void openQuatrain() {
        Analytics.onEvent("event_discover_goto_quatrain");
        ActivityNavigator.openQuatrainGuide(tabsActivity);
    }

    private void openJigsaw() {
        ImageSourceDialog.showImageSourceDialog(tabsActivity);
        Analytics.logEvent(tabsActivity, "event_go_to_jigsaw_from_find_fragment");
    }

    private void quickSend() {
        Analytics.onEvent("event_discover_quick_send_onclick");
        // Starts the picker in select mode 1 with request code 12288. onActivityResult has no case
        // for that request, so a reply with RESULT_OK does nothing; only result code 120 leads on,
        // to sharing.
        PhotoSelectActivity.start(tabsActivity, this, 12288, null, null,
                R.anim.zoom_in, R.anim.abc_fade_out, 1);
    }

    private void openSettings() {
        Analytics.onEvent("event_discover_settings_onclick");
        ActivityNavigator.openActivityClass(tabsActivity, ProfileActivity.class, 8, false);
    }

    private void goWebPrint() {
        Analytics.onEvent("event_discover_web_onclick");
        ActivityNavigator.openAccountPage(tabsActivity);
        tabsActivity.overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
    }

    /**
     * Starts the custom camera action with EXTRA_OUTPUT pointing at a new file. The path is
     * recorded before starting because handleCameraResult finds the photo only through
     * cameraImagePath, never through the result intent.
     */
    private void takeCameraPhoto(int requestCode) {
        Intent intent = new Intent("me.velvofen.action.CAMERA");
        Bundle bundle = new Bundle();
        bundle.putString("from", "discover");
        File file = StorageUtil.newQuatrainFile();
        cameraImagePath = file.getAbsolutePath();
        bundle.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);

        tabsActivity.overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
    }

    private void handleCameraResult(int requestCode) {
        // Request 8194 turns the photo into the tab background. Any other request, which means
        // 8197 from the switch, sends it to the editor tagged as a camera source.
        if (requestCode == 8194) {
            this.decodeBackground(cameraImagePath);
        } else {
            Log.d("DiscoverFragment", "imageGetFromAlbum success, the sourceImagePathFromCamera is " + cameraImagePath);
            Intent intent = new Intent(tabsActivity, ImageEditActivity.class);
            intent.putExtra("image_edit_image", cameraImagePath);
            intent.putExtra("request_edit_from_key",
                    "request_edit_from_camera");
            // onActivityResult has no case for 8199, so only result code 120 from the editor has
            // an effect, moving on to sharing.
            startActivityForResult(intent, 8199);
            tabsActivity.overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
        }
    }

    private void decodeBackground(String imagePath) {
        // Decodes the whole image at its stored size; all resizing happens afterwards in
        // saveBackground.
        Bitmap original = BitmapFactory.decodeFile(imagePath);
        saveBackground(original);
    }

    /**
     * Scales by the layout height over the image height. For example, a 3000x4000 photo in a
     * 1080x1920 layout gives scale 1920 / 4000 = 0.48. discoverLayout must already be laid out,
     * since a height of 0 gives scale 0. The scaled bitmap is saved to a new file whose path goes
     * to onBackgroundSelected.
     */
    private void saveBackground(Bitmap original) {
        int origWidth = original.getWidth();
        int origHeight = original.getHeight();
        int viewWidth = discoverLayout.getWidth();
        int viewHeight = discoverLayout.getHeight();
        int tempWidth1 = viewWidth * origHeight;
        int tempWidth2 = origWidth * viewHeight;
        float scale = 1.0f * viewHeight / origHeight;
        Bitmap scaled = BitmapUtils.scaleBitmap(original, scale);

        String imagePath = newBackgroundPath();
        CameraController.saveImage(imagePath, scaled);
        onBackgroundSelected(imagePath);
    }

    public void onBackgroundSelected(String imagePath) {

    }

    private String newBackgroundPath() {
        // A millisecond timestamp in the name, as in discoverBackground<millis>.jpg, gives each
        // chosen background its own file in the Velvofen directory.
        return StorageUtil.getVelvofenDir() + "/discoverBackground" +
                System.currentTimeMillis() + ".jpg";
    }

    private void pickPhotoFromVelvofen(int requestCode) {
        // Opens the picker in select mode 7 with the caller's request code, 8193 or 8196. The
        // picked Photo is read back by handleAlbumResult from the source_photo_key extra.
        PhotoSelectActivity.start(tabsActivity, this, requestCode, null, null,
                R.anim.zoom_in, R.anim.abc_fade_out, 7);
    }

    private void pickPhotoFromLocal(int requestCode) {
        // Opens the picker on local images (data source 1) in select mode 7, the same mode as the
        // Velvofen pick.
        Intent intent = new Intent(tabsActivity, PhotoSelectActivity.class);
        intent.putExtra("key_select_mode", 7);
        intent.putExtra("extra_data_source_from", 1);
        startActivityForResult(intent, requestCode);
    }

    /**
     * For 8193 the large version of the picked photo is fetched through the image cache and copied
     * into a new background file rather than referenced in place; a null asset changes nothing.
     * For any other request the photo's name goes to the editor with request 8199.
     */
    private void handleAlbumResult(int requestCode, Intent data) {
        if (data == null) {
            return;
        }
        Log.d("DiscoverFragment", "imageGetFromAlbum success, the data is " + data);
        Photo photo = (Photo) data.getParcelableExtra("source_photo_key");
        if (requestCode == 8193) {
            ImageCacheHelper.fetchPhotoFile(photo, "large",
                    new ImageCacheHelper.ResultCallback<FileBinaryResource>() {
                        @Override
                        protected void onResult(FileBinaryResource asset) {
                            if (asset == null) {
                                return;
                            }
                            String imagePath = newBackgroundPath();
                            FileUtils2.copyFile(asset.getFile().getPath(), imagePath);
                            onBackgroundSelected(imagePath);
                        }
                    });
        } else {
            String sourceImagePath = photo.getName();
            Intent intent = new Intent(tabsActivity, ImageEditActivity.class);
            intent.putExtra("image_name", sourceImagePath);
            startActivityForResult(intent, 8199);
            tabsActivity.overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
        }
    }

    private void handleLocalImageResult(int requestCode, Intent data) {
    }

    private void openMonkeyActivity() {
        Analytics.onEvent("event_discover_monkey");
        Intent intent = new Intent(tabsActivity, MakeMonkeyActivity.class);
        startActivity(intent);
        tabsActivity.overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
    }

    private void openSdcard() {
        Analytics.onEvent("event_discover_sd_card_onclick");
        // The presenter reports back through a handler message. Message 16 carries a Result whose
        // data is a Boolean: true opens the card's photo list, false opens the buy page. Other
        // messages return false so they count as unhandled.
        CameraConnectPresenter presenter = new CameraConnectPresenter(getActivity(), new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 16) {
                    final boolean isConnected = (Boolean) ((Result) msg.obj).getData();
                    if (isConnected) {
                        openSdcardPhotoList();
                    } else {
                        showSdcardBuyPage();
                    }
                    return true;
                }
                return false;
            }
        }));
        presenter.checkConnected();
    }

    private void showSdcardBuyPage() {
        // The configured card URL gets a buy tab and an error param added before the router starts
        // it.
        UrlRouter urlRouter = new UrlRouter(ConfigUtil.getConfig().getSdcardUrl());
        urlRouter.putParam("TAB", "tab_sdcard_buy");
        urlRouter.putParam("error", "error_sdcard");
        urlRouter.start(tabsActivity);
    }

    private void openSdcardPhotoList() {
        Intent intent = new Intent(tabsActivity, SdcardPhotoListActivity.class);
        // Started from the activity rather than the fragment, so no result returns here.
        tabsActivity.startActivity(intent);
        tabsActivity.overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
    }

    @Override
    public void onClick(View view) {

        // Dispatches each tile bound in bindViews. The print tile branches on isUserAzService, the
        // same flag updateWebPrintState used to relabel it.
        switch (view.getId()) {
            case R.id.rl_discover_user_info: //点击设置
                openSettings();
                break;
            case R.id.rl_discover_quatrain:
                openQuatrain();
                break;
            case R.id.rl_discover_edit:
                showEditDialog();
                break;
            case R.id.rl_discover_story:
                openStory();
                break;
            case R.id.rl_discover_send: //点击一键发送图标
                quickSend();
                break;
            case R.id.rl_discover_piccollage: //P图
                openJigsaw();
                break;
            case R.id.ib_discover_change_bg: //换背景
                showChangeBackgroundDialog();
                break;
            case R.id.rl_discover_print: //打印
                if (SolsatorSdk.isUserAzService()) {
                    goWebPrint();
                } else {
                    openPrint();
                }
                break;
            case R.id.rl_discover_sdcard: //Sdcard
                openSdcard();
                break;
            case R.id.rl_discover_monkey: //Monkey
                openMonkeyActivity();
                break;
            default:
                break;
        }
    }
}
