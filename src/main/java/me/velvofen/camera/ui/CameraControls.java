/*
 * Lays out and drives the camera's on-screen controls. It binds the flash, camera-switch, timer
 * and grid widgets to a preference group and a settings store, and sends their clicks on to a
 * SettingsListener. It also places the panels around a 4:3 preview area. onFinishInflate must run
 * before any bind, show or setEnabled call, because it looks up every child view those methods
 * touch. onLayout chooses a panel arrangement from the space left under a full-width 4:3 frame and
 * places views with three helpers. filterPanelVisibility remembers the user's last filter-panel
 * choice so setEnabled(true) can restore it, while filterEnabled decides whether the filter button
 * is enabled.
 */
package me.velvofen.camera.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solsator.sdk.util.Logger;

import me.velvofen.R;
import me.velvofen.app.VelvofenApp;
import me.velvofen.camera.CountDownTimerPreference;
import me.velvofen.camera.HintPopup;
import me.velvofen.camera.IconListPreference;
import me.velvofen.camera.ListPreference;
import me.velvofen.camera.PreferenceGroup;
import me.velvofen.camera.SettingsListener;
import me.velvofen.camera.SettingsStore;
import me.velvofen.camera2.ui.CountDownView;
import me.velvofen.camera2.ui.ShutterButton;
import com.solsator.sdk.filter.FilterType;

public class CameraControls extends RotatableLayout {

    /**
     * True from API level KITKAT up; only then does fitSystemWindows record insets, so on older
     * devices systemInsets stays all zero.
     */
    private final boolean supportsInsets;
    /**
     * Last insets passed to fitSystemWindows. onLayout subtracts their right and bottom sides from
     * the area most children get.
     */
    private final Rect systemInsets;
    private RotateImageView filterButton;
    private View gridView;
    ShutterButton shutterButton;
    private View bottomBar;
    private View upperPanel;
    private View lowerPanel;
    private RotateImageView modeButton;
    private ImageView thumbnail;
    private TextView captionText;
    private RotateTextView countText;
    private RotateImageView flashButton;
    private RotateImageView cameraIdButton;
    private FilterView filterView;
    private RotateImageView timerButton;
    private HintPopup hintPopup;
    CountDownView countDownView;

    /**
     * True when setFilterPosition chose anything other than FilterType.ORIGINAL; toggleFilterPanel
     * uses it to pick the filter button icon.
     */
    private boolean filterApplied;
    private RotateTextView modeText;
    private RotateTextView secondaryText;

    /**
     * Y offset given to a hint popup when it is created, recomputed on every onLayout; a popup
     * created before the first layout gets 0.
     */
    private int hintOffsetY;
    /**
     * Starts at -1 so the first bindTimer call with a non-negative setting passes the
     * change check and installs the timer click listener.
     */
    private int timerSeconds = -1;

    /**
     * The user's last chosen filter-panel state, VISIBLE or INVISIBLE, kept apart from the view's
     * actual visibility. setEnabled(false) can then hide the panel, and setEnabled(true) reopens
     * it only if the user had it open.
     */
    private int filterPanelVisibility;

    /**
     * Whether setEnabled(true) enables the filter button. It is false after inflation and becomes
     * true on a filter-button click or through setFilterEnabled.
     */
    boolean filterEnabled;

    private View centerView;

    public CameraControls(Context context) {
        super(context);
        supportsInsets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        systemInsets = new Rect();
        // FrameLayout then measures GONE children too, so the measured sizes read in onLayout are
        // set even for hidden children.
        setMeasureAllChildren(true);
    }

