/*
 * Hosts the screen where a loaded photo gets a caption and a signature drawn over it in a
 * swipeable set of frames, and is then saved and passed on to a share screen or back to the
 * caller. onCreate builds the views, reads the launch extras to find the image source, and decodes
 * the bitmap into the shared CaptionRenderer. Loading and saving report their outcomes as numbered
 * messages to one WeakHandler, whose 1007 case sets canEdit and unlocks editing. Taps on the
 * current QuatrainView, the frame list, the editor panel and the toolbar buttons run on the UI
 * thread and share state such as canEdit, animating and selectedLibId. Saving captures the view on
 * a background SaveTask thread, stores the photo and the frame choice in preferences, and posts
 * 1003 or 1004 back to the handler.
 */
package me.velvofen.quatrain.activity;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.datasource.DataSource;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.weak.WeakHandler;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.PreferenceStore;
import com.solsator.sdk.util.PreferenceUtil;
import com.solsator.sdk.util.StorageUtil;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.widget.TileView.TouchImageView;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velvofen.R;
import me.velvofen.album.PhotosManager;
import me.velvofen.app.VelvofenApp;
import me.velvofen.broadcast.BroadcastSender;
import me.velvofen.browser.PhotoBasket;
import me.velvofen.cache.PhotoCache;
import me.velvofen.camera2.core.CameraController;
import me.velvofen.edit.activity.ImageEditActivity;
import me.velvofen.event.type.FontDownloadEventModel;
import me.velvofen.quatrain.adapter.QuatrainPagerAdapter;
import me.velvofen.quatrain.caption.CaptionFirstGuide;
import me.velvofen.quatrain.caption.CaptionRenderer;
import me.velvofen.quatrain.caption.DataManager;
import me.velvofen.quatrain.caption.StyleManager;
import me.velvofen.quatrain.caption.UsageTracker;
import me.velvofen.quatrain.frame.FrameLayout2;
import me.velvofen.quatrain.frame.FrameManager;
import me.velvofen.quatrain.widget.ButtonEx;
import me.velvofen.quatrain.widget.FrameListLayout;
import me.velvofen.quatrain.widget.QuatrainView;
import me.velvofen.quatrain.widget.edit.EditLayout;
import me.velvofen.analytics.Analytics;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.BitmapUtils;
import me.velvofen.util.UiHelper;
import me.velvofen.widget.ViewPagerWithDot;

