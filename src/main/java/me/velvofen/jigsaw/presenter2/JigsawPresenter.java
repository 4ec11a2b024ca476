/*
 * Drives the collage editing screen. init reads the photo list from the launching intent and
 * passes it to the helper editor. handleMessage reacts to numbered messages: it applies a built
 * template sized to the view bounds, reports save results, or applies a replacement photo.
 * Replacing a photo runs in three steps: onReplacePhotoChosen marks the piece, onEvent sends the
 * chosen photo to the editor, and message 6 calls onPhotoSelected. onPhotoSelected swaps the photo
 * in the list and reloads its bitmap through the shared BitmapCache. Saving renders the view on a
 * background thread and reports back through messages 3 and 4.
 */
package me.velvofen.jigsaw.presenter2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;

import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.model.Share;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.result.Result;
import com.solsator.sdk.task.BackgroundTask;
import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.VelvofenApp;
import me.velvofen.camera2.core.CameraController;
import me.velvofen.event.EventPoster;
import me.velvofen.event.type.SelectPhotoForJigsawEventModel;
import me.velvofen.jigsaw.activity.BaseOperationPanel;
import me.velvofen.jigsaw.activity.JigsawOperationBorderFactory;
import me.velvofen.jigsaw.activity.JigsawOperationLayoutFactory;
import me.velvofen.jigsaw.activity.JigsawOperationScaleFactory;
import me.velvofen.jigsaw.activity.SelectPhotoForJigsawActivity;
import me.velvofen.jigsaw.bean.JigsawResult;
import me.velvofen.jigsaw.bean.PictureBean;
import me.velvofen.jigsaw.bean.PieceRenderState;
import me.velvofen.jigsaw.callback.PolygonEditCallback;
import me.velvofen.jigsaw.presenter.JigsawCallback;
import me.velvofen.jigsaw.util.ImageSourceDialog;
import me.velvofen.share.ShareSaveDoneActivity;
import me.velvofen.util.ActivityNavigator;

public class JigsawPresenter extends HandlerHolder {
    /**
     * Set once a photo is replaced; onBack uses it to choose between returning the edited list and
     * cancelling.
     */
    private boolean changed = false;
    private ArrayList<Photo> photos;
    private JigsawOperationScaleFactory scaleFactory;
    private final JigsawCallback editor;
    /**
     * Set when the loading dialog is cancelled, so a template arriving later in message 1 is
     * ignored.
     */
    private boolean cancelled;
    /**
     * The piece waiting for a replacement photo; null when no replacement is in progress.
     */
    private PieceRenderState pendingPiece;
    private String from;
    private String shareTopic;
    private String jigsawFrom;
    private final Activity activity;
    private PolygonEditCallback view;
    private JigsawOperationBorderFactory borderFactory;
    private BaseOperationPanel currentOperation;

    public JigsawPresenter(Activity activity, PolygonEditCallback callback) {
        this.activity = activity;
        this.view = callback;
        // Gets this holder's handler, and message handling for the edit screen is dispatched in
        // handleMessage below.
        this.editor = new me.velvofen.jigsaw.presenter.JigsawPresenter(activity, handler);
        registerBus();
    }

    private void onPhotoSelected(Photo photo) {
        changed = true;
        // The new path is computed first, but it is only assigned after the old path has been used
        // to find the list entry and to evict the cached bitmaps.
        String cloudKey = PictureBean.resolvePath(photo);
        PictureBean picture = pendingPiece.getPiece().getPicture();
        replacePhoto(photo, picture);
        BitmapCache.getInstance().remove(picture.getPath());
        picture.setPath(cloudKey);
        // With more than 5 photos, only the small size is decoded.
        if(photos.size() > 5) {
            /* load the small version when there are many photos */
            BitmapCache.getInstance().loadBitmap(photo, false, picture);
        } else {
            BitmapCache.getInstance().loadBitmap(photo, true, picture);
        }
        // The piece takes the original bitmap size that loadBitmap records on success.
        picture.setHeight(picture.getOriginalHeight());
        picture.setWidth(picture.getOriginalWidth());
        view.resetPieceTransform(pendingPiece);
        // Cleared so later selection events are ignored until another piece is chosen.
        pendingPiece = null;
        view.endEditing();
        view.redrawTemplate();
    }

