/*
 * Drives a full-screen camera screen that takes filtered photos and records video, either for the
 * app's own library or as a result for a calling activity. onResume asks once for camera,
 * microphone, storage and location permissions. initCameraViews then inflates the CameraView and
 * its overlays, and initPreviewComponents builds the filter list, filter wheel and control bar,
 * restarts the GL preview and restores saved settings. CameraView lifecycle callbacks move
 * cameraState between UNKNOWN, READY, CLOSE and the busy states, and that field gates the shutter,
 * taps, swipes and orientation updates. A photo passes from the shutter through FocusController or
 * takePicture to PictureCaptureCallback and CaptureTask, which gives the JPEG either to the bound
 * MediaSaveService plus a thumbnail task or to processCapturedJpeg for a caller's result, while
 * video uses a MediaRecorder bound to the camera and timed UI work runs through numbered messages
 * on mainHandler.
 */
package me.velvofen.camera2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.tuya.smart.jsbridge.utils.TuyaWebUrlManager;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.ImageUrlBuilder;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.broadcast.BroadcastHelper;
import com.solsator.sdk.filter.FilterType;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.exif.ExifData;
import com.solsator.sdk.exif.ExifRational;
import com.solsator.sdk.exif.ExifReader;
import com.solsator.sdk.exif.ExifTag;
import com.solsator.sdk.model.ExportBean;
import com.solsator.sdk.weak.WeakHandler;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.dao.TaskFactory;
import com.solsator.sdk.provider.dao.TaskStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.DialogUtil;
import com.solsator.sdk.util.PreferenceStore;
import com.solsator.sdk.util.PreferenceUtil;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.StorageUtil;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.album.ExportQueryRequest;
import me.velvofen.album.TabsActivity;
import me.velvofen.app.VelvofenApp;
import me.velvofen.app.AppDataMigrator;
import me.velvofen.app.AppManager;
import me.velvofen.browser.PhotoBasket;
import me.velvofen.browser.PhotoBrowserActivity;
import me.velvofen.camera2.camera.CameraController;
import me.velvofen.camera2.camera.CameraView;
import me.velvofen.camera2.camera.GLES20Preview;
import me.velvofen.camera2.ui.CameraControlView;
import me.velvofen.camera2.ui.CountDownView;
import me.velvofen.camera2.ui.FilterTextWheelView;
import me.velvofen.camera2.ui.FocusRenderer;
import me.velvofen.camera2.ui.FocusStateListener;
import me.velvofen.camera2.ui.GridMaskView;
import me.velvofen.camera2.ui.RenderOverlay;
import me.velvofen.camera2.ui.ShutterButton;
import me.velvofen.camera2.ui.ZoomRing;
import me.velvofen.camera2.util.CameraUtils;
import me.velvofen.camera2.util.IoUtils;
import me.velvofen.camera2.util.ShutterEffect;
import me.velvofen.camera2.util.StorageHelper;
import me.velvofen.camera2.util.display.ScreenInfo;
import me.velvofen.crop.CropActivity;
import me.velvofen.gesturePassword.GesturePasswordUtil;
import me.velvofen.quatrain.activity.QuatrainActivity;
import me.velvofen.quatrain.caption.CaptionRenderer;
import me.velvofen.roll.BackupActivity;
import me.velvofen.service.ScanReleasableService;
import me.velvofen.stats.Stats;
import me.velvofen.analytics.Analytics;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.BitmapUtils;
import me.velvofen.util.LocationHelper;
import me.velvofen.permission.guide.CameraPermissionGuide;
import me.velvofen.permission.guide.LocationPermissionGuide;
import me.velvofen.permission.guide.MicrophonePermissionGuide;
import me.velvofen.permission.guide.PermissionGuide;
import me.velvofen.permission.guide.StoragePermissionGuide;
import me.velvofen.widget.filter.FilterItem;
import me.velvofen.widget.filter.FilterManager;
import me.velvofen.widget.filter.ImageFilterView;

