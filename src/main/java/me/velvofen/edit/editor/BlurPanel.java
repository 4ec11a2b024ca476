/*
 * Runs the region-blur tool: the user shapes and sizes a blur region on a BlurImageView, and
 * BlurTask renders the blurred bitmap on a background thread. Each task returns the code it was
 * started with, and handleMessage uses that code to show a preview (2) or commit the result to the
 * host (3). The panel keeps one current blurred bitmap; a new render replaces it, and the task
 * recycles the bitmap it replaced. Slider tracking cancels any render and shows the host's image
 * until a fresh preview is requested.
 */
package me.velvofen.edit.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.solsator.sdk.filter.FilterNative;

import me.velvofen.R;
import me.velvofen.edit.base.BitmapChooseRegion;
import me.velvofen.edit.widget.BlurImageView;
import me.velvofen.edit.widget.EditFuncLayout;

public class BlurPanel implements Handler.Callback {
    private Activity activity;
    private Bitmap original;
    private BlurImageView blurView;
    private Handler handler;
    private BlurTask blurTask;
    private FilterNative filter;
    private EditFuncLayout panel;
    private ImageEditor host;
    /**
     * True from a preview request until its task ends, so onAdjustCancelled does not put back the
     * old preview in the meantime.
     */
    private boolean blurring = false;
    /**
     * The current blur result: shown as the preview, handed to the host on commit, and recycled
     * when replaced or in release().
     */
    private Bitmap blurred;
    /**
     * A copy of the region last rendered; a task whose region equals it skips the blur and leaves
     * blurred unchanged.
     */
    private BitmapChooseRegion lastRegion;

    private EditFuncLayout.AdjustListener adjustListener = new EditFuncLayout.AdjustListener() {
        @Override
        public int getArrayResId() {
            return R.array.adjust_blur;
        }

        @Override
        public void onItemSelected(int position) {
            // Changing the shape mode brings the seek bar in line with the region's strength.
            blurView.setShapeMode(position);
            panel.setSeekBarProgress(blurView.getBitmapChooseRegion().getStrength());
            blurView.hideAfterDelay();
        }

        @Override
        public void onProgressChanged(int position, int progress) {
            // Size changes are ignored until a first blur exists.
            if (null != blurred) {
                blurView.setRegionSize(progress);
            }
        }

        @Override
        public void onCancel() {
            host.cancelTool();
        }

        @Override
        public void onDone() {
            host.confirmTool();
        }
    };
    // 处理adjust调整
    private EditFuncLayout.TrackingListener actionListener = new EditFuncLayout.TrackingListener() {
        @Override
        public void onTrackingStarted() {
            // A render started before the drag would be outdated, so it is cancelled and the
            // host's image is shown during the drag.
            cancelTask();
            host.showImage();
            blurView.setTouchState(true);
            blurView.invalidate();
        }

        @Override
        public void onTrackingStopped() {
            host.hideImage();
            blurView.setTouchState(false);
            startPreviewBlur();
        }
    };

    private BlurImageView.OnImageTouchListener imageListener
            = new BlurImageView.OnImageTouchListener() {
        @Override
        public void onAdjustFinished() {
            startPreviewBlur();
        }

        @Override
        public void onTouchStart() {
            blurView.setImageBitmap(original);
        }

        @Override
        public void onAdjustCancelled() {
            // While a render is pending, its result will arrive through message 2, so the old
            // preview is not restored now.
            if ((null != blurTask && blurTask.isRunning()) || blurring) {
                return;
            }
            if (null != blurred && !blurred.isRecycled()) {
                blurView.setImageBitmap(blurred);
            }
        }
    };

    public BlurPanel(Activity activity, ImageEditor host) {
        this.activity = activity;
        this.host = host;
        handler = new Handler(this);
        filter = new FilterNative();
        blurView = (BlurImageView) activity.findViewById(R.id.blur_display);
        panel = (EditFuncLayout) activity.findViewById(R.id.edit_func_mode0);
        panel.setOnAdjustListener(adjustListener);
        panel.setSeekBarMax(100);
    }

    /**
     * Any earlier task is cancelled first. The task returns degree, and that value becomes the
     * message code sent when it completes.
     */
    private void startBlur(int degree) {
        cancelTask();
        blurTask = new BlurTask();
        blurTask.execute(new Integer[]{degree});
    }

    private void exit() {
        panel.hideLayout();
        blurView.setVisibility(View.GONE);
        blurView.release();
        host.showBottomMenu();
        host.setTitleBarVisible(true);
        host.showImage();
    }

