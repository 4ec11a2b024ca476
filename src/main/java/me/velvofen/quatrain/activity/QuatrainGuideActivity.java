/*
 * Shows a guide screen that cycles through guide images and offers buttons to take a photo, pick
 * from the album, pick from the cloud or open the quatrain album. In onResume a single-thread
 * scheduler starts ImageSwitchTask, which advances imageIndex and posts a message to frameHandler;
 * the handler's callback then puts that image in the switcher. onStop shuts the scheduler down.
 * The share topic read from the launch intent is forwarded to each picker. Results for request
 * codes 4132, 4133 and 4134 all carry a "cloudkey" that opens the photo browser before the guide
 * finishes.
 */
package me.velvofen.quatrain.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solsator.sdk.weak.WeakHandler;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.util.NamedThreadFactory;
import com.solsator.sdk.util.StorageUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.velvofen.R;
import me.velvofen.quatrain.caption.DataManager;
import me.velvofen.select.PhotoSelectActivity;
import me.velvofen.analytics.Analytics;
import me.velvofen.util.ActivityNavigator;

public class QuatrainGuideActivity extends Activity {

    /**
     * Only ever grows; readers take it modulo guideImages.length so the images repeat in turn,
     * e.g. with three images index 4 shows image 1.
     */
    private int imageIndex = 0;

    /**
     * Filled by loadGuideImages, which initViews runs before anything reads this array.
     */
    private int guideImages[];

    private ImageSwitcher imageSwitcher;

    private WeakHandler frameHandler;

    private ScheduledExecutorService scheduler;

    private String shareTopic;

