/*
 * Shows the upload state screen: a panel for the photo now uploading, or a summary of finished
 * uploads with lines drawn from an icon to two labels. refreshUploadState picks the panel from the
 * saved upload state. updateVisibleLayout fills the summary when that panel is showing and
 * refreshes the state otherwise; it runs on resume and when the registered listener hears of an
 * upload start, failure, completion or network change. The pause button flips the saved paused
 * flag and asks MediaUploadService to start or stop. The line endpoints come from on-screen view
 * bounds, taken after layout and shifted by the window's visible frame top.
 */
package me.velvofen.roll;

import android.annotation.TargetApi;
import com.solsator.sdk.util.CoordinateValidator;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solsator.sdk.ImageFiles;
import com.solsator.sdk.model.CameraRollInfo;
import com.solsator.sdk.model.Photo;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.PreferenceStore;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.app.VelvofenApp;
import me.velvofen.data.PhotoRepository;
import me.velvofen.edit.navigation.ActivityNavigator;
import me.velvofen.event.ListenerRegistry;
import me.velvofen.event.UploadEventDispatcher;
import me.velvofen.event.UploadEventListener;
import me.velvofen.service.CameraRollLoader;
import me.velvofen.service.MediaUploadService;
import me.velvofen.share.dialog.ShareMenuDialog;
import me.velvofen.upload.activity.UploadingListActivity;
import me.velvofen.util.ShareHelper2;
import me.velvofen.util.StatsUtils;
import me.velvofen.util.UploadPrefs;
import me.velvofen.widget.drawing.DrawingWithBezier;

public class UploadStatusActivity extends BaseActivity {