    private void replacePhoto(Photo photo, PictureBean picture) {
        int idx = -1;
        Photo remove = null;
        if(photos != null) {
            for (int i = 0; i < photos.size(); i++) {
                Photo s = photos.get(i);
                // Matches the first photo whose cloud key or asset path equals the piece's current
                // path.
                if(picture.getPath().equals(s.getCloudKey()) || picture.getPath().equals(s.getAssetPath())) {
                    idx = i;
                    remove = s;
                    break;
                }
            }
            if(remove != null) {
                // The new photo goes back at the same index, so the order of the list is kept.
                // When no photo matches, the list is unchanged.
                photos.remove(remove);
                photos.add(idx, photo);
            }
        }
    }

    private void shareResult(String cloudKey, String filePath) {
        EventPoster.postSelectJigsawFinish();
        Intent intent = new Intent(activity, ShareSaveDoneActivity.class);
        intent.putExtra("extra_cloud_key", cloudKey);
        intent.putExtra("extra_source", 4);
        if (!TextUtils.isEmpty(shareTopic)) {
            intent.putExtra("extra_share_topic", shareTopic);
        }
        Share mShare = new Share();
        mShare.setImagePath(filePath);
        intent.putExtra("extra_share", mShare);
        activity.startActivity(intent);
        // Opens the share screen with the saved photo's cloud key and file path, plus the share
        // topic only when one is set.
        view.finish2();
    }

    /**
     * Runs on the background thread started by save(). An OutOfMemoryError thrown here reaches
     * save's retry.
     */
    private void savePhoto(int max) {
        view.setScale(max);
        // Clears the image memory cache before rendering the full bitmap.
        ImageCacheHelper.clearMemory();
        Bitmap bitmap = view.getBitmap();
        if (bitmap != null) {
            Photo photo = CameraController
                    .getInstance().savePhoto(this.activity, bitmap, null, null, null, "puzzle");
            // The rendered bitmap is recycled right after saving. Only the saved Photo is passed
            // on, in message 3.
            bitmap.recycle();
            Message msg = Message.obtain();
            msg.obj = photo;
            msg.what = 3;
            handler.sendMessage(msg);
            System.gc();
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    private void registerBus() {
        VelvofenApp.getInstance().getEventBus().register(this);
    }

    private void openLayoutFactory() {
        new JigsawOperationLayoutFactory(activity);
    }

    private void loadPhotos() {
        // With one photo or none there is nothing to build, so no dialog is shown.
        if (photos.size() <= 1) {
            return;
        }
        CoordinateValidator.showLoadingDialog(activity, null, activity.getString(R.string.edit_image_loading), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelled = true;
                JigsawPresenter.this.activity.finish();
            }
        });
        editor.preloadPhotos(photos);
    }

    private void resetLayout() {
        view.reloadTemplate();
        view.dismissProgress();
        openLayoutFactory();
    }

    public void switchOperation(int type) {
        switch (type) {
            case 1:
                // Each panel factory is created on first use and then reused. Other type values
                // keep whatever operation was current and show it again.
                if (borderFactory == null) {
                    borderFactory = new JigsawOperationBorderFactory(activity);
                }
                currentOperation = borderFactory;
                break;
            case 2:
                if (scaleFactory == null) {
                    scaleFactory = new JigsawOperationScaleFactory(activity);
                }
                currentOperation = scaleFactory;
                break;
        }
        if (currentOperation != null) {
            currentOperation.showPanel();
            view.showOperationPanel();
        }
    }

    public void onReplacePhotoChosen(PieceRenderState piece) {
        pendingPiece = piece;
        ImageSourceDialog.showImageSourceDialogWithMode(activity, 0);
    }

    /**
     * The template takes the view's bounds: left and top as they are, size from the extents.
     * Example: bounds (20, 40, 1060, 1480) give width 1040 and height 1440.
     */
    public void applyFrame(JigsawResult template) {
        Rect coordinate = view.getBounds();
        template.setLeft(coordinate.left);
        template.setTop(coordinate.top);
        template.setWidth(coordinate.right - coordinate.left);
        template.setHeight(coordinate.bottom - coordinate.top);
        // Reloads the template, closes the progress dialog and opens the layout panel, the same
        // steps message 1 takes.
        resetLayout();
    }

