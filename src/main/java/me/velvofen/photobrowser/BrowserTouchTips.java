package me.velvofen.photobrowser;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.util.PreferenceStore;

import me.velvofen.presenter.PlaybackControls;

/**
 * Counts in a stored preference how often the browser was opened, and uses that count to limit how
 * often touch tips appear in landscape.
 */
public class BrowserTouchTips extends HandlerHolder {

    private boolean tipsPending;
    private boolean landscape;

    private PlaybackControls view;
    private Context context;

    /**
     * Runs 3 seconds after scheduleTipsHide. It marks tips as pending, so a later switch to
     * landscape in setLandscape can prepare them.
     */
    private Runnable hideTipsTask = new Runnable() {
        @Override
        public void run() {
            tipsPending = true;
            if (landscape && shouldShowTips()) {
                view.prepare();
            }
        }
    };

    public BrowserTouchTips(Context currentContext, PlaybackControls view) {
        this.context = currentContext;
        this.view = view;
        // Every construction counts as one more showing, and the count persists across launches.
        incrementTipsCount();
    }

    private void incrementTipsCount() {
        int current = PreferenceStore.getInt("browser_touch_tips_time", 0);
        PreferenceStore.putInt("browser_touch_tips_time", ++current);
    }

    /**
     * Tips show while the stored count is at most 5. The constructor increments the count first,
     * so this covers the first five constructions.
     */
    private boolean shouldShowTips() {
        return PreferenceStore.getInt("browser_touch_tips_time", 0) <= 5;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tipsPending = false;
            view.showControls();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            view.hideControls();
        }
    }

    public void setLandscape(boolean isLandscape) {
        boolean isVideo = false;

        this.landscape = isLandscape;

        // whether to play or pause the video currently.
        if (isLandscape && !this.isLandscape()) {
            view.toggle();
            isVideo = true;
        } else {
            view.release();
            view.pause();

            isVideo = false;
        }

        updateViewState(isVideo);

        // Prepares the tips only when the hide task has run since scheduleTipsHide or a landscape
        // change last cleared the flag.
        if (tipsPending && isLandscape && shouldShowTips()) {
            view.prepare();
        } else {
            view.resetPlayer();
        }

    }

    public void updateViewState(boolean isVideo) {
        int viewPosition = 1;
        if (!isVideo) {
            viewPosition |= 1;
        }

        int oldPosition = view.getPosition();

        if (viewPosition != oldPosition) {
            view.seekTo(viewPosition);
        }

        if (isVideo != view.isPlaying()) {
            if (isVideo)
                view.play();
            else
                view.pause();
        }
    }

    public boolean isLandscape() {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Reads the current resource configuration, so during setLandscape it can differ from the
        // flag passed in.
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void scheduleTipsHide() {
        tipsPending = false;
        view.onError();

        // Removing the task first keeps only one hide task pending when this is called repeatedly.
        handler.removeCallbacks(hideTipsTask);
        handler.postDelayed(hideTipsTask, 3 * 1000);
    }

    public void toggleOrientation() {
        boolean isVideo = false;

        if (isLandscape()) {
            view.pause();
            view.showControls();
            isVideo = false;
        } else {
            view.toggle();
            isVideo = true;
        }

        updateViewState(isVideo);
    }

    @Override
    public void release() {
        super.release();
        // Drops a pending hide task so it cannot run against the view after release.
        handler.removeCallbacks(hideTipsTask);
    }
}
