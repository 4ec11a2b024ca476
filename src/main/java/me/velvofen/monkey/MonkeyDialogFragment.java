/*
 * Drives a two-step dialog that collects a father photo and then a mother photo, sends each to a
 * face-detection service, and then requests a combined child face from both upload keys. A photo
 * arrives from one of three pickers through onActivityResult, and is then copied, rotated by EXIF,
 * compressed and uploaded. The upload callback starts face detection, and the detection callback
 * stores the face rectangle and key and crops the face on a worker thread. Each phase waits for
 * both a timed fake progress animation and the detection reply, which are tracked in paired
 * boolean flags that checkAnalysisFinished tests. Once the mother phase completes, the making
 * screen runs a 4-second animation while the result image downloads, and checkResultReady opens
 * the preview only after both are done.
 */
package me.velvofen.monkey;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.facebook.binaryresource.FileBinaryResource;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.ImageUrlBuilder;
import com.solsator.sdk.api.DetectionApi;
import com.solsator.sdk.weak.WeakHandler;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.http.ResponseAdapter;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.transfer.DownloadClient;
import com.solsator.sdk.transfer.UploadClient;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.util.ImageUtils;
import com.solsator.sdk.util.StorageUtil;
import com.solsator.sdk.widget.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import me.velvofen.R;
import me.velvofen.quatrain.activity.QuatrainActivity;
import me.velvofen.select.PhotoSelectActivity;
import me.velvofen.util.BitmapUtils;

/**
 * The choose, analysing and making panels are switched by showAnalysisResult, showAnalysingState
 * and showMakingState, each of which makes one panel visible and hides the other three.
 */
public class MonkeyDialogFragment extends DialogFragment {

    private final static String TAG = "MonkeyDialogFragment";
    /**
     * Request codes told apart in onActivityResult, where each picker's result is routed to its
     * own loader.
     */
    private final static int REQ_CODE_PICK_VELVOFEN = 0x2001;
    private final static int REQ_CODE_CAMERA = 0x2002;
    private final static int REQ_CODE_SYSTEM = 0x2003;

    /**
     * Message code posted by the face-cropping worker thread, so that the father head bitmap is
     * set on the UI thread via uiHandler.
     */
    private static final int MSG_FATHER_HEAD_LOADED = 0x11;


    @BindView(R.id.monkey_dialog_choose_ll)
    LinearLayout mMonkeyDialogChooseLl;

    @BindView(R.id.monkey_dialog_making)
    LinearLayout mMonkeyDialogMaking;

    @BindView(R.id.monkey_dialog_analysing)
    RelativeLayout mMonkeyDialogAnalysing;

    @BindView(R.id.monkey_dialog_result)
    LinearLayout mMonkeyDialogResult;

    @BindView(R.id.iv_monkey_dialog_head_mother)
    RoundedImageView mMotherHead;

    @BindView(R.id.iv_monkey_dialog_head_father_default)
    RoundedImageView mFatherDefaultHead;

    @BindView(R.id.iv_monkey_dialog_head_result)
    RoundedImageView mFatherResultHead;

    @BindView(R.id.iv_monkey_dialog_head_father_selected)
    ImageView mFatherHeadSelected;

    @BindView(R.id.fl_monkey_dialog_head_father_container)
    FrameLayout mFatherHeadContainer;


    @BindView(R.id.monkey_dialog_making_progress)
    ProgressBar mMakingProgressbar;

    @BindView(R.id.monkey_dialog_making_animation)
    ImageView mMakingAnimationIV;

    @BindView(R.id.monkey_dialog_analysing_progress)
    TextView mAnalysingProgressText;

    @BindView(R.id.tv_monkey_tip_total)
    TextView mTotalTip;

    @BindView(R.id.monkey_dialog_analysing_head)
    ImageView mAnalysingHead;

    @BindView(R.id.monkey_dialog_analysing_circle)
    ImageView mAnalysingCircle;

    @BindView(R.id.iv_monkey_dialog_analysing_bottom)
    ImageView mAnalysingBottom;