    private static final String LOG_TAG = "UploadStatusActivity";
    private ImageView closeButton;
    private ImageView listButton;
    private TextView uploadedCountText;
    private TextView storageText;
    private TextView pendingCountText;
    private RelativeLayout uploadingLayout;
    private LinearLayout uploadedLayout;
    private TextView statusText;
    private ImageView sourceIcon;
    /**
     * An image used as a bar: setProgressHeight gives it full height at 0 percent and shrinks it
     * as the uploaded share grows.
     */
    private ImageView progressBar;
    private TextView sizeText; //for show upload status
    private TextView remainingText; //for show upload status
    private DrawingWithBezier bezierDrawing;
    /**
     * Stays null until getStatusBarTop first measures it; the measured value is then kept for the
     * life of the activity.
     */
    private Integer statusBarTop;
    private ImageView thumbnailView;
    private ImageView pauseButton;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only updates the views while the
     * activity exists.
     */
    private UploadEventListener uploadListener = new UploadEventListener() {

        /**
         * 上传事件监听
         */
        @Override
        public void onUploadProgress(String cloudkey, int progress){
            Log.d("BroadcastReceiver", "UploadStatusActivity cloudKey: " + cloudkey + " storageProgress: " + progress);
            // Other progress values are only logged; the screen redraws only at the start, failure
            // or completion of an upload.
            if(progress == UploadEventDispatcher.PROGRESS_START || progress == UploadEventDispatcher.PROGRESS_FAILED
                    || progress == UploadEventDispatcher.PROGRESS_DONE){
                Log.d(LOG_TAG, "PROGRESS_START");
                refreshUploadState();
                // updateVisibleLayout then either redraws the summary or refreshes again, depending
                // on which layout refreshUploadState just made visible.
                updateVisibleLayout();
            }
        }

        @Override
        public void onNetConnTypeChange() {
            // A network type change can start or stop uploading, so the visible panel is chosen
            // again.
            Log.d(LOG_TAG, "onNetConnTypeChange:" + NetworkUtils.getNetworkTypeName(VelvofenApp.context));
            refreshUploadState();
            updateVisibleLayout();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_status_layout);

        closeButton = (ImageView)findViewById(R.id.btn_close);
        uploadingLayout = (RelativeLayout)findViewById(R.id.layout_uploading);
        uploadedLayout = (LinearLayout)findViewById(R.id.layout_uploaded);
        statusText = (TextView)findViewById(R.id.txt_status);
        sourceIcon = (ImageView)findViewById(R.id.icon_upload_source);
        progressBar = (ImageView)findViewById(R.id.progress_bar);
        sizeText = (TextView)findViewById(R.id.text_size);
        remainingText = (TextView)findViewById(R.id.text_remaining);
        bezierDrawing = (DrawingWithBezier)findViewById(R.id.drawing_widget);
        thumbnailView = (ImageView)findViewById(R.id.img_upload_photo);
        pauseButton = (ImageView)findViewById(R.id.icon_pause);
        uploadedCountText = (TextView)findViewById(R.id.text_uploaded_photo_count);
        storageText = (TextView)findViewById(R.id.text_storage);
        pendingCountText = (TextView)findViewById(R.id.text_pending_photo_count);
        listButton = (ImageView)findViewById(R.id.icon_upload_list);
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startActivity(UploadStatusActivity.this, UploadingListActivity.class,
                        R.anim.slide_in_from_bottom, R.anim.remain);
            }
        });
        setupCloseButton();
        showStorageInfo();
        refreshUploadState();
        setupShare();
        setupPauseButton();
        // Registered last, after every view field is assigned, because the callbacks touch those
        // views.
        ListenerRegistry.register(uploadListener);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        ListenerRegistry.unregister(uploadListener);
        // Cleared after unregistering, so the activity no longer holds the listener.
        uploadListener=null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Redraws on each return to the screen, since uploads may have moved on while it was
        // hidden.
        updateVisibleLayout();
    }

    private void updateVisibleLayout() {
        // The summary panel is visible only when refreshUploadState last saw state 3.
        if (uploadedLayout.getVisibility() == View.VISIBLE) {
            showUploadStats();
        } else {
            refreshUploadState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void setProgressHeight(int percent) {
        // The bar is at most 30 dp tall and loses height in proportion to the percent; with a 90
        // px maximum and 40 percent, the height is 90 * 60 / 100 = 54 px.
        int maxHeight = CoordinateValidator.dpToPx(this, 30.0F);
        int height = maxHeight * (100 - percent) / 100;
        ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
        // At 100 percent the computed height is 0, so it is raised to 1 px; the bar's height never
        // drops below 1 px.
        layoutParams.height = height >= 1 ? height : 1;
        progressBar.setLayoutParams(layoutParams);
    }

    private void setupCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupShare() {
        // The share menu for the gift code share opens each time the activity is created.
        ShareMenuDialog.show(this, ShareHelper2.buildGiftCodeShare(this), null);
    }

    /**
     * 显示上传状态
     */
    final void showCurrentPhoto(){
        uploadingLayout.setVisibility(View.VISIBLE);
        // Shows the status text first; the thumbnail is filled in only if a cloud key was saved
        // for the current upload and a photo with that key is found. Otherwise the old image
        // stays.
        UploadPrefs.bindStatus(statusText, null, null);
        String cloudKey = PreferenceStore.getString("upload_progress_cloudkey");
        if (!TextUtils.isEmpty(cloudKey)) {
            Photo photo = PhotoRepository.findByCloudKey(cloudKey);
            if (photo != null) {
                ImageFiles.displayPhoto(photo, "small", thumbnailView);
            }
        }
    }

    /**
     * 暂停/继续上传按钮
     */
    private void setupPauseButton() {
        updatePauseIcon();
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isPaused = UploadPrefs.isPaused();
                Log.d(LOG_TAG, "isPasue: " + isPaused);
                // The flag is flipped before initUpload, because initUpload reads isPaused to
                // decide whether to start or stop the service.
                UploadPrefs.setPaused(!isPaused);
                MediaUploadService.initUpload();
                updatePauseIcon();
                showCurrentPhoto();
            }
        });
    }

    final void updatePauseIcon() {
        if (UploadPrefs.isPaused()) {
            pauseButton.setImageResource(R.drawable.icon_button_upload);
        } else {
            pauseButton.setImageResource(R.drawable.icon_button_pause);
        }
    }

    final void refreshUploadState() {
        // State 3 shows the summary panel; every other state shows the current photo through
        // showCurrentPhoto.
        if (UploadPrefs.getUploadState() == 3) {
            uploadedLayout.setVisibility(View.VISIBLE);
            uploadingLayout.setVisibility(View.GONE);
        } else {
            showCurrentPhoto();
            uploadedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 上传完成后显示线条
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void showUploadStats() {
        // The total count comes from getTotalNums and the uploaded count from getImportNums; the
        // pending count is their difference.
        CameraRollInfo info = (new CameraRollLoader(this, null)).loadInfo();
        final int importedCount = info.getTotalNums();
        final int uploadedCount = info.getImportNums();
        final int notUploadCount = importedCount - uploadedCount;
        Log.d(LOG_TAG, importedCount + "," + uploadedCount + "," + notUploadCount);
        // For example, 30 of 120 gives 25. With a total of 0 and no uploads, 0/0 in float is NaN,
        // which casts to 0, so the bar stays at full height.
        int percent = (int) (((float) uploadedCount / (float) importedCount) * 100);
        if ( uploadedCount > 0) {
            String[] localSize = CoordinateValidator.splitSize(PhotoRepository.getLocalSize());
            String text = String.format(getResources().getString(R.string.uploaded_size_text), localSize[0], localSize[1]);
            // The total size is appended only when every counted photo is uploaded.
            if (percent == 100) {
                String[] all = CoordinateValidator.splitSize(info.getTotalSize());
                text = text + String.format(getResources().getString(R.string.total_size_text), all[0] + all[1]);
            }
            sizeText.setText(text);
        } else {
            sizeText.setVisibility(View.GONE);
        }

        if (notUploadCount > 0) {
            remainingText.setText(String.format(getResources().getString(R.string.remaining_photo_text),
                    notUploadCount));
        } else {
            remainingText.setVisibility(View.GONE);
        }
        setProgressHeight(percent);
        // Posted to run later on the main thread, so the view bounds can reflect the new texts,
        // the hidden labels and the new bar height. Only lines to labels that are still shown are
        // drawn.
        sourceIcon.post(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "drawUploadedLine" + uploadedCount + "," + notUploadCount);
                if (uploadedCount > 0) {
                    drawLineToSizeText();
                }
                if (notUploadCount > 0) {
                    drawLineToRemainingText();
                }
            }
        });
    }

    final void drawLineToSizeText() {
        Rect sourceIconRect = new Rect();
        Rect sizeTextRect = new Rect();
        Rect progressBarRect = new Rect();
        sourceIcon.getGlobalVisibleRect(sourceIconRect);
        sizeText.getGlobalVisibleRect(sizeTextRect);
        progressBar.getGlobalVisibleRect(progressBarRect);
        // Starts at the icon's horizontal centre. Its vertical start is offset by half the
        // difference between the icon and bar heights, then shifted from screen to window-frame
        // coordinates by subtracting the visible frame top.
        Point start = new Point(sourceIconRect.left + sourceIconRect.width() / 2,
                sourceIconRect.top + (sourceIconRect.height() - progressBarRect.height()) / 2
                        - getStatusBarTop());
        // Ends 5 dp left of the label, at its vertical centre.
        Point end = new Point(sizeTextRect.left - CoordinateValidator.dpToPx(this, 5.0F),
                sizeTextRect.top + sizeTextRect.height() / 2 - getStatusBarTop());
        bezierDrawing.drawLine(start, end);
    }

    final void drawLineToRemainingText() {
        Rect progressBarRect = new Rect();
        Rect remainingTextRect = new Rect();
        progressBar.getGlobalVisibleRect(progressBarRect);
        remainingText.getGlobalVisibleRect(remainingTextRect);
        // This line starts at the centre of the shrunken bar, so its start point moves as the
        // percent changes.
        Point start = new Point(progressBarRect.left + progressBarRect.width() / 2,
                progressBarRect.top + progressBarRect.height() / 2 - getStatusBarTop());
        Point end = new Point(remainingTextRect.left - CoordinateValidator.dpToPx(this, 5.0F),
                remainingTextRect.top + remainingTextRect.height() / 2 - getStatusBarTop());
        bezierDrawing.drawLine(start, end);
    }

    private Integer getStatusBarTop() {
        // Measured once, from the top of the decor view's visible display frame. Callers run after
        // layout, so the frame is in place by then.
        if (statusBarTop == null) {
            Rect rect = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            statusBarTop = rect.top;
        }
        return statusBarTop;
    }

    /**
     * 显示状态信息
     */
    private void showStorageInfo() {
        // These counts and sizes are set once in onCreate and are not refreshed by the upload
        // listener. The size line joins the first two entries that splitSize returns.
        uploadedCountText.setText(String.valueOf(StatsUtils.getUploadedCount()));
        String[] size = CoordinateValidator.splitSize(PhotoRepository.getLocalSize());
        storageText.setText(size[0] + size[1]);
        pendingCountText.setText(PhotoRepository.getPendingCount() + "");
    }
}