    public CameraControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        supportsInsets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        systemInsets = new Rect();
        setMeasureAllChildren(true);
    }

    /**
     * Places view against one edge of the given rectangle, centered along that edge, and writes
     * its box into bounds so the caller can align another view to it. Rotation 0 uses the bottom
     * edge, 90 the right, 180 the top and 270 the left. Any other value leaves bounds as they were
     * and lays the view out with them. Example, rotation 0, width 1080, view 200 wide with 10px
     * side margins: widthSpec 220, center 540, left 540-110+10=440, right 640.
     */
    private void layoutByRotation(View view, int left, int top,
                                  int right, int bottom, int orientation, int unifiedRotation,
                                  Rect bounds) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Sizes include margins, so halving them centers the view's margin box rather than the
        // bare view.
        int widthSpec = lp.leftMargin + view.getMeasuredWidth() + lp.rightMargin;
        int heightSpec = lp.topMargin + view.getMeasuredHeight() + lp.bottomMargin;

        switch (unifiedRotation) {
            case 0:
                bounds.left = (right + left) / 2 - widthSpec / 2 + lp.leftMargin;
                bounds.right = (right + left) / 2 + widthSpec / 2 - lp.rightMargin;
                bounds.bottom = bottom - lp.bottomMargin;
                bounds.top = (bottom - heightSpec) + lp.topMargin;
                break;
            case 90:
                bounds.right = right - lp.rightMargin;
                bounds.left = (right - widthSpec) + lp.leftMargin;
                bounds.top = (bottom + top) / 2 - heightSpec / 2 + lp.topMargin;
                bounds.bottom = (bottom + top) / 2 + heightSpec / 2 - lp.bottomMargin;
                break;
            case 180:
                bounds.left = (right + left) / 2 - widthSpec / 2 + lp.leftMargin;
                bounds.right = (right + left) / 2 + widthSpec / 2 - lp.rightMargin;
                bounds.top = top + lp.topMargin;
                bounds.bottom = (top + heightSpec) - lp.bottomMargin;
                break;
            case 270:
                bounds.left = left + lp.leftMargin;
                bounds.right = (left + widthSpec) - lp.rightMargin;
                bounds.top = (bottom + top) / 2 - heightSpec / 2 + lp.topMargin;
                bounds.bottom = (bottom + top) / 2 + heightSpec / 2 - lp.bottomMargin;
            default:
                break;
        }

        view.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }


    /**
     * Centers the view's margin box on the center of bounds; the result depends only on bounds,
     * the measured size and the margins. Example: bounds 1080x1920, a 100x100 view with no margins
     * lands at 490,910 to 590,1010.
     */
    private void layoutCentered(View view, Rect bounds, int unifiedRotation) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        int widthSpec = lp.leftMargin + view.getMeasuredWidth() + lp.rightMargin;
        int heightSpec = lp.topMargin + view.getMeasuredHeight() + lp.bottomMargin;
        int xCenter = (bounds.left + bounds.right) / 2;
        int yCenter = (bounds.top + bounds.bottom) / 2;
        int left = xCenter - widthSpec / 2 + lp.leftMargin;
        int right = xCenter + widthSpec / 2 - lp.rightMargin;
        int top = yCenter - heightSpec / 2 + lp.topMargin;
        int bottom = yCenter + heightSpec / 2 - lp.bottomMargin;

        view.layout(left, top, right, bottom);
    }

    /**
     * Puts the view next to one edge of bounds and centers it along that edge. At 0 it sits just
     * above bounds.top, at 90 just left of bounds.left, and at 180 just below bounds.bottom. At
     * 270 its right edge is at bounds.right, inside bounds. Any other rotation gives an empty box
     * at the origin. onLayout passes a zero-height rect at lowerPanel's top, so at rotation 0 the
     * filter panel sits directly above lowerPanel.
     */
    private void layoutAligned(View view, Rect bounds, int unifiedRotation) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        int widthSpec = lp.leftMargin + view.getMeasuredWidth() + lp.rightMargin;
        int heightSpec = lp.topMargin + view.getMeasuredHeight() + lp.bottomMargin;
        int xCenter = (bounds.left + bounds.right) / 2;
        int yCenter = (bounds.top + bounds.bottom) / 2;
        int left;
        int right;
        int top;
        int bottom;

        switch (unifiedRotation) {
            case 0:
                left = xCenter - widthSpec / 2 + lp.leftMargin;
                right = xCenter + widthSpec / 2 - lp.rightMargin;
                top = bounds.top - heightSpec + lp.topMargin;
                bottom = bounds.top - lp.bottomMargin;
                break;
            case 90:
                left = bounds.left - widthSpec + lp.leftMargin;
                right = bounds.left - lp.rightMargin;
                top = yCenter - heightSpec / 2 + lp.topMargin;
                bottom = yCenter + heightSpec / 2 - lp.bottomMargin;
                break;
            case 180:
                left = xCenter - widthSpec / 2 + lp.leftMargin;
                right = xCenter + widthSpec / 2 - lp.rightMargin;
                top = bounds.bottom + lp.topMargin;
                bottom = bounds.bottom + heightSpec - lp.bottomMargin;
                break;
            case 270:
                left = bounds.right - widthSpec + lp.leftMargin;
                right = bounds.right - lp.rightMargin;
                top = yCenter - heightSpec / 2 + lp.topMargin;
                bottom = yCenter + heightSpec / 2 - lp.bottomMargin;
                break;
            default:
                left = 0;
                right = 0;
                top = 0;
                bottom = 0;
                break;
        }
        view.layout(left, top, right, bottom);
    }

    /**
     * Re-applies the timer button state from timerSeconds without reading any preference, matching
     * the tail of bindTimer. A positive delay shows the countdown view with one icon. 0 or the
     * initial -1 hides it with the other icon.
     */
    public void refreshTimerIcon() {
        timerButton.setEnabled(true);
        if (timerSeconds > 0) {
            countDownView.setVisibility(VISIBLE);
            timerButton.setImageResource(2130837542);
        } else {
            countDownView.setVisibility(INVISIBLE);
            timerButton.setImageResource(2130837543);
        }
        countDownView.setCountDownSecs(timerSeconds);
    }

    public void setLabelOrientation(int degrees) {
        modeText.setOrientation(degrees, true);
        secondaryText.setOrientation(degrees, true);
    }

    public void setCountText(long count) {
        countText.setText(String.valueOf(count));
    }

    /**
     * Does not call super and returns false, so the insets are not consumed and no padding is
     * applied here; they are only stored for onLayout.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (supportsInsets) {
            systemInsets.set(insets);
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Synchronized. A non-null hint shows the popup, creating it once with top-center gravity at
     * the current hintOffsetY and only changing its text afterwards. Null dismisses and drops it,
     * so the next hint builds a new popup with the hintOffsetY of that moment. showFilterPanel
     * calls this with null to clear any hint.
     */
    public synchronized void showHint(String hint) {
        if (hint != null) {
            if (hintPopup == null) {
                hintPopup = HintPopup.create(getContext(), hint);
                hintPopup.getLayoutParams().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                hintPopup.getLayoutParams().y = hintOffsetY;
            } else {
                hintPopup.setText(hint);
            }
            hintPopup.show();
        } else if (hintPopup != null) {
            hintPopup.dismiss();
            hintPopup = null;
        }
    }

    /**
     * Closes the filter panel first. If the group holds the video flash preference, sets its
     * current icon and installs a click listener that cycles through the entries. Otherwise shows
     * a fixed icon and removes the listener, so the button does nothing.
     */
    public void bindVideoFlashMode(final PreferenceGroup group,
                          final String clickHint,
                          final SettingsStore settings,
                          final SettingsListener callback) {
        hideFilterPanel();
        if (group.findPreference("pref_camera_video_flashmode_key") != null) {
            IconListPreference iconPref = (IconListPreference)
                    group.findPreference("pref_camera_video_flashmode_key");
            // The cast requires the preference under this key to be an IconListPreference; any
            // other type throws ClassCastException.
            flashButton.setImageResource(iconPref.getIconIds()[iconPref.getCurrentIndex()]);
            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(VelvofenApp.appContext, "event_camera_switch_flash");
                    // Looked up again at click time, so the listener acts on whatever the group
                    // holds then; a null result makes the click a no-op.
                    ListPreference pref = group.findPreference("pref_camera_video_flashmode_key");
                    if (pref != null) {
                        // Advances one entry and wraps: with 3 entries at index 2, (2+1)%3 gives
                        // 0.
                        pref.setValueIndex((pref.findIndexOfValue(pref.getValue()) + 1) % pref.getEntryValues().length);
                        showHint(pref.getHintText());
                        callback.onSettingChanged();
                    }
                }
            });
        } else {
            flashButton.setImageResource(2130837553);
            flashButton.setOnClickListener(null);
        }
    }

    /**
     * With a camera-id preference present, a click cancels any running countdown and closes the
     * filter panel. It then shows the hint and passes the preference's current int value to
     * onCameraSwitch; the value is not advanced here. Without the preference the button is set
     * GONE.
     */
    public void bindCameraId(final PreferenceGroup group,
                             final SettingsListener callback) {
        if (group.findPreference("pref_camera_id_key") != null) {
            cameraIdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(VelvofenApp.appContext, "event_camera_switch_camera");
                    countDownView.cancel();
                    hideFilterPanel();
                    ListPreference pref = group.findPreference("pref_camera_id_key");
                    if (pref != null) {
                        showHint(pref.getHintText());
                        int cameraId = pref.getIntValue();
                        callback.onCameraSwitch(cameraId);
                    }
                }
            });
        } else {
            cameraIdButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as bindVideoFlashMode but for the still-photo flash key. Each click cycles to the
     * next entry with wrap-around, shows its hint and calls onSettingChanged.
     */
    public void bindFlashMode(final PreferenceGroup group,
                              final SettingsListener callback, boolean isLandscape) {
        hideFilterPanel();
        if (group.findPreference("pref_camera_flashmode_key") != null) {
            IconListPreference iconPref = (IconListPreference)
                    group.findPreference("pref_camera_flashmode_key");
            flashButton.setImageResource(iconPref.getIconIds()[iconPref.getCurrentIndex()]);
            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(VelvofenApp.appContext, "event_camera_switch_flash");
                    ListPreference pref = group.findPreference("pref_camera_flashmode_key");
                    if (pref != null) {
                        pref.setValueIndex((pref.findIndexOfValue(pref.getValue()) + 1) % pref.getEntryValues().length);
                        showHint(pref.getHintText());
                        callback.onSettingChanged();
                    }
                }
            });
        } else {
            flashButton.setImageResource(2130837553);
            flashButton.setOnClickListener(null);
        }
    }

    /**
     * Reads the delay from the store, with a string resource as default, and parses it with
     * Integer.valueOf, so a non-numeric stored value throws NumberFormatException. The listener
     * and icon are replaced only when the value differs from timerSeconds. A repeat call with an
     * unchanged value just re-enables the button.
     */
    public void bindTimer(final PreferenceGroup group,
                                   final SettingsStore prefs,
                                   final SettingsListener callback) {
        timerButton.setEnabled(true);
        // Captured by the listener, so each click steps from this bind-time value, not from the
        // preference's value at click time.
        final String timerKey = prefs.getString("pref_camera_timer_key",
                getContext().getString(2131624833));
        int seconds = Integer.valueOf(timerKey);
        if (timerSeconds != seconds) {
            timerSeconds = seconds;
            timerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(VelvofenApp.appContext, "event_camera_count");
                    hideFilterPanel();
                    filterPanelVisibility = INVISIBLE;

                    // Stops any running countdown and resets the shutter icon before the delay
                    // changes.
                    countDownView.cancel();
                    shutterButton.setImageResource(2130837519);
                    CountDownTimerPreference pref = (CountDownTimerPreference)
                            group.findPreference("pref_camera_timer_key");
                    String timerValue = timerKey;
                    if (pref != null) {
                        // Example with entries 0, 3, 10 and timerKey "3": index 1 becomes 2,
                        // giving "10"; from "10" it wraps to index 0.
                        pref.setValueIndex((pref.findIndexOfValue(timerKey) + 1) % pref.getEntryValues().length);
                        showHint(pref.getTimerHintText());
                        // Without the preference, timerValue stays the bind-time value and the
                        // store is rewritten unchanged.
                        timerValue = pref.getValue();

                    }
                    // Stored before onSettingChanged is called, so a listener reading the store
                    // sees the new delay.
                    prefs.edit().putString("pref_camera_timer_key", String.valueOf(timerValue)).apply();
                    callback.onSettingChanged();
                    // filterPanelVisibility was recorded as INVISIBLE above, so this does not
                    // reopen the panel.
                    setEnabled(true);
                }
            });

            if (timerSeconds > 0) {
                countDownView.setVisibility(VISIBLE);
                timerButton.setImageResource(2130837542);
            } else {
                countDownView.setVisibility(INVISIBLE);
                timerButton.setImageResource(2130837543);
            }
            countDownView.setCountDownSecs(timerSeconds);
        }
    }

    /**
     * The grid is shown only when the stored value is exactly "on"; a missing value defaults to
     * "off" and the grid is GONE.
     */
    public void bindGrid(SettingsStore prefs) {
        if ("on".equals(prefs.getString("pref_camera_nine_line", "off"))) {
            gridView.setVisibility(VISIBLE);
        } else {
            gridView.setVisibility(GONE);
        }
    }

    /**
     * Acts only while the panel is visible, so repeat calls don't replay the slide-out. It leaves
     * filterPanelVisibility alone, so a later setEnabled(true) may reopen the panel.
     */
    public void hideFilterPanel() {
        if (filterView.getVisibility() == VISIBLE) {
            filterView.setVisibility(INVISIBLE);

            Animation slideOutBottom = AnimationUtils.loadAnimation(getContext(),
                    2130968581);
            filterView.startAnimation(slideOutBottom);
        }
    }

    /**
     * Acts only while the panel is not visible, and dismisses any hint popup before sliding the
     * panel in.
     */
    public void showFilterPanel() {
        if (filterView.getVisibility() != VISIBLE) {
            showHint(null);
            filterView.setVisibility(VISIBLE);

            Animation slideInBottom = AnimationUtils.loadAnimation(getContext(),
                    2130968579);
            filterView.startAnimation(slideInBottom);
        }
    }

    /**
     * Unlike show and hide, records the result as the user's choice in filterPanelVisibility. It
     * then refreshes the filter button icon from filterApplied.
     */
    public void toggleFilterPanel() {
        if (filterView.getVisibility() == VISIBLE) {
            hideFilterPanel();
            filterPanelVisibility = INVISIBLE;
        } else {
            showFilterPanel();
            filterPanelVisibility = VISIBLE;
        }
        if (filterApplied) {
            filterButton.setImageResource(2130837550);
        } else {
            filterButton.setImageResource(2130837549);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        bottomBar = findViewById(R.id.shutter_holder);
        // upperPanel is the view with id lower_panel and lowerPanel the one with id upper_panel;
        // the layout code below works in terms of these fields.
        upperPanel = findViewById(R.id.lower_panel);
        lowerPanel = findViewById(R.id.upper_panel);
        filterView = (FilterView) findViewById(R.id.camera_filter_panel);
        modeButton = (RotateImageView) findViewById(R.id.camera_back);
        shutterButton = (ShutterButton) findViewById(R.id.shutter_button);
        filterButton = (RotateImageView) findViewById(R.id.camera_filter);
        countText = (RotateTextView) findViewById(R.id.count_text);
        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        captionText = (TextView) findViewById(R.id.caption_text);
        flashButton = (RotateImageView) findViewById(R.id.camera_flash_button);
        cameraIdButton = (RotateImageView) findViewById(R.id.camera_id_button);
        centerView = findViewById(R.id.center_view);
        timerButton = (RotateImageView) findViewById(R.id.camera_timer_button);
        gridView = findViewById(R.id.grid);
        countDownView = (CountDownView) findViewById(R.id.countdown);
        modeText = (RotateTextView) findViewById(R.id.mode_text);
        secondaryText = (RotateTextView) findViewById(R.id.secondary_text);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the flag keeps the filter button enabled through later setEnabled(true)
                // calls.
                filterEnabled = true;
                toggleFilterPanel();
            }
        });
        filterEnabled = false;
        // Both start disabled; setFilterPosition enables the filter button, and bindTimer or
        // refreshTimerIcon enables the timer button.
        filterButton.setEnabled(false);
        timerButton.setEnabled(false);
        filterPanelVisibility = INVISIBLE;

        // Applies enabled state to the other controls; the filter button stays disabled because
        // filterEnabled is still false.
        setEnabled(true);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int orientation = getResources().getConfiguration().orientation;
        int unifiedRotation = getUnifiedRotation();
        int width = r - l;
        int height = b - t;
        // Height left below a full-width 4:3 area. Example: 1080x1920 gives 1920 - 1440 = 480.
        int frameHeight = height - width * 4 / 3;
        Rect subFrame = null;

        // Remove the insets for views that care about it.
        int paddingRight = r - l - systemInsets.right;
        // Example: height 1920 with a 144px bottom inset gives 1776; with no insets these equal
        // the full size.
        int paddingBottom = b - t - systemInsets.bottom;
        // First pass gives every child a full-frame box; the calls after the loop overwrite the
        // boxes of the specific views they place.
        for (int i = 0, n = getChildCount(); i < n; ++i) {
            View child = getChildAt(i);
            // upperPanel and filterView span the insets too; all other children stop short of
            // them.
            if (child == upperPanel) {
                child.layout(0, 0, paddingRight + systemInsets.right,
                        paddingBottom + systemInsets.bottom);
            } else if (child == filterView) {
                child.layout(0, 0,
                        paddingRight + systemInsets.right,
                        paddingBottom + systemInsets.bottom);
            } else {
                child.layout(0, 0, paddingRight, paddingBottom);
            }
        }

        // Center the center view in the area without insets.
        subFrame = new Rect();
        Rect bounds = new Rect(0, 0, paddingRight, paddingBottom);
        layoutCentered(centerView, bounds, unifiedRotation);

        // Taken when the strip below the 4:3 area is taller than both panels together. Example:
        // 480 - (200 + 120) = 160 > 0.
        if (frameHeight - (upperPanel.getMeasuredHeight() + lowerPanel.getMeasuredHeight()) > 0) {  // 有可见边框
            int h = lowerPanel.getMeasuredHeight();
            // upperPanel is centered in the strip minus a top slice of lowerPanel's height, and
            // lowerPanel in the space above it. lowerPanel reads upperPanel.getTop(), so this
            // order is required. Example: paddingBottom 1920, frameHeight 480, h 120 puts
            // upperPanel's region at 1560..1920.
            layoutCentered(upperPanel,
                    new Rect(0, paddingBottom - frameHeight + h, paddingRight, paddingBottom),
                    unifiedRotation);
            layoutCentered(lowerPanel,
                    new Rect(0, paddingBottom - frameHeight, paddingRight, upperPanel.getTop()),
                    unifiedRotation);
            bottomBar.layout(0, paddingBottom - frameHeight, paddingRight, paddingBottom);
            layoutCentered(captionText, new Rect(thumbnail.getLeft(), upperPanel.getTop(), thumbnail.getRight(), upperPanel.getTop() + captionText.getMeasuredHeight()), unifiedRotation);
        } else {  // 无可见边框
            // upperPanel goes against the rotation's edge and its box is left in subFrame.
            // lowerPanel is aligned to that box, and bottomBar runs from lowerPanel's top to the
            // bottom.
            layoutByRotation(upperPanel, 0, 0, paddingRight, paddingBottom,
                    orientation, unifiedRotation, subFrame);
            layoutAligned(lowerPanel, subFrame, unifiedRotation);
            bottomBar.layout(0, lowerPanel.getTop(), paddingRight, paddingBottom);
            layoutCentered(captionText, new Rect(thumbnail.getLeft(), lowerPanel.getBottom(), thumbnail.getRight(), lowerPanel.getBottom() + captionText.getMeasuredHeight()), unifiedRotation);
        }

        // Set the filter selection panel directly above the lower panel
        layoutAligned(filterView, new Rect(0, lowerPanel.getTop(), paddingRight,
                lowerPanel.getTop()), unifiedRotation);

        // Center the mode text over the upper panel
        layoutCentered(modeText, new Rect(upperPanel.getLeft(), upperPanel.getTop(),
                upperPanel.getRight(), upperPanel.getBottom()), unifiedRotation);

        // Set the base y offset at which the hint popup should appear
        hintOffsetY = lowerPanel.getTop() - getResources().getDimensionPixelSize(2131362003);
    }

    /**
     * Disabling disables the listed controls and hides the filter panel without changing
     * filterPanelVisibility. Enabling restores them and reopens the panel only if the user's last
     * choice was visible. The filter button follows filterEnabled rather than the argument, and
     * the timer, flash and shutter buttons are not touched.
     */
    @Override
    public void setEnabled(boolean enabled) {
        Logger.debug("devuser %s", enabled);
        super.setEnabled(enabled);
        if (enabled) {
            filterButton.setEnabled(filterEnabled);
            cameraIdButton.setEnabled(true);
            modeButton.setEnabled(true);
            countText.setEnabled(true);
            thumbnail.setEnabled(true);
            filterView.setEnabled(true);
            if (filterPanelVisibility == VISIBLE) {
                showFilterPanel();
            }
        } else {
            filterButton.setEnabled(false);
            cameraIdButton.setEnabled(false);
            modeButton.setEnabled(false);
            countText.setEnabled(false);
            thumbnail.setEnabled(false);
            filterView.setEnabled(false);
            hideFilterPanel();
        }
    }

    /**
     * Updates the flag as well as the button, so the choice survives later setEnabled(true) calls.
     */
    public void setFilterEnabled(boolean enabled) {
        filterEnabled = enabled;
        filterButton.setEnabled(filterEnabled);
    }

    /**
     * Enables the filter button regardless of filterEnabled; the next setEnabled(true) resets it
     * to filterEnabled. Any value other than ORIGINAL's name, null included, counts as an applied
     * filter.
     */
    public void setFilterPosition(String filterPosition) {
        filterButton.setEnabled(true);
        if (FilterType.ORIGINAL.name().equals(filterPosition)) {
            filterButton.setImageResource(2130837549);
            filterApplied = false;
        } else {
            filterButton.setImageResource(2130837550);
            filterApplied = true;
        }
        filterView.setSelectFilter(filterPosition);
    }
}