    private void startPreviewBlur() {
        blurring = true;
        if (null != blurView) {
            // The original stays on screen while the preview renders; the task then recycles the
            // old blurred bitmap it replaces.
            blurView.setImageBitmap(original);
            startBlur(2);
        }
    }

    private void cancelTask() {
        if (null != blurTask) {
            blurTask.cancel(true);
            blurTask = null;
        }
    }

    private void recycleBlurred() {
        if (null != blurred && !blurred.isRecycled()) {
            blurred.recycle();
            blurred = null;
        }
    }

    /**
     * blurred is cleared after it is handed to showBitmap, so the release() below does not recycle
     * it; the region is read before exit() releases blurView.
     */
    private void commit() {
        host.showBitmap(blurred);
        blurred = null;
        host.addBlurEdit(blurView.getBitmapChooseRegion());
        exit();
        release();
    }


    /**
     * Must be called before any blur: every task reads original as its source.
     */
    public void enter() {
        original = host.getBitmap();

        // 初始化blurView基础数据
        blurView.setUpageImageListner(imageListener);
        blurView.setImageBitmap(original);
        blurView.setImageSize(original.getWidth(), original.getHeight());

        host.hideBottomMenu();
        host.setTitleBarVisible(false);
        host.hideImage();

        panel.setupAdjustWithTracking(3, adjustListener, null, actionListener);
        panel.setSeekBarProgress(11); // 默认数值
        blurView.setVisibility(View.VISIBLE);
        blurView.hideAfterDelay();
    }

    public void finish() {
        exit();
        release();
    }

    /**
     * Renders with code 3, so completion commits instead of only previewing; if the region equals
     * lastRegion, the blurred bitmap already held is committed.
     */
    public void confirm() {
        blurView.setImageBitmap(original);
        startBlur(3);
    }

    /**
     * handler is cleared here, so a task that finishes later posts nothing.
     */
    public void release() {
        activity = null;
        original = null;
        panel = null;
        host = null;
        handler = null;
        recycleBlurred();
        cancelTask();
        if (null != blurView) {
            blurView.release();
            blurView = null;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 2: {
                // 显示模糊预览
                if (null != blurred && !blurred.isRecycled()) {
                    blurView.setImageBitmap(blurred);
                }
                break;
            }
            case 3: {
                // 提交模糊结果
                commit();
                break;
            }
            case 4: {
                host.cancelTool();
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Reads the region and source in its constructor, on the calling thread, and renders from
     * those.
     */
    public class BlurTask extends AsyncTask {
        private boolean running = false;
        /**
         * Holds the bitmap this task replaced, not its own output; the output goes straight into
         * the panel's blurred field.
         */
        private Bitmap blurred;
        private BitmapChooseRegion region;
        private Bitmap source;

        public BlurTask() {
            region = blurView.getBitmapChooseRegion();
            source = original;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return process((Integer[]) params);
        }

        protected Integer process(Integer... degree) {
            running = true;
            blur();
            return degree[0];
        }

        @Override
        protected void onCancelled(Object o) {
            cleanup((Integer) o);
        }

        protected void cleanup(Integer o) {
            // A cancelled task still frees the bitmap it replaced; if the panel was released
            // meanwhile, the panel's current blur is freed as well.
            if (null != blurred && !blurred.isRecycled()) {
                blurred.recycle();
            }
            if (null == blurView) {
                recycleBlurred();
            }
            blurring = false;
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        protected void onPostExecute(Object o) {
            onResult((Integer) o);
        }

        protected void onResult(Integer o) {
            if (null != handler) {
                handler.sendEmptyMessage(o);
            }
            // The replaced bitmap is freed after posting; the message handler reads the panel's
            // field, which already holds the new result.
            if (null != blurred && !blurred.isRecycled()) {
                blurred.recycle();
            }
            running = false;
            blurring = false;
        }

        private void blur() {
            BitmapChooseRegion blurRegion = region;
            if (null != lastRegion && lastRegion.equals(blurRegion)) {
                return;
            }
            // Copied, so later changes to the view's region object cannot make a new region look
            // already rendered.
            lastRegion = new BitmapChooseRegion(blurRegion);
            blurred = BlurPanel.this.blurred;

            if (null != blurRegion) {
                long timeStart = System.currentTimeMillis();
                // Renders at scale 1.0; the log line records elapsed time and output size.
                BlurPanel.this.blurred = blurRegion.applyBlur(source, filter, 1.0f, false, 1);
                Log.i("ImageBlurManager", "耗时：" + (System.currentTimeMillis() - timeStart) + ", 宽：" + BlurPanel.this.blurred.getWidth() + ", 高：" + BlurPanel.this.blurred.getHeight());
            }
        }
    }
}