public class QuatrainActivity extends Activity {
    /**
     * isSeasonal checks lowercased caption text against these keywords, and any substring hit
     * starts the current view's loading animation. The English entries can only match because the
     * text is lowercased first.
     */
    private static final String[] seasonalKeywords = new String[]{
            "雪", "snow", "新年", "元旦", "new year", "冬", "冷"};
    private LinearLayout titleBarLayout;
    private LinearLayout functionLayout;
    private ViewPagerWithDot quatrainPager;
    CaptionFirstGuide guideHelper;
    private FrameLayout quatrainParent;
    private FrameListLayout captionFrameLayout;
    private RelativeLayout fullScreenLayout;
    private TouchImageView screenPreview;
    private RelativeLayout workAreaLayout;
    private EditLayout editLayout;
    private QuatrainPagerAdapter quatrainAdapter;
    private String imagePath = null;
    private Uri imageUri = null;
    private String cloudKey = null;
    private DataSource imageDataSource;
    private String shareTopic;
    private String editCloudKey;
    private String sourceTag;
    /**
     * Set true only when message 1007 reports the image ready, and most tap and click handlers
     * ignore edits until then. finishEditing clears it again before finishing.
     */
    private boolean canEdit = false;
    /**
     * True from saveQuatrain until the handler gets 1003 or 1004. onDestroy passes it to
     * CaptionRenderer.release, so the renderer knows whether a save is still running.
     */
    private boolean saving = false;
    /**
     * Counts taps on the preview tip, and is only changed while canEdit is true.
     */
    private int previewTapCount = 0;
    /**
     * Id of the caption library entry last applied from the library screen, or -1. onSaveFinished
     * records a usage for it only while it is still set.
     */
    private int selectedLibId = -1;
    /**
     * Written by the SaveTask thread and read when the share screen is backed out of, so that the
     * saved photo can be deleted.
     */
    private Photo savedPhoto;
    /**
     * Guards the frame list's slide animations. Show and hide both return early while one is
     * running, and each end listener clears the flag.
     */
    private boolean animating = false;
    private WeakHandler handler = null;
    /**
     * Cleared only when a child screen returns result 12288, in which case onDestroy keeps
     * DataManager instead of destroying it.
     */
    private boolean shouldCleanup = true;
    private PhotosManager albumSaver;
    private UsageTracker selectionTracker;
    private Photo sourcePhoto;
    /**
     * Launch source code read from the request_key_from extra, or -1 when it is absent. It decides
     * how the image is loaded and where results go on save, cancel and share.
     */
    private int requestFrom;
    /**
     * Screen height minus the function bar, the title bar and the top margin. It is computed once
     * in initViews and handed to both the adapter and the editor.
     */
    private int workAreaHeight;
    /**
     * Closes the frame list when the user drags between frames, and flashes each newly selected
     * frame.
     */
    private ViewPagerWithDot.PageChangeListener pagerListener = new ViewPagerWithDot.PageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // The user started dragging the pager
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                hideFrameList();
            }
            // Runs on every scroll state change, not only on drag start, so any page movement
            // stops the petal animation.
            quatrainPager.getCurrentQuatrainView().stopLoadingOnCancel();
        }

        @Override
        public void onPageSelected(int position) {
            Analytics.onEvent("event_quatrain_frame_switch");
            quatrainPager.getCurrentQuatrainView().startFlashAnimation();
        }

        @Override
        public boolean isReadyToShow() {
            return false;
        }
    };
    /**
     * Restores the toolbar when the editor panel closes, and applies the result of an edit to the
     * current frame.
     */
    private EditLayout.EditLayoutListener editListener = new EditLayout.EditLayoutListener() {
        @Override
        public void onEditClosed() {
            restoreToolbar();
        }

        @Override
        public void onEditFinished(boolean styleOnlyChanged, boolean fontChanged) {
            // An edit that changed the text drops the library selection, so onSaveFinished will not
            // record a usage for it.
            if (!styleOnlyChanged) {
                selectedLibId = -1;
                refreshSeasonalTexts(CaptionRenderer.getInstance().getCaptionLines());
            }
            // A font change marks the current frame's param as changed before the view is
            // invalidated below.
            if (fontChanged) {
                quatrainPager.getCurrentQuatrainView().getParam().setChanged(true);
            }
            restoreToolbar();
            quatrainPager.getCurrentQuatrainView().invalidate();
        }

        // Shows the work area again, hides the editor, and fades the title bar and function bar
        // from 30% to full opacity over 250 ms.
        private void restoreToolbar() {
            workAreaLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            ValueAnimator animator = ValueAnimator.ofFloat(0.3f, 1f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    titleBarLayout.setAlpha(value);
                    functionLayout.setAlpha(value);
                }
            });
            animator.setDuration(250);
            animator.start();
        }
    };
    /**
     * Routes taps on the current frame's empty area, caption, signature and filter button. Every
     * tap goes through handleBack first, so a tap that closes the list or stops the animation does
     * nothing else.
     */
    private QuatrainView.QuatrainListener quatrainListener = new QuatrainView.QuatrainListener() {
        @Override
        public void onParamChanged() {
            reapplyTexts();
        }

        // Returns true when the tap was used to close the frame list or to cancel the petal
        // animation; false only when the list is hidden and no petals are animating.
        private boolean handleBack() {
            if (captionFrameLayout.getVisibility() == View.VISIBLE) {
                hideFrameList();
            } else {
                QuatrainView currentView = quatrainPager.getCurrentQuatrainView();
                if (!currentView.isPetalAnimating()) {
                    return false;
                }
                currentView.stopLoadingOnCancel();
            }
            return true;
        }

        @Override
        public void onTapEmpty() {
            if (handleBack()) {
                return;
            }
            // The preview opens only once the image is loaded and the full-screen preview is not
            // already showing.
            if (!(fullScreenLayout.getVisibility() == View.VISIBLE) && canEdit) {
                Analytics.onEvent("event_quatrain_preview_click");
                showPreview();
            }
        }

        @Override
        public void onTapQuatrain() {
            if (handleBack()) {
                return;
            }
            if (canEdit) {
                // openEditor and showPreview both hide the work area, so a tap while the editor or
                // the preview is up is ignored.
                if (workAreaLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                Analytics.onEvent("event_quatrain_edit_click");
                openEditor(EditLayout.EditTarget.QUATRAIN, false);
            }
        }

        @Override
        public void onTapSign() {
            if (handleBack()) {
                return;
            }
            if (canEdit) {
                if (workAreaLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                Analytics.onEvent("event_quatrain_name_click");
                openEditor(EditLayout.EditTarget.SIGN, false);
            }
        }

        @Override
        public void onTapFilter() {
            if (handleBack()) {
                return;
            }
            // Unlike the caption and signature taps, the filter tap is not gated on canEdit.
            Analytics.onEvent("event_quatrain_filter_click");
            openImageEditor();
        }

        @Override
        public boolean isTouchAllowed() {
            // Touches on the frame are refused while the pager is animating.
            return !quatrainPager.isAnimating();
        }
    };
    /**
     * Applies a frame picked in the frame list. It switches the adapter to the frame's package
     * when that differs, then moves the pager to the frame's position.
     */
    private FrameListLayout.OnFrameListListener frameListListener = new FrameListLayout.OnFrameListListener() {

        @Override
        public void onFrameSelected(String frameId, String packageID) {
            boolean newPkg = false;
            // The adapter key holds the current package id, so a different id reloads the adapter
            // with that package's frames.
            if (!packageID.equals(quatrainAdapter.getKey())) {
                newPkg = true;
                quatrainAdapter.setData(FrameManager.getInstance().selectPackage(packageID), packageID);
            }
            int selectedIndex = 0;
            FrameLayout2 frameLayout = null;
            List<FrameLayout2> frames = FrameManager.getInstance().getCurrentItems();
            // Searches the list by frame id. If nothing matches, selectedIndex stays 0 and
            // frameLayout stays null, so the pager goes to the first frame and no bitmaps are
            // evicted.
            for (int i = 0; i < frames.size(); i++) {
                if (frames.get(i).getDescribe().getID().equals(frameId)) {
                    frameLayout = frames.get(i);
                    selectedIndex = i;
                    break;
                }
            }
            // showFrameList set the scroll duration to 0, so this jump happens without a visible
            // slide.
            if (quatrainPager.getCurrentItem() != selectedIndex) {
                quatrainPager.setCurrentItem(selectedIndex);
            }
            quatrainPager.getCurrentQuatrainView().startFlashAnimation();
            // Cached bitmaps are evicted only after a package change, and only when the frame was
            // found.
            if (newPkg && frameLayout != null) {
                CaptionRenderer.getInstance().evictStaleBitmaps(frameLayout);
            }
        }

        @Override
        public void onCancel() {
            hideFrameList();
        }
    };
    /**
     * A single tap swaps in a caption chosen by DataManager.pickDailyCaption. Double tap and long
     * press are ignored.
     */
    private ButtonEx.OnExClickListener changeClickListener = new ButtonEx.OnExClickListener() {
        @Override
        public void onSingleTap(int id) {
            Analytics.onEvent("event_quatrain_change_click");
            applyTexts(DataManager.getInstance().pickDailyCaption());
        }

        @Override
        public void onDoubleTap2(int id) {
        }

        @Override
        public void onLongPress2(int id) {
        }
    };
    /**
     * Handles the toolbar, preview and dialog buttons by view id, and drops every click while the
     * frame list is showing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (captionFrameLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            switch (v.getId()) {
                case R.id.iv_quatrain_screen_preview:
                    if (canEdit) {
                        hidePreview();
                    }
                    break;
                case R.id.edit_ok:
                    if (canEdit) {
                        saveQuatrain();
                    }
                    break;
                case R.id.edit_cancel:
                    Analytics.onEvent("event_quatrain_cancel_click");
                    // A launch from a share (21) goes back to the photo browser for the cloud key
                    // instead of setting a cancelled result.
                    if (requestFrom == 21) {
                        ActivityNavigator.openPhotoBrowserByKey(QuatrainActivity.this, cloudKey, false);
                    } else {
                        setResult(Activity.RESULT_CANCELED);
                    }
                    finishEditing();
                    break;
                case R.id.bt_quatrain_lib:
                    Analytics.onEvent("event_quatrain_lib_click");
                    Intent intent = new Intent(QuatrainActivity.this, QuatrainLibActivity.class);
                    // Request 4112. The library's pick comes back with result code 4368, which
                    // onActivityResult handles.
                    startActivityForResult(intent, 4112);
                    break;
                case R.id.bt_quatrain_fonts:
                    Analytics.onEvent("event_quatrain_font_click");
                    showFrameList();
                    break;
                case R.id.tv_quatrain_preview_tip:
                    if (!canEdit) {
                        return;
                    }
                    // Starting from 0, taps step the count to 1, 2, 3 and 4, and the fifth tap
                    // resets it to 0.
                    if (previewTapCount > 3) {
                        previewTapCount = 0;
                    } else {
                        previewTapCount++;
                    }
                    break;
                case R.id.bt_quatrain_change:
                    Analytics.onEvent("event_quatrain_change_click");
                    applyTexts(DataManager.getInstance().pickDailyCaption());
                    break;
            }
        }
    };

    /**
     * Resolves a content URI to a file path by querying its _data column with a CursorLoader run
     * synchronously on the calling thread. If reading the cursor throws, for example because the
     * query gave no cursor or no row, the exception is caught and the URI's own path is returned
     * instead. The cursor is closed whenever one exists.
     */
    public static String getPathFromUri(Activity context, Uri uri) {
        CursorLoader loader = new CursorLoader(context, uri, new String[]{"_data"}, null, null, null);
        Cursor cursor = loader.loadInBackground();
        String path;
        Log.d("QuatrainActivity", "" + uri);
        try {
            int column_index = cursor.getColumnIndex("_data");
            cursor.moveToFirst();
            path = (cursor.getString(column_index));
            Log.d("QuatrainActivity", "urlpath " + path);
        } catch (Exception e) {
            path = uri.getPath();
            Log.d("QuatrainActivity", path);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Runs on the UI thread after message 1003, using the bundle SaveTask built. Its string array
     * holds the saved photo's cloud key and asset path, in that order. Launches from 18 hand the
     * new and source cloud keys back to the caller and finish. Other launches open the
     * share/save-done screen with request 4113, whose result onActivityResult handles.
     */
    private void onSaveFinished(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        map.put("key_quatrain_save_frame", quatrainPager.getCurrentQuatrainView().getParam().getId());
        map.put("key_quatrain_save_from", sourceTag);
        Analytics.logEventWithParams(this, "event_quatrain_save", map);
        String[] retKey = bundle.getStringArray("new_image_clound_key");
        if (requestFrom == 18) {
            Intent data = new Intent();
            // Anything other than a two-element array is treated as a failed save.
            if (retKey != null && 2 == retKey.length) {
                data.putExtra("edit_photo_cloud", retKey[0]);
                data.putExtra("source_photo_cloud", cloudKey);
                setResult(Activity.RESULT_OK, data);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
            finishEditing();
        } else if (retKey != null && 2 == retKey.length) {
            editCloudKey = retKey[0];
            ActivityNavigator.openShareSaveDone(QuatrainActivity.this, retKey[0], retKey[1],
                    shareTopic, 2, 4113);
        } else {
            Log.d("QuatrainActivity", "data not enough");
        }
        // The usage is recorded whichever branch ran above, as long as a library caption is still
        // selected.
        if (selectedLibId != -1) {
            selectionTracker.recordUsage(selectedLibId);
        }
    }

    /**
     * Keeps the first tag that was set, so in the fall-through cases of readIntentExtras the
     * earliest matching case wins. For example, code 9 also runs the 18 and 20 cases but stays
     * tagged browser.
     */
    private void setSourceIfEmpty(String tag) {
        if (TextUtils.isEmpty(sourceTag)) {
            sourceTag = tag;
        }
    }

    /**
     * Replaces the shared caption lines, redraws the current frame, and starts the seasonal
     * animation if the new text matches a keyword.
     */
    private void applyTexts(List<String> lines) {
        CaptionRenderer.getInstance().setCaptionLines(lines);
        quatrainPager.getCurrentQuatrainView().refreshQuatrain();
        refreshSeasonalTexts(lines);
    }

    /**
     * Hides the work area and opens the editor panel over the frame parent. The panel is placed at
     * the pager's top Y, sized with workAreaHeight, and reports back through editListener.
     */
    private void openEditor(EditLayout.EditTarget target, boolean autoEdit) {
        workAreaLayout.setVisibility(View.GONE);
        // The parent is looked up on first use and then kept.
        if (quatrainParent == null) {
            quatrainParent = (FrameLayout) findViewById(R.id.fl_quatrain_parent);
        }
        editLayout.show(quatrainParent, quatrainPager.getCurrentQuatrainView().getParam(), target, (int)
                quatrainPager.getY(), autoEdit, workAreaHeight);
    }

    /**
     * Slides the frame list up with the current package and frame marked as selected. It does
     * nothing if the list is already visible or a slide is running.
     */
    private void showFrameList() {
        if (captionFrameLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (animating) {
            return;
        }
        // A scroll duration of 0 makes pager jumps from onFrameSelected instant while the list is
        // open. hideFrameList sets it back to 300.
        quatrainPager.setScrollDuration(0);
        captionFrameLayout.show(quatrainAdapter.getKey(),
                quatrainPager.getCurrentQuatrainView().getParam().getDescribe().getID());
        Animation inAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_bottom_exit_in);
        inAnim.setDuration(350);
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                QuatrainActivity.this.animating = false;
            }

        });
        captionFrameLayout.startAnimation(inAnim);
        animating = true;
    }

    /**
     * Joins the lines and starts the current view's loading animation when the joined text is
     * seasonal. Text that doesn't match leaves any running animation alone.
     */
    private void refreshSeasonalTexts(List<String> lines) {
        String joined = DataManager.joinLines(lines);
        if (isSeasonal(joined)) {
            quatrainPager.getCurrentQuatrainView().startLoading();
        }
    }

    /**
     * Returns false for null or empty text. Otherwise it lowercases the source and tests each
     * keyword as a substring, returning at the first hit. For example, "Snow at dusk" becomes
     * "snow at dusk" and matches snow.
     */
    private boolean isSeasonal(String source) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }

        for (String key : seasonalKeywords) {
            if (source.toLowerCase().contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Slides the frame list down and makes it INVISIBLE when the animation ends. It does nothing
     * if the list is already hidden or a slide is running.
     */
    private void hideFrameList() {
        if (captionFrameLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        if (animating) {
            return;
        }

        // Restores a 300 ms pager scroll so swipes animate normally again.
        quatrainPager.setScrollDuration(30 * 10);
        Animation outAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_bottom_exit_out);
        outAnim.setDuration(350);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                if(captionFrameLayout!= null) {
                    captionFrameLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        captionFrameLayout.startAnimation(outAnim);
        animating = true;
    }

    /**
     * Sets things up in a fixed order. The handler comes first because loading in readIntentExtras
     * posts messages to it, then the caption data and views. The cancelable loading dialog must be
     * showing before loading starts, because loadLargeImage's callback drops results once the
     * dialog is gone.
     */
    private void initActivity() {
        initHandlerAndTools();
        DataManager.getInstance().loadLibs();
        DataManager.resetCounter();
        initViews();
        CoordinateValidator.showCancelableProgress(this, null, getResources().getString(R.string.edit_image_loading), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog closes an unfinished fetch and leaves with a cancelled
                // result.
                if (imageDataSource != null && !imageDataSource.isFinished()) {
                    imageDataSource.close();
                }
                setResult(Activity.RESULT_CANCELED);
                finishEditing();
            }
        });
        readIntentExtras();
    }

    /**
     * Creates the WeakHandler that receives every load and save outcome on the UI thread: 1007
     * image ready, 1006 reapply texts, 1005 load failed, 1004 save failed, 1003 save done.
     */
    private void initHandlerAndTools() {
        handler = new WeakHandler(this, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1007:
                        if (CoordinateValidator.isShowing()) {
                            CoordinateValidator.dismiss();
                        }

                        canEdit = true;
                        quatrainAdapter.refreshAttached();
                        // The first-use guide is shown only while this preference flag is unset,
                        // and the flag is set before the guide appears.
                        if (!PreferenceStore.getBoolean(
                                "quatrain_have_use_frame", false)) {
                            PreferenceStore.putBoolean(
                                    "quatrain_have_use_frame", true);
                            guideHelper.show();
                        }
                        // falls through to refresh the texts
                    case 1006:
                        QuatrainActivity.this.reapplyTexts();
                        break;
                    case 1005:
                        if (CoordinateValidator.isShowing()) {
                            CoordinateValidator.dismiss();
                        }
                        UiHelper.showToastWithDuration(QuatrainActivity.this, R.string
                                .edit_image_get_failed, Toast.LENGTH_SHORT);
                        QuatrainActivity.this.setResult(Activity.RESULT_CANCELED);
                        QuatrainActivity.this.finishEditing();
                        break;
                    // Save failure dismisses the dialog and closes the screen with a cancelled
                    // result.
                    case 1004:
                        CoordinateValidator.dismiss();
                        saving = false;
                        QuatrainActivity.this.setResult(Activity.RESULT_CANCELED);
                        QuatrainActivity.this.finishEditing();
                        break;
                    case 1003:
                        CoordinateValidator.dismiss();
                        saving = false;
                        // onSaveFinished reads the cloud key pair that SaveTask put in the
                        // message's data bundle.
                        onSaveFinished(msg.getData());
                        break;
                }
                return false;
            }
        });
        albumSaver = new PhotosManager();
        selectionTracker = new UsageTracker();
        selectionTracker.uploadIfNeeded();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusBarTint() {
        ActivityNavigator.drawStatusBarPad(this, getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Reads the launch extras and, depending on requestFrom, fills imagePath, imageUri, cloudKey
     * or sourcePhoto along with the analytics source tag, then starts the matching load. Cases 9
     * and 18 fall through into 20, and 22 falls through into 23, so they share those reads.
     */
    private void readIntentExtras() {
        Intent data = getIntent();
        shareTopic = data.getStringExtra("extra_share_topic");
        requestFrom = data.getIntExtra("request_key_from", -1);
        Log.d("QuatrainActivity", "quatrain activity mFrom " + requestFrom);
        boolean needLoadFile = true;
        boolean needLoadByPhoto = false;
        switch (requestFrom) {
            case 24:
                setSourceIfEmpty("camera");
                // Camera launches can ask to skip file loading through this extra, which defaults
                // to loading.
                needLoadFile = data.getBooleanExtra("source_need_load_file_key", true);
                break;
            case 9:
                setSourceIfEmpty("browser");
            case 18:
                setSourceIfEmpty("print_preview");
            case 20:
                setSourceIfEmpty("ablum");
                cloudKey = data.getStringExtra("source_cloud_key");
                // With source_need_load_key, the image comes from a Photo parcel whose cloud key
                // replaces the extra. A missing parcel falls back to the plain path extra.
                needLoadByPhoto = data.getBooleanExtra("source_need_load_key", false);
                if (needLoadByPhoto) {
                    sourcePhoto = data.getParcelableExtra("source_photo_key");
                    if (sourcePhoto == null) {
                        needLoadByPhoto = false;
                        imagePath = data.getStringExtra("source_path_key");
                    } else {
                        cloudKey = sourcePhoto.getCloudKey();
                    }
                } else {
                    imagePath = data.getStringExtra("source_path_key");
                }
                break;
            case 19:
                setSourceIfEmpty("guide_camera");
                needLoadFile = data.getBooleanExtra("source_need_load_file_key", true);
                break;
            case 16:
                setSourceIfEmpty("ablum");
                // A content URI is resolved to a path, but the URI is still kept and is given to
                // the image editor and to the save.
                imageUri = data.getData();
                if (imageUri != null) {
                    imagePath = getPathFromUri(this, imageUri);
                } else {
                    imagePath = data.getStringExtra("source_path_key");
                }
                break;
            case 21:
                setSourceIfEmpty("share");
                break;
            case 22:
                setSourceIfEmpty("share_discover_edit");
            case 23:
                setSourceIfEmpty("share_jigsaw");
                imagePath = data.getStringExtra("source_path_key");
                cloudKey = data.getStringExtra("source_cloud_key");
                // Shared launches need both a path and a cloud key. Otherwise the load-failed
                // message is sent and nothing is loaded.
                if (imagePath == null || imagePath.equals("") || cloudKey == null || cloudKey.equals
                        ("")) {
                    sendLoadFailed();
                    return;
                }
                break;
            default:

                break;
        }
        // Loading renews the renderer before setting the signature. A Photo source is fetched
        // asynchronously as a large file, and any other source is decoded here on the UI thread.
        if (needLoadFile) {
            CaptionRenderer.renew();
            CaptionRenderer.getInstance().setSignText(getUserName());

            if (needLoadByPhoto) {
                loadLargeImage();
            } else {
                loadBitmapAndNotify();
            }
        } else {
            // Without file loading, the renderer is not renewed and no bitmap is decoded. 1007 is
            // posted straight away to unlock editing.
            CaptionRenderer.getInstance().setSignText(getUserName());
            handler.sendEmptyMessage(1007);
        }
    }

    /**
     * Opens the image editor on the current source with a fresh output path under request 1030. A
     * RESULT_OK for that request only redraws the current frame.
     */
    private void openImageEditor() {
        File newFile = StorageUtil.newQuatrainFile();
        String resultPath = newFile.getAbsolutePath();

        Intent intent = new Intent(this, ImageEditActivity.class);
        intent.putExtra("request_edit_from_key", "request_edit_from_quatrain");
        intent.putExtra("image_cloud_key", cloudKey);
        intent.putExtra("image_edit_image", imagePath);
        intent.putExtra("image_new_save_path", resultPath);
        intent.setData(imageUri);

        startActivityForResult(intent, 1030);
    }

    /**
     * Finds the views, wires the listeners, computes workAreaHeight, and restores the last saved
     * package and frame position from preferences.
     */
    private void initViews() {
        setStatusBarTint();
        titleBarLayout = (LinearLayout) findViewById(R.id.quatrain_title_bar);
        functionLayout = (LinearLayout) findViewById(R.id.function_layout);
        quatrainPager = (ViewPagerWithDot) findViewById(R.id.vp_quatrain);
        quatrainPager.setInfoInterface(pagerListener);
        quatrainPager.setDotSizeFromRes(R.dimen.quatrain_view_pager_dot_radius, R.dimen.quatrain_view_pager_dot_space);

        guideHelper = new CaptionFirstGuide(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int bottomHeight = getResources().getDimensionPixelSize(R.dimen.quatrain_main_func_bar_height);
        int titleHeight = getResources().getDimensionPixelSize(R.dimen.edit_title_bar_height);
        int topMargin = getResources().getDimensionPixelSize(R.dimen.quatrain_main_view_margin_top);
        // For example, a 1920 px tall display with a 150 px function bar, a 144 px title bar and a
        // 30 px margin leaves 1596 px.
        workAreaHeight = size.y - bottomHeight - titleHeight - topMargin;
        // A value of -1 means no save has happened yet, so package 0 at frame 0 is used. After a
        // save, the stored frame index is read as well.
        int pkgIndex = PreferenceUtil.getInt("quatrain_package_index", -1);
        int frameIndex = 0;
        boolean firstLaunch = false;
        if (pkgIndex == -1) {
            pkgIndex = 0;
            firstLaunch = true;
        } else {
            frameIndex = PreferenceUtil.getIntOrZero("quatrain_frame_index");
        }
        String frameID = PreferenceUtil.getString("quatrain_frame_id");
        // With no stored frame id in package 0, the id at the stored index is looked up and its
        // position re-resolved. The index falls back to 0 when either lookup fails.
        if (TextUtils.isEmpty(frameID)) {
            if (pkgIndex == 0 && !firstLaunch) {
                frameID = FrameManager.frameIdAt(frameIndex);
                if (!TextUtils.isEmpty(frameID)) {
                    frameIndex = FrameManager.indexOfSelectFrame(frameID);
                    if (frameIndex == -1) {
                        frameIndex = 0;
                    }
                } else {
                    frameIndex = 0;
                }
            }
        } else {
            // With a stored id in package 0, the stored index is kept only if the id still sits
            // there. If index 3 was saved but the id is now found at 2, the pager starts at 0.
            if (pkgIndex == 0) {
                if (FrameManager.indexOfSelectFrame(frameID) != frameIndex) {
                    frameIndex = 0;
                }
            }
        }
        quatrainAdapter = new QuatrainPagerAdapter(getApplicationContext(),
                FrameManager.getInstance().selectPackageAt(pkgIndex),
                FrameManager.getInstance().getPackageId(pkgIndex),
                quatrainListener, workAreaHeight
        );
        quatrainPager.setAdapter(quatrainAdapter);
        // Index 0 is the pager's default page, so only a later page needs moving to. A negative
        // stored index is clamped to 0 here.
        if (frameIndex > 0) {
            quatrainPager.setCurrentItem(frameIndex);
        } else {
            frameIndex = 0;
        }
        // pauseAt is given the same index the pager shows.
        quatrainAdapter.pauseAt(frameIndex);

        screenPreview = (TouchImageView) findViewById(R.id.iv_quatrain_screen_preview);
        screenPreview.setMaxScale(2.0f);
        screenPreview.setOnClickListener(clickListener);
        fullScreenLayout = (RelativeLayout) findViewById(R.id.rl_full_screen);
        workAreaLayout = (RelativeLayout) findViewById(R.id.rl_quatrain_work_area);
        editLayout = (EditLayout) findViewById(R.id.el_quatrain_edit);
        editLayout.setOnEditListener(editListener);

        View okButton = findViewById(R.id.edit_ok);
        okButton.setOnClickListener(clickListener);

        TextView cancelButton = (TextView) findViewById(R.id.edit_cancel);
        cancelButton.setText(R.string.quatrain_guide_back);
        cancelButton.setOnClickListener(clickListener);
        View fontButton = findViewById(R.id.bt_quatrain_fonts);
        fontButton.setOnClickListener(clickListener);
        View preview = findViewById(R.id.tv_quatrain_preview_tip);
        preview.setOnClickListener(clickListener);
        View libButton = findViewById(R.id.bt_quatrain_lib);
        libButton.setOnClickListener(clickListener);
        captionFrameLayout = (FrameListLayout) findViewById(R.id.fl_caption_frame);
        captionFrameLayout.setOnFrameListListener(frameListListener);
        ButtonEx changeButton = (ButtonEx) findViewById(R.id.bt_quatrain_change);
        changeButton.setOnClickExListener(changeClickListener);
    }

    /**
     * Re-reads the photo from PhotoCache by its cloud key, so a key no longer cached fails the
     * load with 1005. Otherwise it fetches the photo's large file asynchronously.
     */
    private void loadLargeImage() {
        sourcePhoto = PhotoCache.getInstance().findPhotoByKey(sourcePhoto.getCloudKey());
        if (sourcePhoto == null) {
            sendLoadFailed();
            return;
        }
        imageDataSource = ImageCacheHelper.fetchPhotoFile(sourcePhoto,
                "large",
                new ImageCacheHelper.ResultCallback<FileBinaryResource>() {
                    @Override
                    protected void onResult(FileBinaryResource result) {
                        // the loading dialog was cancelled meanwhile
                        if (!CoordinateValidator.isShowing()) {
                            return;
                        }
                        if (result != null) {
                            File cachedFile = result.getFile();
                            // Only an existing cached file is decoded. A null result or a missing
                            // file posts a load failure.
                            if (cachedFile.exists()) {
                                imagePath = cachedFile.getAbsolutePath();
                                loadBitmapAndNotify();
                                return;
                            }
                        }
                        sendLoadFailed();
                    }
                });
    }

    private void sendLoadFailed() {
        handler.sendEmptyMessage(1005);
    }

    /**
     * Decodes the source and stores it as the renderer's base bitmap. It posts 1007 on success and
     * 1005 when decoding yields nothing.
     */
    private void loadBitmapAndNotify() {
        Bitmap bitmap = decodeRotatedBitmap();
        if (bitmap != null) {
            CaptionRenderer.getInstance().setBaseBitmap(bitmap);
            handler.sendEmptyMessage(1007);
        } else {
            handler.sendEmptyMessage(1005);
        }
    }

    /**
     * Decodes as ARGB_8888 and prefers the file path over the URI when both are set: a path is
     * sampled against a 1224x1224 bound, a URI against 800x800. Rotation is read from the same
     * source (EXIF for a path) and applied only when it is non-zero. Returns null when neither
     * source is set or decoding fails.
     */
    private Bitmap decodeRotatedBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        int decodeSize = 1224;
        Bitmap bitmap = null;
        Log.d("QuatrainActivity", "quatrain activity bitmap load mImagePath " + imagePath);
        if (imagePath != null) {
            bitmap = BitmapUtils.decodeFileSampled(imagePath, decodeSize, decodeSize, options, -1);
        } else if (imageUri != null) {
            bitmap = BitmapUtils.loadSampledBitmapFromUri(getApplicationContext(), imageUri, 800, 800, -1,
                    options);
        }
        if (bitmap == null) {
            return null;
        }

        int rotation = 0;
        if (imagePath != null) {
            rotation = BitmapUtils.getExifRotation(imagePath);
        } else if (imageUri != null) {
            rotation = BitmapUtils.getRotationFromUri(getApplicationContext(), imageUri);
        }

        if (rotation != 0) {
            bitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
        }
        return bitmap;
    }

    /**
     * Runs the seasonal check again on the current caption, but only after loading and only for
     * frames whose param has decorations.
     */
    private void reapplyTexts() {
        if (canEdit && quatrainPager.getCurrentQuatrainView().getParam().hasDecorates()) {
            refreshSeasonalTexts(CaptionRenderer.getInstance().getCaptionLines());
        }
    }

    /**
     * Captures the current frame to a bitmap and fades it in full screen. The work area goes
     * INVISIBLE, so its layout space is kept. Nothing happens if the capture returns null.
     */
    private void showPreview() {
        if (screenPreview == null || quatrainPager.getCurrentQuatrainView() == null) {
            return;
        }
        Bitmap bitmap = quatrainPager.getCurrentQuatrainView().captureBitmap();
        if (bitmap != null) {
            screenPreview.setImageBitmap(bitmap);
            workAreaLayout.setVisibility(View.INVISIBLE);
            fadeInPreview();
        }
    }

    private void hidePreview() {
        if (screenPreview != null) {
            fadeOutPreview();
        }
    }

    /**
     * Any running animation on the preview layer is cleared before the 350 ms fade-in starts.
     */
    private void fadeInPreview() {
        fullScreenLayout.clearAnimation();
        fullScreenLayout.setVisibility(View.VISIBLE);
        AlphaAnimation imageAnim = new AlphaAnimation(0.0f, 1.0f);
        imageAnim.setDuration(350);
        fullScreenLayout.startAnimation(imageAnim);
    }

    /**
     * Fades the preview out over 350 ms while the work area fades back in at the same time. At the
     * end, the preview image is dropped and the layer is set GONE.
     */
    private void fadeOutPreview() {
        fullScreenLayout.clearAnimation();
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(350);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                screenPreview.setImageDrawable(null);
                fullScreenLayout.setVisibility(View.GONE);
            }
        });
        fullScreenLayout.startAnimation(animation);

        AlphaAnimation workAnim = new AlphaAnimation(0, 1.0f);
        workAnim.setDuration(350);
        workAreaLayout.setVisibility(View.VISIBLE);
        workAreaLayout.startAnimation(workAnim);
    }

    /**
     * Shows the saving dialog, sets saving, and starts SaveTask. The caption and signature are
     * then added to DataManager on the UI thread while the task runs.
     */
    private void saveQuatrain() {
        CoordinateValidator.showProgress(this, null, R.string.edit_save_image_loading);
        saving = true;
        new SaveTask().start();

        DataManager.getInstance().addCaptionText(DataManager.joinLines(CaptionRenderer
                .getInstance().getCaptionLines()));
        DataManager.getInstance().addSignText(CaptionRenderer.getInstance()
                .getSignText());
    }

    /**
     * Clears canEdit before finish, so taps that arrive before the activity is gone do nothing.
     */
    private void finishEditing() {
        canEdit = false;
        finish();
    }

    /**
     * Returns the stored signature name. The default string is a sentinel: if it comes back,
     * nothing was stored, and the current SDK user's nickname is used instead.
     */
    public String getUserName() {
        String userName = PreferenceStore.getString("quatrain_user_name",
                "hehe!@#$%^&*()3.1415098");
        if ("hehe!@#$%^&*()3.1415098".equals(userName)) {
            userName = SolsatorSdk.currentUser.getNickname();
        }
        return userName;
    }

    /**
     * Dispatches on resultCode first and requestCode second. RESULT_OK ends the image editor
     * (1030) or the share screen (4113), RESULT_CANCELED from 4113 undoes the save, 12288 leaves
     * this flow, and 4368 carries a caption picked in the library.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("QuatrainActivity", "quatrain activity requestCode " + requestCode + " resultCode " + resultCode);
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 1030) {
                    quatrainPager.getCurrentQuatrainView().invalidate();
                    return;
                }
                if (requestCode == 4113) {
                    // Shared launches reopen the photo browser on the new photo. Other launches
                    // return its cloud key to the caller with return_to_add_quatrain set.
                    if (requestFrom == 22 ||
                            requestFrom == 23) {
                        ActivityNavigator.openPhotoBrowserByKey(this, editCloudKey, true);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("return_to_add_quatrain", true);
                        intent.putExtra("cloudkey", editCloudKey);
                        setResult(Activity.RESULT_OK, intent);
                    }
                    finishEditing();
                }
                return;
            case Activity.RESULT_CANCELED:
                // Backing out of the share screen deletes the saved photo and removes it from the
                // basket.
                if (requestCode == 4113 && savedPhoto != null) {
                    albumSaver.deletePhoto(savedPhoto);
                    PhotoBasket.removePhoto(savedPhoto);
                }
                return;
            case 12288:
                // On this path, onDestroy keeps DataManager alive.
                shouldCleanup = false;
                if (requestFrom == 23) {
                    Intent intent = new Intent(this, QuatrainGuideActivity.class);
                    startActivity(intent);
                } else {
                    setResult(12288);
                }
                finishEditing();
                return;
            case 4368:
                if (data == null) {
                    return;
                }
                // The pick is applied only when its text is non-empty, and the text is split into
                // lines. Its id is kept so a later save records its usage.
                String strData = data.getStringExtra("quatrain_lib_select_data_key");
                if (!TextUtils.isEmpty(strData)) {
                    selectedLibId = data.getIntExtra("quatrain_lib_select_id_key", -1);
                    applyTexts(DataManager.splitLines(strData));
                }
                return;
        }
    }

    /**
     * Back closes the topmost layer in this order: guide, full-screen preview, editor (via
     * confirm), frame list (only when isDismissable returns false), then a running petal
     * animation. Only when none of these is up does it finish.
     */
    @Override
    public void onBackPressed() {
        if (guideHelper.isShowing()) {
            guideHelper.hide();
        } else if (fullScreenLayout.getVisibility() == View.VISIBLE) {
            hidePreview();
        } else if (editLayout.getVisibility() == View.VISIBLE) {
            editLayout.confirm();
        } else if (captionFrameLayout.getVisibility() == View.VISIBLE) {
            if (!captionFrameLayout.isDismissable()) {
                hideFrameList();
            }
        } else {
            QuatrainView currentView = quatrainPager.getCurrentQuatrainView();
            if (currentView != null && currentView.isPetalAnimating()) {
                currentView.finishLoading();
            } else {
                finishEditing();
            }
        }
    }

    /**
     * Registers with the app event bus after initActivity so that font download events reach
     * onEvent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quatrain);
        initActivity();
        VelvofenApp.getInstance().getEventBus().register(this);
    }

    /**
     * Unregisters from the bus and releases the shared caption and frame state. DataManager is
     * destroyed unless shouldCleanup was cleared, while StyleManager is reset every time.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VelvofenApp.getInstance().getEventBus().unregister(this);
        quatrainPager.cancelNudge();
        CaptionRenderer.getInstance().release(saving);
        FrameManager.getInstance().recycleItems();
        if (shouldCleanup) {
            DataManager.destroy();
        }
        StyleManager.reset();
    }

    /**
     * Event bus callback that forwards each font download's id and progress to the editor panel.
     */
    public void onEvent(FontDownloadEventModel event) {
        if (editLayout != null) {
            editLayout.updateFontProgress(event.getFontId(), event.getProgress());
        }
    }

    /**
     * Runs the save off the UI thread and reports back to the handler with 1003 on success or 1004
     * on any failure.
     */
    private class SaveTask extends Thread {
        @Override
        public void run() {
            ImageCacheHelper.clearMemory();
            Bitmap bitmap = null;
            // An exception or OutOfMemoryError during capture leaves bitmap null, which is
            // reported as a failed save.
            try {
                bitmap = quatrainPager.getCurrentQuatrainView().captureBitmap();
            } catch (Exception | OutOfMemoryError e) {
            }
            // A recycled bitmap is treated like a failed capture.
            if (bitmap != null && !bitmap.isRecycled()) {
                savedPhoto = CameraController.getInstance()
                        .savePhoto(getApplicationContext(),
                                bitmap, imagePath, cloudKey, imageUri, "words");
                BroadcastSender.sendEditPhoto(true);
            } else {
                QuatrainActivity.this.handler.sendEmptyMessage(1004);
                return;
            }
            // After a successful save, the frame position, package, frame id and signature are
            // stored, so initViews restores them next time.
            if (savedPhoto != null) {
                PreferenceUtil.putInt("quatrain_frame_index",
                        quatrainPager.getCurrentItem());
                PreferenceUtil.putInt("quatrain_package_index",
                        FrameManager.getInstance().getCurrentIndex());
                PreferenceUtil.putString("quatrain_frame_id",
                        quatrainPager.getCurrentQuatrainView().getParam().getId());
                PreferenceStore.putString("quatrain_user_name",
                        CaptionRenderer.getInstance().getSignText());
                int libId = DataManager.getInstance().getFirstCaptionId();
                if (libId != -1) {
                    PreferenceStore.putInt("caption_save_first_lib_id", libId);
                }
                // Stores Calendar.DAY_OF_WEEK, a value from 1 (Sunday) to 7 (Saturday), not a full
                // date.
                PreferenceStore.putInt("caption_save_date",
                        new GregorianCalendar().get(Calendar.DAY_OF_WEEK));
                Message message = new Message();
                Bundle bundle = new Bundle();
                // onSaveFinished reads this order, cloud key then asset path, as retKey[0] and
                // retKey[1].
                bundle.putStringArray("new_image_clound_key", new String[]{savedPhoto.getCloudKey(), savedPhoto.getAssetPath()});
                message.setData(bundle);
                message.what = 1003;
                QuatrainActivity.this.handler.sendMessage(message);
            } else {
                QuatrainActivity.this.handler.sendEmptyMessage(1004);
            }
        }
    }
}