    /**
     * Must run before any method that reads photos, since the list is only filled here from the
     * data_photos extra.
     */
    public void init() {
        Intent intent = activity.getIntent();
        photos = intent.getParcelableArrayListExtra("data_photos");
        from = intent.getStringExtra("from");
        shareTopic = intent.getStringExtra("extra_share_topic");
        jigsawFrom = intent.getStringExtra("jigsaw_from");
        changed = false;
        loadPhotos();
    }

    public void hidePanel() {
        if (currentOperation != null) {
            currentOperation.hidePanel();
        }
    }

    public void onBack() {
        // When opened from the photos screen, back reopens the picker and this activity is not
        // finished here.
        if(jigsawFrom != null && jigsawFrom.equals("from_photos")) {
            openPhotoPicker();
        } else {
            if(changed) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("data_photos", photos);
                activity.setResult(Activity.RESULT_OK, intent);
            } else {
                activity.setResult(Activity.RESULT_CANCELED);

            }
            activity.finish();
        }
    }

    public void save() {
        view.hideTemplate();
        view.showProgress(activity.getString(R.string.edit_save_image_loading));
        // The template is hidden and released before the background render starts.
        view.releaseTemplate();
        new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                // retry at half size when memory runs out
                try {
                    // Tries 1224 first, and on OutOfMemoryError retries once with 612. If both
                    // fail, message 4 shows the failure and closes the screen.
                    savePhoto(1224);
                } catch (OutOfMemoryError e) {
                    try {
                        savePhoto(612);
                    } catch (OutOfMemoryError err) {
                        handler.sendEmptyMessage(4);
                    }
                }
            }
        }, 1).start();
    }

    public void openPhotoPicker() {
        Intent intent = new Intent(activity, SelectPhotoForJigsawActivity.class);
        intent.putParcelableArrayListExtra("data_photos", photos);
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
        }
        ActivityNavigator.startIntent(activity, intent, 1, true);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 8:
                editor.startBuild(photos);
                break;
            case 2:
                this.view.showToast(activity.getString(R.string.at_piccollage_create_failure));
                view.dismissProgress();
                activity.finish();
                break;
            case 3:
                view.showToast(activity.getString(R.string.edit_image_save_succeed));
                view.dismissProgress();
                Photo photo = (Photo) message.obj;
                shareResult(photo.getCloudKey(), photo.getAssetPath());
                break;
            case 1:
                // A template that arrives after the loading dialog was cancelled is dropped.
                if(cancelled) {
                    return true;
                }
                JigsawResult template = (JigsawResult) ((Result) message.obj).getData();
                Rect coordinate = view.getBounds();
                view.setTemplateBean(template);
                // The template is set on the view even without bounds, but then it is not sized or
                // laid out.
                if(coordinate == null) {
                    return true;
                }
                template.setLeft(coordinate.left);
                template.setTop(coordinate.top);
                template.setWidth(coordinate.right - coordinate.left);
                template.setHeight(coordinate.bottom - coordinate.top);
                resetLayout();
                break;
            case 4:
                view.showToast(activity.getString(R.string.edit_image_save_failure));
                activity.finish();
                break;
            // Message 5 reports a load failure and keeps the screen open, while message 7 also
            // finishes the activity.
            case 5:
                view.dismissProgress();
                view.showToast(activity.getString(R.string.image_load_failure));
                break;
            case 7:
                view.dismissProgress();
                view.showToast(activity.getString(R.string.image_load_failure));
                activity.finish();
                break;
            case 6:
                Result result = (Result) message.obj;
                Photo result1 = (Photo) result.getData();
                onPhotoSelected(result1);
                break;
        }
        return super.handleMessage(message);
    }

    @Override
    public void release() {
        // Unregisters from the event bus last, after the editor, template, image memory and shared
        // bitmap cache have been released.
        super.release();
        editor.release();
        view.releaseTemplate();
        ImageCacheHelper.clearMemory();
        BitmapCache.release();
        VelvofenApp.getInstance().getEventBus().unregister(this);
    }

    /**
     * Only acts while a piece is pending, i.e. between onReplacePhotoChosen and onPhotoSelected.
     */
    public void onEvent(SelectPhotoForJigsawEventModel model) {
        if (pendingPiece == null) {
            return;
        }
        Photo photo = model.getPhoto();
        if (photo != null) {
            editor.loadPhoto(photo, photos.size());
        } else {
            // With no photo, only a toast is shown and the piece stays pending.
            view.showToast(activity.getString(R.string.at_piccollage_change_photo_failure));
        }
    }


}