    @BindView(R.id.iv_monkey_dialog_analysing_bottom_left)
    ImageView mAnalysingBottomLeft;

    @BindView(R.id.iv_monkey_dialog_analysing_bottom_right)
    ImageView mAnalysingBottomRight;

    private Activity mActivity;
    /**
     * False while the father photo is handled. Only FaceDetectCallback flips it to true, after the
     * father face is found, and nothing here sets it back, so every later photo is treated as the
     * mother's.
     */
    private boolean mIsMotherPhase;

    /**
     * Created in onCreateView. The worker in decodeFaceInBackground posts to it, so photos must
     * not be processed before the view exists.
     */
    private WeakHandler uiHandler;

    /**
     * Output file chosen in gotoCamera and read back by onCameraPhotoTaken when the camera
     * returns.
     */
    private String cameraPhotoPath;

    /**
     * Photo的路径
     */
    private String fatherPhotoPath;
    /**
     * Like fatherPhotoPath, holds the full-size copy made in onPhotoPathSelected, not the picked
     * file itself; this copy is the one rotated and later cropped for the head bitmap.
     */
    private String motherPhotoPath;
    /**
     * 上传后返回的key
     */
    private String fatherUploadKey;
    /**
     * Set only after exactly one face is detected in that parent's upload; both keys are sent to
     * getBabyFace.
     */
    private String motherUploadKey;

    /**
     * Fixed files under the app directory, assigned in onViewCreated: the compressed upload of
     * each parent and the downloaded child image. Each run overwrites its own file.
     */
    private String fatherTmpPath;
    private String motherTmpPath;
    private String resultTmpPath;

    /**
     * Face rectangles as returned by detection, in the coordinates of the compressed upload rather
     * than of the full-size copy.
     */
    private Rect fatherFaceRect;
    private Rect motherFaceRect;


    /**
     * A phase finishes only when both its fake progress flag and its request flag are true; a
     * failed analysis clears the pair of the current phase so that a retry starts over.
     */
    private boolean fatherFakeProgressFinished;
    private boolean fatherRequestFinished;
    private boolean motherFakeProgressFinished;
    private boolean motherRequestFinished;
    /**
     * Gate for gotoPreview: the 4-second making progress and the child image download can end in
     * either order, and whichever ends last opens the preview.
     */
    private boolean makingAnimationFinished;
    private boolean resultDownloaded;


    /**
     * Filled from the getBabyFace reply and passed on to the preview activity.
     */
    private String subTitle;
    private int kidScore;

    /**
     * Kept so that showAnalysisResult can cancel the fake progress on failure; each call to
     * startAnalysingProgress replaces it.
     */
    private ValueAnimator analysingAnimator;

    /**
     * Face crops written by the worker thread in decodeFaceInBackground and handed to
     * MonkeyFrameFactory in gotoPreview.
     */
    private Bitmap motherBitmap;
    private Bitmap fatherBitmap;


    /**
     * Upload listener that holds the activity and the fragment only through weak references, so a
     * pending upload does not keep either reachable. It does nothing once either is gone or the
     * fragment is detached.
     */
    static class UploadCallback implements UploadClient.UploadListener {
        private WeakReference<Activity> activityRef;
        private WeakReference<MonkeyDialogFragment> fragmentRef;
        /**
         * Key the file was uploaded under; it is passed to analyseFace and becomes the parent's
         * upload key.
         */
        private String uploadFileName;

        /**
         * Left empty, because detection is started from onProgress when status is 1.
         */
        @Override
        public void onSuccess(String cloudKey, String etag) {
            // don't handle uri
        }

        public UploadCallback(Activity activity, MonkeyDialogFragment dialogFragment, String fileName) {
            this.activityRef = new WeakReference<>(activity);
            this.fragmentRef = new WeakReference<>(dialogFragment);
            this.uploadFileName = fileName;
        }