    /**
     * Shared by every button wired in initViews; onQuatrainGuideClick tells them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onQuatrainGuideClick(v);
        }
    };

    /**
     * Taps on the preview image or the choose tip only log the tap and shake the bottom button
     * row.
     */
    private View.OnClickListener shakeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.onEvent("event_quatrain_guide_other_click");
            Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            findViewById(R.id.ll_quatrain_guide_bottom_bts).startAnimation(shake);
        }
    };

    /**
     * Runs on the scheduler's thread and does not touch the switcher; the view change happens in
     * frameHandler's callback.
     */
    private class ImageSwitchTask implements Runnable {

        @Override
        public void run() {
            imageIndex++;
            frameHandler.obtainMessage().sendToTarget();                  //切换动画
        }
    }

    private void initViews() {

        // Shows the image for the current index, wrapped by the image count.
        frameHandler = new WeakHandler(this, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                imageSwitcher.setImageResource(guideImages[imageIndex % guideImages.length]);
                return false;
            }
        });

        // May be null when the extra is absent; it is passed on unchanged to the camera and both
        // pickers.
        shareTopic = getIntent().getStringExtra("extra_share_topic");

        // Must come before the switcher's first setImageResource below, which indexes guideImages.
        loadGuideImages();

        findViewById(R.id.tv_quatrain_guide_cancel).setOnClickListener(clickListener);

        findViewById(R.id.tv_quatrain_camera).setOnClickListener(clickListener);

        findViewById(R.id.tv_quatrain_album).setOnClickListener(clickListener);

        findViewById(R.id.tv_quatrain_cloud).setOnClickListener(clickListener);

        findViewById(R.id.ll_quatrain_guide_album).setOnClickListener(clickListener);

        imageSwitcher = (ImageSwitcher)findViewById(R.id.vp_quatrain_guide);

        // The factory has to be set before setImageResource, because the switcher shows the image
        // in a view that this factory builds.
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView i = new ImageView(QuatrainGuideActivity.this);
                i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                return i;
            }
        });

        // Shows the first image at once instead of waiting for the scheduler's first run;
        // imageIndex is still 0 here.
        imageSwitcher.setImageResource(guideImages[imageIndex]);

        // Both fades last 500 ms, well within the 5 s between switches.
        Animation inAnim = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
        inAnim.setDuration(500);
        imageSwitcher.setInAnimation(inAnim);

        Animation outAnim = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
        outAnim.setDuration(500);
        imageSwitcher.setOutAnimation(outAnim);

        imageSwitcher.setOnClickListener(shakeListener);

        findViewById(R.id.tv_quatrain_tip_choose).setOnClickListener(shakeListener);

        TextView pictureCount = (TextView)findViewById(R.id.tv_quatrain_picture_count);

        pictureCount.setText(String.valueOf(PhotoStore.countWordsPhotos(getApplicationContext())));

        // Starts loading the caption libraries; QuatrainLibActivity reads them from the same
        // DataManager and waits on its listener if they are not ready yet.
        DataManager.getInstance().loadLibs();
    }

    private void handleCloudKey(String key) {
        ActivityNavigator.openPhotoBrowserByKey(QuatrainGuideActivity.this, key, true);
    }

    /**
     * Reads one id for each built-in drawable from the quatrain_guide_src array, so the guide
     * always has three images; an entry that is missing or not a resource falls back to the
     * drawable in the same slot, and extra entries are ignored.
     */
    private void loadGuideImages(){

        int[] images = new int[]{
            R.drawable.words_pre_ch_01, R.drawable.words_pre_ch_02, R.drawable.words_pre_ch_03
        };

        TypedArray pictures = getResources().obtainTypedArray(R.array.quatrain_guide_src);

        if(pictures!=null) {
            guideImages = new int[images.length];

            for (int i = 0; i < images.length; i++) {

                guideImages[i] = pictures.getResourceId(i, images[i]);

            }
            // Releases the typed array; it must not be read after this.
            pictures.recycle();
        } else {
            guideImages = images;
        }

    }

    /**
     * The chosen photo comes back through onActivityResult under request code 4132.
     */
    private void openPhotoSelect() {

        Intent intent = new Intent(this, PhotoSelectActivity.class);

        intent.putExtra("key_select_mode", 6);

        intent.putExtra("extra_data_source_from", 1);

        intent.putExtra("extra_share_topic", shareTopic);

        startActivityForResult(intent, 4132);

    }

    /**
     * Starts the camera through a custom action with a new quatrain file as its output Uri; the
     * request code travels both as an extra and as the request code itself, and the result comes
     * back as 4134.
     */
    private void openCamera() {

        Intent intent = new Intent("me.velvofen.action.CAMERA");

        intent.putExtra("request_code_key", 4134);

        Bundle bundle = new Bundle();

        bundle.putString("from", "quatrain");

        intent.putExtra("extra_share_topic", shareTopic);

        bundle.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(StorageUtil.newQuatrainFile()));

        // putExtras merges the bundle into the extras that already hold the share topic, so the
        // camera gets both.
        intent.putExtras(bundle);

        startActivityForResult(intent, 4134);

        // Comes right after starting the camera so that the transition applies to that launch.
        ActivityNavigator.overrideTransition(this, 5);

    }

    private void exitGuide() {
        finish();

        // Called right after finish so that the zoom-out applies to closing this screen.
        overridePendingTransition(R.anim.slide_none, R.anim.zoom_out);
    }

    /**
     * Only RESULT_OK is handled, and the three request codes are treated the same way. Data that
     * is null leaves the guide open; otherwise the key, which may be null, goes to the photo
     * browser.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("hehe", "quatrain guide activity requestCode " + requestCode + " resultCode " + resultCode);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 4132:
                case 4133:
                case 4134: {
                    if (data == null) {
                        return;
                    }

                    String key = data.getStringExtra("cloudkey");
                    this.handleCloudKey(key);

                    // Finishes after the browser is launched, so backing out of the browser skips
                    // the guide.
                    finish();
                    break;
                }

            }

        }
    }

    /**
     * Back uses the same zoom-out exit as the cancel button.
     */
    @Override
    public void onBackPressed() {
        exitGuide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quatrain_guide);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onQuatrainGuideClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quatrain_guide_cancel: {
                Analytics.onEvent("event_quatrain_guide_cancel_click");

                exitGuide();

                break;
            }

            case R.id.tv_quatrain_camera: {
                Analytics.onEvent("event_quatrain_guide_2camera_click");

                openCamera();

                break;
            }

            case R.id.tv_quatrain_album: {

                Analytics.onEvent("event_quatrain_guide_2album_click");

                openPhotoSelect();

                break;
            }

            case R.id.tv_quatrain_cloud: {

                Analytics.onEvent("event_quatrain_guide_2cloud_click");

                // The cloud button uses PhotoSelectActivity's own launcher with slide transitions
                // and mode 6; its result arrives as 4133.
                final Intent intent = new Intent(this, PhotoSelectActivity.class);
                intent.putExtra("extra_share_topic", shareTopic);


                PhotoSelectActivity.startWithIntent(this, null, intent, 4133,
                        null, null, R.anim.slide_in_right, R.anim.slide_out_left, 6, null);

                break;
            }

            case R.id.ll_quatrain_guide_album: {
                Analytics.onEvent("event_quatrain_guide_2caption_album_click");

                // Opens the album without waiting for a result.
                ActivityNavigator.openQuatrainAlbum(this, 0, false);

                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(scheduler==null) {
            // Builds the executor again only when onStop has shut down and cleared the previous
            // one.
            scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("quatrain-guide-"));
        }
        // First switch 3 s after resume, then 5 s after each run ends.
        scheduler.scheduleWithFixedDelay(new ImageSwitchTask(), 3, 5, TimeUnit.SECONDS);

    }

    @Override
    protected void onStop() {
        if(scheduler!=null) {
            // Stops further runs; the field is cleared because a shut-down executor cannot take
            // new tasks.
            scheduler.shutdown();
            scheduler = null;
        }

        super.onStop();
    }
}