/**
 * The activity listens to accelerometer and magnetometer events to keep a compass heading for
 * photo EXIF data. It listens to MediaSaveService queue fullness to enable or disable the shutter,
 * to CameraController open and runtime errors to show error dialogs, and to the countdown view to
 * fire the delayed capture.
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends Activity implements SensorEventListener,
        MediaSaveService.OnQueueStateListener, CameraController.ErrorListener, CountDownView.CountDownListener {
    private static final String TAG = "Camera";
    /**
     * Request code for CropActivity; onActivityResult copies the crop result's extras into this
     * activity's result, finishes and deletes the crop-temp file.
     */
    static final int RC_CROP = 1000;

    /**
     * Message code for hiding the control tip; showTip cancels any pending one and reposts it 3000
     * ms ahead, so rapid tips keep the latest text visible for the full time.
     */
    static final int HIDE_TIP = 3;
    /**
     * Message code that makes MainHandler run checkStorage; it is posted when a photo or video
     * save reports no photo, when the recorder reports an unknown error or its file-size limit,
     * and when a stopped video file is missing or empty.
     */
    static final int MSG_CHECK_STORAGE = 9;

    //CAMERA_STATE
    static final int UNKNOWN = -1;
    /**
     * Only in CAMERA_READY does setFocusParameters push focus settings; setCameraState turns
     * controls on for READY and off for CLOSE and both busy states, while UNKNOWN and the value 2
     * used during autofocus leave them unchanged.
     */
    static final int CAMERA_READY = 1;
    static final int CAMERA_CLOSE = 0;
    /**
     * Set by takePicture and held until PictureCaptureCallback posts a preview resume or pause;
     * autoFocusCallback does not overwrite it, so a focus result that arrives mid-capture does not
     * re-enable the shutter.
     */
    static final int CAMERA_BUSY_TAKE_PICTURE = 3;
    /**
     * Set by switchCamera; the CameraView callbacks replace it once the new camera opens and its
     * preview starts.
     */
    static final int CAMERA_BUSY_SWITCH_CAMERA = 4;

    private FocusRenderer focusRenderer;
    private ZoomRing zoomControl;
    private RenderOverlay renderOverlay;
    private FocusController focusController;
    private GestureController gestureController;
    private ContentResolver contentResolver;
    private SensorManager sensorManager;
    private LocationHelper locationHelper;
    private OrientationEventListener orientationListener;
    private ParcelFileDescriptor videoFileDescriptor;
    private MediaRecorder mediaRecorder;
    private CamcorderProfile camcorderProfile;
    private FilterItem currentFilter;
    private Bundle cropExtras;
    private Uri outputUri;
    private ContentValues videoValues;
    private String previousFlashMode;
    /**
     * Wall-clock time of the last capture or thumbnail animation; onThumbClick opens the photo
     * browser within 5000 ms of it and the gallery after that.
     */
    private long lastShutterTime;
    /**
     * True between onPreviewStarted and onPreviewStopped; hardware keys do not reach the shutter
     * while it is false.
     */
    private boolean previewStarted;
    /**
     * Set in initCaptureState from isCaptureIntent; when true, captures are returned to the caller
     * instead of being saved to the library.
     */
    private boolean fromExternalIntent;
    private int videoHeight;
    private String videoFilename;
    private String currentVideoFilename;
    /**
     * uptimeMillis at which recording began; the on-screen timer and saveVideo subtract it from
     * the current uptime.
     */
    private long recordingStartTime;
    /**
     * Duration already recorded before a pause; startRecording resets it to 0 and saveVideo adds
     * it to the running segment.
     */
    private long recordedDuration;
    private boolean gridEnabled;
    private ShutterEffect shutterEffect;
    private ValueAnimator filterAnimator;
    private ExportQueryRequest cloudSyncManager;
    private ThumbnailAnimator thumbnailAnimator;
    private MediaSaveService mediaSaveService;
    /**
     * Copy of frontCamera taken in onCameraReady; FocusController and CaptureTask receive this
     * value, so a capture keeps the facing of the camera that was open when focus was set up.
     */
    private boolean captureFrontCamera;
    private boolean muted;
    /**
     * Last value from StorageHelper.getAvailableSpace, refreshed by checkStorage and then
     * classified by showStoragePrompt against its sentinels and the low-space limit.
     */
    private long availableStorage;
    private ValueAnimator fadeAnimator;
    private Point screenSize;
    private String shareTopic;
    /**
     * Zoom ratios from the camera, indexed by zoom index; ZoomCallback and applyZoomControl look
     * up the displayed value with the index the camera reports.
     */
    private List<Integer> zoomRatios;
    private int previewWidth;
    private int previewHeight;
    private boolean gesturesEnabled;
    /**
     * Set by the screen-off receiver; restartPreview uses it to attach the GL preview to the
     * CameraView again and then clears it.
     */
    private boolean screenOff;
    private int videoPreviewWidth;
    private int videoPreviewHeight;
    private int videoWidth;
    /**
     * Guard against re-entrant clicks: the control bar and thumbnail listeners return at once
     * while a previous click is still being handled, and clear it when done.
     */
    boolean actionBusy;
    private ViewStub cameraViewStub;
    private Location lastLocation;
    private Activity activity;
    private CameraView cameraView;
    private GLES20Preview glPreview;
    private ShutterButton shutterButton;
    private ProgressBar loadingBar;
    private SimpleDraweeView thumbView;
    private View thumbLayout;
    private View thumbDefault;
    private TextView cancelButton;
    private View flashOverlay;
    private CountDownView countDownView;
    private TextView controlTipView;
    private TextView recordingTimeView;
    private FilterTextWheelView filterWheel;
    private TextView filterNameView;
    private TextView filterTypeView;
    private ImageFilterView filterListView;
    private RelativeLayout filterManagerLayout;
    private RelativeLayout cameraLayout;
    private CameraControlView controlBar;
    private LinearLayout filterTipLayout;
    private GridMaskView gridOverlay;
    /**
     * Main-thread handler whose numbered messages do timed work: 1 resume preview, 2 pause
     * preview, 3 hide tip, 4 drop keep-screen-on, 5 tick the recording timer, 6 fade the filter
     * tip, 7 hide the filter list, 8 show it and schedule hiding, 9 check storage.
     */
    private final Handler mainHandler = new MainHandler();
    private BroadcastReceiver screenOffReceiver = null;
    private String captionPath = null;
    /**
     * Monitor shared by shutter press changes, flash cycling and camera switching, so these camera
     * changes do not interleave.
     */
    final Object lock = new Object();
    // 1 for photo, 2 for video
    private int cameraMode = 1;
    /**
     * Cycled by cycleCountdown through 0, 3, 6 and 9 and stored in preferences; loadSettings
     * restores it on each start of the preview components.
     */
    private int countdownSeconds = 0;       //0 for close, other for seconds
    /**
     * Id of the open camera, refreshed in onCameraReady and switchCamera; switchCamera also stores
     * it for the next launch.
     */
    private int cameraId = 0;
    /**
     * JPEG rotation and recorder orientation hint in degrees, always one of 0, 90, 180 or 270 as
     * computed by the orientation listener.
     */
    private int orientationDegrees = 0;
    /**
     * Preview height over width; 1.3333334F is 4:3 and 1.7777778F is 16:9, and the 1:1 mode keeps
     * 4:3 with squarePreview set.
     */
    private float previewRatio = 4.0f / 3;
    /**
     * When true the camera still runs a 4:3 frame, the grid overlay clips it to a square through
     * updateClipLevel, and CaptureTask reports a square output size.
     */
    private boolean squarePreview = false;
    // 0 normal, 1 quatrain, 2 discover, 3 caption mode
    private int launchSource = 0;
    /**
     * Latest accelerometer and magnetometer readings; onSensorChanged overwrites one of them per
     * event and recomputes the heading from both.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magnetometerValues = new float[3];
    /**
     * Rotation matrix filled by SensorManager.getRotationMatrix; 16 floats select the 4x4 form.
     */
    private float[] rotationMatrix = new float[16];
    /**
     * Compass heading in whole degrees from 0 to 359, or -1 until the first sensor event;
     * CaptureTask writes the EXIF direction tags only when it is 0 or more.
     */
    private int azimuthDegrees = -1;
    /**
     * Whether the caption mode button was ever used; while false the control bar shows item 19
     * selected.
     */
    private boolean captionModeUsed = false;
    /**
     * True until initPreviewComponents runs and again from onPause; capture, taps, autofocus
     * results and shutter presses are ignored while it is set.
     */
    private boolean paused = true;
    /**
     * Current camera state; it is assigned only in setCameraState, which keeps the shutter and
     * gestures in step with it.
     */
    private int cameraState = UNKNOWN;
    /**
     * Makes LastPhotoLoader fetch the saved gesture password only once per activity instance.
     */
    private boolean gesturePasswordChecked = false;
    /**
     * Number of cameras; below 2 the caller's camera id is ignored and the control bar hides the
     * front-camera switch.
     */
    private int cameraCount = 0;
    private boolean unsupportedResolution = false;
    private boolean recording = false;
    private boolean recordingPaused = false;
    private boolean autoFocusLocked = false;
    private boolean frontCamera = false;
    /**
     * Beauty flags per facing, read from preferences in initSettings; applyFilterShader sets
     * filter state 1 only when the flag for the current facing is on in photo mode.
     */
    private boolean beautyFaceEnabled = true;
    private boolean beautyBackEnabled = false;
    /**
     * Set once the control bar has been laid out and the shutter, thumbnail and cancel button
     * exist; updateCaptureMode does nothing before that.
     */
    private boolean uiReady = false;
    /**
     * Control bar red-dot state, saved when recording hides item 17 and restored when recording
     * ends.
     */
    private boolean redPointVisible = false;

    /**
     * Runs after a filter transition animation: applies the chosen filter to the preview, stores
     * its key so the next launch starts with it, and drops the finished animator.
     */
    private AnimatorListenerAdapter filterAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            applyFilterShader(currentFilter);
            PreferenceStore.putString("setting_camera_filter_ID", currentFilter.uniqueKey);
            filterAnimator = null;
        }
    };

    /**
     * Forwards the focus and exposure points dragged on the focus ring to FocusController, which
     * turns them into focus and metering areas.
     */
    private FocusRenderer.FocusMoveListener focusMoveListener = new FocusRenderer.FocusMoveListener() {
        @Override
        public void onFocusMoved(int focusX, int focusY, int exposeX, int exposeY) {
            if (focusController != null) {
                focusController.setFocusArea(focusX, focusY, exposeX, exposeY);
            }
        }
    };

    private FocusRenderer.FocusTouchListener focusTouchListener = new FocusRenderer.FocusTouchListener() {
        @Override
        public void onTouchStart() {
        }

        @Override
        public void onTouchMove(int x, int y) {
        }
    };

    /**
     * While the user scrolls the filter list its auto-hide timer is cancelled, and once idle the
     * list is hidden again after 5000 ms.
     */
    private ImageFilterView.OnOperateListener filterOperateListener = new ImageFilterView.OnOperateListener() {
        @Override
        public void onIdle() {
            scheduleFilterHide();
        }

        @Override
        public void onBusy() {
            cancelFilterHide();
        }
    };

    /**
     * Binds the photo save service; once connected this activity becomes its queue listener, so
     * the shutter is disabled while the save queue is full.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mediaSaveService = ((MediaSaveService.LocalBinder) service).getService();
            mediaSaveService.setListener(CameraActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the listener first stops a late queue callback reaching this activity after
            // the service is gone.
            if (mediaSaveService != null) {
                mediaSaveService.setListener(null);
                mediaSaveService = null;
            }
        }
    };

    /**
     * Called by MediaSaveService after a photo save. A null photo means the save failed, so a
     * single storage check is queued; removing any pending check first keeps repeated failures
     * from stacking dialogs.
     */
    private MediaSaveService.OnPhotoSavedListener saveCallback = new MediaSaveService.OnPhotoSavedListener() {
        @Override
        public void onPhotoSaved(Photo photo) {
            if (photo == null) {
                mainHandler.removeMessages(MSG_CHECK_STORAGE);
                mainHandler.sendEmptyMessage(MSG_CHECK_STORAGE);
                return;
            }
            // Photos taken with a filter other than ORIGINAL also get a task record built from the
            // saved photo; unfiltered photos skip it.
            if (!TextUtils.isEmpty(photo.getFilter())
                    && !photo.getFilter().equals(FilterType.ORIGINAL.name())) {
                TaskStore.insertTask(CameraActivity.this, TaskFactory.newPhotoTask(photo));
            }
            openPhotoDetail(photo);
        }
    };

    /**
     * Result of a video save: on success the thumbnail animates, shows the new video and the video
     * is added to the photo basket; on failure a storage check runs, just as for photos.
     */
    private final MediaSaveService.OnPhotoSavedListener videoSaveCallback = new MediaSaveService.OnPhotoSavedListener() {
        @Override
        public void onPhotoSaved(Photo photo) {
            if (photo != null) {
                animateThumbnail();
                showThumbnail(photo);
                openPhotoDetail(photo);
                return;
            }
            mainHandler.removeMessages(MSG_CHECK_STORAGE);
            mainHandler.sendEmptyMessage(MSG_CHECK_STORAGE);
        }
    };

    /**
     * FocusController calls these hooks to drive the camera: start or cancel autofocus, take the
     * picture once focus allows, and push its focus mode and areas into the camera parameters.
     */
    private FocusController.FocusStateCallback focusStateCallback = new FocusController.FocusStateCallback() {
        @Override
        public void autoFocus() {
            getCameraHelper().startAutoFocus();
            // 2 marks autofocus in progress; setCameraState leaves controls untouched for it, and
            // autoFocusCallback returns the state to READY when focus completes.
            setCameraState(2);   // focusing
        }

        @Override
        public void cancelAutoFocus() {
            if (getCameraHelper() != null) {
                getCameraHelper().cancelAutoFocus();
                setCameraState(CAMERA_READY);
            }
        }

        @Override
        public boolean capture() {
            // Returning takePicture's result lets FocusController know whether a capture actually
            // started; it is false when the camera is busy, closed or the save queue is full.
            return takePicture();
        }

        @Override
        public void startFaceDetection() {
        }

        @Override
        public void stopFaceDetection() {
        }

        @Override
        public void setFocusParameters() {
            // Parameters are left alone during a capture, a camera switch, autofocus or while
            // closed; only an open, ready camera gets new focus settings.
            if (getCameraHelper().isCameraOpen() && cameraState == CAMERA_READY) {
                if (focusController == null) {
                    return;
                }
                CameraController helper = getCameraHelper();
                // Any running autofocus is cancelled before the focus mode changes.
                helper.cancelAutoFocus();
                // Video mode ignores FocusController: while a recorder exists the focus is fixed
                // by fixFocusForRecording, otherwise continuous video focus is used.
                if (isVideoMode()) {
                    if (null != mediaRecorder) {
                        fixFocusForRecording(helper);
                        return;
                    }
                    helper.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO).commitParameters();
                    return;
                }

                // Photo mode takes the mode, areas and AE/AWB lock from FocusController; areas are
                // only set when the camera reports support for them, and everything is committed
                // in one call.
                helper.setFocusMode(focusController.getFocusMode());

                if (focusController.isFocusAreaSupported()) {
                    helper.setFocusAreas(focusController.getFocusAreas());
                }

                if (focusController.isMeteringAreaSupported()) {
                    helper.setMeteringAreas(focusController.getMeteringAreas());
                }
                helper.setAutoExposureLock(focusController.getAeAwbLock())
                        .setAutoWhiteBalanceLock(focusController.getAeAwbLock()).commitParameters();
                // In continuous picture mode the camera reports focus movement, which
                // autoFocusMoveCallback forwards to FocusController.
                String focusMode = getCameraHelper().getFocusMode();
                if (focusMode != null && Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusMode)) {
                    helper.setAutoFocusMoveListener(autoFocusMoveCallback);
                }
            }
        }
    };

    /**
     * FocusController reports focus progress here and the focus ring in focusRenderer draws it;
     * each ring callback checks for a missing renderer.
     */
    private FocusController.FocusUiCallback focusUiCallback = new FocusController.FocusUiCallback() {
        @Override
        public void setFocusPosition(int x, int y) {
            focusRenderer.setFocus(x, y);
        }

        @Override
        public void onFocusSucceeded(boolean timeout) {
            FocusStateListener listener = getFocusRenderer();
            if (listener != null) {
                listener.onFocusSuccess(timeout);
            }
        }

        @Override
        public boolean hasFaces() {
            // No face detection is used, so FocusController always sees no faces.
            return false;
        }

        @Override
        public void clearFocus() {
            FocusStateListener panel = getFocusRenderer();
            if (panel != null) {
                panel.onFocusCancel();
            }
        }

        @Override
        public void onFocusFailed(boolean timeout) {
            FocusStateListener listener = getFocusRenderer();
            if (listener != null) {
                listener.onFocusFail(timeout);
            }
        }

        @Override
        public void onFocusStarted() {
            // The manager counts as hidden when it is gone or slid off-screen with a non-zero
            // translationX, and the tip must be fully transparent.
            FocusStateListener panel = getFocusRenderer();
            // no focus ring while the filter manager is shown or the filter tip is visible
            if (panel != null
                    && (filterManagerLayout.getVisibility() == View.GONE || filterManagerLayout.getTranslationX() != 0.0F)
                    && Float.compare(filterTipLayout.getAlpha(), 0.0F) == 0) {
                panel.onFocusStart();
            }
        }

        @Override
        public void pauseFaceDetection() {
        }

        @Override
        public void resumeFaceDetection() {
        }
    };

    private CameraController.ZoomListener zoomChangeListener = new CameraController.ZoomListener() {
        @Override
        public void onZoomChanged(int zoomValue, boolean stop, CameraController helper) {
        }
    };

    /**
     * Forwards continuous-focus movement to FocusController so it can react while the lens moves.
     */
    private CameraController.AutoFocusMoveListener autoFocusMoveCallback = new CameraController.AutoFocusMoveListener() {
        @Override
        public void onFocusMoving(boolean moving, CameraController helper) {
            if (focusController != null) {
                focusController.onAutoFocusMoving(moving);
            }
        }
    };

    /**
     * Autofocus result from the camera. Results after onPause are dropped; otherwise the state
     * returns to READY unless a capture is in progress, and FocusController gets the result
     * together with the shutter's current pressed state.
     */
    private final CameraController.AutoFocusListener autoFocusCallback = new CameraController.AutoFocusListener() {
        @Override
        public void onFocusChanged(boolean focused, CameraController helper) {
            if (paused) {
                return;
            }
            if (cameraState != CAMERA_BUSY_TAKE_PICTURE) {
                setCameraState(CAMERA_READY);
            }
            if (focusController != null) {
                focusController.onAutoFocus(focused, shutterButton.isPressed());
            }
        }
    };

    /**
     * Handles taps in the filter list. Tapping the manager item while its panel is fully shown
     * opens the favourite filter screen with request 1001; otherwise the panel slides in. Tapping
     * the current normal filter returns false and changes nothing; any other filter hides the
     * panel, is applied to the preview, stored, and mirrored in the wheel.
     */
    private ImageFilterView.OnItemClickListener filterSelectListener = new ImageFilterView.OnItemClickListener() {
        @Override
        public boolean onItemClick(FilterItem item) {
            if (FilterItem.ItemType.MANAGER.equals(item.getItemType())) {
                if (filterManagerLayout.getVisibility() != View.GONE && filterManagerLayout.getTranslationX() == 0.0F) {
                    Analytics.onEvent("event_camera_to_filter_manager");
                    ActivityNavigator.openFavorFilter(CameraActivity.this, 1001);
                    return true;
                }
                filterManagerLayout.setTranslationX(0.0F);
                filterManagerLayout.setVisibility(View.VISIBLE);
            } else {
                if (item.equals(currentFilter)) {
                    return false;
                }
                hideFilterManager();
            }

            onFilterSelected(item);
            applyFilterShader(currentFilter);
            PreferenceStore.putString("setting_camera_filter_ID", currentFilter.uniqueKey);
            filterWheel.setCurrentItem(currentFilter);
            return true;
        }
    };

    /**
     * CameraView lifecycle callbacks; they are the main source of cameraState changes and of
     * enabling or disabling the shutter and gestures.
     */
    private CameraView.CameraViewListener cameraStateListener = new CameraView.CameraViewListener() {
        @Override
        public void onCameraOpened() {
            // The state stays UNKNOWN while onCameraReady configures the new camera, so taps and
            // orientation changes wait; commitParameters then applies everything it set.
            setCameraState(UNKNOWN);
            onCameraReady();
            getCameraHelper().commitParameters();
        }

        @Override
        public void onPreviewStarted() {
            // A running preview makes the camera ready: touch focus is reset, controls and swipe
            // gestures are enabled and hardware keys start working.
            setCameraState(CAMERA_READY);
            if (focusController != null) {
                focusController.resetTouchFocus();
                focusController.onPreviewStarted();
            }
            updateControlsState(true);
            setGesturesEnabled(true);
            previewStarted = true;
        }

        @Override
        public void onPreviewStopped() {
            // Stopping the preview closes the camera state and drops pending focus messages so no
            // focus work runs against a stopped preview.
            previewStarted = false;
            setCameraState(CAMERA_CLOSE);
            updateControlsState(false);
            if (focusController != null) {
                focusController.removeMessages();
                focusController.onPreviewStopped();
            }
        }

        @Override
        public void onCameraReleased() {
            // After release the FocusController is discarded; onCameraReady builds a fresh one for
            // the next camera, whose focus modes and facing may differ.
            setCameraState(UNKNOWN);
            updateControlsState(false);
            if (focusController != null) {
                focusController.onCameraReleased();
                focusController.removeMessages();
                focusController = null;
            }
        }
    };

    /**
     * Tap and swipe handling called by the render overlay's GestureController.
     */
    private GestureController.GestureCallback gestureListener = new GestureController.GestureCallback() {
        private int swipeCount = 0;
        private float swipeStart = 0.0f;

        @Override
        public boolean onSingleTapUp(float x, float y) {
            // Taps only act when the activity is active, the camera is open and no capture, switch
            // or close is in progress; during video recording they do nothing.
            if (!paused && cameraState != CAMERA_BUSY_TAKE_PICTURE && cameraState != CAMERA_BUSY_SWITCH_CAMERA
                    && cameraState != CAMERA_CLOSE && getCameraHelper() != null && getCameraHelper().isCameraOpen()) {
                if (isVideoMode() && recording) {
                    return false;
                }
                // A tap on the fully shown filter manager panel opens the favourite filter screen
                // instead of focusing.
                if (filterManagerLayout.getVisibility() == View.VISIBLE
                        && Float.compare(filterManagerLayout.getTranslationX(), 0.0F) == 0) {
                    Analytics.onEvent("event_camera_to_filter_manager");
                    ActivityNavigator.openFavorFilter(CameraActivity.this, 1001);
                    return false;
                }

                // A tap first collapses the more-controls panel and the filter list, then focuses
                // at the tap point when the camera supports focus or metering areas.
                resetBottomControls();
                toggleFilterList(false);

                if (focusController != null) {
                    if (!focusController.isFocusAreaSupported() && !focusController.isMeteringAreaSupported()) {
                        return false;
                    }
                    focusController.onSingleTapUp((int) x, (int) y);
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onSwipe(int direction) {
            // While gestures are disabled, during capture or recording, swipes are reported as
            // handled but do nothing.
            if (!gesturesEnabled) {
                return true;
            }
            // Direction 1 reapplies the camera parameters, read first with false and then with
            // true; 2 and 3 step the filter wheel forward and back in photo mode, and return false
            // in video mode where filters are off.
            switch (direction) {
                case 1:
                    getCameraHelper().setParameters(getCameraHelper().getParameters(false));
                    getCameraHelper().setParameters(getCameraHelper().getParameters(true));
                    return true;
                case 2:
                    if (isVideoMode()) {
                        return false;
                    }
                    Analytics.onEvent("event_camera_swipe_left");
                    filterWheel.scrollToNext();
                    break;
                case 3:
                    if (isVideoMode()) {
                        return false;
                    }
                    Analytics.onEvent("event_camera_swipe_right");
                    filterWheel.scrollToPrev();
                    break;
                default:
                    return true;
            }
            toggleFilterList(false);
            return true;
        }

        @Override
        public boolean onScroll(float dx, float dy) {
            return false;
        }
    };

    /**
     * Dispatches control bar item codes: 0 to 2 pick 4:3, 1:1 and 16:9, 3 beauty, 4 mute, 5 the
     * more panel, 6 countdown, 7 flash, 8 grid, 9, 13 and 16 switch camera, 10 photo or video, 11
     * torch, 12 closes the filter list, 14 discover, 18 caption mode. actionBusy rejects a second
     * click until this one finishes, and controls stay disabled meanwhile.
     */
    private CameraControlView.OnFuncClickListener controlClickListener = new CameraControlView.OnFuncClickListener() {
        @Override
        public void onClick(int item) {
            if (actionBusy) {
                return;
            }
            actionBusy = true;
            updateControlsState(false);
            switch (item) {
                case 0:
                    changePreviewRatio(0);
                    Analytics.onEvent("event_camera_preview_radio_34");
                    break;
                case 1:
                    changePreviewRatio(1);
                    Analytics.onEvent("event_camera_preview_radio_11");
                    break;
                case 2:
                    changePreviewRatio(2);
                    Analytics.onEvent("event_camera_preview_radio_916");
                    break;
                case 3:
                    toggleBeauty();
                    break;
                case 4:
                    // Mute is stored and also turns the camera's shutter sound off; onCameraReady
                    // applies the same setting to each newly opened camera.
                    muted = !muted;
                    PreferenceStore.putBoolean("setting_camera_mute", muted);
                    getCameraHelper().setShutterEnabled(!muted);
                    Analytics.onEvent("event_camera_cut_sound_click");
                    break;
                case 5:
                    // Refreshes the beauty icon for the current facing, clears the focus ring and
                    // flips the control bar between mode 2 and mode 0.
                    applyBeautyMode();
                    clearFocusRing();
                    updateMoreControls();
                    break;
                case 6:
                    cycleCountdown();
                    break;
                case 7:
                    toggleFlash();
                    break;
                case 8:
                    gridEnabled = !gridEnabled;
                    PreferenceStore.putBoolean("setting_camera_grid", gridEnabled);
                    updateGridLines();
                    Analytics.onEvent("event_camera_switch_grid");
                    break;
                case 9:
                case 13:
                case 16:
                    switchCamera();
                    break;
                case 10:
                    // switchVideoPhotoMode returns false while the camera is unknown or busy, in
                    // which case neither tip nor icons change.
                    if (switchVideoPhotoMode()) {
                        if (cameraMode == 1) {
                            showTip(getResources().getString(R.string.camera_module_photo));
                            controlBar.setMode(0);
                            Analytics.onEvent("event_camera_switch_photo");
                            // The front camera shows the flash off icon in photo mode regardless
                            // of the stored flash mode.
                            if (frontCamera) {
                                controlBar.setFlashStatus(R.drawable.at_camera_flash_off);
                            } else {
                                updateFlashIcon(getCameraHelper().getFlashMode());
                            }
                        } else {
                            showTip(getResources().getString(R.string.camera_module_video));
                            controlBar.setMode(1);
                            Analytics.onEvent("event_camera_switch_video");
                        }
                        // The grid clip, the item 10 toggle and the filter manager panel follow
                        // the new mode.
                        updateFilterListForMode(cameraMode);
                    }
                    break;
                case 11:
                    toggleTorch();
                    break;
                case 12:
                    toggleFilterList(false);
                    Analytics.onEvent("event_camera_filter_arrow");
                    break;
                case 14:
                    openDiscover();
                    break;
                case 18:
                    Analytics.onEvent("event_camera_caption_mode_click");
                    showTip(getResources().getString(R.string.quatrain));
                    // The first caption-mode click clears the item 19 badge and remembers that
                    // caption mode has been used.
                    if (!captionModeUsed) {
                        PreferenceStore.putBoolean("camera_caption_mode_used", true);
                        controlBar.setItemSelected(19, false);
                    }
                    toggleCaptionMode();
                    break;
                default:
                    break;
            }
            updateControlsState(true);
            actionBusy = false;
        }
    };

    /**
     * Both the photo thumbnail and the placeholder behind it open the gallery or browser, with the
     * same busy guard as the control bar.
     */
    private View.OnClickListener thumbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (actionBusy) {
                return;
            }
            actionBusy = true;
            updateControlsState(false);
            switch (view.getId()) {
                case R.id.preview_thumb:
                case R.id.preview_thumb_default:
                    onThumbClick();
                    break;
                default:
                    break;
            }
            updateControlsState(true);
            actionBusy = false;
        }
    };

    /**
     * Shutter button actions. A click acts only when the activity is active and the camera is open
     * and either ready or focusing; other states are logged and ignored.
     */
    private ShutterButton.ShutterListener shutterListener = new ShutterButton.ShutterListener() {
        @Override
        public void onClick() {
            if (!paused && cameraState != CAMERA_BUSY_SWITCH_CAMERA && cameraState != CAMERA_CLOSE
                    && cameraState != UNKNOWN && cameraState != CAMERA_BUSY_TAKE_PICTURE
                    && getCameraHelper() != null && getCameraHelper().isCameraOpen()) {
                // camera pressed on filter list should just close list, not take photo
                resetBottomControls();

                // In video mode the button toggles recording and nothing else happens.
                if (cameraMode == 2) {
                    if (recording) {
                        requestStopRecording();
                    } else {
                        startRecording();
                    }
                    Analytics.onEvent("event_action_take_video");
                    return;
                }

                // A second click during a countdown cancels it and unlocks the controls instead of
                // capturing.
                if (isCountDownActive()) {
                    cancelCountDown();
                    setControlsLocked(false);
                    updateControlsState(true);
                    return;
                }

                // With a countdown set the capture is deferred to onCountDownFinished; otherwise
                // FocusController takes the picture once focus allows, or takePicture runs
                // directly when no FocusController exists.
                if (countdownSeconds > 0) {
                    setControlsLocked(true);
                    startCountDown(countdownSeconds, muted);
                } else if (focusController != null) {
                    focusController.doSnap();
                } else {
                    takePicture(); //direct take picture
                }

                // The analytics label tells normal shots from caption shots started from the guide
                // (source 1) or from the caption button (source 3).
                String action;
                switch (launchSource) {
                    case 1:
                        action = "caption_mode_from_guide";
                        break;
                    case 3:
                        action = "caption_mode";
                        break;
                    default:
                        action = "normal";
                        break;
                }
                Analytics.logEventWithLabel(activity, "event_action_take_photo",
                        "key_action_take_photo_scene", action);
                return;
            }
            Log.d(TAG, "status exception,illeage click! mCameraState " + cameraState);
        }

        // Half-press: pressing and releasing the shutter lets FocusController start focus before
        // the click and end it after, under the shared lock.
        @Override
        public void onPressChanged(boolean pressed) {
            if (!paused && cameraState != CAMERA_BUSY_SWITCH_CAMERA && cameraState != CAMERA_CLOSE
                    && cameraState != UNKNOWN && cameraState != CAMERA_BUSY_TAKE_PICTURE
                    && focusController != null && getCameraHelper() != null) {
                if (!getCameraHelper().isCameraOpen()) {
                    return;
                }
                synchronized (lock) {
                    if (pressed) {
                        focusController.onShutterDown();
                    } else {
                        focusController.onShutterUp();
                    }
                }
            }
        }

        @Override
        public void onLongPress() {
        }
    };

    /**
     * permissionRequested makes onResume ask for permissions only once; later resumes go straight
     * to initPreviewComponents.
     */
    private boolean permissionRequested = false; // avoid showing several permission dialogs
    /**
     * Keeps the location-denied toast from showing more than once.
     */
    private boolean locationToastShown = false;

    /**
     * Camera, microphone and storage are required: denying any of them, or leaving its rationale
     * screen, sends the user to the tabs screen.
     */
    private CameraPermissionGuide cameraPermission = new CameraPermissionGuide(this, new PermissionGuide.Callback() {
        @Override
        public void onGranted() {
        }

        @Override
        public void onDenied() {
            openTabs();
        }

        @Override
        public void onExit() {
            openTabs();
        }
    });

    private MicrophonePermissionGuide microphonePermission = new MicrophonePermissionGuide(this, new PermissionGuide.Callback() {
        @Override
        public void onGranted() {
        }

        @Override
        public void onDenied() {
            openTabs();
        }

        @Override
        public void onExit() {
            openTabs();
        }
    });

    private StoragePermissionGuide storagePermission = new StoragePermissionGuide(this, new PermissionGuide.Callback() {
        @Override
        public void onGranted() {
        }

        @Override
        public void onDenied() {
            openTabs();
        }

        @Override
        public void onExit() {
            openTabs();
        }
    });

    /**
     * Location is optional: granting starts location updates, while denial or exit only shows a
     * toast and still opens the camera.
     */
    LocationPermissionGuide locationPermission = new LocationPermissionGuide(this, new PermissionGuide.Callback() {
        @Override
        public void onGranted() {
            startLocation();
        }

        @Override
        public void onDenied() {
            Toast.makeText(CameraActivity.this, R.string.at_limits_guide_location_content, Toast.LENGTH_LONG).show();
            initCameraViews();
        }

        @Override
        public void onExit() {
            Toast.makeText(CameraActivity.this, R.string.at_limits_guide_location_content, Toast.LENGTH_LONG).show();
            initCameraViews();
        }
    });

    /**
     * Set by initCameraViews so the view stub is inflated and the camera view built only while it
     * is false; onPause clears it.
     */
    private boolean initialized = false;

    /**
     * Any recorder error stops an active recording; an unknown error also triggers a storage
     * check.
     */
    private MediaRecorder.OnErrorListener recorderErrorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            if (recording) {
                requestStopRecording();
            }
            if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
                mainHandler.sendEmptyMessage(MSG_CHECK_STORAGE);
            }
        }
    };

    /**
     * Reaching the maximum duration or file size stops the recording; the size limit also triggers
     * a storage check.
     */
    private MediaRecorder.OnInfoListener recorderInfoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                if (recording) {
                    requestStopRecording();
                }
            } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                if (recording) {
                    requestStopRecording();
                }
                mainHandler.sendEmptyMessage(MSG_CHECK_STORAGE);
            }
        }
    };

    /**
     * Manual brightness read in boostBrightness, or -1 when brightness is automatic or unreadable;
     * restoreBrightness puts it back on pause and resets it to -1.
     */
    private int originalBrightness = -1;
    private MessageQueue.IdleHandler idleHandler = null;

    /**
     * Flips the beauty flag of the current facing, stores it and logs the new state, then rebuilds
     * the preview shader so the change shows at once.
     */
    private void toggleBeauty() {
        if (frontCamera) {          //flag indicate beauty mode for which camera
            beautyFaceEnabled ^= true;
            PreferenceStore.putBoolean("beauty_mode_face_camera_enable", beautyFaceEnabled);
            if (!beautyFaceEnabled) {
                Analytics.logEventWithLabel(activity, "event_camera_beauty_mode_click", "key_face_camera_beauty_mode", "close ");
            } else {
                Analytics.logEventWithLabel(activity, "event_camera_beauty_mode_click", "key_face_camera_beauty_mode", "open");
            }
        } else {
            beautyBackEnabled ^= true;
            PreferenceStore.putBoolean("beauty_mode_back_camera_enable", beautyBackEnabled);
            if (!beautyBackEnabled) {
                Analytics.logEventWithLabel(activity, "event_camera_beauty_mode_click", "key_back_camera_beauty_mode", "close ");
            } else {
                Analytics.logEventWithLabel(activity, "event_camera_beauty_mode_click", "key_back_camera_beauty_mode", "open");
            }
        }
        applyFilterShader(currentFilter);
    }

    /**
     * Shows the beauty toggle state for whichever camera is open.
     */
    private void applyBeautyMode() {
        updateBeautyIcon(frontCamera ? beautyFaceEnabled : beautyBackEnabled, frontCamera);
    }

    /**
     * Switches between photo (1) and video (2) unless the camera state is unknown or busy,
     * returning whether it switched. Leaving photo mode remembers the flash mode so coming back
     * restores it, or sets flash off when nothing was stored. Video mode previews without a
     * filter, and the preview is restarted so the new settings take effect.
     */
    private boolean switchVideoPhotoMode() {
        if (cameraState != UNKNOWN && cameraState != CAMERA_BUSY_TAKE_PICTURE && cameraState != CAMERA_BUSY_SWITCH_CAMERA) {
            if (cameraMode == 1) {
                previousFlashMode = getCameraHelper().getFlashMode();
            }
            cameraMode = cameraMode == 1 ? 2 : 1;
            if (isVideoMode()) {  // no filter while recording video
                applyFilterShader(FilterItem.createOriginal(getApplicationContext()));
            } else {
                applyFilterShader(currentFilter);
                cameraView.setPreviewRatio(previewRatio);
                if (!TextUtils.isEmpty(previousFlashMode)) {
                    getCameraHelper().setFlashMode(previousFlashMode).commitParameters();   //restore flash on photo mode
                } else {
                    getCameraHelper().setFlashMode(Camera.Parameters.FLASH_MODE_OFF).commitParameters();
                }
            }
            updateCaptureMode();
            cameraView.restart();  //reset preview for camera settings
            return true;
        }
        return false;
    }

    private FocusStateListener getFocusRenderer() {
        return focusRenderer;
    }

    /**
     * Bound from onStart and unbound in onStop, so mediaSaveService is set only between them.
     */
    private void bindSaveService() {
        Intent photoSaveIntent = new Intent(this, MediaSaveService.class);
        bindService(photoSaveIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void unbindSaveService() {
        if (null != serviceConnection) {
            unbindService(serviceConnection);
        }
    }

    /**
     * Builds the views that do not need the camera. The footer height is the larger of the minimum
     * overlay height and the space left under a 4:3 preview; a 1080 by 2340 screen gives a 1440 px
     * preview and a 900 px gap, so 900 is used when the minimum is smaller.
     */
    private void initViews() {
        cameraViewStub = (ViewStub) findViewById(R.id.vs_camera_view);
        cameraLayout = (RelativeLayout) findViewById(R.id.camera_layout);
        int cameraFooterHeight = getResources().getDimensionPixelSize(R.dimen.camera_overlay_view_min_height);
        int computeFooterHeight = screenSize.y - previewHeight;
        cameraFooterHeight = cameraFooterHeight > computeFooterHeight ? cameraFooterHeight : computeFooterHeight;
        initFilterManager(cameraFooterHeight);
        initFilterTipView(cameraFooterHeight);
        initControlTip();
        updateControlsState(false);
    }

    /**
     * Places the thumbnail in the control bar's preview area, bottom-left with the area's left
     * offset, so it lines up with the slot drawn by the bar.
     */
    private void initThumbnail() {
        Rect previewArea = controlBar.getPreviewArea();
        thumbLayout = getLayoutInflater()
                .inflate(R.layout.camera_preview_layout, cameraLayout, false);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                previewArea.width(), previewArea.height());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.setMargins(previewArea.left, 0, 0, 0);
        thumbLayout.setLayoutParams(layoutParams);
        cameraLayout.addView(thumbLayout);

        thumbView = (SimpleDraweeView) thumbLayout.findViewById(R.id.preview_thumb);
        thumbDefault = thumbLayout.findViewById(R.id.preview_thumb_default);
        thumbView.setOnClickListener(thumbClickListener);
        thumbDefault.setOnClickListener(thumbClickListener);
    }

    /**
     * The cancel button area spans from the left edge to the shutter, as tall as the preview area,
     * and centres the button in it; it is made visible only in capture and caption modes.
     */
    private void initCancelButton() {
        Rect previewRect = controlBar.getPreviewArea();
        Rect shutterRect = controlBar.getCutBtnRound();

        RelativeLayout cancelLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(shutterRect.left, previewRect.height());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelLayout.setLayoutParams(layoutParams);
        cameraLayout.addView(cancelLayout);

        cancelButton = new TextView(activity);
        cancelButton.setText(R.string.cancel);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setTextSize(16);
        RelativeLayout.LayoutParams cancelParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cancelParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        cancelButton.setLayoutParams(cancelParam);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelCapture();
            }
        });

        cancelLayout.addView(cancelButton);
    }

    /**
     * The shutter is a separate view sized to the control bar's shutter slot. Its bottom margin is
     * the bar height minus the slot's bottom, for example 70 for a 400 px bar whose slot ends at
     * 330, so it sits over the slot.
     */
    private void initShutterButton() {
        shutterButton = new ShutterButton(activity);
        Rect shutterRect = controlBar.getCutBtnRound();
        RelativeLayout.LayoutParams shutterParams = new RelativeLayout.LayoutParams(
                shutterRect.width(), shutterRect.height());
        shutterParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        shutterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        int shutterMarginBottom = controlBar.getBottom() - controlBar.getTop() - shutterRect.bottom;
        shutterParams.setMargins(0, 0, 0, shutterMarginBottom);
        shutterButton.setLayoutParams(shutterParams);
        cameraLayout.addView(shutterButton);
        shutterButton.setShutterListener(shutterListener, false);
        //shutter set disabled , enabled after preview ready
        shutterButton.setShutterEnabled(false);
        updateShutterImage();
    }

    private void initControlTip() {
        controlTipView = (TextView) findViewById(R.id.camera_control_tip);
        recordingTimeView = (TextView) findViewById(R.id.recording_time);
        flashOverlay = findViewById(R.id.flash_overlay);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
    }

    /**
     * The overlay that draws the focus ring and zoom ring and receives gestures covers the preview
     * height computed in initSettings.
     */
    private void initRenderOverlay() {
        renderOverlay = new RenderOverlay(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = previewHeight;
        renderOverlay.setLayoutParams(layoutParams);
        cameraLayout.addView(renderOverlay);
    }

    /**
     * Sets up the CameraView. The camera id from the intent is used only on devices with at least
     * two cameras; otherwise the stored id, or -1 when none is stored, is passed on.
     */
    private void initCameraView() {
        cameraView = (CameraView) findViewById(R.id.camera);

        Intent intent = getIntent();
        int cameraId = intent.getIntExtra("camera_id", -1);
        cameraCount = cameraView.getCameraHelper().getCameraCount();
        if (cameraId == -1 || cameraCount < 2) {
            cameraId = PreferenceStore.getInt("setting_camera_cameraid", -1);
        }
        cameraView.getCameraHelper().setErrorListener(this);
        cameraView.setCameraId(cameraId);
        cameraView.setAutoStart(true);

        cameraView.setPreviewSizePolicy(CameraView.PreviewSizePolicy.DISPLAY);
        cameraView.setPreviewRatio(previewRatio);
        cameraView.setCameraStateListener(cameraStateListener);
        gridOverlay = new GridMaskView(this);
        // The clip level needs the grid overlay's size, so it is set on the first layout pass and
        // the listener then removes itself.
        gridOverlay.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        updateClipLevel();
                        gridOverlay.getViewTreeObserver().
                                removeGlobalOnLayoutListener(this);
                    }
                }
        );

        cameraView.setOverlayView(gridOverlay);
        // The preview is kept as GLES20Preview because filter shaders are applied to it directly.
        glPreview = (GLES20Preview) cameraView.getPreview();
    }

    /**
     * Reads saved settings and creates helpers that later steps rely on: activity, beauty flags,
     * preview ratio and square flag, the last filter (ORIGINAL by default), screen size, sensors,
     * the thumbnail animator and the orientation listener.
     */
    private void initSettings() {
        activity = this;

        shareTopic = getIntent().getStringExtra("extra_share_topic");

        contentResolver = getContentResolver();
        beautyFaceEnabled = PreferenceStore.getBoolean("beauty_mode_face_camera_enable", true);
        beautyBackEnabled = PreferenceStore.getBoolean("beauty_mode_back_camera_enable", false);
        previewRatio = PreferenceStore.getFloat("preview_ratio_record", 1.3333334F);
        squarePreview = PreferenceStore.getBoolean("preview_square_record", false);

        StorageUtil.collectExternalDirs(getApplicationContext());

        String uniqueKey = PreferenceStore.getString("setting_camera_filter_ID",
                FilterItem.createOriginal(this).uniqueKey);

        currentFilter = FilterManager.findItemByKey(uniqueKey);

        screenSize = ScreenInfo.getInstance(this).getScreenSize();
        previewWidth = screenSize.x;
        // The initial preview height assumes 4:3; updateFocusArea recomputes it for the real
        // ratio.
        previewHeight = (int) (screenSize.x * 1.3333334F);

        AppManager.addActivity(this);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        thumbnailAnimator = new ThumbnailAnimator();

        // Turns device orientation into a JPEG rotation while the camera is open and idle. A back
        // camera mounted at 90 with rounded 360 gives (90 + 360) % 360 = 90; a front camera
        // mounted at 270 with rounded 90 gives (270 - 90 + 360) % 360 = 180.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN ||
                        cameraState == UNKNOWN ||
                        cameraState == CAMERA_CLOSE ||
                        cameraState == CAMERA_BUSY_TAKE_PICTURE ||
                        cameraState == CAMERA_BUSY_SWITCH_CAMERA ||
                        getCameraHelper() == null ||
                        !getCameraHelper().isCameraOpen()) {
                    return;
                }
                // Rounds to the nearest multiple of 90 by adding 45 before dividing: 100 becomes
                // 90 and 350 becomes 360.
                int roundOrientation = ((orientation + 45) / 90 * 90);
                int degree;
                CameraController.CameraDeviceInfo cameraInfo = getCameraHelper().getCameraInfo();
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    degree = (cameraInfo.orientation - roundOrientation + 360) % 360;
                } else {
                    degree = (cameraInfo.orientation + roundOrientation) % 360;
                }

                degree = degree / 90 * 90;   //only set 0, 90, 180, 270

                // The camera is only updated when the rotation changes, which avoids a parameter
                // commit on every sensor tick.
                if (orientationDegrees != degree) {
                    orientationDegrees = degree;
                    getCameraHelper().setRotation(degree).commitParameters();
                }
            }
        };

        // Queries a remote service status: status 3 opens a web page that needs no login and
        // closes the camera, status 2 opens a progress page, and failures are ignored.
        cloudSyncManager = new ExportQueryRequest();
        cloudSyncManager.query(new BaseApi.BusinessCallback<ExportBean>() {
            @Override
            public void onSuccess(BusinessResponse oResponse, ExportBean response, String caller) {
                PreferenceUtil.putInt("service_status", response.getServiceStatus());
                PreferenceUtil.putBoolean("is_vip_need_refund", response.isRefundableVip());
                if (response.getServiceStatus() == 3) {
                    TuyaWebUrlManager.startWebViewActivityNoLoginNeed(CameraActivity.this,
                            "https://backup.service.example/index");
                    finish();
                    return;
                }
                if (response.getServiceStatus() == 2) {
                    TuyaWebUrlManager.startWebViewActivity(CameraActivity.this,
                            "https://backup.service.example/progress");
                }
            }

            @Override
            public void onFailure(BusinessResponse oResponse, ExportBean response, String caller) {
            }
        });
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; the receiver only records that the
     * screen went off.
     */
    private void registerScreenOffReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        if (screenOffReceiver == null) {
            screenOffReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    screenOff = true;
                }
            };
        }
        registerReceiver(screenOffReceiver, filter);
    }

    private void unregisterScreenOffReceiver() {
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
    }

    /**
     * Full screen without a title, the screen kept on while the camera shows, and dimmed system
     * bars; requestWindowFeature must run before setContentView, which onCreate calls afterwards.
     */
    private void setupWindowFlags() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Maps the saved ratio state to the codes used by applyPreviewRatio and the control bar: 1 for
     * square, 0 for 4:3, 2 for anything else.
     */
    private int getRatioMode() {
        if (squarePreview) {
            return 1;
        } else if (Float.compare(1.3333334F, previewRatio) == 0) {
            return 0;
        }
        return 2;
    }

    /**
     * In square mode the visible part is 1 / previewRatio of the frame, 0.75 for 4:3; other modes
     * show the full frame.
     */
    private void updateClipLevel() {
        gridOverlay.setClipLevel(squarePreview ? 1 / previewRatio : 1);
    }

    /**
     * Recomputes the preview size and tells FocusController and the focus ring which rectangle is
     * visible. With a 1080 px width and 4:3 the preview is 1440 tall; square mode keeps the middle
     * 1080, so the rectangle runs from 0,180 to 1080,1260.
     */
    private void updateFocusArea() {
        screenSize = ScreenInfo.getInstance(this).getScreenSize();
        previewWidth = screenSize.x;
        previewHeight = (int) (screenSize.x * previewRatio);
        if (focusController != null) {
            if (squarePreview) {
                float height = previewHeight / previewRatio;
                int startY = (int) ((previewHeight - height) / 2);
                int endY = (int) (startY + height);
                Rect focusRect = new Rect(0, startY, previewWidth, endY);
                focusController.setPreviewRect(focusRect);
            } else {
                Rect focusRect = new Rect(0, 0, previewWidth, previewHeight);
                focusController.setPreviewRect(focusRect);
            }

            if (focusRenderer != null) {
                focusRenderer.setPreviewRect(focusController.getPreviewRect(), previewRatio);
            }
        }
    }

    /**
     * Sets up capture or library mode once all bottom views exist; it returns early until then and
     * runs again from the control bar layout listener. External capture intents and caption mode
     * show the cancel button instead of the thumbnail, while normal mode loads the latest photo as
     * thumbnail.
     */
    private void initCaptureState() {  //state of take picture
        if (controlBar == null || thumbView == null || thumbLayout == null || cancelButton == null) {
            return;
        }
        fromExternalIntent = isCaptureIntent();
        if (fromExternalIntent) {
            readIntentExtras();
            showCaptionControls();
        } else if (launchSource != 3) {   // show the latest photo as thumbnail
            hideCaptionControls();
            new LastPhotoLoader().execute();
        } else {
            showCaptionControls();
        }

        updateShutterImage();
    }

    /**
     * Caption modes (sources 1 and 3) use the word shutter image, others the normal one.
     */
    private void updateShutterImage() {
        if (launchSource == 1 || launchSource == 3) {
            shutterButton.setImageResource(R.drawable.at_camera_btn_word_shutter);
        } else {
            shutterButton.setImageResource(R.drawable.at_camera_btn_shutter);
        }
    }

    /**
     * Inflated on first use. The shutter slot bounds are relative to the control bar, so the bar's
     * top is added to place them in the camera layout.
     */
    private void initCountDownView() {
        activity.getLayoutInflater()
                .inflate(R.layout.count_down_to_capture, cameraLayout, true);

        countDownView = (CountDownView) cameraLayout.findViewById(R.id.count_down_to_capture);
        countDownView.setCountDownFinishedListener(this);
        countDownView.bringToFront();

        Rect shutterRect = controlBar.getCutBtnRound();  //with margin control bar top
        countDownView.setButtonBounds(shutterRect.left, shutterRect.top + controlBar.getTop(),
                shutterRect.right, shutterRect.bottom + controlBar.getTop());
    }

    /**
     * Mode 2 shows the more-controls panel; calling this again returns to mode 0.
     */
    private void updateMoreControls() {
        controlBar.setMode(controlBar.getMode() == 2 ? 0 : 2);
    }

    private void clearFocusRing() {
        if (focusRenderer != null) {
            focusRenderer.resetFocus();
        }
    }

    private int getFilterListVisibility() {
        return filterListView.getVisibility();
    }

    /**
     * Formats a duration as MM:SS, with HH: in front from one hour and .cc hundredths when asked.
     * For 3723456 ms there are 3723 s, 62 min and 1 h, leaving 2 minutes and 3 seconds, and
     * hundredths (3723456 - 3723000) / 10 = 45, giving 01:02:03.45.
     */
    private static String formatElapsed(long ms, boolean withMs) {
        long s = ms / 1000;
        long m = s / 60;
        long h = m / 60;
        long minutes = m - h * 60;
        long seconds = s - m * 60;
        StringBuilder sb = new StringBuilder();
        if (h > 0) {
            if (h < 10) {
                sb.append('0');
            }
            sb.append(h);
            sb.append(':');
        }
        if (minutes < 10) {
            sb.append('0');
        }
        sb.append(minutes);
        sb.append(':');
        if (seconds < 10) {
            sb.append('0');
        }
        sb.append(seconds);
        if (withMs) {
            sb.append('.');
            long msDigits = (ms - s * 1000) / 10;
            if (msDigits < 10) {
                sb.append('0');
            }
            sb.append(msDigits);
        }
        return sb.toString();
    }

    /**
     * Takes brightness on the 0 to 255 system scale: the window gets it as a fraction, 153
     * becoming 0.6, and on Android M and earlier the system brightness setting is written too.
     */
    private void setWindowBrightness(float brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = brightness / 255.0f;
        window.setAttributes(layoutParams);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) brightness);
        }
    }

    /**
     * Animates alpha from the current value to 0 or 1 after a delay; the animator is kept in
     * fadeAnimator so onFilterSelected can cancel it.
     */
    private void fadeView(int startDelay, int duration, final View view, boolean fadeOut) {
        fadeAnimator = ValueAnimator.ofFloat(fadeOut ?
                new float[]{view.getAlpha(), 0f} :
                new float[]{view.getAlpha(), 1f});
        fadeAnimator.setStartDelay(startDelay);
        fadeAnimator.setDuration(duration);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setAlpha(value);
                view.invalidate();
            }
        });
        fadeAnimator.start();
    }

    /**
     * Maps a flash mode to its icon: on and torch share the on icon, a null mode shows off, and
     * any other mode such as auto shows the auto icon.
     */
    private void updateFlashIcon(String flashMode) {
        int flashResId = R.drawable.at_camera_flash_off;
        if (null != flashMode) {
            switch (flashMode) {
                case Camera.Parameters.FLASH_MODE_ON:
                case Camera.Parameters.FLASH_MODE_TORCH:
                    flashResId = R.drawable.at_camera_flash_on;
                    break;
                case Camera.Parameters.FLASH_MODE_OFF:
                    flashResId = R.drawable.at_camera_flash_off;
                    break;
                default:
                    //auto
                    flashResId = R.drawable.at_camera_flash_auto;
                    break;
            }
        }
        controlBar.setFlashStatus(flashResId);
    }

    /**
     * Makes the filter current and clears the focus ring. A normal filter shows its name and path
     * in the tip, which fades in over 255 ms and fades out after 1000 ms, replacing any pending
     * fade; the manager item hides the tip at once.
     */
    private void onFilterSelected(FilterItem item) {
        currentFilter = item;
        clearFocusRing();
        if (!FilterItem.ItemType.MANAGER.equals(item.getItemType())) {
            filterNameView.setText(item.title);
            filterTypeView.setText(item.getPath());
            fadeView(0, 255, filterTipLayout, false);   // show up
            if (mainHandler.hasMessages(6)) {
                mainHandler.removeMessages(6);
            }
            mainHandler.sendEmptyMessageDelayed(6, 1000);  // hide fade out
        } else {   //filter manager selected
            if (fadeAnimator != null) {
                fadeAnimator.cancel();
            }
            filterTipLayout.setAlpha(0f);
        }
    }

    /**
     * Slides the filter manager panel over 200 ms from its current offset when either filter is
     * the manager item. Callers pass smooth false: if the new filter is the manager the panel
     * slides to 0, otherwise it leaves by a preview width to the left for a negative offset and to
     * the right otherwise. The panel is made visible if it was gone.
     */
    private void animateFilterManager(FilterItem currentFilter, FilterItem targetFilter, int offset, boolean smooth) {
        if (!(FilterItem.ItemType.MANAGER.equals(currentFilter.getItemType())
                || FilterItem.ItemType.MANAGER.equals(targetFilter.getItemType()))) {
            return;
        }

        float start = filterManagerLayout.getTranslationX();
        float end;
        if (smooth) {
            if (FilterItem.ItemType.MANAGER.equals(targetFilter.getItemType())) {
                end = 0;
            } else {
                if (offset < 0) {
                    end = glPreview.getWidth();
                } else {
                    end = -glPreview.getWidth();
                }
            }
        } else {
            if (FilterItem.ItemType.MANAGER.equals(currentFilter.getItemType())) {
                end = 0;
            } else {
                if (offset < 0) {
                    end = -glPreview.getWidth();
                } else {
                    end = glPreview.getWidth();
                }
            }
        }
        ValueAnimator animator = ObjectAnimator.ofFloat(filterManagerLayout, "translationX", start, end);
        animator.setDuration(200L);
        animator.start();
        if (filterManagerLayout.getVisibility() == View.GONE) {
            filterManagerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the beauty toggle as on or off through control bar item 3.
     */
    private void updateBeautyIcon(boolean visible, boolean frontCamera) {
        controlBar.setToggleItem(3, visible);
    }

    /**
     * Control bar items 1, 0 and 2 are the 1:1, 4:3 and 16:9 buttons.
     */
    private void setRatioButtons(boolean ratio1_1, boolean ratio4_3, boolean ratio16_9) {
        controlBar.setToggleItem(1, ratio1_1);
        controlBar.setToggleItem(0, ratio4_3);
        controlBar.setToggleItem(2, ratio16_9);
    }

    /**
     * Returns false when the brightness mode setting cannot be read.
     */
    public static boolean isAutoBrightness(ContentResolver cr) {
        boolean automicBrightness = false;
        try {
            automicBrightness = Settings.System.getInt(cr,
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }

    /**
     * Writes the bitmap as JPEG at quality 85 to the caller's output URI. Returns false without a
     * URI or on an I/O error, so returnResult can fall back to returning the bitmap inline.
     */
    private boolean saveBitmapToOutput(Bitmap bitmap) {
        OutputStream outputStream = null;
        if (outputUri == null) {
            return false;
        }
        try {
            outputStream = contentResolver.openOutputStream(outputUri);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
            }
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (IOException ex) {
            return false;
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
    }

    /**
     * The camera is locked back before the recorder is released, and an empty output file is
     * removed; videoFilename is cleared in every case.
     */
    private void releaseRecorder() {
        Log.v(TAG, "Releasing media recorder.");
        if (mediaRecorder != null) {
            getCameraHelper().lock();
            deleteEmptyVideo();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        videoFilename = null;
    }

    /**
     * Only a zero-length file is deleted.
     */
    private void deleteEmptyVideo() {
        if (videoFilename != null) {
            File file = new File(videoFilename);
            if (file.length() == 0 && file.delete()) {
                Log.v(TAG, "Empty video file deleted: " + videoFilename);
                videoFilename = null;
            }
        }
    }

    /**
     * Hands a finished file-based recording to MediaSaveService; with a file descriptor there is
     * nothing to save here. Duration adds the running segment to earlier ones, so a start at
     * uptime 10000 stopped at 25000 gives 15000 ms. A missing or empty file triggers a storage
     * check instead.
     */
    private void saveVideo() {
        if (videoFileDescriptor == null) {
            long duration = !recordingPaused
                    ? SystemClock.uptimeMillis() - recordingStartTime + recordedDuration
                    : recordedDuration;
            File file = new File(currentVideoFilename);
            if (!file.exists() || file.length() <= 0L) {
                Log.e(TAG, "Invalid file");
                videoValues = null;
                mainHandler.sendEmptyMessage(MSG_CHECK_STORAGE);
                return;
            }
            Location location = locationHelper != null ? locationHelper.getLastLocation() : null;
            // The video is saved with the last known location while location updates are on, and
            // with none otherwise.
            getMediaSaveService().saveVideo(currentVideoFilename, duration, videoValues, videoSaveCallback,
                    contentResolver, location);
        }
        videoValues = null;
    }

    private void requestStopRecording() {
        boolean failed = stopVideoRecording();
        if (!failed) {
            thumbnailAnimator.dimAndHide(flashOverlay);
        }
    }

    // returns true when stopping the recorder failed
    private boolean stopVideoRecording() {
        Log.v(TAG, "stopVideoRecording");
        boolean shouldSaveVideo = true;
        setGesturesEnabled(true);
        boolean fail;
        if (recording) {
            try {
                // Listeners are removed before stop so the recorder cannot call back into
                // requestStopRecording while it is being stopped.
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.stop();
                currentVideoFilename = videoFilename;
                Log.v(TAG, "stopVideoRecording: Setting current video filename: " + currentVideoFilename);
                fail = false;
            } catch (RuntimeException e) {
                shouldSaveVideo = false;
                Log.e(TAG, "stop fail", e);
                if (videoFilename != null) {
                    deleteVideoFile(videoFilename);
                }
                fail = true;
            }
            recording = false;
            // If the activity paused meanwhile, the camera state and focus controller are reset
            // and the preview stops.
            if (paused) {
                resetCaptureState();
            }
            setRecordingUi(false);
            scheduleScreenTimeout();
            if (shouldSaveVideo && !fail && videoFileDescriptor == null) {
                saveVideo();
            }
        } else {
            fail = false;
        }
        // The recorder is released whether or not a recording ran; camera lock and parameter
        // commit are skipped while paused because the camera is being stopped.
        releaseRecorder();
        if (!paused) {
            getCameraHelper().lock();
        }
        if (!paused) {
            getCameraHelper().commitParameters();
        }
        return fail;
    }

    /**
     * Puts the camera in UNKNOWN, discards FocusController and stops the preview if the camera is
     * open.
     */
    private void resetCaptureState() {
        setCameraState(UNKNOWN);

        if (focusController != null) {
            focusController.removeMessages();
            focusController.onCameraReleased();
            focusController = null;
        }

        if (getCameraHelper() != null) {
            if (!getCameraHelper().isCameraOpen()) {
                return;
            }
            getCameraHelper().stopPreview();
        }
    }

    /**
     * Keeps the screen on for another 120000 ms (two minutes), after which message 4 clears the
     * flag.
     */
    private void scheduleScreenTimeout() {
        mainHandler.removeMessages(4);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainHandler.sendEmptyMessageDelayed(4, 120000L);
    }

    /**
     * Removing the pending timeout keeps the screen on for as long as recording lasts.
     */
    private void cancelScreenTimeout() {
        mainHandler.removeMessages(4);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Picks the first quality the camera supports in the order 720P, 1080P, 480P, HIGH, QVGA, LOW,
     * falling back to HIGH, then sizes the preview and sets video parameters from that profile.
     */
    private void configureVideoProfile() {
        LinkedList<Integer> qualitys = new LinkedList<>();
        qualitys.add(CamcorderProfile.QUALITY_720P);
        qualitys.add(CamcorderProfile.QUALITY_1080P);
        qualitys.add(CamcorderProfile.QUALITY_480P);
        qualitys.add(CamcorderProfile.QUALITY_HIGH);
        qualitys.add(CamcorderProfile.QUALITY_QVGA);
        qualitys.add(CamcorderProfile.QUALITY_LOW);
        int profileResult = CamcorderProfile.QUALITY_HIGH;
        int camera_id = getCameraHelper().getCameraId();
        for (int quality : qualitys) {
            Log.v(TAG, "quality =" + quality);
            if (CamcorderProfile.hasProfile(camera_id, quality)) {
                profileResult = quality;
                break;
            }
        }

        camcorderProfile = CamcorderProfile.get(getCameraHelper().getCameraId(), profileResult);
        Log.d(TAG, "Video Profile in App->audioBitRate=" + camcorderProfile.audioBitRate + "; audioChannels=" + camcorderProfile.audioChannels
                + "; audioCodec=" + camcorderProfile.audioCodec + "; audioSampleRate=" + camcorderProfile.audioSampleRate + "; duration=" + camcorderProfile.duration
                + "; fileFormat=" + camcorderProfile.fileFormat + "; quality=" + camcorderProfile.quality + "; videoBitRate=" + camcorderProfile.videoBitRate
                + "; videoCodec=" + camcorderProfile.videoCodec + "; videoFrameHeight=" + camcorderProfile.videoFrameHeight + "; videoFrameRate=" + camcorderProfile.videoFrameRate
                + "; videoFrameWidth=" + camcorderProfile.videoFrameWidth);

        updatePreviewRatio();
        applyVideoParameters();
    }

    /**
     * Applies the supported FPS range, or the profile frame rate when none is found, and sets the
     * video-size parameter to the profile frame size where the camera supports it.
     */
    private void applyVideoParameters() {
        Camera.Parameters params = getCameraHelper().getParameters(false);
        Log.d(TAG, "Preview dimension in App->" + videoPreviewWidth + "X" + videoPreviewHeight);
        if (params == null) {
            return;
        }

        int[] fpsRange = CameraUtils.getFpsRange(params);
        if (fpsRange.length > 0) {
            params.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        } else {
            params.setPreviewFrameRate(camcorderProfile.videoFrameRate);
        }

        //Set video Frame size in profile as MediaRecorder input size.
        videoWidth = camcorderProfile.videoFrameWidth;
        videoHeight = camcorderProfile.videoFrameHeight;
        String videoSize = videoWidth + "x" + videoHeight;
        Log.e(TAG, "Video dimension in App->" + videoSize);
        if (CameraUtils.isParameterSupported(params, "video-size")) {
            params.set("video-size", videoSize);
        }
        getCameraHelper().setParameters(params);
    }

    /**
     * Chooses a video preview size close to the profile. Sizes with more pixels than the screen
     * are dropped first: on a 1080 by 2340 screen (2527200 px) 1920x1080 stays and 2560x1440 is
     * removed.
     */
    private void updatePreviewRatio() {
        if (!getCameraHelper().isCameraOpen()) {
            return;
        }
        if (getCameraHelper().getPreviewSize() == null) {
            videoPreviewWidth = camcorderProfile.videoFrameWidth;
            videoPreviewHeight = camcorderProfile.videoFrameHeight;
        } else {
            List<Camera.Size> result = getCameraHelper().getSupportedPreviewSizes();
            int maxTotal = screenSize.x * screenSize.y;
            Iterator<Camera.Size> it = result.iterator();
            while (it.hasNext()) {
                Camera.Size sz = it.next();
                if (sz.width * sz.height > maxTotal) {
                    // Removing through the iterator keeps the loop valid while the list shrinks.
                    it.remove();
                }
            }
            Camera.Size optimalSize = CameraUtils.getOptimalVideoSize(activity, result,
                    camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight, Integer.MAX_VALUE);
            videoPreviewWidth = optimalSize.width;
            videoPreviewHeight = optimalSize.height;
        }

        // The preview ratio becomes width over height, about 1.78 for 1280x720.
        float ratio = (float) videoPreviewWidth / videoPreviewHeight;
        cameraView.setPreviewRatio(ratio);
        updateGridLines();
    }

    /**
     * Reads the stored grid flag rather than gridEnabled, sets toggle item 8 and shows or hides
     * the lines.
     */
    private void updateGridLines() {
        boolean showLines = PreferenceStore.getBoolean("setting_camera_grid", false);
        controlBar.setToggleItem(8, showLines);

        if (gridOverlay == null) {
            return;
        }
        gridOverlay.setShowLines(showLines);
    }

    /**
     * Records the shutter time for onThumbClick and animates the thumbnail corner radius between
     * the two dimensions.
     */
    private void animateThumbnail() {
        lastShutterTime = System.currentTimeMillis();
        thumbnailAnimator.animateCornerRadius(thumbView,
                activity.getResources().getDimensionPixelSize(R.dimen.camera_preview_thumb_from),
                activity.getResources().getDimensionPixelSize(R.dimen.camera_preview_thumb_to));
    }

    /**
     * Updates the timer and posts message 5 again after 1000 ms, so it ticks once a second until
     * recording stops; setRecordingUi(false) removes the pending tick.
     */
    private void updateRecordingTime() {
        if (!recording) {
            return;
        }
        if (recordingPaused) {
            return;
        }

        long delta = SystemClock.uptimeMillis() - recordingStartTime;
        String text = formatElapsed(delta, false);
        recordingTimeView.setText(text);
        mainHandler.sendEmptyMessageDelayed(5, 1000);
    }

    /**
     * Reads the output URI, crop options and origin from the capture intent; quatrain sets launch
     * source 1, discover sets 2.
     */
    private void readIntentExtras() {
        Bundle b = activity.getIntent().getExtras();
        if (b != null) {
            outputUri = (Uri) b.getParcelable("output");
            cropExtras = b.getBundle("crop");
            String fromSource = b.getString("from");
            if (TextUtils.equals("quatrain", fromSource)) {
                launchSource = 1;
                return;
            }
            if (TextUtils.equals("discover", fromSource)) {
                launchSource = 2;
            }
        }
    }

    /**
     * Fills the filter list and mirrors its items in the wheel. Clicking the wheel opens the list;
     * changing its item selects that filter, slides the manager panel when moving onto or off the
     * manager item, then applies and stores the filter.
     */
    private void setupFilterWheel() {
        filterListView.setOnItemClickListener(filterSelectListener);
        filterListView.setData(FilterManager.getFilterItems(getApplicationContext(), true));

        LinkedList<FilterItem> items = filterListView.getFilters();
        filterWheel.setAdapterData(items);
        filterWheel.setOnClickListener(new FilterTextWheelView.OnItemClickListener() {
            @Override
            public void onClick() {
                toggleFilterWheel();
                Analytics.onEvent("event_camera_filter_wheel_click");
            }
        });
        filterWheel.setOnItemChangeListener(new FilterTextWheelView.OnItemChangeListener() {
            @Override
            public void onItemChanged(int prev, int cur, boolean animated) {
                FilterItem curFilter = filterWheel.getFilterItem(cur);
                if (curFilter.equals(currentFilter)) {
                    return;
                }
                onFilterSelected(curFilter);

                FilterItem prevFilter = filterWheel.getFilterItem(prev);
                if (FilterItem.ItemType.MANAGER.equals(curFilter.getItemType())) {
                    // The offset is measured from the neighbouring item, so moving from 2 onto the
                    // manager at 3 gives 3 - 2 = 1; when prev is 0 the base becomes cur + 1 and
                    // the offset -1.
                    int base = prev == 0 ? cur + 1 : prev;
                    animateFilterManager(currentFilter, prevFilter, cur - base, false);
                } else if (FilterItem.ItemType.MANAGER.equals(prevFilter.getItemType())) {
                    // Moving off the manager at 3 onto 4 gives 3 - 4 = -1, so the panel leaves to
                    // the left; when cur is 0 the base is prev + 1 and the offset -1.
                    int base = cur == 0 ? prev + 1 : cur;
                    animateFilterManager(currentFilter, prevFilter, prev - base, false);
                }

                applyFilterShader(currentFilter);
                PreferenceStore.putString("setting_camera_filter_ID", currentFilter.uniqueKey);

                // A swipe on the wheel itself (animated) opens the filter list.
                if (animated) {
                    toggleFilterWheel();
                }
            }
        });
    }

    /**
     * Opens the filter list centred on the current filter, collapses the more panel, schedules
     * auto-hide and clears the focus ring.
     */
    private void toggleFilterWheel() {
        int position = filterListView.selectFilter(currentFilter);
        resetBottomControls();
        toggleFilterList(true);
        filterListView.centerItem(position);
        scheduleFilterHide();
        clearFocusRing();
    }

    /**
     * Configures a newly opened camera and its helpers. Picture settings and the stored flash mode
     * come first, then the focus ring, zoom ring and gesture controller are created once and
     * reused. FocusController is rebuilt when missing because onCameraReleased drops it, and
     * updateFocusArea must follow that creation since it only updates an existing FocusController.
     */
    private void onCameraReady() {
        CameraController helper = getCameraHelper();
        if (helper != null) {
            if (!helper.isCameraOpen()) {
                return;
            }
            // The FPS range is read with getParameters(true) and applied only when one is found.
            int[] fpsRange = CameraUtils.getFpsRange(helper.getParameters(true));
            if (fpsRange.length > 0) {
                helper.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
            }

            helper.setPictureFormat(ImageFormat.JPEG).setAntibanding(Camera.Parameters.ANTIBANDING_AUTO).setSceneMode(Camera.Parameters.SCENE_MODE_AUTO)
                    .setColorEffect(Camera.Parameters.EFFECT_NONE).setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO)
                    .setExposureCompensation(0).setJpegQuality(PreferenceStore.getJpegQuality()).setShutterEnabled(!muted);
            frontCamera = helper.isFrontCamera();
            captureFrontCamera = frontCamera;

            // Flash defaults to off when no mode is stored; toggleFlash does not store torch, so
            // torch is not restored here.
            helper.setFlashMode(PreferenceStore.getString("setting_camera_flash", Camera.Parameters.FLASH_MODE_OFF));

            // The last known location is also kept for CaptureTask to save with photos.
            if (locationHelper != null) {
                lastLocation = locationHelper.getLastLocation();
                helper.setLocation(lastLocation);
            }

            cameraId = helper.getCameraId();
            updateFlashIcon(helper.getFlashMode());
            toggleFilterList(false);

            if (focusRenderer == null) {
                focusRenderer = new FocusRenderer(this);
                focusRenderer.setTouchListener(focusTouchListener);
                focusRenderer.setFocusMoveListener(focusMoveListener);
                renderOverlay.addRenderer(focusRenderer);
            }

            if (zoomControl == null) {
                zoomControl = new ZoomRing(this);
                renderOverlay.addRenderer(zoomControl);
            }

            if (gestureController == null) {
                gestureController = new GestureController(
                        this, gestureListener, zoomControl, focusRenderer);
                renderOverlay.setGestures(gestureController);
            }
            gestureController.setZoomEnabled(helper.isZoomSupported());
            gestureController.setRenderOverlay(renderOverlay);
            renderOverlay.requestLayout();

            if (focusController == null) {
                // FocusController prefers continuous picture focus and falls back to auto; it runs
                // on the main looper and receives the facing captured above.
                focusController = new FocusController(
                        new String[]{Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, Camera.Parameters.FOCUS_MODE_AUTO},
                        focusStateCallback,
                        captureFrontCamera,
                        Looper.getMainLooper(),
                        focusUiCallback
                );
            }
            updateFocusArea();

            // Focus and metering areas count as supported when the camera allows at least one; the
            // lock flag is true if either white balance or exposure lock is supported.
            focusController.initialize(helper.getSupportedFocusModes(),
                    helper.getMaxFocusAreas() > 0,
                    helper.getMaxMeteringAreas() > 0,
                    helper.isAutoWhiteBalanceLockSupported() || helper.isAutoExposureLockSupported()
            );

            // Touch focus resets after 3000 ms.
            focusController.setResetDelay(3000);
            focusController.setPreviewSize(previewWidth, previewHeight);
            focusController.resetTouchFocus();

            focusRenderer.setTouchEnabled(focusController.isMeteringAreaSupported());
            focusRenderer.setPreviewRect(focusController.getPreviewRect(), previewRatio);
            helper.setAutoFocusListener(autoFocusCallback);

            applyZoomControl(helper);
            updateCaptureMode();
            updateOrientation();
        }
    }

    /**
     * Adapts controls to the current mode once the UI is ready. Video hides filters, the
     * countdown, grid and caption item, configures the video profile and shows the torch item only
     * when the camera supports torch. Photo restores the shutter image, grid, countdown, the
     * caption item for normal launches and the filter wheel.
     */
    private void updateCaptureMode() {
        if (!uiReady) {
            return;
        }
        if (isVideoMode()) {
            shutterButton.setImageResource(R.drawable.at_camera_btn_video);

            updateCountDown(0);
            controlBar.setItemSelected(18, false);
            controlBar.setItemEnabled(6, false);
            controlBar.setItemEnabled(8, false);

            if (gridOverlay != null) {
                gridOverlay.setShowLines(false);
            }

            filterWheel.setVisibility(View.INVISIBLE);
            controlBar.setMode(1);
            filterListView.setVisibility(View.INVISIBLE);

            if (getCameraHelper().isCameraOpen()) {
                configureVideoProfile();

                List<String> supportedFlash = getCameraHelper().filterFlashModes(
                        new String[]{Camera.Parameters.FLASH_MODE_TORCH});
                if (supportedFlash != null && !supportedFlash.isEmpty()) {
                    if (Camera.Parameters.FLASH_MODE_TORCH.equals(getCameraHelper().getFlashMode())) {
                        controlBar.setToggleItem(11, true);
                    } else {
                        controlBar.setToggleItem(11, false);
                    }
                    controlBar.setItemSelected(11, true);
                    return;
                }
                controlBar.setItemSelected(11, false);
            }
        } else {  //mode photo
            updateShutterImage();
            updateGridLines();
            toggleFilterList(getFilterListVisibility() == View.VISIBLE);

            updateCountDown(countdownSeconds);
            if (launchSource == 0 && !fromExternalIntent) {
                controlBar.setItemSelected(18, true);
            }
            controlBar.setItemEnabled(6, true);
            controlBar.setItemEnabled(8, true);

            filterWheel.setVisibility(View.VISIBLE);
            controlBar.setMode(0);
        }
    }

    /**
     * Opens the tabs screen; used when a required permission is refused.
     */
    private void openTabs() {
        ActivityNavigator.openActivityClass(CameraActivity.this, TabsActivity.class, 0, true);
    }

    /**
     * Runs while initialized is false: inflates the camera view stub, builds the CameraView and
     * render overlay and starts the preview components.
     */
    private void initCameraViews() {
        if (!initialized) {
            initialized = true;
            cameraViewStub.inflate();
            initCameraView();
            initRenderOverlay();
            initPreviewComponents();
        }
    }

    /**
     * Brings the screen into a running state. The filter list, wheel and control bar are created
     * once, then the saved ratio is applied, brightness raised and other parts of the app told to
     * stop filtering and downloads. paused is cleared before settings load and the preview
     * restarts, and storage and data migration are checked last.
     */
    private void initPreviewComponents() {
        int cameraFooterHeight = getResources().getDimensionPixelSize(R.dimen.camera_overlay_view_min_height);
        int computeFooterHeight = screenSize.y - previewHeight;
        // Same footer height rule as initViews: the larger of the minimum height and the space
        // under the preview.
        cameraFooterHeight = cameraFooterHeight > computeFooterHeight ? cameraFooterHeight : computeFooterHeight;
        if (filterListView == null) {
            initFilterListView(cameraFooterHeight);
            initFilterWheel(cameraFooterHeight);
            setupFilterWheel();
            initControlBar(cameraFooterHeight);
        }

        applyPreviewRatio(getRatioMode());
        boostBrightness();
        BroadcastHelper.sendAction(CameraActivity.this, "action_filter_stop");
        BroadcastHelper.sendAction(CameraActivity.this, "action_stop_download_picture");
        paused = false;
        loadSettings();
        restartPreview();
        registerSensors();
        refreshFilters();
        initCaptureState();
        checkStorage();
        runMigration();

        Analytics.onPageStart(this, "CameraActivity");
    }

    /**
     * Reuses or creates the GL preview. After the screen went off the preview is attached to the
     * CameraView again; a newly created one is attached unless the screen is off. The filter
     * shader is reapplied in photo mode and the camera is restarted if it is not running.
     */
    private void restartPreview() {
        if (cameraView != null) {
            glPreview = (GLES20Preview) cameraView.getPreview();
            if (glPreview == null) {
                glPreview = new GLES20Preview(this);
                if (!screenOff) {
                    cameraView.setPreview(glPreview, false);
                }
            }
            if (screenOff) {
                screenOff = false;   //reset screen off flag
                cameraView.setPreview(glPreview, false);
            }
            glPreview.onResume();
            CameraController cameraHelper = getCameraHelper();
            if (cameraHelper != null) {
                frontCamera = cameraHelper.isFrontCamera();
            } else {
                Log.d("hehe", "getCameraHelper is null...");
            }

            if (!isVideoMode()) {
                applyFilterShader(currentFilter);
            }

            if (!cameraView.isStarted()) {
                cameraView.restart();
            }
        }
    }

    /**
     * Reloads the filter list when localized names changed, then reselects the current filter in
     * both list and wheel.
     */
    private void refreshFilters() {
        if (FilterManager.getInstance().refreshLocalizedNames(getApplicationContext())) {
            LinkedList<FilterItem> list = FilterManager.getFilterItems(getApplicationContext(), true);
            filterListView.setData(list);
            filterWheel.setAdapterData(list);
        }
        filterListView.selectFilter(currentFilter);
        filterWheel.setCurrentItem(currentFilter);
    }

    /**
     * Restores mute, countdown and grid from preferences, starts orientation tracking, hides a
     * leftover loading bar and resets touch focus.
     */
    private void loadSettings() {
        muted = PreferenceStore.getBoolean("setting_camera_mute", false);
        countdownSeconds = PreferenceStore.getInt("setting_camera_countdown", 0);
        gridEnabled = PreferenceStore.getBoolean("setting_camera_grid", false);
        orientationListener.enable();
        if (controlBar != null) {
            controlBar.setToggleItem(4, muted);
        }
        if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.GONE);
        }
        if (focusController != null) {
            focusController.resetTouchFocus();
        }
    }

    /**
     * Starts location updates when the location setting is on (default on); otherwise stops and
     * drops the helper, so photos and videos get no location.
     */
    private void startLocation() {
        if (PreferenceStore.getBoolean("setting_camera_location", true)) {
            if (locationHelper == null) {
                locationHelper = LocationHelper.getInstance();
            }
            locationHelper.setUpdatesEnabled(true);
            return;
        }
        if (locationHelper != null) {
            locationHelper.stopUpdates();
            locationHelper = null;
        }
    }

    /**
     * Starts the data migration 2000 ms after the preview components start, and only when one is
     * needed.
     */
    private void runMigration() {
        if (AppDataMigrator.needsMigration()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppDataMigrator.startMigration();
                }
            }, 2000L);
        }
    }

    /**
     * Both sensors feed the compass heading; missing sensors are skipped, leaving azimuthDegrees
     * at -1 if no event arrives.
     */
    private void registerSensors() {
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometerSensor != null) {
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magneticSensor != null) {
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * FocusController maps touch points using the preview rotation.
     */
    private void updateOrientation() {
        if (focusController != null) {
            focusController.setDisplayOrientation(getCameraHelper().getPreviewRotation());
        }
    }

    /**
     * Starts the scan service when 86400000 ms (24 hours) have passed since its stored last run
     * and it is not already running.
     */
    private void startScanReleasableService() {
        // run at most once a day
        if (System.currentTimeMillis() - PreferenceStore.getLong("sp_releasable_last_run_time") < 86400000L) {
            return;
        }
        if (!CoordinateValidator.isServiceRunning(this, "me.velvofen.service.ScanReleasableService")) {
            startService(new Intent(this, ScanReleasableService.class));
        }
    }

    private void cancelFilterHide() {
        if (mainHandler.hasMessages(7)) {
            mainHandler.removeMessages(7);
        }
    }

    /**
     * Hides the filter list 5000 ms from now, replacing any pending hide.
     */
    private void scheduleFilterHide() {
        cancelFilterHide();
        mainHandler.sendEmptyMessageDelayed(7, 5000);
    }

    private void hideControlTip() {
        mainHandler.removeMessages(HIDE_TIP);
        controlTipView.setVisibility(View.INVISIBLE);
    }

    private boolean isVideoMode() {
        return cameraMode == 2;
    }

    /**
     * Prepares the recorder and starts it. A missing recorder stops here; a start failure releases
     * it and re-enables controls. On success the counters reset, the timer starts, the screen
     * stays on and swipes are disabled until recording stops.
     */
    private void startRecording() {
        initializeRecorder();
        if (unsupportedResolution) {
            Log.v(TAG, "Unsupported Resolution according to target");
            return;
        }

        if (null == mediaRecorder) {
            Log.e(TAG, "Fail to initialize media recorder");
            return;
        }

        pauseMusicPlayback();
        try {
            // Pausing other music first keeps it out of the recorded audio.
            mediaRecorder.start(); // Recording is now started
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not start media recorder. ", e);
            releaseRecorder();
            updateControlsState(true);
            setGesturesEnabled(true);
            return;
        }

        recording = true;
        recordingPaused = false;
        recordedDuration = 0;
        // The timer and saveVideo both measure from this uptime.
        recordingStartTime = SystemClock.uptimeMillis();

        setRecordingUi(true);
        updateRecordingTime();  //set timer
        cancelScreenTimeout();
        setGesturesEnabled(false);
        updateControlsState(true);
    }

    /**
     * Builds a MediaRecorder in the order it requires: the camera is unlocked, its focus fixed and
     * it is bound, then sources and profile, output, location, orientation and size are set before
     * prepare. If prepare fails the recorder is released and mediaRecorder becomes null, which
     * startRecording checks.
     */
    private void initializeRecorder() {
        Log.v(TAG, "initializeRecorder");
        if (getCameraHelper() == null) {
            return;
        }

        videoWidth = camcorderProfile.videoFrameWidth;
        videoHeight = camcorderProfile.videoFrameHeight;
        unsupportedResolution = false;

        closeVideoFile();
        mediaRecorder = new MediaRecorder();
        getCameraHelper().unlock();
        getCameraHelper().cancelAutoFocus();

        fixFocusForRecording(getCameraHelper());
        getCameraHelper().bindRecorder(mediaRecorder);

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setProfile(camcorderProfile);

        // Set output file.
        if (videoFileDescriptor != null) {
            // An open file descriptor is used in place of a generated file.
            mediaRecorder.setOutputFile(videoFileDescriptor.getFileDescriptor());
        } else {
            // generateVideoFilename also fills videoValues, which saveVideo later passes to
            // MediaSaveService.
            generateVideoFilename(camcorderProfile.fileFormat);
            mediaRecorder.setOutputFile(videoFilename);
        }

        applyRecordingLocation();
        mediaRecorder.setOrientationHint(orientationDegrees);

        mediaRecorder.setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
        // 0 sets no duration limit.
        mediaRecorder.setMaxDuration(0); //No limit here.
        mediaRecorder.setOnErrorListener(recorderErrorListener);
        mediaRecorder.setOnInfoListener(recorderInfoListener);

        try {
            // A failed prepare leaves mediaRecorder null after releaseRecorder.
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare failed for " + videoFilename, e);
            releaseRecorder();
        }
        if (focusController != null) {
            focusController.resetTouchFocus();
        }
    }

    /**
     * Raises the window brightness by 20% of the manual level, capped at 255. With automatic
     * brightness nothing changes.
     */
    private void boostBrightness() {
        try {
            if (!isAutoBrightness(getContentResolver())) {
                originalBrightness = Settings.System.getInt(
                        getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            }
        } catch (Settings.SettingNotFoundException e) {
            originalBrightness = -1;
            e.printStackTrace();
        }

        if (originalBrightness != -1) {
            // For example 200 becomes 240, and 230 gives 276, which is capped to 255.
            float brightness = originalBrightness + originalBrightness * 0.2f;  //enforce boost 20%
            if (Float.compare(brightness, 255) > 0) {
                brightness = 255;
            }
            setWindowBrightness(brightness);
        }
    }

    private void restoreBrightness() {
        if (originalBrightness != -1) {
            setWindowBrightness(originalBrightness);
            originalBrightness = -1;
        }
    }

    /**
     * Closes and clears the descriptor; a close error is only logged.
     */
    private void closeVideoFile() {
        if (videoFileDescriptor != null) {
            try {
                videoFileDescriptor.close();
            } catch (IOException e) {
                Log.e(TAG, "Fail to close fd", e);
            }
            videoFileDescriptor = null;
        }
    }

    /**
     * Asks music players listening for the music service command broadcast to pause before
     * recording.
     */
    private void pauseMusicPlayback() {
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        sendBroadcast(i);
    }

    /**
     * Tags the recording with the last known location, narrowed to float.
     */
    private void applyRecordingLocation() {
        if (locationHelper == null) {
            return;
        }
        Location location = locationHelper.getLastLocation();
        if (location != null && mediaRecorder != null) {
            mediaRecorder.setLocation((float) location.getLatitude(), (float) location.getLongitude());
        }
    }

    /**
     * Delivers a capture. Caption source 1 goes to the caption editor with the share topic and
     * request 19, source 3 with the caption file and request 24. Otherwise the bitmap goes to the
     * output URI, or inline as data when that fails, and the activity finishes.
     */
    private void returnResult(Bitmap bitmap) {
        Intent intent;
        switch (launchSource) {
            case 1:
                intent = new Intent(CameraActivity.this, QuatrainActivity.class);
                intent.putExtra("request_key_from", 19);
                intent.putExtra("extra_share_topic", shareTopic);
                intent.putExtra("source_need_load_file_key", false);
                startActivityForResult(intent, 19);
                break;
            case 3:
                intent = new Intent(CameraActivity.this, QuatrainActivity.class);
                intent.putExtra("request_key_from", 24);
                intent.putExtra("source_path_key", captionPath);
                intent.putExtra("source_need_load_file_key", false);
                startActivityForResult(intent, 24);
                break;
            default:
                // The inline fallback covers both a missing output URI and a failed write.
                if (!saveBitmapToOutput(bitmap)) {
                    activity.setResult(RESULT_OK, new Intent("inline-data")
                            .putExtra("data", bitmap));
                } else {
                    activity.setResult(RESULT_OK);
                }
                activity.finish();
                break;
        }
    }

    private static void openPhotoDetail(Photo photo) {
        PhotoBasket.addPhoto(photo);
    }

    /**
     * Shows a tip for 3000 ms; it fades in only if it was not already visible.
     */
    private void showTip(String msg) {
        mainHandler.removeMessages(HIDE_TIP);
        controlTipView.setText(msg);
        if (controlTipView.getVisibility() != View.VISIBLE) {
            thumbnailAnimator.fadeIn(controlTipView);
            controlTipView.setVisibility(View.VISIBLE);
        }
        mainHandler.sendEmptyMessageDelayed(HIDE_TIP, 3000L);
    }

    // fixes the focus (infinity, else auto, else fixed) while recording
    private void fixFocusForRecording(CameraController helper) {
        if (helper == null) {
            return;
        }

        boolean supportedInfinity = false;
        boolean supportedAuto = false;
        for (String str : helper.getSupportedFocusModes()) {
            switch (str) {
                case Camera.Parameters.FOCUS_MODE_INFINITY:
                    supportedInfinity = true;
                    break;
                case Camera.Parameters.FOCUS_MODE_AUTO:
                    supportedAuto = true;
                    break;
                default:
                    break;
            }
        }

        String modeValue = supportedInfinity ? Camera.Parameters.FOCUS_MODE_INFINITY :
                (supportedAuto ? Camera.Parameters.FOCUS_MODE_AUTO : Camera.Parameters.FOCUS_MODE_FIXED);
        helper.setFocusMode(modeValue).commitParameters();
    }

    /**
     * Builds the preview shader for a filter. The filter state is 1 only in photo mode with the
     * beauty flag of the current facing on, meaning front with face beauty or back with back
     * beauty; every other case gives 0.
     */
    private void applyFilterShader(FilterItem filterItem) {
        if (glPreview != null && filterItem != null && filterItem.filterType != null) {
            if (cameraMode == 2 || (!beautyFaceEnabled || !frontCamera) && (!beautyBackEnabled || frontCamera)) {
                filterItem.filterType.setState(0);
            } else {
                filterItem.filterType.setState(1);
            }
            glPreview.setShader(FilterManager.createGlFilter(this, filterItem));
        }
    }

    /**
     * Passes the capture to CropActivity. The bitmap is saved to the private crop-temp file and
     * the crop options are copied, adding the output URI or asking for data in the result when
     * there is none. Nothing happens if the temp file could not be written, as saveTempBitmap has
     * already finished the activity.
     */
    private void saveTempBitmapAndReturn(Bitmap bitmap) {
        File temp = saveTempBitmap(bitmap);
        if (temp == null) {
            return;
        }
        Uri uri = Uri.fromFile(temp);

        // A new Bundle is built from the crop options so the extra keys go into the new bundle
        // rather than into cropExtras.
        Bundle bundle = new Bundle(cropExtras);
        if (outputUri != null) {
            bundle.putParcelable("output", outputUri);
        } else {
            bundle.putBoolean("return-data", true);
        }

        Intent crop = new Intent("me.velvofen.action.CROP");
        crop.setData(uri);
        crop.putExtras(bundle);
        crop.setClass(this, CropActivity.class);
        activity.startActivityForResult(crop, RC_CROP);
    }

    /**
     * Loads the small version of a photo into the thumbnail and, once set, hides the placeholder
     * and gives the rounded border 20% white (alpha 51); a null photo shows the placeholder.
     */
    private void showThumbnail(Photo photo) {
        if (thumbView == null) {
            return;
        }

        if (photo != null) {
            thumbView.setVisibility(View.VISIBLE);
            ImageCacheHelper.showPhotoWithListener(photo, "small", thumbView, new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    thumbDefault.setVisibility(View.INVISIBLE);
                    RoundingParams roundingParams = thumbView.getHierarchy().getRoundingParams();
                    roundingParams.setBorder(Color.argb((int) (255 * 0.2), 255, 255, 255), roundingParams.getBorderWidth());
                    thumbView.getHierarchy().setRoundingParams(roundingParams);
                }
            });
            return;
        }
        thumbView.setVisibility(View.INVISIBLE);
        thumbDefault.setVisibility(View.VISIBLE);
    }

    private void deleteVideoFile(String fileName) {
        Log.v(TAG, "Deleting video " + fileName);
        if (!new File(fileName).delete()) {
            Log.v(TAG, "Could not delete " + fileName);
        }
    }

    /**
     * Only swipe handling reads this flag; taps and the shutter use cameraState.
     */
    public void setGesturesEnabled(boolean enable) {
        gesturesEnabled = enable;
    }

    /**
     * Overwrites the private crop-temp file with a JPEG at quality 85 and returns its path; on any
     * file error it cancels and finishes the activity and returns null.
     */
    private File saveTempBitmap(Bitmap bitmap) {
        FileOutputStream tmpOut = null;
        try {
            File path = activity.getFileStreamPath("crop-temp");
            path.delete();
            tmpOut = activity.openFileOutput("crop-temp", MODE_PRIVATE);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, tmpOut);
            }
            tmpOut.flush();
            tmpOut.close();
            return path;
        } catch (FileNotFoundException ex) {
            activity.setResult(RESULT_CANCELED);
            activity.finish();
        } catch (IOException ex) {
            activity.setResult(RESULT_CANCELED);
            activity.finish();
        } finally {
            IoUtils.closeQuietly(tmpOut);
        }
        return null;
    }

    /**
     * The control bar sits at the bottom, as tall as the footer plus the more-controls panel. With
     * fewer than two cameras the switch is hidden, and on Android versions above P the bar adjusts
     * its layout.
     */
    private void initControlBar(int cameraFooterHeight) {
        controlBar = new CameraControlView(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.height = cameraFooterHeight + getResources().getDimensionPixelSize(R.dimen.camera_more_layout_height);
        controlBar.setLayoutParams(layoutParams);
        cameraLayout.addView(controlBar);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            controlBar.adjustForAndroidQ();
        }

        if (cameraCount < 2) {
            controlBar.setFrontCameraExist(false);
        }

        controlBar.setFuncClickListener(controlClickListener);
        captionModeUsed = PreferenceStore.getBoolean("camera_caption_mode_used", false);
        controlBar.setItemSelected(19, !captionModeUsed);
        // shutter, thumbnail and cancel button are placed relative to the laid out control bar
        controlBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // These views need the bar's measured rectangles, so they are created here
                        // and uiReady is set afterwards.
                        initShutterButton();
                        initThumbnail();
                        initCancelButton();
                        initCaptureState();
                        updateCaptureMode();
                        controlBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        uiReady = true;
                    }
                }
        );
    }

    private void updateControlsState(boolean shouldEnable) {    //shutterButton and gesture controller should enabled together
        if (shutterButton != null) {
            shutterButton.setShutterEnabled(shouldEnable);
        }
        if (gestureController != null) {
            gestureController.setEnabled(shouldEnable);
        }
    }

    /**
     * The filter tip overlay covers the preview above the footer and starts transparent.
     */
    private void initFilterTipView(int cameraFooterHeight) {
        View filterTipView = getLayoutInflater().inflate(R.layout.camera_filter_tip, cameraLayout, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.setMargins(0, 0, 0, cameraFooterHeight);
        filterTipView.setLayoutParams(layoutParams);
        cameraLayout.addView(filterTipView);

        filterTipLayout = (LinearLayout) filterTipView.findViewById(R.id.camera_tip_layout);
        filterNameView = (TextView) filterTipView.findViewById(R.id.tv_filter_tip_name);
        filterTypeView = (TextView) filterTipView.findViewById(R.id.tv_filter_tip_type);
        filterTipLayout.setAlpha(0f);
    }

    /**
     * Showing plays a scale-up animation only if the list is hidden, then switches the bar to mode
     * 3 and hides the wheel. Hiding plays scale-down and only at its end hides the list, shows the
     * wheel and restores mode 0.
     */
    private void toggleFilterList(final boolean toShow) {
        if (toShow) {
            if (getFilterListVisibility() != View.VISIBLE) {
                Animation filterAnimation = AnimationUtils.loadAnimation(this, R.anim.layout_scale_up);
                filterListView.clearAnimation();
                filterListView.startAnimation(filterAnimation);
                filterListView.setVisibility(View.VISIBLE);
            }
            controlBar.setMode(3);
            filterWheel.setVisibility(View.INVISIBLE);
            return;
        }
        if (getFilterListVisibility() == View.VISIBLE) {
            Animation filterAnimation = AnimationUtils.loadAnimation(this, R.anim.layout_scale_down);
            filterAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    filterListView.setVisibility(View.INVISIBLE);
                    filterWheel.setVisibility(View.VISIBLE);
                    controlBar.setMode(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            filterListView.clearAnimation();
            filterListView.startAnimation(filterAnimation);
        }
    }

    /**
     * The filter manager panel covers the preview above the footer and starts gone.
     */
    private void initFilterManager(int cameraFooterHeight) {
        View filterManagerView = getLayoutInflater().inflate(R.layout.camera_filter_manager, cameraLayout, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.setMargins(0, 0, 0, cameraFooterHeight);
        filterManagerView.setLayoutParams(layoutParams);
        cameraLayout.addView(filterManagerView);

        filterManagerLayout = (RelativeLayout) filterManagerView.findViewById(R.id.rl_filter_manager);
        filterManagerLayout.setVisibility(View.GONE);
    }

    /**
     * Back handling: during video recording it only stops the recording; in normal mode it resets
     * the stored filter to ORIGINAL and exits the app, passing the long-press flag; in capture or
     * caption mode it cancels.
     */
    private void exitCamera(boolean longPress) {
        if (isVideoMode() && recording) {
            PreferenceStore.putString("setting_camera_filter_ID", FilterItem.createOriginal(getApplicationContext()).uniqueKey);
            requestStopRecording();
            return;
        }
        if (!fromExternalIntent && launchSource != 3) {
            PreferenceStore.putString("setting_camera_filter_ID", FilterItem.createOriginal(getApplicationContext()).uniqueKey);
            VelvofenApp.cameraActive = false;
            AppManager.exit(longPress);
            return;
        }
        cancelCapture();
    }

    /**
     * The filter list sits above the footer with an extra margin and starts hidden.
     */
    private void initFilterListView(int cameraFooterHeight) {
        filterListView = new ImageFilterView(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.filter_view_height);
        layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.camera_filter_list_margin_bottom) + cameraFooterHeight);
        filterListView.setLayoutParams(layoutParams);
        cameraLayout.addView(filterListView);
        filterListView.setOnOperateListener(filterOperateListener);
        filterListView.setVisibility(View.INVISIBLE);
    }

    /**
     * The recording UI hides the thumbnail and items 13, 14 and 17 and disables 10, and makes the
     * bar transparent; the red-dot state is saved first. Stopping restores them with a
     * semi-transparent black bar and cancels the timer tick.
     */
    private void setRecordingUi(boolean shouldShow) {
        if (shouldShow) {
            recordingTimeView.setText("");
            recordingTimeView.setVisibility(View.VISIBLE);
            shutterButton.setImageResource(R.drawable.at_video_bt_stop);

            redPointVisible = controlBar.getRedPointVisible();
            controlBar.setItemSelected(14, false);
            controlBar.setItemSelected(17, false);

            thumbLayout.setVisibility(View.INVISIBLE);
            controlBar.setControlAreaColor(Color.TRANSPARENT);
            controlBar.setItemSelected(13, false);
            controlBar.setItemSelected(10, false);
            return;
        }
        mainHandler.removeMessages(5);
        recordingTimeView.setVisibility(View.GONE);
        shutterButton.setImageResource(R.drawable.at_camera_btn_video);

        controlBar.setItemSelected(17, redPointVisible);
        controlBar.setItemSelected(14, true);

        thumbLayout.setVisibility(View.VISIBLE);
        controlBar.setControlAreaColor(Color.parseColor("#80000000"));
        controlBar.setItemSelected(13, true);
        controlBar.setItemSelected(10, true);
    }

    /**
     * The wheel's bottom margin is the footer height minus its own height, so with a 900 px footer
     * and a 120 px wheel it spans 780 to 900 px above the bottom, inside the top of the footer.
     */
    private void initFilterWheel(int cameraFooterHeight) {
        int filterWheelHeight = getResources().getDimensionPixelSize(R.dimen.camera_filter_wheel_height);
        filterWheel = new FilterTextWheelView(getApplicationContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.height = filterWheelHeight;

        int bottomMargin = cameraFooterHeight - filterWheelHeight;
        layoutParams.setMargins(0, 0, 0, bottomMargin);
        filterWheel.setLayoutParams(layoutParams);
        cameraLayout.addView(filterWheel);
    }

    /**
     * Sets ratio and square flag for a mode code and highlights its button: 1 square on 4:3, 2 for
     * 16:9, anything else 4:3.
     */
    private void applyPreviewRatio(int ratioMode) {
        if (1 == ratioMode) {   // square preview on a 4:3 frame
            previewRatio = 1.3333334F;
            squarePreview = true;
            setRatioButtons(true, false, false);
        } else if (2 == ratioMode) {
            previewRatio = 1.7777778F;
            squarePreview = false;
            setRatioButtons(false, false, true);
        } else {
            previewRatio = 1.3333334F;
            squarePreview = false;
            controlBar.setToggleItem(1, false);
            controlBar.setToggleItem(0, true);
            controlBar.setToggleItem(2, false);

            setRatioButtons(false, true, false);
        }
    }

    /**
     * Applies a new ratio, restarts the preview with it, updates the clip and focus area, and
     * saves it for the next launch. Does nothing before the camera view and grid exist.
     */
    private void changePreviewRatio(int ratioMode) {
        if (cameraView == null || gridOverlay == null) {
            return;
        }

        applyPreviewRatio(ratioMode);
        if (focusController != null) {
            focusController.resetTouchFocus();
        }
        cameraView.setPreviewRatio(previewRatio);
        cameraView.restart();       //reset preview
        updateClipLevel();
        updateFocusArea();
        PreferenceStore.putBoolean("preview_square_record", squarePreview);
        PreferenceStore.putFloat("preview_ratio_record", previewRatio);
    }

    /**
     * Shows the countdown and its toggle when seconds are above 0, hides both otherwise, and
     * unlocks the controls.
     */
    private void updateCountDown(int numSecond) {
        if (countDownView == null) {
            initCountDownView();
        }

        if (numSecond > 0) {
            countDownView.setVisibility(View.VISIBLE);
            controlBar.setToggleItem(6, true);
        } else {
            countDownView.setVisibility(View.INVISIBLE);
            controlBar.setToggleItem(6, false);
        }
        countDownView.setCountDownSecs(numSecond);

        setControlsLocked(false);
    }

    /**
     * Photo mode restores the square clip and shows the manager panel if the manager is the
     * current filter; video mode shows the full frame and hides that panel.
     */
    private void updateFilterListForMode(int mode) {
        if (mode == 1) {
            gridOverlay.setClipLevel(squarePreview ? 1 / previewRatio : 1);
            controlBar.setToggleItem(10, false);
            if (FilterItem.ItemType.MANAGER.equals(currentFilter.getItemType())) {
                filterManagerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            gridOverlay.setClipLevel(1);
            controlBar.setToggleItem(10, true);
            if (FilterItem.ItemType.MANAGER.equals(currentFilter.getItemType())) {
                filterManagerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns the shutter and gestures off for closed or busy states and on for ready; other values
     * only change the field.
     */
    private void setCameraState(int state) {
        cameraState = state;
        switch (state) {
            case CAMERA_CLOSE:
            case CAMERA_BUSY_TAKE_PICTURE:
            case CAMERA_BUSY_SWITCH_CAMERA:
                updateControlsState(false);
                break;
            case CAMERA_READY:
                updateControlsState(true);
                break;
            default:
                break;
        }
    }

    /**
     * MPEG_4 gives video/mp4 and every other format video/3gpp.
     */
    private String getMimeType(int fileFormat) {
        return fileFormat == MediaRecorder.OutputFormat.MPEG_4 ? "video/mp4" : "video/3gpp";
    }

    private void hideFilterManager() {
        if (filterManagerLayout.getVisibility() == View.VISIBLE) {
            filterManagerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same format test as getMimeType: MPEG_4 gives .mp4 and anything else .3gp.
     */
    private String getFileExtension(int fileFormat) {
        return fileFormat == MediaRecorder.OutputFormat.MPEG_4 ? ".mp4" : ".3gp";
    }

    /**
     * Message 1: restarts the preview after a capture and re-runs camera setup so the next shot
     * can be taken.
     */
    private void resumePreview() {
        getCameraHelper().startPreview();
        setCameraState(CAMERA_READY);
        onCameraReady();
        if (focusController != null) {
            focusController.resetTouchFocus();
            focusController.onPreviewStarted();
        }
        setGesturesEnabled(true);
    }

    /**
     * Message 2: stops the preview and resets the camera state after a capture whose result leaves
     * this screen.
     */
    private void pausePreview() {
        updateControlsState(false);
        setGesturesEnabled(false);
        if (null != cameraView) {
            cameraView.stop();
        }
        if (null != focusController) {
            focusController.onPreviewStopped();
        }
        resetCaptureState();
    }

    /**
     * Names a new video and prepares its MediaStore values. The recorder writes to the final path
     * plus .tmp while the values carry the final path; DATE_TAKEN is in milliseconds and
     * DATE_MODIFIED in seconds.
     */
    private void generateVideoFilename(int fileFormat) {
        long dateTaken = System.currentTimeMillis();
        String title = ImageUrlBuilder.newRandomId(dateTaken);
        String filename = title + getFileExtension(fileFormat);
        String mime = getMimeType(fileFormat);
        String path = StorageHelper.getInstance().getDirectory() + "/" + filename;
        String tmpPath = path + ".tmp";
        videoValues = new ContentValues(9);
        videoValues.put(MediaStore.Video.VideoColumns.TITLE, title);
        videoValues.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, filename);
        videoValues.put(MediaStore.Video.VideoColumns.DATE_TAKEN, dateTaken);
        videoValues.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, dateTaken / 1000);
        videoValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, mime);
        videoValues.put(MediaStore.Video.VideoColumns.DATA, path);
        videoValues.put(MediaStore.Video.VideoColumns.RESOLUTION, Integer.toString(camcorderProfile.videoFrameWidth) + "x" + Integer.toString(camcorderProfile.videoFrameHeight));
        if (locationHelper != null) {
            Location location = locationHelper.getLastLocation();
            if (location != null) {
                videoValues.put(MediaStore.Video.VideoColumns.LATITUDE, location.getLatitude());
                videoValues.put(MediaStore.Video.VideoColumns.LONGITUDE, location.getLongitude());
            }
        }

        videoFilename = tmpPath;
        Log.v(TAG, "New video filename: " + videoFilename);
    }

    /**
     * Starts a capture when the activity is active, the camera open and idle, the save service
     * bound and its queue not full, returning false otherwise. It marks the state busy, disables
     * swipes and flashes the overlay.
     */
    private boolean takePicture() {
        CameraController helper = getCameraHelper();
        if (paused || cameraState == CAMERA_BUSY_SWITCH_CAMERA
                || cameraState == CAMERA_CLOSE
                || cameraState == UNKNOWN || cameraState == CAMERA_BUSY_TAKE_PICTURE
                || helper == null || !helper.isCameraOpen() || getMediaSaveService() == null) {
            return false;
        }
        if (getMediaSaveService().isQueueFull()) {
            return false;
        }
        setCameraState(CAMERA_BUSY_TAKE_PICTURE);
        setGesturesEnabled(false);
        if (!FilterType.ORIGINAL.equals(currentFilter.filterType)) {
            // The picture size follows the preview ratio, with 3500 passed for filtered captures
            // and 5000 for ORIGINAL.
            helper.setPictureSizeByRatio(previewRatio, 3500);
        } else {
            helper.setPictureSizeByRatio(previewRatio, 5000);
        }
        // The current rotation is committed right before the shot so the JPEG carries the device
        // orientation at press time.
        helper.setRotation(orientationDegrees).commitParameters();

        helper.takePicture(new PictureCaptureCallback(), false);

        thumbnailAnimator.dimAndHide(flashOverlay);

        // Non-normal launches show the loading bar while the capture is processed.
        if (launchSource != 0) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Only closes the more panel; other modes are kept.
     */
    private void resetBottomControls() {
        if (controlBar.getMode() == 2) {
            controlBar.setMode(0);
        }
    }

    /**
     * Cycles the flash: video cycles off and torch, photo cycles auto, on and off when the camera
     * supports auto or on, and off and torch otherwise. The new mode is shown as a tip and icon.
     */
    private void toggleFlash() {
        String newState;
        synchronized (lock) {
            if (isVideoMode()) {
                newState = getCameraHelper().switchFlashMode(
                        new String[]{Camera.Parameters.FLASH_MODE_OFF,
                                Camera.Parameters.FLASH_MODE_TORCH});
            } else {
                List<String> supportedFlash = getCameraHelper().filterFlashModes(
                        new String[]{Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON});
                if (supportedFlash != null && !supportedFlash.isEmpty()) {
                    newState = getCameraHelper().switchFlashMode(
                            new String[]{Camera.Parameters.FLASH_MODE_AUTO,
                                    Camera.Parameters.FLASH_MODE_ON,
                                    Camera.Parameters.FLASH_MODE_OFF});
                } else {
                    newState = getCameraHelper().switchFlashMode(
                            new String[]{Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH});
                }
            }
        }
        if (newState != null) {
            switch (newState) {
                case Camera.Parameters.FLASH_MODE_ON:
                case Camera.Parameters.FLASH_MODE_TORCH:
                    showTip(getResources().getString(R.string.camera_flash_on));
                    break;
                case Camera.Parameters.FLASH_MODE_OFF:
                    showTip(getResources().getString(R.string.camera_flash_off));
                    break;
                default:
                    showTip(getResources().getString(R.string.camera_flash_auto));
                    break;
            }
            // torch is not remembered
            if (!newState.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                PreferenceStore.putString("setting_camera_flash", newState);
            }
        }

        updateFlashIcon(newState);
        Analytics.onEvent("event_camera_switch_flash");
    }

    /**
     * Switches camera under the lock and stores its id. The tip and icons follow the new facing,
     * and in photo mode the shader is rebuilt when the two beauty flags differ, since the filter
     * state then changes with facing.
     */
    private void switchCamera() {
        synchronized (lock) {
            setCameraState(CAMERA_BUSY_SWITCH_CAMERA);
            cameraId = cameraView.switchCamera();
            PreferenceStore.putInt("setting_camera_cameraid", cameraId);
        }

        frontCamera = getCameraHelper().isFrontCamera();
        String showText;
        if (frontCamera) {
            showText = getResources().getString(R.string.camera_front);
            updateBeautyIcon(beautyFaceEnabled, frontCamera);
            if (cameraMode == 1) {
                controlBar.setFlashStatus(R.drawable.at_camera_flash_off);
            }
        } else {
            if (cameraMode == 1) {
                updateFlashIcon(getCameraHelper().getFlashMode());
            }
            updateBeautyIcon(beautyBackEnabled, frontCamera);
            showText = getResources().getString(R.string.camera_back);
        }

        if (cameraMode == 1 && beautyBackEnabled != beautyFaceEnabled) {   //for different camera
            applyFilterShader(currentFilter);
        }

        showTip(showText);
        toggleFilterList(false);
        Analytics.onEvent("event_camera_switch_camera");
    }

    /**
     * Cycles the countdown with controls off while it changes.
     */
    private void cycleCountdown() {
        if (countDownView == null) {
            initCountDownView();
        }
        updateControlsState(false);
        countDownView.setEnabled(false);
        LinkedList<Integer> countdownMode = new LinkedList<>();
        Collections.addAll(countdownMode, 0, 3, 6, 9);
        toggleFilterList(false);
        countDownView.cancel();
        updateShutterImage();
        // From 3 the index goes 1 to 2, giving 6; from 9 it wraps to 0; an unknown stored value
        // has index -1 and becomes 0.
        countdownSeconds = countdownMode.get(
                (countdownMode.indexOf(countdownSeconds) + 1) % countdownMode.size());
        PreferenceStore.putInt("setting_camera_countdown", countdownSeconds);
        countDownView.setEnabled(true);
        showTip(countdownSeconds > 0 ? String.format(getResources().getString(R.string.camera_timer_on), countdownSeconds)
                : getResources().getString(R.string.camera_timer_off));
        updateCountDown(countdownSeconds);
        Analytics.onEvent("event_camera_count");
    }

    /**
     * Toggles caption mode in a normal launch: entering creates a new caption file used as output
     * and sets source 3, leaving returns to source 0. Other sources are unchanged.
     */
    private void toggleCaptionMode() {
        if (launchSource == 0) {
            //change to caption mode
            showCaptionControls();
            File file = StorageUtil.newQuatrainFile();
            captionPath = file.getAbsolutePath();
            outputUri = Uri.fromFile(file);
            launchSource = 3;
        } else if (launchSource == 3) {
            hideCaptionControls();
            launchSource = 0;
        }
        updateShutterImage();
    }

    /**
     * Caption and capture layout: thumbnail gone, cancel shown, and items 10, 14 and 18 hidden.
     */
    private void showCaptionControls() {
        thumbLayout.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        controlBar.setItemSelected(14, false);
        controlBar.setItemSelected(10, false);
        controlBar.setItemSelected(18, false);
        controlBar.setMode(0);
    }

    private void hideCaptionControls() {
        thumbLayout.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        controlBar.setItemSelected(14, true);
        controlBar.setItemSelected(10, true);
        controlBar.setItemSelected(18, true);
    }

    /**
     * Within 5000 ms of the last shot the photo browser opens; later the gallery.
     */
    private void onThumbClick() {
        if (System.currentTimeMillis() - lastShutterTime > 5000) {
            openPhotoGallery();
            Analytics.onEvent("event_camera_goto_photos");
        } else {
            openPhotoBrowser();
        }
    }

    /**
     * Toggles between torch and off without storing the mode.
     */
    private void toggleTorch() {
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(getCameraHelper().getFlashMode())) {
            getCameraHelper().setFlashMode(Camera.Parameters.FLASH_MODE_OFF).commitParameters();
        } else {
            getCameraHelper().setFlashMode(Camera.Parameters.FLASH_MODE_TORCH).commitParameters();
        }
        Analytics.onEvent("event_camera_switch_flashlight");
    }

    /**
     * The countdown ended: FocusController snaps, the half-press is released, then the countdown
     * UI resets.
     */
    @Override
    public void onCountDownFinished() {
        if (focusController != null) {
            focusController.doSnap();
            focusController.onShutterUp();
        }
        resetCountDown();
    }

    @Override
    public void onReopenFailed(int cameraId) {
        CameraUtils.showError(this, R.string.camera_disabled_title, R.string.camera_disabled_msg);
    }

    /**
     * Starts the countdown, silent when muted, and shows the stop image on the shutter.
     */
    public void startCountDown(int secs, boolean silent) {
        if (countDownView == null) {
            initCountDownView();
        }
        countDownView.startCountDown(secs, silent);
        shutterButton.setImageResource(R.drawable.at_camera_btn_shutter_stop);
    }

    /**
     * The low-space dialog offers the tabs screen and the backup screen as its two buttons; the
     * other problems show an error dialog.
     */
    protected void showStoragePrompt(long availableStorage) {
        int prompt;
        // UNAVAILABLE, PREPARING and UNKNOWN_SIZE map to no storage, preparing and access failure.
        // 10000000 or less counts as low.
        if (availableStorage == StorageHelper.UNAVAILABLE) {
            prompt = R.string.no_storage;
        } else if (availableStorage == StorageHelper.PREPARING) {
            prompt = R.string.preparing_sd;
        } else if (availableStorage == StorageHelper.UNKNOWN_SIZE) {
            prompt = R.string.access_sd_fail;
        } else if (availableStorage <= 10000000L) {
            prompt = R.string.spaceIsLow_content;
        } else {
            prompt = 0;
        }

        if (prompt != 0) {
            if (prompt == R.string.spaceIsLow_content) {
                DialogUtil.showCustomDialog(this,
                        getString(R.string.sd_storage_title),
                        getString(prompt),
                        getString(R.string.camera_error_enter_cloud_album),
                        getString(R.string.dialog_button_goto_clean),
                        new DialogUtil.ConfirmCallback() {
                            @Override
                            public void onCancel() {
                                DialogUtil.dismiss();
                                Analytics.onEvent("event_camera_storage_not_enough_go_photos");
                                ActivityNavigator.openActivityClass(CameraActivity.this, TabsActivity.class, 0, true);
                            }

                            @Override
                            public void onConfirm() {
                                DialogUtil.dismiss();
                                Analytics.onEvent("event_camera_storage_not_enough_go_clean");
                                ActivityNavigator.openActivityClass(CameraActivity.this, BackupActivity.class, 0, false);
                            }
                        }, false, false);
                return;
            }
            CameraUtils.showError(this, R.string.sd_storage_title, prompt);
        }
    }

    /**
     * Sets up the zoom ring from the camera's maximum zoom and current zoom index, and shows the
     * ratio for that index.
     */
    public void applyZoomControl(CameraController helper) {
        if (helper != null && helper.isZoomSupported()) {
            if (zoomControl == null) {
                return;
            }
            int maxZoom = helper.getMaxZoom();
            zoomRatios = helper.getZoomRatios();
            zoomControl.setMaxZoom(maxZoom);

            int zoomIndex = helper.getZoom();
            zoomControl.updateRadius(zoomIndex);
            zoomControl.setZoomValue(zoomRatios.get(zoomIndex));
            zoomControl.setListener(new ZoomCallback());
            zoomControl.setListener(new ZoomCallback());
        }
    }

    /**
     * Disables the shutter while MediaSaveService's queue is full.
     */
    @Override
    public void onQueueStateChanged(boolean full) {
        if (shutterButton != null) {
            shutterButton.setShutterEnabled(!full);
        }
    }

    /**
     * Turns a captured JPEG into the result for a caller or caption mode: it decodes, fits,
     * rotates and filters the image, recycling each replaced bitmap, and returns it directly or
     * through crop.
     */
    public void processCapturedJpeg(byte[] data, int rotation,
                                    boolean frontCamera, boolean square, FilterItem curFilter, String path) {
        updateControlsState(false);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inPreferQualityOverSpeed = true;
        if (cropExtras == null && outputUri == null) {
            options.inSampleSize = 8;
        }
        // Without crop options or output URI the JPEG is decoded at 1/8 scale, so 4000x3000
        // becomes 500x375.
        Bitmap srcBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (launchSource == 1 || launchSource == 3) {
            srcBitmap = BitmapUtils.fitBitmap(srcBitmap, 828.0F, 1104.0F, true);
        }
        // Rotation happens only for angles that are not multiples of 360.
        if (rotation % 360 != 0) {
            Bitmap unrotated = BitmapUtils.rotateBitmap(
                    srcBitmap, rotation);
            if (unrotated != null && !unrotated.equals(srcBitmap)) {
                if (srcBitmap != null && !srcBitmap.isRecycled()) {
                    srcBitmap.recycle();
                }
                srcBitmap = unrotated;
            }
        }

        // renderNative gets rotation 0 because the bitmap was already rotated above.
        Bitmap dest = curFilter.renderNative(SolsatorSdk.appContext, srcBitmap, square, frontCamera, 0, true);
        if (dest != null && !dest.equals(srcBitmap)) {
            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                srcBitmap.recycle();
            }
            srcBitmap = dest;
        }
        // Caption modes hand the bitmap to CaptionRenderer for the editor.
        if (launchSource == 1 || launchSource == 3) {
            CaptionRenderer.getInstance().setBaseBitmap(srcBitmap);
        }

        if (cropExtras == null) {
            returnResult(srcBitmap);
            return;
        }
        saveTempBitmapAndReturn(srcBitmap);
    }

    public MediaSaveService getMediaSaveService() {
        return mediaSaveService;
    }

    @Override
    public void onOpenFailed(int cameraId) {
        CameraUtils.showError(this, R.string.camera_error_title,
                R.string.cannot_connect_camera);
    }

    // disables the controls while true
    public void setControlsLocked(boolean locked) {
        controlBar.setEnabled(!locked);
        shutterButton.setEnabled(!locked);
        thumbDefault.setEnabled(!locked);
    }

    @Override
    public void onRuntimeError(int cameraId) {
        CameraUtils.showError(this, R.string.camera_error_title,
                R.string.cannot_connect_camera);
    }

    /**
     * True only while a countdown view exists and is counting.
     */
    public boolean isCountDownActive() {
        return countDownView != null && countDownView.isCountingDown();
    }

    public void cancelCountDown() {
        if (countDownView == null) {
            return;
        }
        countDownView.cancel();
        resetCountDown();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public void resetCountDown() {  //after finished and canceled
        if (countDownView == null) {
            initCountDownView();
        }
        updateShutterImage();
        controlBar.setItemEnabled(6, true);
        updateCountDown(countdownSeconds);
    }

    /**
     * With a gesture password active the user verifies first and is then taken to photos.
     */
    public void openPhotoGallery() {
        if (GesturePasswordUtil.isGestureActive()) {
            GesturePasswordUtil.launchVerifyJump(this, "photos");
            return;
        }
        ActivityNavigator.openTabs(this);
    }

    /**
     * Opens the browser from the camera; with a gesture password it uses browser type 5.
     */
    public void openPhotoBrowser() {
        Intent intent = new Intent(CameraActivity.this, PhotoBrowserActivity.class);
        intent.putExtra("fromCamera", "extra_from_value_camera");
        if (GesturePasswordUtil.isGestureActive()) {
            intent.putExtra("mBrowserType", 5);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens discover, through gesture verification when active, and clears the red-dot flag.
     */
    public void openDiscover() {
        Analytics.onEvent("event_camera_goto_discover");
        if (GesturePasswordUtil.isGestureActive()) {
            GesturePasswordUtil.launchVerifyJump(this, "profile");
        } else {
            ActivityNavigator.openTabsCleared(this);
        }
        PreferenceUtil.putBoolean("needShowRedDot", false);
    }

    /**
     * Null until initCameraView has found the CameraView.
     */
    public CameraController getCameraHelper() {
        if (cameraView == null) {
            return null;
        }
        return cameraView.getCameraHelper();
    }

    protected void refreshFreeSpace() {
        availableStorage = StorageHelper.getInstance().getAvailableSpace();
    }

    protected void checkStorage() {
        refreshFreeSpace();
        showStoragePrompt(availableStorage);
    }

    /**
     * Both platform capture actions and the app's own camera action count as capture intents.
     */
    public boolean isCaptureIntent() {
        String action = activity.getIntent().getAction();
        return MediaStore.ACTION_IMAGE_CAPTURE.equals(action)
                || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action)
                || "me.velvofen.action.CAMERA".equals(action);
    }

    /**
     * In caption mode cancel just leaves caption mode; otherwise the caller gets RESULT_CANCELED.
     */
    public void cancelCapture() {
        if (launchSource == 3) {
            toggleCaptionMode();
            Analytics.onEvent("event_camera_caption_cancel_click");
            return;
        }
        activity.setResult(RESULT_CANCELED, new Intent());
        activity.finish();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Request 19 passes the editor result back and finishes, and 24 opens the browser at the
     * returned cloud key; without data both end without action. RC_CROP returns the crop extras,
     * and 1001 reloads filters after the favourite filter screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 19) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                // The caption editor's data becomes this activity's result for its caller.
                setResult(RESULT_OK, data);
                finish();
            }
            return;
        }
        if (requestCode == 24) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                ActivityNavigator.openPhotoBrowserByKey(this, data.getStringExtra("cloudkey"), false);
            }
            return;
        }
        switch (requestCode) {
            case RC_CROP: {
                Intent result = new Intent();
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        result.putExtras(extras);
                    }
                }
                activity.setResult(resultCode, result);
                activity.finish();
                // The temp file is only needed by CropActivity, so it is removed once the crop
                // result arrives.
                activity.getFileStreamPath("crop-temp").delete();
                return;
            }
            case 1001: {
                LinkedList<FilterItem> list = FilterManager.getFilterItems(getApplicationContext(), true);
                filterListView.setData(list);
                filterWheel.setAdapterData(list);
                filterWheel.setCurrentItem(currentFilter);
                return;
            }
            default:
                return;
        }
    }

    /**
     * After the default back handling the scan service may start.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startScanReleasableService();
    }

    /**
     * FocusController is told the new preview rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateOrientation();
    }

    /**
     * Window flags come before setContentView; initSettings must run before initViews, which uses
     * the screen size and preview height it computes.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setupWindowFlags();
        setContentView(R.layout.activity_camera);
        initSettings();
        initViews();
        registerScreenOffReceiver();
        Stats.trackActivity(this);
    }

    /**
     * Drops all pending messages first so no delayed work runs on a destroyed activity, then
     * resets the camera, releases the GL preview and unregisters.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        resetCaptureState();
        if (cameraView != null) {
            cameraView.removeAllViews();
        }
        if (glPreview != null) {
            glPreview.release();
        }
        unregisterScreenOffReceiver();
        if (cloudSyncManager != null) {
            cloudSyncManager.onDestroy();
        }
        AppManager.removeActivity(this);
    }

    /**
     * Back is tracked for a long press and handled on release. Volume and media keys half-press on
     * down and click on up; camera and headset keys click on the first down; focus half-presses on
     * the first down and releases on up. Nothing reaches the shutter before the preview starts.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                event.startTracking();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (previewStarted) {
                    shutterListener.onPressChanged(true);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (previewStarted) {
                    shutterListener.onPressChanged(true);
                }
                return true;
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if (previewStarted && event.getRepeatCount() == 0) {
                    shutterListener.onClick();
                }
                return true;
            case KeyEvent.KEYCODE_FOCUS:
                if (previewStarted) {
                    if (event.getRepeatCount() == 0) {
                        shutterListener.onPressChanged(true);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * A long back press exits the app with the long-press flag.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitCamera(true);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitCamera(false);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (previewStarted) {
                    shutterListener.onClick();
                }
                return true;
            case KeyEvent.KEYCODE_FOCUS:
                if (previewStarted) {
                    shutterListener.onPressChanged(false);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Stops an active recording first, then undoes onResume: brightness, broadcasts, paused flag,
     * camera, sensors, location, animations, focus messages, orientation tracking and GL preview.
     */
    @Override
    protected void onPause() {
        if (isVideoMode() && recording) {
            requestStopRecording();
        }
        super.onPause();
        initialized = false;
        restoreBrightness();
        BroadcastHelper.sendAction(this, "action_filter_start");
        BroadcastHelper.sendAction(this, "action_start_download_picture");
        paused = true;
        if (cameraView != null) {
            cameraView.stop();
        }
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometerSensor != null) {
            sensorManager.unregisterListener(this, accelerometerSensor);
        }
        Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magneticSensor != null) {
            sensorManager.unregisterListener(this, magneticSensor);
        }
        if (locationHelper != null) {
            locationHelper.setUpdatesEnabled(false);
        }
        if (thumbnailAnimator != null) {
            thumbnailAnimator.cancelAll();
        }
        if (focusController != null) {
            focusController.removeMessages();
        }
        if (focusRenderer != null) {
            focusRenderer.onFocusCancel();
        }
        orientationListener.disable();
        if (glPreview != null) {
            glPreview.onPause();
        }
        Analytics.onPageEnd(this, "CameraActivity");
    }

    /**
     * On the first resume asks for all four permissions at once: with camera, microphone and
     * storage granted the camera starts, with location updates only if that was granted too,
     * otherwise the tabs open. Denied permissions show rationales, and a denied location still
     * opens the camera with a one-time toast. Later resumes rebuild the preview directly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String[] permissions = {cameraPermission.getPermission(), microphonePermission.getPermission(),
                storagePermission.getPermission(), locationPermission.getPermission()};
        if (!permissionRequested) {
            permissionRequested = true;
            // The granted list is checked as a whole because this callback can fire with only part
            // of the request granted.
            AndPermission.with(activity).runtime().permission(permissions).onGranted(granted -> {
                if (granted.contains(cameraPermission.getPermission())
                        && granted.contains(microphonePermission.getPermission())
                        && granted.contains(storagePermission.getPermission())) {
                    if (granted.contains(locationPermission.getPermission())) {
                        startLocation();
                    }
                    initCameraViews();
                    return;
                }
                openTabs();
            }).onDenied(denied -> {
                if (denied.contains(cameraPermission.getPermission())) {
                    cameraPermission.showRationale();
                }
                if (denied.contains(microphonePermission.getPermission())) {
                    microphonePermission.showRationale();
                }
                if (denied.contains(storagePermission.getPermission())) {
                    storagePermission.showRationale();
                }
                if (denied.contains(locationPermission.getPermission())) {
                    initCameraViews();
                    if (!locationToastShown) {
                        locationToastShown = true;
                        Toast.makeText(this, R.string.at_limits_guide_location_content, Toast.LENGTH_LONG).show();
                    }
                }
            }).start();
            return;
        }
        Log.d(TAG, "onResume " + initialized);
        initPreviewComponents();
    }

    /**
     * Stores the reading of either sensor and recomputes the heading from the latest pair.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        float[] values;
        if (type == Sensor.TYPE_ACCELEROMETER) {
            values = accelerometerValues;
        } else {
            if (type != Sensor.TYPE_MAGNETIC_FIELD) {
                return;
            }
            values = magnetometerValues;
        }
        for (int i = 0; i < 3; i++) {
            values[i] = event.values[i];
        }
        float[] orientation = new float[3];
        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues);
        SensorManager.getOrientation(rotationMatrix, orientation);
        // Azimuth in radians becomes whole degrees, and negatives wrap into 0 to 359, so -1.5708
        // becomes -90 and then 270.
        azimuthDegrees = (int) (orientation[0] * 180.0F / Math.PI) % 360;
        if (azimuthDegrees < 0) {
            azimuthDegrees += 360;
        }
    }

    /**
     * The save service is bound while the activity is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        bindSaveService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindSaveService();
    }

    /**
     * Background task that renders the filtered photo for the thumbnail, caches it under the
     * photo's path in large and small sizes, then shows it on the thumbnail in normal launches.
     */
    private class ProcessPhotoTask extends AsyncTask<Void, Void, Bitmap> {
        private final byte[] data;
        private int rotation;
        private boolean frontCamera;
        private boolean square;
        private FilterItem filter;
        private String path;
        private int sampleSize;

        public ProcessPhotoTask(byte[] data, int rotation, boolean frontCamera, boolean square, FilterItem filter, String path, int sampleSize) {
            this.data = data;
            this.rotation = rotation;
            this.frontCamera = frontCamera;
            this.square = square;
            this.filter = filter;
            this.path = path;
            this.sampleSize = sampleSize;
        }

        @Override
        protected Bitmap doInBackground(Void... dontCare) {
            try {
                // Any failure yields null, which leaves the thumbnail unchanged.
                Bitmap bitmap = CameraUtils.decodeBitmap(data, sampleSize);
                Bitmap dest = filter.renderNative(SolsatorSdk.appContext, bitmap,
                        square, frontCamera, rotation, true);
                if (!TextUtils.isEmpty(path)) {
                    ImageCacheHelper.cacheBitmap(ImageCacheHelper.buildCacheKey(path,
                            "large"), ImageRequest.CacheChoice.DEFAULT, dest);
                    ImageCacheHelper.cacheBitmap(ImageCacheHelper.buildCacheKey(path,
                            "small"), ImageRequest.CacheChoice.SMALL, dest);
                }
                return dest;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap rgb) {
            //thumbnail for photo picker
            if (rgb != null && !rgb.isRecycled() && launchSource != 1 && launchSource != 3) {
                // The rendered bitmap goes straight into the thumbnail with a 100 ms fade, before
                // the saved photo exists.
                animateThumbnail();
                GenericDraweeHierarchy hierarchy = thumbView.getHierarchy();
                hierarchy.setImage(new BitmapDrawable(null, rgb), 100, true);
                thumbView.setVisibility(View.VISIBLE);
                thumbDefault.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Weak handler on the main looper, so each numbered message runs its UI work on the main
     * thread.
     */
    private class MainHandler extends WeakHandler {

        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    resumePreview();
                    break;
                case 2:
                    pausePreview();
                    break;
                case HIDE_TIP:
                    hideControlTip();
                    break;
                case 4:
                    if (activity != null) {
                        activity.getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    break;
                case 5:
                    updateRecordingTime();
                    break;
                case 6:
                    fadeView(0, 255, filterTipLayout, true);  // fade out
                    break;
                case 7:
                    toggleFilterList(false);
                    break;
                case 8:
                    toggleFilterList(true);
                    scheduleFilterHide();
                    break;
                case MSG_CHECK_STORAGE:
                    checkStorage();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads the newest visible photo off the main thread, fetches the saved gesture password once,
     * and shows the photo as thumbnail.
     */
    private class LastPhotoLoader extends AsyncTask<Void, Void, Photo> {

        @Override
        protected Photo doInBackground(Void... params) {
            Photo photo = PhotoStore.queryLatestVisible(VelvofenApp.appContext);
            if (!gesturePasswordChecked) {
                gesturePasswordChecked = true;
                GesturePasswordUtil.fetchSavedPassword();
            }
            return photo;
        }

        @Override
        protected void onPostExecute(Photo photo) {
            showThumbnail(photo);
        }
    }

    /**
     * Zoom ring callbacks: the focus ring is reset and suppressed during zoom, and each step sets
     * the camera zoom and shows the ratio for the index the camera actually took.
     */
    private class ZoomCallback implements ZoomRing.ZoomListener {
        @Override
        public void onZoomBegin() {
            if (focusRenderer != null) {
                focusRenderer.resetFocus();
                focusRenderer.setSuppressed(true);
            }
        }

        @Override
        public void onZoomChanged(int value) {
            int ratioIndex = value;
            if (getCameraHelper() != null) {
                getCameraHelper().setZoom(value);
                ratioIndex = getCameraHelper().getZoom();
            }

            if (zoomControl != null) {
                zoomControl.setZoomValue(zoomRatios.get(ratioIndex));
            }
        }

        @Override
        public void onZoomEnd() {
            if (focusRenderer != null) {
                focusRenderer.setSuppressed(false);
            }
        }
    }

    /**
     * Background task after capture. It reads the EXIF rotation and derives the output size;
     * normal launches start the thumbnail task, add a compass direction and queue the JPEG with
     * MediaSaveService, while external and caption launches go to processCapturedJpeg instead.
     */
    private class CaptureTask extends AsyncTask<Void, Void, Void> {
        private final byte[] jpegData;
        private final boolean frontCamera;
        private final boolean square;
        private final FilterItem filter;

        public CaptureTask(byte[] data, boolean frontCamera, boolean square, FilterItem filter) {
            this.jpegData = data;
            this.frontCamera = frontCamera;
            this.square = square;
            this.filter = filter;
        }

        @Override
        protected Void doInBackground(Void... v) {
            lastShutterTime = System.currentTimeMillis();
            ExifData exifData = ExifReader.readFromBytes(jpegData);
            int rotation = ExifReader.getOrientation(exifData);
            // The picture size is swapped when the rotation is 90 or 270, and square mode uses the
            // shorter side: 4000x3000 at 90 becomes 3000x4000, then 3000x3000.
            Camera.Size size = getCameraHelper().getPictureSize();
            int sizeWidth, sizeHeight;
            if (orientationDegrees % 180 == 0) {
                sizeWidth = size.width;
                sizeHeight = size.height;
            } else {
                sizeWidth = size.height;
                sizeHeight = size.width;
            }
            if (square) {
                sizeWidth = Math.min(sizeWidth, sizeHeight);
                sizeHeight = sizeWidth;
            }

            long now = System.currentTimeMillis();
            String id = ImageUrlBuilder.newRandomId(now);
            // The thumbnail decodes at 1/2 for front camera shots and 1/4 for back camera shots.
            int sampleSize = frontCamera ? 2 : 4;
            String path = ImageUrlBuilder.buildKeyedUrl(id + ".jpg", now);
            // Library saves happen only for normal and discover launches; the path built above
            // also keys the cached thumbnails.
            if (!fromExternalIntent && launchSource != 3 && launchSource != 1) {
                new ProcessPhotoTask(jpegData, rotation, frontCamera, square, filter, path, sampleSize).execute();
                if (azimuthDegrees >= 0) {
                    // store the compass direction relative to magnetic north
                    ExifTag directionRef = exifData.buildTag(ExifData.TAG_GPS_IMG_DIRECTION_REF, "M");
                    ExifTag direction = exifData.buildTag(ExifData.TAG_GPS_IMG_DIRECTION,
                            new ExifRational(azimuthDegrees, 1L));
                    exifData.setTag(directionRef);
                    exifData.setTag(direction);
                }

                // The filter type, key and state go with the photo, together with the size,
                // rotation and location captured for it.
                getMediaSaveService().savePhoto(
                        jpegData, id, now, lastLocation,
                        sizeWidth, sizeHeight, rotation, frontCamera, square,
                        exifData, saveCallback, contentResolver,
                        filter.filterType.toString(),
                        filter.uniqueKey, filter.filterType.getState());
            }
            // This condition is the exact complement of the one above, so each capture takes one
            // of the two paths.
            if (fromExternalIntent || launchSource == 3 || launchSource == 1) {
                processCapturedJpeg(jpegData, rotation, frontCamera, square, filter, path);
            }
            return null;
        }
    }

    /**
     * Runs when the camera returns the JPEG: it plays the shutter effect if set, posts a preview
     * resume or pause, and starts CaptureTask with the facing, square flag and filter as they are
     * now.
     */
    private class PictureCaptureCallback implements CameraController.PictureListener {
        @Override
        public void onCaptured(byte[] data, CameraController helper) {
            if (shutterEffect != null) {
                shutterEffect.play();
            }

            if (!fromExternalIntent && launchSource != 3) {
                // Normal and discover captures resume the preview (1); source 1, source 3 and
                // external captures pause it (2) because their result leaves this screen.
                mainHandler.sendEmptyMessage(launchSource != 1 ? 1 : 2);
            } else {
                mainHandler.sendEmptyMessage(2);
            }

            new CaptureTask(data, captureFrontCamera, squarePreview, currentFilter).execute();
        }
    }
}