        @Override
        public void onProgress(int status, String s, int progress, long l) {

            Log.d(TAG, "*****上传进度: " + progress);
            Activity activity = activityRef.get();
            MonkeyDialogFragment monkeyDialogFragment = fragmentRef.get();
            if (activity == null || monkeyDialogFragment == null) return;
            if (!monkeyDialogFragment.isAdded()) return;
            // Status 1 starts face detection on the uploaded key. A progress of -1 with any other
            // status is treated as a failed upload and returns the dialog to the choose panel.
            if (status == 1) {
                //认脸
                monkeyDialogFragment.analyseFace(uploadFileName);
            } else if (progress == -1) {
                monkeyDialogFragment.showAnalysisResult(false);
                Toast.makeText(activity, monkeyDialogFragment.getString(R.string.upload_error, 1), Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * uploadFileName is the name passed from analyseFace. It becomes that parent's upload key.
     */
    static class FaceDetectCallback implements BaseApi.BusinessCallback {
        private WeakReference<MonkeyDialogFragment> fragmentRef;
        private String uploadFileName;

        public FaceDetectCallback(MonkeyDialogFragment dialogFragment, String uploadFileName) {
            this.fragmentRef = new WeakReference<>(dialogFragment);
            this.uploadFileName = uploadFileName;
        }


        @Override
        public void onSuccess(BusinessResponse response, Object data, String msg) {
            ArrayList<Rect> rectList = (ArrayList<Rect>) data;
            MonkeyDialogFragment monkeyDialogFragment = fragmentRef.get();
            if (monkeyDialogFragment == null) return;
            if (!monkeyDialogFragment.isAdded()) return;
            // Exactly one face is required, so a null list, an empty list or several faces all
            // count as a failed analysis.
            if (rectList == null || rectList.size() != 1) {
                //识别人脸出错
                monkeyDialogFragment.showAnalysisResult(false);
            } else {
                Rect faceRect = rectList.get(0);
                Log.d(TAG, "分析完毕: " + faceRect.toString() + "宽度: " + (faceRect.right - faceRect.left) + " 高度:" + (faceRect.bottom - faceRect.top));
                ImageView headView = null;
                String path = "";
                String tmpPath = "";
                Rect scaledFaceRect;
                // The phase is read before it is changed. A father success switches the fragment
                // into the mother phase, so the next picked photo fills the mother fields.
                if (!monkeyDialogFragment.mIsMotherPhase) {
                    //父亲
                    monkeyDialogFragment.fatherFaceRect = faceRect;
                    monkeyDialogFragment.fatherRequestFinished = true;
                    monkeyDialogFragment.mIsMotherPhase = true;
                    monkeyDialogFragment.fatherUploadKey = uploadFileName;
                    path = monkeyDialogFragment.fatherPhotoPath;
                    tmpPath = monkeyDialogFragment.fatherTmpPath;
                    scaledFaceRect = monkeyDialogFragment.fatherFaceRect;
                    // The father branch passes the result head view so that its crop is shown at
                    // once; the mother branch leaves it null, and her crop is only stored for the
                    // preview.
                    headView = monkeyDialogFragment.mFatherResultHead;
                } else {
                    monkeyDialogFragment.motherFaceRect = faceRect;
                    monkeyDialogFragment.motherRequestFinished = true;
                    monkeyDialogFragment.motherUploadKey = uploadFileName;
                    path = monkeyDialogFragment.motherPhotoPath;
                    tmpPath = monkeyDialogFragment.motherTmpPath;
                    scaledFaceRect = monkeyDialogFragment.motherFaceRect;
                }
                monkeyDialogFragment.decodeFaceInBackground(path, tmpPath, scaledFaceRect, headView);
                // Called after the flags are set. If the fake progress has already ended, this
                // moves to the next state now; otherwise the progress end listener does it later.
                monkeyDialogFragment.checkAnalysisFinished();
            }
        }

        @Override
        public void onFailure(BusinessResponse response, Object data, String msg) {
            MonkeyDialogFragment monkeyDialogFragment = fragmentRef.get();
            if (monkeyDialogFragment == null) return;
            if (!monkeyDialogFragment.isAdded()) return;
            // A service or network failure is handled like a bad face count: the dialog goes back
            // to the choose panel with the failed tip.
            monkeyDialogFragment.showAnalysisResult(false);
        }
    }

    /**
     * Maps a face rectangle found in the compressed upload onto the full-size image and squares
     * it. The scale is the ratio of the two widths, read from file headers only, and it is applied
     * to both axes; the square's side is the shorter rectangle edge. Example: a 4000-pixel-wide
     * original, a 1000-pixel upload and a rect with left 100, top 200, right 300, bottom 350 give
     * scale 4 and side 150, so the result is left 400, top 800, right 1000, bottom 1400, a
     * 600-pixel square.
     */
    private Rect scaleFaceRect(String originImage, String scaledImage, Rect originRect) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originImage, options);

        BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
        scaledOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(scaledImage, scaledOptions);
        int side = Math.min(originRect.right - originRect.left, originRect.bottom - originRect.top);
        Rect scaledRect = new Rect();
        double scale = options.outWidth * 1.0d / scaledOptions.outWidth;
        scaledRect.top = (int) (originRect.top * scale);
        scaledRect.left = (int) (originRect.left * scale);
        scaledRect.right = (int) ((originRect.left + side) * scale);
        scaledRect.bottom = (int) ((originRect.top + side) * scale);
        return scaledRect;
    }

    /**
     * The camera wrote its output to cameraPhotoPath, so the result intent itself is not read.
     */
    private void onCameraPhotoTaken() {
        onPhotoPathSelected(cameraPhotoPath);
    }

    /**
     * Ignores a missing intent or photo extra. Otherwise the photo's asset path is turned into a
     * file Uri and resolved back to a path through QuatrainActivity.getPathFromUri before
     * processing.
     */
    private void onAlbumPhotoSelected(Intent data) {
        if (data == null) return;
        Photo photo = data.getParcelableExtra("source_photo_key");
        if (photo == null) return;
        String path = photo.getAssetPath();
        Uri uri = Uri.fromFile(new File(path));
        String photoPath = QuatrainActivity.getPathFromUri(mActivity, uri);
        onPhotoPathSelected(photoPath);
    }

    /**
     * Common entry for all three photo sources. It works on a copy named after the source path
     * plus "monkey", so the rotation written below changes only the copy; the copy path is stored
     * for the current phase and is cropped later by decodeFaceInBackground.
     */
    private void onPhotoPathSelected(String path) {
        Log.d(TAG, "Select image success, the path is: " + path);
        String copyPath = path + "monkey";
        FileUtils2.copyFile(path, copyPath);
        if (!mIsMotherPhase) {
            fatherPhotoPath = copyPath;
        } else {
            motherPhotoPath = copyPath;
        }
        // Orientation is read from the source file; if that file can't be opened, the photo is
        // treated as unrotated.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int rotation = 0;
        if (exif != null) {
            int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            // Only the three plain rotations are handled. Mirrored or undefined orientations leave
            // rotation at 0 and the copy untouched.
            switch (result) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
        }
        if (rotation != 0) {
            // rotate the copy according to its EXIF orientation and save it back
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // The rotated bitmap replaces the copy on disk as a PNG, so that the upload, the
            // detected rectangle and the later crop all use the same upright pixels.
            Bitmap bitmap = BitmapFactory.decodeFile(copyPath);

            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            BitmapUtils.saveAsPng(rotated, copyPath);
        }
        // The analysing screen and its fake progress start before the upload, so the progress flag
        // and the request flag race from the same point.
        showAnalysingState();
        uploadPhoto(copyPath);
    }

    /**
     * Crops the face from the full-size image off the UI thread, after mapping the rectangle from
     * upload coordinates with scaleFaceRect.
     */
    private void decodeFaceInBackground(final String originImagePath, final String scaledImagePath, final Rect scaledRect, final ImageView imageView) {
        //imageView是不为空代表是父头像
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "====开始设置图片" + System.currentTimeMillis());
                BitmapFactory.Options options = new BitmapFactory.Options();
                Rect smallRect = scaleFaceRect(originImagePath, scaledImagePath, scaledRect);
                Bitmap bitmap = BitmapUtils.decodeRegion(originImagePath, smallRect, options);
                // These fields are assigned on this worker thread and read later on the UI thread
                // in gotoPreview.
                if (imageView != null) {
                    fatherBitmap = bitmap;
                } else {
                    motherBitmap = bitmap;
                }
                Log.d(TAG, "====设置图片时间" + System.currentTimeMillis());
                if (imageView != null) {
                    Message msg = new Message();
                    msg.what = MSG_FATHER_HEAD_LOADED;
                    msg.obj = bitmap;
                    uiHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Swaps the father's default head for the cropped result and plays a scale animation on the
     * head container.
     */
    private void showFatherResult() {
        mFatherResultHead.setVisibility(View.VISIBLE);
        mFatherDefaultHead.setVisibility(View.GONE);
        mFatherHeadSelected.setVisibility(View.VISIBLE);
        mFatherHeadContainer.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.monkey_scale_father_head));
    }

