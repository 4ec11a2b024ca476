/*
 * Runs a photo-editing screen inside a host Activity. It loads a downsampled preview, wires up the
 * title bar, bottom tool menu, undo/redo buttons and image view, and opens one editing tool at a
 * time. Tools report back through editCallbacks, which records each finished edit in a
 * BitmapHistory session holding the preview and the ordered edit list. Confirming with no tool
 * open re-decodes the source at full resolution on a background thread, replays the recorded
 * edits, writes the result and posts success or failure to saveHandler, whose handling finishes
 * the activity. editMode records which tool is open or that a background save is running, and both
 * save and cancelEdit branch on it.
 */
package me.velvofen.edit.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.filter.FilterNative;
import com.solsator.sdk.weak.WeakHandler;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.Logger;

import java.util.List;

import me.velvofen.R;
import me.velvofen.broadcast.BroadcastSender;
import me.velvofen.camera2.core.CameraController;
import me.velvofen.edit.base.AdjustEdit;
import me.velvofen.edit.base.AdjustItem;
import me.velvofen.edit.base.BitmapChooseRegion;
import me.velvofen.edit.base.CropEdit;
import me.velvofen.edit.base.DisplayMetricsUtil;
import me.velvofen.edit.base.EditAction;
import me.velvofen.edit.base.EditFilter;
import me.velvofen.edit.base.EditList;
import me.velvofen.edit.base.FilterEdit;
import me.velvofen.edit.base.MatrixEdit;
import me.velvofen.edit.base.PreviewEdit;
import me.velvofen.edit.history.BitmapHistory;
import me.velvofen.edit.history.EditHistory;
import me.velvofen.edit.menu.BottomMenuAdapter;
import me.velvofen.edit.widget.CropImageView;
import me.velvofen.edit.widget.HorizontalListView;
import me.velvofen.quatrain.caption.CaptionRenderer;
import me.velvofen.analytics.Analytics;
import me.velvofen.util.BitmapUtils;
import me.velvofen.util.UiHelper;
import me.velvofen.widget.filter.FilterItem;

public class ImageEditManager {

    private String tag = "ImageEditManager";

    /**
     * Values for editMode naming the open tool, with EDIT_MODE_NULL meaning none. save and
     * cancelEdit switch on these, so the numbers only need to differ from each other and from
     * BG_TASK_SAVE.
     */
    private static final int EDIT_MODE_NULL = 0;
    private static final int EDIT_MODE_CROP = 1;
    private static final int EDIT_MODE_ROTATE = 3;
    private static final int EDIT_MODE_SATURATION = 2;
    private static final int EDIT_MODE_FILTER = 4;
    private static final int EDIT_MODE_BLUR = 5;
    private static final int EDIT_MODE_BEAUTY = 6;
    private static final int EDIT_MODE_MOSAIC = 7;

    /**
     * Held in editMode while the background save runs. A REFRESH_BUTTON message then leaves the
     * progress dialog up, and cancelEdit closes no tool and does not finish the activity.
     */
    private static final int BG_TASK_SAVE = 8;

    /**
     * Message codes for saveHandler. The two save results are posted from the background save
     * thread and the refresh code from the history listener, so the thread hands its outcome to
     * the handler instead of touching views.
     */
    private static final int HANDLER_CODE_SAVE_SUCCEED = 1001;
    private static final int HANDLER_CODE_SAVE_FAIL = 1002;
    private static final int HANDLER_CODE_REFRESH_BUTTON = 1003;

    private WeakHandler saveHandler;

    /**
     * Reset to EDIT_MODE_NULL after a tool is confirmed or cancelled and after either save result
     * is handled.
     */
    private int editMode = EDIT_MODE_NULL;

    /**
     * Holds the current preview bitmap and the recorded edits. It is created in setup only when a
     * bitmap was obtained, so it stays null if loading failed.
     */
    private EditHistory editSession;
    private Uri imageUri = null;
    private String imagePath;
    private String cloudKey;
    /**
     * Orientation read from the source in loadBitmap. It is applied to the preview and again to
     * the full-size decode in generateEditedBitmap, so both share an orientation before the edits
     * are replayed.
     */
    private int rotateDegrees = 0;
    /**
     * Set only in result mode. When non-empty, saveAsync writes the edited image to this path
     * instead of going through CameraController.
     */
    private String newImagePath = null;
    private String cancelReason;

    private int imageWidth;
    private int imageHeight;
    /**
     * Sample size left in the decode options after the preview was loaded. It is recorded into
     * crop and blur edits together with their preview-space coordinates.
     */
    private int sampleSize;

