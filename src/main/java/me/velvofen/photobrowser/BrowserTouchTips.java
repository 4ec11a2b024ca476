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
     * landscape in setLandscape can show them.
     */
    private Runnable tipsTimeoutTask = new Runnable() {
        @Override
        public void run() {
            tipsPending = true;
            if (landscape && shouldShowTips()) {
                view.showTouchTips();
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
            view.hideBars();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            view.showBars();
        }
    }

    public void setLandscape(boolean isLandscape) {
        boolean showBars = false;

        this.landscape = isLandscape;

        // whether to show or hide the bars now.
        if (isLandscape && !this.isLandscape()) {
            view.showPhotoTools();
            showBars = true;
        } else {
            view.hidePhotoTools();
            view.slideBarsOut();

            showBars = false;
        }

        updateViewState(showBars);

        // Shows the tips only when the timeout task has run since scheduleTipsHide or a landscape
        // change last cleared the flag.
        if (tipsPending && isLandscape && shouldShowTips()) {
            view.showTouchTips();
        } else {
            view.hideTouchTips();
        }

    }

    public void updateViewState(boolean showBars) {
        int visibility = 0;
        if (!showBars) {
            visibility |= 1;
        }

        int oldVisibility = view.getPagerSystemUiVisibility();

        if (visibility != oldVisibility) {
            view.setPagerSystemUiVisibility(visibility);
        }

        if (showBars != view.isBottomBarVisible()) {
            if (showBars)
                view.slideBarsIn();
            else
                view.slideBarsOut();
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
        view.clearTouchTips();

        // Removing the task first keeps only one pending when this is called repeatedly.
        handler.removeCallbacks(tipsTimeoutTask);
        handler.postDelayed(tipsTimeoutTask, 3 * 1000);
    }

    public void toggleOrientation() {
        boolean showBars = false;

        if (isLandscape()) {
            view.slideBarsOut();
            view.hideBars();
            showBars = false;
        } else {
            view.showPhotoTools();
            showBars = true;
        }

        updateViewState(showBars);
    }

    @Override
    public void release() {
        super.release();
        // Drops a pending timeout task so it cannot run against the view after release.
        handler.removeCallbacks(tipsTimeoutTask);
    }
}