    /**
     * Returns to the choose panel and stops the analysing view animations. On success, the screen
     * changes only if the phase has already switched to mother, which FaceDetectCallback does
     * before this is reached; the tip then asks for the mother photo and the father crop is shown.
     */
    private void showAnalysisResult(boolean isSuccess) {
        //取消分析进度条的动画
        mMonkeyDialogChooseLl.setVisibility(View.VISIBLE);
        mMonkeyDialogAnalysing.setVisibility(View.GONE);
        mMonkeyDialogMaking.setVisibility(View.GONE);
        mMonkeyDialogResult.setVisibility(View.GONE);
        mAnalysingCircle.clearAnimation();
        mAnalysingBottom.clearAnimation();
        mAnalysingBottomLeft.clearAnimation();
        mAnalysingBottomRight.clearAnimation();
        if (isSuccess) {
            mTotalTip.setVisibility(View.VISIBLE);
            if (mIsMotherPhase) {
                mTotalTip.setText(R.string.monkey_dialog_tip_mother);
                mMotherHead.setVisibility(View.VISIBLE);
                showFatherResult();
            }

        } else {
            mTotalTip.setVisibility(View.VISIBLE);
            mTotalTip.setText(R.string.monkey_dialog_analysing_failed);
            // cancel runs before the flags are cleared, so anything the progress end listener sets
            // during cancellation is wiped by the resets below.
            analysingAnimator.cancel();
            // Only the current phase is reset. A mother failure keeps the father result and key,
            // so the user retries the mother photo alone.
            if (mIsMotherPhase) {
                motherFakeProgressFinished = false;
                motherRequestFinished = false;
                mMotherHead.setBackgroundResource(R.drawable.at_monkey_mother_analyse_failed);
            } else {
                fatherFakeProgressFinished = false;
                fatherRequestFinished = false;
                mFatherDefaultHead.setBackgroundResource(R.drawable.at_monkey_father_analyse_failed);
            }

        }
    }