    private LinearLayout titleBar = null;
    private HorizontalListView bottomMenu = null;
    private TextView titleText;
    private CropImageView cropImageView;
    /**
     * Updated on every layout pass of cropImageView and handed to the rotate tool; both stay 0
     * until the first layout.
     */
    private int cropViewHeight;
    private int cropViewWidth;
    private TextView okView;
    private TextView cancelView;
    private View redoLayout;
    private ImageButton redoButton;
    private ImageButton undoButton;

    /**
     * Each tool is created on first use and kept. Most are set back to null after confirm or
     * cancel, so the next opening builds a fresh instance.
     */
    private CropPanel cropTool;
    private SaturationController saturationTool;
    private FilterEditor filterTool;
    private RotateEditor rotateTool;
    private BlurPanel blurTool;
    private BeautyPanel beautyTool;
    private MosaicEditor mosaicTool;

    /**
     * True when the screen returns a result to its caller. In that mode the filter tool opens at
     * once, confirming or cancelling it finishes the activity, a non-empty newImagePath changes
     * where a save goes, and finishWithResult uses RESULT_OK.
     */
    private boolean returnsResult = false;

    protected Activity activity;

    /**
     * A history change is not acted on directly but posted as REFRESH_BUTTON. Handling that
     * message dismisses the progress dialog unless a background save is running.
     */
    private BitmapHistory.HistoryListener sessionListener = new BitmapHistory.HistoryListener() {
        @Override
        public void onHistoryChanged() {
            saveHandler.sendEmptyMessage(HANDLER_CODE_REFRESH_BUTTON);
        }

        @Override
        public void onBitmapReady(Bitmap bitmap, boolean showTransition) {
            cropImageView.setImageBitmap(bitmap);
            if (showTransition) {
                updateButtons();
            }
        }
    };