    /**
     * Compresses the rotated copy into the phase's temporary file at quality 80 and uploads that
     * file under a new key.
     */
    private void uploadPhoto(String path) {
        long now = System.currentTimeMillis();
        // The key is built from a random id and the current time. The same key is handed to
        // UploadCallback, because both detection and the final request refer to the upload by it.
        String fileName = ImageUrlBuilder.buildKeyedUrl(ImageUrlBuilder.newRandomId(now) + ".jpg", now);
        String tmpPath = "";
        if (mIsMotherPhase) {
            tmpPath = motherTmpPath;
        } else {
            tmpPath = fatherTmpPath;
        }
        ImageUtils.compressFile(path, tmpPath, 80, new ImageUtils.SizePreset(0));
        UploadClient.monkey().upload(fileName, new File(tmpPath), new UploadCallback(mActivity, this, fileName));
    }




    /**
     * In the mother phase, the analysing panel swaps in the mother head and a different
     * bottom-right image.
     */
    private void showAnalysingState() {
        mMonkeyDialogChooseLl.setVisibility(View.GONE);
        mMonkeyDialogAnalysing.setVisibility(View.VISIBLE);
        mMonkeyDialogMaking.setVisibility(View.GONE);
        mMonkeyDialogResult.setVisibility(View.GONE);
        if (mIsMotherPhase) {
            mAnalysingBottomRight.setImageResource(R.drawable.at_monkey_analysing_bottom_right2);
            mAnalysingHead.setImageResource(R.drawable.at_monkey_default_head_mother);
        }
        startAnalysingAnimations();
        startAnalysingProgress();
    }