    /**
     * Every tool receives this object when it is built. Through it a tool reads the current
     * bitmap, shows an intermediate result, records a finished edit into editSession and shows or
     * hides parts of the screen.
     */
    private final ImageEditor editCallbacks = new ImageEditor() {

        @Override
        public Bitmap getBitmap() {
            return editSession.getBitmap();
        }

        @Override
        public void addBeautyEdit(float beautyLevel, float brightLevel, float offsetY) {
            // Only records the beauty parameters as an edit; the preview bitmap is not changed
            // here.
            applyEdit(new MatrixEdit(beautyLevel, brightLevel, offsetY));
        }

        @Override
        public void setTitle(int titleId) {
            titleText.setText(titleId);
        }

        @Override
        public void addRotateEdit(int degrees, boolean mirror, float angle, float scale) {
            // Applies only when degrees, mirror or angle is set. A scale value alone is
            // ignored.
            if (degrees != 0 || mirror || 0 != angle) {
                // The preview is transformed at once, and the same parameters are then recorded as
                // an AdjustEdit so the full-size save can repeat the transform.
                editSession.setBitmap(BitmapUtils.rotateMirrorAndApply(editSession.getBitmap(), degrees, mirror, angle, scale));
                cropImageView.setImageBitmap(editSession.getBitmap());
                cropImageView.invalidate();
                applyEdit(new AdjustEdit(angle, scale, mirror, degrees));
            }
        }

        @Override
        public void showBitmap(Bitmap bitmap) {
            // A null result is ignored, leaving the current preview in place. A non-null bitmap
            // replaces the session bitmap without recording an edit.
            if (bitmap == null) {
                return;
            }
            editSession.setBitmap(bitmap);
            cropImageView.setImageBitmap(bitmap);
        }

        @Override
        public void addCropEdit(Rect cropRect) {
            // The rect is in preview pixels, and its size comes from the corner differences. For
            // example, Rect(10, 20, 110, 220) cuts a 100×200 region starting at (10, 20). An
            // out-of-bounds rect or an allocation failure shows a toast and returns without
            // recording anything.
            Bitmap crop = null;
            try {
                crop = Bitmap.createBitmap(editSession.getBitmap(), cropRect.left, cropRect.top,
                        cropRect.right - cropRect.left, cropRect.bottom - cropRect.top);
            } catch (OutOfMemoryError e) {
                UiHelper.showToastWithDuration(activity, R.string.edit_crop_image_failed, Toast.LENGTH_SHORT);
                return;
            } catch (Exception e) {
                UiHelper.showToastWithDuration(activity, R.string.edit_crop_image_failed, Toast.LENGTH_SHORT);
                return;
            }
            // Bitmap.createBitmap can return its source object for a full-size region. The
            // identity check stops the bitmap about to be shown from being recycled.
            if (editSession.getBitmap() != null && editSession.getBitmap() != crop) {
                editSession.getBitmap().recycle();
            }
            editSession.setBitmap(crop);
            cropImageView.setImageBitmap(crop);
            cropImageView.invalidate();
            // sampleSize is stored with the rect because the rect was measured on the downsampled
            // preview.
            applyEdit(new CropEdit(cropRect, sampleSize));
        }

        @Override
        public void pushItems(List<AdjustItem> items) {
            applyEdit(new EditList(items));
        }

        @Override
        public void addBlurEdit(BitmapChooseRegion region) {
            applyEdit(new PreviewEdit(region, sampleSize));
        }

        @Override
        public void addMosaicEdit(EditAction action) {
            applyEdit(action);
        }

        @Override
        public void addFilterEdit(FilterItem item) {
            applyEdit(new FilterEdit(item));
        }

        @Override
        public void setTitleBarVisible(boolean visible) {
            if (visible) {
                showTitleBar();
            } else {
                titleBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void showImage() {
            cropImageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideImage() {
            cropImageView.setVisibility(View.GONE);
        }

        @Override
        public void hideBottomMenu() {
            bottomMenu.setVisibility(View.GONE);
        }

        @Override
        public void showBottomMenu() {
            bottomMenu.setVisibility(View.VISIBLE);
        }

        @Override
        public void restoreTitle() {
            showTitle();
        }

        @Override
        public void clearImageAnimation() {
            cropImageView.clearAnimation();
        }

        @Override
        public void cancelTool() {
            cancelEdit("cancel_edit_from_back");
        }

        @Override
        public void confirmTool() {
            // Takes the same path as the top OK button, so the effect depends on editMode.
            ImageEditManager.this.save();
        }
    };

    /**
     * Path-based entry: loads the image from imagePath and opens no tool, leaving the choice to
     * the bottom menu.
     */
    public ImageEditManager(Activity activity, String imagePath, String cloudKey) {
        setupFromPath(activity, imagePath, cloudKey);
    }

    /**
     * Bitmap entry: uses the given bitmap as the preview and starts in result mode with the filter
     * tool open. imagePath and imageUri stay null.
     */
    public ImageEditManager(Activity activity, Bitmap bitmap) {
        setup(activity, bitmap);

        returnsResult = true;
        showFilterTool();
    }

    public ImageEditManager(Activity activity, String imagePath, String newImagePath, String cloudKey, Uri imageUri, boolean returnsResult) {
        // imageUri must be set before setupFromPath, because loadBitmap, run inside setup, falls
        // back to it when imagePath is null.
        this.imageUri = imageUri;

        setupFromPath(activity, imagePath, cloudKey);

        this.returnsResult = returnsResult;

        // newImagePath is kept only in result mode, so in other modes saves always go through
        // CameraController.
        if(returnsResult) {
            this.newImagePath = newImagePath;
            showFilterTool();
        }
    }

    /**
     * Shows a loading dialog, creates saveHandler, binds views, then loads a preview if none was
     * given. On success it records the size and starts the history. The dialog is dismissed later,
     * when a REFRESH_BUTTON message is handled outside a save. On failure it toasts and finishes
     * the activity, leaving editSession null.
     */
    private void setup(Activity activity, Bitmap bitmap) {
        CoordinateValidator.showProgress(activity, null, R.string.loading);
        this.activity = activity;
        // Both save outcomes dismiss the progress dialog and finish the activity. A success also
        // sets the activity result from the message's data bundle first.
        saveHandler = new WeakHandler(activity, new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                switch (msg.what) {
                    case HANDLER_CODE_SAVE_FAIL:
                        CoordinateValidator.hideProgress();
                        finishActivity();
                        UiHelper.showToastWithDuration(ImageEditManager.this.activity, R.string.edit_image_save_failure, Toast.LENGTH_SHORT);
                        editMode = EDIT_MODE_NULL;
                        break;
                    case HANDLER_CODE_SAVE_SUCCEED:
                        CoordinateValidator.hideProgress();
                        finishWithResult(msg.getData());
                        UiHelper.showToastWithDuration(ImageEditManager.this.activity, R.string.edit_image_save_succeed, Toast.LENGTH_SHORT);
                        editMode = EDIT_MODE_NULL;
                        break;
                    case HANDLER_CODE_REFRESH_BUTTON:
                        if (editMode == BG_TASK_SAVE) {
                            return false;
                        }
                        CoordinateValidator.hideProgress();
                        break;
                }

                return false;
            }
        });

        // Views must be bound before the preview is placed in cropImageView and before
        // updateSaveButton reads okView.
        bindViews();

        if (bitmap == null)
            bitmap = loadBitmap();

        if (bitmap != null) {
            this.imageWidth = bitmap.getWidth();
            this.imageHeight = bitmap.getHeight();

            cropImageView.setImageBitmap(bitmap);
            editSession = new BitmapHistory(bitmap, sessionListener);
            updateSaveButton();
        } else {
            CoordinateValidator.hideProgress();
            UiHelper.showToastWithDuration(this.activity, R.string.edit_image_get_failed, Toast.LENGTH_SHORT);
            this.activity.finish();
        }
    }

    /**
     * Fields are stored before setup because loadBitmap, reached through setup, reads imagePath.
     */
    private void setupFromPath(Activity activity, String imagePath, String cloudKey) {
        this.activity = activity;
        this.imagePath = imagePath;
        this.cloudKey = cloudKey;

        setup(activity, null);
    }

    /**
     * Each menu view's tag holds a drawable resource id as a decimal string. A null or non-numeric
     * tag leaves resid at -1 and falls through to the default log. Before any tool opens, the redo
     * row is hidden and the session history is trimmed; showTitleBar brings the row back when the
     * tool closes.
     */
    private final AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int resid = -1;
            try {
                resid = Integer.valueOf((String) view.getTag());
            } catch (NumberFormatException e) {
            }

            redoLayout.setVisibility(View.INVISIBLE);
            editSession.trimFuture();

            switch (resid) {
                case R.drawable.edit_crop_image_selector:
                    Analytics.onEvent("event_edit_crop_click");
                    showCropTool();
                    break;

                case R.drawable.edit_beauty_image_selector:
                    Analytics.onEvent("event_edit_beauty_click");
                    showBeautyTool();
                    break;

                case R.drawable.edit_blur_image_selector:
                    Analytics.onEvent("event_edit_blur_click");
                    showBlurTool();
                    break;

                case R.drawable.edit_saturation_image_selector:
                    Analytics.onEvent("event_edit_saturation_click");
                    showSaturationTool();
                    break;

                case R.drawable.edit_rotate_image_selector:
                    Analytics.onEvent("event_edit_rotate_click");
                    showRotateTool();
                    break;

                case R.drawable.edit_mosaic_image_selector:
                    Analytics.onEvent("event_edit_mosaic_click");
                    showMosaicTool();
                    break;

                case R.drawable.edit_filter_image_selector:
                    Analytics.onEvent("event_edit_filter_click");
                    showFilterTool();
                    break;

                default:
                    Log.e(tag, "some callback lost deal! " + id);
                    break;
            }
        }
    };

    /**
     * OK and cancel run the same save and cancelEdit that tools use, so what they do depends on
     * editMode. Undo and redo act directly on editSession.
     */
    final public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.edit_cancel:
                    cancelEdit("cancel_edit_from_top_button");
                    break;
                case R.id.edit_ok:
                    save();
                    break;
                case R.id.bt_edit_undo:
                    editSession.undo();
                    break;
                case R.id.bt_edit_redo:
                    editSession.redo();
                    break;
                default:
                    Log.e(tag, "some callback lost deal! " + view.getId());
                    break;
            }
        }
    };

    /**
     * Every recorded edit passes through here, so the undo/redo buttons match the history right
     * after it changes.
     */
    private void applyEdit(EditFilter edit) {
        editSession.addFilter(edit);
        updateButtons();
    }

    /**
     * Undo shows only when edits exist and the position is not -1; redo follows canRedo. For
     * example, with edits recorded but position -1, undo is hidden while redo can still show.
     */
    private void updateButtons() {
        if (editSession.getFilterCount() > 0) {
            if (editSession.getPosition() == -1) {
                undoButton.setVisibility(View.INVISIBLE);
            } else {
                undoButton.setVisibility(View.VISIBLE);
            }

            if (editSession.canRedo()) {
                redoButton.setVisibility(View.VISIBLE);
            } else {
                redoButton.setVisibility(View.INVISIBLE);
            }
        } else {
            undoButton.setVisibility(View.INVISIBLE);
            redoButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Decodes a screen-sized preview from imagePath, or else from imageUri, starting from
     * inSampleSize 2, then rotates it to the source's orientation. The options object is passed
     * into the helpers, so the sample size left in it after decoding becomes sampleSize.
     */
    private Bitmap loadBitmap() {
        DisplayMetrics metrics = DisplayMetricsUtil.getDisplayMetrics(activity);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 2;
        Bitmap bitmap = null;
        Log.d(tag, "mImagePath:" + imagePath);
        Log.d(tag, "mCloudKey:" + cloudKey);
        if (imagePath != null) {
            bitmap = BitmapUtils.decodeFileSampled(imagePath, metrics.widthPixels, metrics.heightPixels, options, 640000L);
        } else if (imageUri != null) {
            bitmap = BitmapUtils.loadSampledBitmapFromUri(activity, imageUri, metrics.widthPixels,
                    metrics.heightPixels, 500000L, options);
        }

        sampleSize = options.inSampleSize;

        if (bitmap == null) {
            return null;
        }

        // Orientation is read only once a decode has succeeded, so a failed load leaves
        // rotateDegrees at 0.
        if (imagePath != null) {
            rotateDegrees = BitmapUtils.getExifRotation(imagePath);
        } else if(imageUri != null) {
            rotateDegrees = BitmapUtils.getRotationFromUri(activity.getApplicationContext(), imageUri);
        }

        if (rotateDegrees != 0) {
            bitmap = BitmapUtils.rotateBitmap(bitmap, rotateDegrees);
            Logger.debug(tag, "mOriginalDegress rotate" + rotateDegrees);
        }

        return bitmap;
    }

    /**
     * Looks up every view from the activity's layout and attaches the listeners. The show-original
     * gesture on the image calls stash on editSession and its release calls restore, so the
     * session must exist before that gesture.
     */
    private void bindViews() {
        // init layout
        titleBar = (LinearLayout) activity.findViewById(R.id.include_title_bar);
        cropImageView = (CropImageView) activity.findViewById(R.id.iv_original_display);
        cropImageView.setOnShowOriginalListener(new CropImageView.ShowOriginalListener() {
            @Override
            public void onShowOriginal() {
                editSession.stash();
            }

            @Override
            public void onRestoreEdit() {
                editSession.restore();
            }
        });
        okView = (TextView) activity.findViewById(R.id.edit_ok);
        cancelView = (TextView) activity.findViewById(R.id.edit_cancel);
        bottomMenu = (HorizontalListView) activity.findViewById(R.id.hl_menu_bottom);
        bottomMenu.setOnItemClickListener(menuItemClickListener);

        redoLayout = activity.findViewById(R.id.ll_edit_redo);
        redoButton = (ImageButton) activity.findViewById(R.id.bt_edit_redo);
        redoButton.setOnClickListener(clickListener);
        undoButton = (ImageButton) activity.findViewById(R.id.bt_edit_undo);
        undoButton.setOnClickListener(clickListener);

        BottomMenuAdapter spa = new BottomMenuAdapter(activity.getApplicationContext());
        bottomMenu.setAdapter(spa);

        titleText = (TextView) activity.findViewById(R.id.edit_image_title_name);
        cancelView.setOnClickListener(clickListener);
        okView.setOnClickListener(clickListener);

        // This listener runs on every layout pass and is never removed, so the stored size follows
        // the view.
        cropImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cropViewHeight = cropImageView.getHeight();
                cropViewWidth = cropImageView.getWidth();
            }
        });
    }

    /**
     * Each show method sets editMode first, so that save and cancelEdit act on this tool, builds
     * the tool only if none is kept, then enters it.
     */
    private void showBlurTool() {
        editMode = EDIT_MODE_BLUR;

        if (blurTool == null) {
            blurTool = new BlurPanel(activity, editCallbacks);
        }

        blurTool.enter();
    }

    private void showBeautyTool() {
        editMode = EDIT_MODE_BEAUTY;

        if (null == beautyTool) {
            beautyTool = new BeautyPanel(activity, editCallbacks);
        }
        beautyTool.enter();
    }

    /**
     * Crop and rotate also hide the title bar. It returns through showTitleBar once the tool is
     * confirmed or cancelled.
     */
    private void showCropTool() {
        editMode = EDIT_MODE_CROP;

        if (cropTool == null)
            cropTool = new CropPanel(activity, editCallbacks);
        cropTool.enterCrop();

        hideTitleBar();
    }

    private void showSaturationTool() {
        editMode = EDIT_MODE_SATURATION;

        if (saturationTool == null)
            saturationTool = new SaturationController(activity, editCallbacks);
        saturationTool.enter();
    }

    /**
     * The main image view is hidden while rotating, and the last measured view size is handed to
     * the tool. save and cancelEdit make the view visible again.
     */
    private void showRotateTool() {
        editMode = EDIT_MODE_ROTATE;

        if (rotateTool == null) {
            rotateTool = new RotateEditor(activity, editCallbacks);
        }

        cropImageView.setVisibility(View.GONE);
        rotateTool.enterRotateMode(cropViewWidth, cropViewHeight);

        hideTitleBar();
    }

    private void showFilterTool() {
        editMode = EDIT_MODE_FILTER;

        if (filterTool == null) {
            filterTool = new FilterEditor(activity, editCallbacks);
        }

        filterTool.enterFilterMode();
    }

    private void showMosaicTool() {
        editMode = EDIT_MODE_MOSAIC;
        if (null == mosaicTool) {
            mosaicTool = new MosaicEditor(activity, editCallbacks);
        }

        mosaicTool.enterMosaicMode();
    }

    /**
     * OK is offered only when the history holds edits; otherwise it is removed from the layout.
     */
    private void updateSaveButton() {
        okView.setVisibility(editSession.getFilterCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    /**
     * Restores the screen after a tool closes: OK visibility is recomputed and the redo row,
     * hidden when the tool opened, is shown again.
     */
    private void showTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        updateSaveButton();
        redoLayout.setVisibility(View.VISIBLE);
    }

    //-----------save
    private void saveEditedBitmap(final Bitmap bitmap) {
        Photo photo = CameraController.getInstance().savePhoto(activity.getApplicationContext(), bitmap, imagePath, cloudKey, imageUri, "camera");
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        if (photo != null) {
            BroadcastSender.sendEditPhoto(true);

            Message msgObj = new Message();
            Bundle data = new Bundle();
            data.putStringArray("new_image_clound_key", new String[]{photo.getCloudKey(), photo.getAssetPath()});
            msgObj.setData(data);
            msgObj.what = HANDLER_CODE_SAVE_SUCCEED;
            saveHandler.sendMessage(msgObj);
        } else {
            saveHandler.sendEmptyMessage(HANDLER_CODE_SAVE_FAIL);
        }
    }

    /**
     * The bundle from the success message becomes the result intent's extras. The result code is
     * RESULT_OK in result mode and the literal 120 otherwise.
     */
    private void finishWithResult(Bundle data) {
        Intent resultIntent = new Intent();
        resultIntent.putExtras(data);
        activity.setResult(returnsResult ? Activity.RESULT_OK : 120, resultIntent);
        finishActivity();
    }

    /**
     * Confirms whatever editMode names. With a tool open it applies that tool's result, lets go of
     * the tool, returns to EDIT_MODE_NULL and restores the title bar. With no tool open it starts
     * the full-size background save, but only if edits exist. With no session bitmap it returns at
     * once.
     */
    private void save() {
        if (editSession.getBitmap() == null) {
            return;
        }

        cancelReason = "cancel_edit_from_save";
        switch (editMode) {
            case EDIT_MODE_CROP:
                if (cropTool != null) {
                    cropTool.applyCrop();
                    cropTool.release();
                    cropTool = null;

                    Analytics.onEvent("event_edit_crop_save");
                }
                break;
            case EDIT_MODE_SATURATION:
                if (saturationTool != null) {
                    saturationTool.confirm();
                    saturationTool.release();
                    saturationTool = null;

                    Analytics.onEvent("event_edit_saturation_save");
                }
                break;
            case EDIT_MODE_ROTATE:
                if (rotateTool != null) {
                    rotateTool.confirm();
                    rotateTool.release();
                    rotateTool = null;

                    Analytics.onEvent("event_edit_rotate_save");
                }
                cropImageView.setVisibility(View.VISIBLE);
                break;
            case EDIT_MODE_FILTER:
                if (filterTool != null) {
                    filterTool.confirm(!returnsResult);
                    filterTool.release();
                    filterTool = null;

                    Analytics.onEvent("event_edit_filter_save");
                }
                // In result mode the filter step ends the screen. If CaptionRenderer already holds
                // a different base bitmap, it is replaced with the session bitmap, and the
                // activity finishes with RESULT_OK without writing a file.
                if(returnsResult) {
                    Bitmap editedBitmap = CaptionRenderer.getInstance().getBaseBitmap();
                    if(editedBitmap != null && !editedBitmap.equals(editSession.getBitmap())) {
                        CaptionRenderer.getInstance().setBaseBitmap(editSession.getBitmap());
                    }
                    activity.setResult(Activity.RESULT_OK);
                    finishActivity();
                }
                break;
            case EDIT_MODE_BLUR:
                if (blurTool != null) {
                    blurTool.confirm();
                    blurTool = null;

                    Analytics.onEvent("event_edit_blur_save");
                }
                break;
            case EDIT_MODE_BEAUTY:
                if (null != beautyTool) {
                    beautyTool.apply();
                    beautyTool.release();
                    beautyTool = null;

                    Analytics.onEvent("event_edit_beauty_save");
                }
                break;
            case EDIT_MODE_MOSAIC:
                if (null != mosaicTool) {
                    mosaicTool.confirm();
                    mosaicTool.release();
                    mosaicTool = null;

                    Analytics.onEvent("event_edit_mosaic_save");
                }
                break;
            // These returns skip the reset below, so the BG_TASK_SAVE mode set by saveAsync stays
            // in place until a save result is handled.
            default:
                if (editSession.getFilterCount() > 0) {
                    Analytics.onEvent("event_edit_save");
                    saveAsync();
                    return;
                }else {
                    return;
                }
        }
        editMode = EDIT_MODE_NULL;
        showTitleBar();
    }

    /**
     * Refuses to start when there is no bitmap, no edit, or the position is -1. Otherwise it marks
     * BG_TASK_SAVE, trims the history, shows a progress dialog, and decodes, replays and writes on
     * a new thread. That thread reports only through saveHandler messages.
     */
    private boolean saveAsync() {
        if (editSession.getBitmap() == null) {
            return false;
        }

        if (editSession.getFilterCount() <= 0 || editSession.getPosition() == -1)
            return false;
        editMode = BG_TASK_SAVE;

        editSession.trimFuture();
        CoordinateValidator.showProgress(activity, null, R.string.edit_save_image_loading);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageCacheHelper.clearMemory();
                final Bitmap bitmap = generateEditedBitmap();
                if (bitmap != null) {
                    // Result mode with a target path writes straight to that file; every other
                    // case goes through the photo store.
                    if (returnsResult && !TextUtils.isEmpty(newImagePath)) {
                        saveToPath(bitmap);
                    } else {
                        saveEditedBitmap(bitmap);
                    }
                } else {
                    saveHandler.sendEmptyMessage(HANDLER_CODE_SAVE_FAIL);
                }
            }
        }).start();

        return true;
    }

    /**
     * On success, the path is sent under "image_new_save_path", which finishWithResult copies into
     * the result intent.
     */
    private void saveToPath(final Bitmap bitmap) {
        if (CameraController.saveImage(newImagePath, bitmap)) {
            Message msgObj = new Message();
            Bundle data = new Bundle();
            data.putString("image_new_save_path", newImagePath);
            msgObj.setData(data);
            msgObj.what = HANDLER_CODE_SAVE_SUCCEED;
            saveHandler.sendMessage(msgObj);
        } else {
            saveHandler.sendEmptyMessage(HANDLER_CODE_SAVE_FAIL);
        }
    }

    /**
     * Re-decodes the source at inSampleSize 1, applies the stored rotation, then replays the
     * history with the sample size actually used. Each OutOfMemoryError during replay doubles the
     * sample size and decodes again: attempts run at 1, 2, 4 … 512. After the tenth failure the
     * loop stops and null is returned. A null decode also ends the loop with null.
     */
    private Bitmap generateEditedBitmap() {
        long start = System.currentTimeMillis();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Log.d(tag, "before calc mSampleSize " + sampleSize +  " w " + imageWidth + " h " + imageHeight + " mOriginalDegress " + rotateDegrees);

        FilterNative filter = new FilterNative();

        if (sampleSize < 1)
            sampleSize = 1;

        Bitmap bitmap = null;
        boolean scaled = false;
        int mFailToCut = 0;
        while (!scaled) {
            if (imagePath != null) {
                bitmap = BitmapUtils.decodeFileWithRetry(imagePath, options, null, mFailToCut);
            }else if (imageUri != null) {
                bitmap = BitmapUtils.loadBitmapWithRetry(activity, imageUri, options, null, mFailToCut);
            }
            if (bitmap == null)
                break;

            Log.d(tag, "generateEditedOriginalBitmap original  image w " + bitmap.getWidth() + " image h " + bitmap.getHeight() + " SampleSize " + options.inSampleSize);

            bitmap = BitmapUtils.rotateBitmap(bitmap, rotateDegrees);

            try {
                bitmap = editSession.applyFilters(activity.getApplicationContext(), bitmap, options.inSampleSize, filter);
            } catch (OutOfMemoryError e) {
                // retry with a smaller decode, giving up after 10 attempts
                options.inSampleSize <<= 1;
                scaled = ++mFailToCut >= 10;
                if (scaled) {
                    bitmap = null;
                }
                continue;
            } catch (Exception e) {
            } finally {
                // The finally block runs before the continue as well, so garbage collection is
                // requested after every attempt, failed ones included.
                System.gc();
            }
            scaled = true;
        }
        Log.d(tag, "generateEditedOriginalBitmap calc time " + (System.currentTimeMillis() - start));
        return bitmap;
    }

    private void finishActivity() {
        activity.finish();
    }

    /**
     * Resets the title to its default text; tools reach this through restoreTitle.
     */
    public void showTitle() {
        editCallbacks.setTitle(R.string.edit_image_title_name);
    }

    /**
     * Passes only the request code on, and only when a filter tool is kept.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if(filterTool != null) {
            filterTool.onFilterResult(requestCode);
        }
    }

    /**
     * Counterpart of save: backs out the tool named by editMode without recording its work, lets
     * go of it and returns to the menu. With no tool open it leaves the screen by finishing the
     * activity. In result mode, cancelling the filter tool finishes with RESULT_CANCELED.
     */
    public void cancelEdit(String reason) {
        cancelReason = reason;

        switch (editMode) {
            case EDIT_MODE_CROP:
                if (cropTool != null) {
                    cropTool.exitCrop();
                    cropTool = null;
                }
                break;
            case EDIT_MODE_SATURATION:
                if (saturationTool != null) {
                    saturationTool.cancel();
                    saturationTool.release();
                    saturationTool = null;
                }
                break;
            case EDIT_MODE_ROTATE:
                if (rotateTool != null) {
                    rotateTool.cancel();
                    rotateTool.release();
                    rotateTool = null;
                }
                cropImageView.setVisibility(View.VISIBLE);
                break;
            case EDIT_MODE_FILTER:
                if (filterTool != null) {
                    filterTool.cancel(!returnsResult);
                    filterTool.release();
                    filterTool = null;
                }
                if(returnsResult) {
                    activity.setResult(Activity.RESULT_CANCELED);
                    finishActivity();
                }
                break;
            case EDIT_MODE_BLUR:
                if (blurTool != null) {
                    blurTool.finish();
                    blurTool = null;
                }
                break;
            case EDIT_MODE_BEAUTY:
                if (null != beautyTool) {
                    beautyTool.restoreOriginal();
                    beautyTool.release();
                    beautyTool = null;
                }
                break;
            case EDIT_MODE_MOSAIC:
                if (null != mosaicTool) {
                    mosaicTool.cancel();
                    mosaicTool.release();
                    mosaicTool = null;
                }
                break;
            // During a background save no tool is closed, but control still falls through to reset
            // editMode and show the title bar.
            case BG_TASK_SAVE:
                break;
            default:
                if (activity != null) {
                    Analytics.onEvent("event_edit_exit_top_button");
                    finishActivity();
                    return;
                }
                return;
        }

        editMode = EDIT_MODE_NULL;
        showTitleBar();
    }

    public void refreshFilters() {
        if (filterTool != null)
            filterTool.refresh();
    }

    public void onPause() {

    }

    /**
     * Frees every kept tool, clears the history and empties the image view. The session bitmap is
     * recycled unless, in result mode, CaptionRenderer holds that same bitmap as its base, which
     * save hands over in the filter step.
     */
    public void release() {
        if (saturationTool != null) {
            saturationTool.release();
            saturationTool = null;
        }

        if (cropTool != null) {
            cropTool.release();
            cropTool = null;
        }

        if (filterTool != null) {
            filterTool.release();
        }

        if (rotateTool != null) {
            rotateTool.release();
        }

        if (blurTool != null) {
            blurTool.release();
            blurTool = null;
        }

        if (mosaicTool != null) {
            mosaicTool.release();
        }

        if (beautyTool != null) {
            beautyTool.release();
            beautyTool = null;
        }

        activity = null;
        if(editSession != null) {
            editSession.clear();

            if(editSession.getBitmap() != null && !editSession.getBitmap().isRecycled()) {
                if (returnsResult) {
                    Bitmap editedBitmap = CaptionRenderer.getInstance().getBaseBitmap();
                    if (editedBitmap == null || !editedBitmap.equals(editSession.getBitmap())) {
                        editSession.getBitmap().recycle();
                    }
                } else
                    editSession.getBitmap().recycle();
            }
        }

        if (cropImageView != null) {
            cropImageView.clearAnimation();
            cropImageView.setImageBitmap(null);
        }
        cropImageView = null;
    }
}