    /**
     * Requests face rectangles for the uploaded key. FaceDetectCallback carries the key so it can
     * be saved as the parent's upload key on success.
     */
    private void analyseFace(final String uploadFileName) {
        DetectionApi detectionApi = new DetectionApi();
        FaceDetectCallback callback = new FaceDetectCallback(this, uploadFileName);
        detectionApi.getFaces(uploadFileName, callback);
    }

    /**
     * Entered from checkAnalysisFinished once both mother flags are true; the making animation and
     * the result request run side by side.
     */
    private void showMakingState() {
        mMonkeyDialogChooseLl.setVisibility(View.GONE);
        mMonkeyDialogAnalysing.setVisibility(View.GONE);
        mMonkeyDialogMaking.setVisibility(View.VISIBLE);
        mMonkeyDialogResult.setVisibility(View.GONE);
        startMakingAnimation();
        requestMonkeyResult();
    }

    /**
     * The frame animation has to be set as the background before it can be fetched and started.
     */
    private void startMakingAnimation() {
        mMakingAnimationIV.setBackgroundResource(R.drawable.monkey_making_anim);
        AnimationDrawable drawable = (AnimationDrawable) mMakingAnimationIV.getBackground();
        drawable.start();
        startMakingProgress();
    }

    /**
     * Fake progress from 0 to 99 over 4 seconds. Its end sets makingAnimationFinished, so the
     * preview never opens before this runs out, even when the download is faster.
     */
    private void startMakingProgress() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 99);
        animator.setDuration(4000);
        animator.setRepeatCount(0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                makingAnimationFinished = true;
                checkResultReady();
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Updates can arrive after the fragment is detached, so the progress bar is
                // touched only while the fragment is added.
                if (isAdded()) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    mMakingProgressbar.setProgress(value);
                }
            }
        });
        animator.start();
    }


    /**
     * Decodes the downloaded child face and passes it, with both parent crops, to
     * MonkeyFrameFactory, then launches the preview with the score and subtitle. The dialog is
     * dismissed and the host activity finished, so only the preview remains.
     */
    private void gotoPreview() {
        Bitmap babyHeadBitmap = BitmapFactory.decodeFile(resultTmpPath);
        MonkeyFrameFactory.applyPortraits(fatherBitmap, motherBitmap, babyHeadBitmap);

        Intent intent = new Intent(mActivity, MonkeyPreviewActivity.class);
        intent.putExtra("kid_score", kidScore);
        intent.putExtra("kid_subtitle", subTitle);
        startActivity(intent);
        dismiss();
        mActivity.finish();
    }

    /**
     * Starts the analysing view animations; the bottom-right one begins 500 ms after the others.
     */
    private void startAnalysingAnimations() {
        final Animation circleAnim = AnimationUtils.loadAnimation(mActivity, R.anim.monkey_analysing_circle);
        Animation bottomAnim = AnimationUtils.loadAnimation(mActivity, R.anim.monkey_analysing_bottom_shake);
        Animation leftAnim = AnimationUtils.loadAnimation(mActivity, R.anim.monkey_analysing_bottom_left);
        final Animation rightAnim = AnimationUtils.loadAnimation(mActivity, R.anim.monkey_analysing_bottom_right);

        mAnalysingCircle.setAnimation(circleAnim);
        mAnalysingBottom.setAnimation(bottomAnim);
        mAnalysingBottomLeft.setAnimation(leftAnim);
        mAnalysingBottomRight.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnalysingBottomRight.setAnimation(rightAnim);
            }
        }, 500);
    }

    /**
     * Fake 5-second progress from 0 to 99, shown as text. When it ends, it marks the fake flag of
     * the current phase, and checkAnalysisFinished then decides whether that phase is done.
     */
    private void startAnalysingProgress() {
        mAnalysingProgressText.setVisibility(View.VISIBLE);
        analysingAnimator = ValueAnimator.ofInt(0, 99);
        analysingAnimator.setDuration(5000);
        analysingAnimator.setRepeatCount(0);
        analysingAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        analysingAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.d(TAG, "进度走完时间");
                // Trace: the father run ends with the father flag still clear, so that flag is
                // set. The next run, in the mother phase, finds it already set and sets the mother
                // flag instead.
                if (!fatherFakeProgressFinished) {
                    fatherFakeProgressFinished = true;
                } else {
                    if (mIsMotherPhase) {
                        motherFakeProgressFinished = true;
                    }
                }
                checkAnalysisFinished();
            }
        });
        analysingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isAdded()) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    mAnalysingProgressText.setText(getString(R.string.monkey_dialog_analysing, value));
                }
            }
        });
        analysingAnimator.start();
        Log.d(TAG, "进度开始走");
    }

    /**
     * Called from both the progress end and the detection reply, so whichever finishes second
     * moves the state on. Both mother flags true means both parents are done and the making stage
     * starts. Both father flags true with neither mother flag set means only the father is done,
     * so the choose panel returns for the mother photo.
     */
    private void checkAnalysisFinished() {
        if (!isAdded()) return;
        Log.d(TAG, "mIsMotherAnalysingFakeProgressFinished" + motherFakeProgressFinished +
                "mIsMotherAnalysingRequestFinished" + motherRequestFinished +
                "mIsFatherAnalysingFakeProgressFinished" + fatherFakeProgressFinished +
                "mIsFatherAnalysingRequestFinished" + fatherRequestFinished);
        if (motherFakeProgressFinished && motherRequestFinished) {
            showMakingState();
        } else if (!motherFakeProgressFinished && !motherRequestFinished && fatherFakeProgressFinished && fatherRequestFinished) {
            showAnalysisResult(true);
        }
    }

    /**
     * The same two-way gate for the making stage, called from both the progress end and the
     * download success.
     */
    private void checkResultReady() {
        if (!isAdded()) return;
        if (makingAnimationFinished && resultDownloaded) {
            gotoPreview();
        }
    }
    /**
     * Sends both parents' upload keys and expects a JSON reply with the child image url, a
     * subtitle and a score, then downloads the image to resultTmpPath. Any failure along the way
     * shows a toast and dismisses the dialog.
     */
    private void requestMonkeyResult() {
        DetectionApi detectionApi = new DetectionApi();
        detectionApi.getBabyFace(fatherUploadKey, motherUploadKey, new BaseApi.BusinessCallback() {
            @Override
            public void onSuccess(BusinessResponse response, Object data, String msg) {
                JSONObject jsonObject = (JSONObject) data;
                // A missing reply body is handled as a failure.
                if (jsonObject == null) {
                    showLoadFailed();
                    return;
                }
                String kidUrl = jsonObject.getString("url");
                subTitle = jsonObject.getString("subTitle");
                kidScore = jsonObject.getInteger("score");

                DownloadClient.downloadFile(kidUrl, resultTmpPath, new ResponseAdapter.ResponseCallback() {
                    @Override
                    public void onProgress(long current, long total) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        resultDownloaded = true;
                        checkResultReady();
                    }

                    @Override
                    public void onError() {
                        showLoadFailed();
                    }
                });

            }

            @Override
            public void onFailure(BusinessResponse response, Object data, String msg) {
                showLoadFailed();
            }
        });
    }

    /**
     * The toast uses the stored activity, so it can show even after detach; dismiss is called only
     * while the fragment is added.
     */
    private void showLoadFailed() {
        Toast.makeText(mActivity, "获取孩子图片失败", Toast.LENGTH_SHORT).show();
        if (isAdded()) {
            dismiss();
        }
    }


    @OnClick(R.id.iv_monkey_dialog_close)
    protected void closeDialog() {
        dismiss();
    }

    /**
     * Opens the in-app picker in mode 7. Its result carries a Photo, which downloadAndProcessPhoto
     * fetches.
     */
    @OnClick(R.id.monkey_dialog_velvofen)
    void gotoVelvofen() {
        HashMap<String, String> value = new HashMap<>();
        value.put("type", "velvofen");
        PhotoSelectActivity.start(mActivity, this, REQ_CODE_PICK_VELVOFEN, null, null,
                R.anim.zoom_in, R.anim.abc_fade_out, 7);
    }

    /**
     * Launches the app's camera action with camera id 1, writing to a new file whose path is kept
     * for onCameraPhotoTaken.
     */
    @OnClick(R.id.monkey_dialog_camera)
    void gotoCamera() {
        HashMap<String, String> value = new HashMap<>();
        value.put("type", "camera");
        File file = StorageUtil.newQuatrainFile();
        cameraPhotoPath = file.getAbsolutePath();

        Intent intent = new Intent("me.velvofen.action.CAMERA");
        intent.putExtra("camera_id", 1);
        Bundle extras = new Bundle();
        extras.putString("from", "discover");
        extras.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtras(extras);
        startActivityForResult(intent, REQ_CODE_CAMERA);
    }

    /**
     * Opens the picker in mode 7 with a source value of 1; the result is handled by
     * onAlbumPhotoSelected.
     */
    @OnClick(R.id.monkey_dialog_system)
    void gotoSystemAlbum() {
        HashMap<String, String> value = new HashMap<>();
        value.put("type", "system");
        Intent intent = new Intent(mActivity, PhotoSelectActivity.class);
        intent.putExtra("key_select_mode", 7);
        intent.putExtra("extra_data_source_from", 1);
        startActivityForResult(intent, REQ_CODE_SYSTEM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are dropped, and the dialog stays on its current panel.
        if (Activity.RESULT_OK != resultCode) return;
        switch (requestCode) {
            case REQ_CODE_PICK_VELVOFEN:
                downloadAndProcessPhoto(data);
                break;
            case REQ_CODE_CAMERA:
                onCameraPhotoTaken();
                break;
            case REQ_CODE_SYSTEM:
                onAlbumPhotoSelected(data);
            default:
                break;
        }
    }



    /**
     * Fetches the large version of the picked photo through the image cache. A null resource stops
     * the flow; otherwise the cached file enters onPhotoPathSelected like any other path.
     */
    private void downloadAndProcessPhoto(Intent data) {
        if (data == null) return;
        Photo photo = data.getParcelableExtra("source_photo_key");
        ImageCacheHelper.fetchPhotoFile(photo, "large", new ImageCacheHelper.ResultCallback<FileBinaryResource>() {
            @Override
            protected void onResult(FileBinaryResource resource) {
                if (resource == null) return;
                onPhotoPathSelected(resource.getFile().getPath());
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for toasts, loading animations and launching activities, and also used by callbacks
        // that may run after detach.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Removes the title and makes the window background transparent, so the layout draws the
        // whole dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        View view = inflater.inflate(R.layout.dialog_fragment_monkey, container);
        ButterKnife.bind(this, view);
        // Handles only the father head message; the mother crop is not shown in this dialog.
        uiHandler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_FATHER_HEAD_LOADED) {
                    mFatherResultHead.setImageBitmap((Bitmap) msg.obj);
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Temporary files for the father upload, the mother upload and the child image.
        // uploadPhoto and requestMonkeyResult rely on these paths, which are set once the view
        // exists.
        fatherTmpPath = StorageUtil.getVelvofenDir() + "/" + "monkey_tmp0";
        motherTmpPath = StorageUtil.getVelvofenDir() + "/" + "monkey_tmp1";
        resultTmpPath = StorageUtil.getVelvofenDir() + "/monkey_tmp3";
    }
}
