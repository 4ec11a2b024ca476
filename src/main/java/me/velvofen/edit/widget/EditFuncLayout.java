/*
 * Bottom panel, inflated from one layout, that combines a horizontal menu of adjustment items, a
 * title, a mode list, cancel and done buttons, a seek bar and a fading tip showing the item name
 * and progress. The setup methods store a style bit mask, install an AdjustListener whose string
 * array fills the menu, reset the selection to item 0 and apply the mask. In the mask, 0x01 shows
 * the seek bar and tip, 0x02 shows the menu instead of the title, and 0x04 shows the mode list.
 * Menu taps set the selected item, and seek bar changes are reported for that item through
 * AdjustListener, with text from an optional ProgressFormatter. hideLayout hides the panel and
 * drops the adjust and tracking listeners and the formatter.
 */
package me.velvofen.edit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import me.velvofen.R;
import me.velvofen.edit.menu.AdjustMenuAdapter;

public class EditFuncLayout extends LinearLayout {
    private HorizontalListView menuListView;
    private AdjustMenuAdapter menuAdapter;
    private TextView titleText;
    private RecyclerView modeRecyclerView;
    private LinearLayoutManager modeLayoutManager;
    protected ImageButton cancelButton;
    protected ImageButton doneButton;
    protected RelativeLayout seekBarLayout;
    protected SeekBar seekBar;
    private LinearLayout tipLayout;
    private TextView menuTipText;
    private TextView progressText;
    /**
     * Visibility bit mask read by applyVisibility and resetLayout; the default 3 enables the seek
     * bar with its tip, and the menu list.
     */
    private int style = 3;

    /**
     * Tip text, selection and highlight follow the tap. activeIndex is updated only after
     * onItemSelected. So when a different item is tapped, activeIndex still holds the previous
     * item while that callback runs, and any seek bar change the callback triggers, such as
     * restoring the item's value, is dropped by the guard in onProgressChanged instead of being
     * reported.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            menuTipText.setText(getItemText(position));
            selectedIndex = position;
            if (null != adjustListener) {
                adjustListener.onItemSelected(position);
            }

            menuAdapter.highlightSelected(view);
            activeIndex = selectedIndex;
        }
    };

    protected AdjustListener adjustListener = null;
    protected ProgressFormatter progressFormatter = null;
    protected TrackingListener trackingListener = null;

    public interface AdjustListener {

        void onItemSelected(int index);

        int getArrayResId();

        void onProgressChanged(int menuIndex, int progress);

        void onCancel();

        void onDone();
    }


    public interface ProgressFormatter {
        String format(int menuIndex, int progress);
    }

    public interface TrackingListener {
        void onTrackingStarted();
        void onTrackingStopped();
    }

    protected View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons share this listener and are told apart by view id; without an
            // AdjustListener a tap does nothing.
            switch(v.getId()) {
                case R.id.bt_edit_adjust_cancel:
                    if (null != adjustListener) {
                        adjustListener.onCancel();
                    }
                    break;

                case R.id.bt_edit_adjust_done:
                    if (null != adjustListener) {
                        adjustListener.onDone();
                    }
                    break;
            }
        }
    };

    public EditFuncLayout(Context context) {
        super(context);
        initViews(context);
    }

    public EditFuncLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initViews(context);
    }

    public EditFuncLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * selectedIndex is the tapped menu item; activeIndex catches up to it after the selection
     * callback, and seek bar changes are only reported while the two match.
     */
    protected int selectedIndex = 0;
    protected int activeIndex = 0;

    protected SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (activeIndex != selectedIndex) {
                return;
            }

            // Nothing is shown or reported without an AdjustListener, for example after
            // hideLayout. fromUser is not checked, so setSeekBarProgress also reports once the
            // indices match.
            if (null != adjustListener) {
                if (null != progressFormatter) {
                    progressText.setText(progressFormatter.format(selectedIndex, progress));

                } else {
                    progressText.setText(String.valueOf(progress));
                }
                adjustListener.onProgressChanged(selectedIndex, progress);
            }
        }

        // The tip fades in from 0 to 1 over 500 ms while the thumb is held, and fades out on
        // release.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            animateAlpha(0, 500, tipLayout, false);
            if (trackingListener != null) {
                trackingListener.onTrackingStarted();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            animateAlpha(0, 500, tipLayout, true);
            if (trackingListener != null) {
                trackingListener.onTrackingStopped();
            }
        }
    };

    /**
     * The adapter highlight and both indices return to item 0, and the tip starts transparent.
     * With the menu bit the tip shows item 0's text, which is already loaded because the setup
     * methods call setOnAdjustListener first. Otherwise the title is copied into the tip only when
     * the tip is still empty.
     */
    private void resetLayout() {
        tipLayout.setAlpha(0);
        setDefaultSelectMenu(0);
        selectedIndex = 0;
        activeIndex = 0;
        if ((style & 0x02) == 0x02) {
            menuTipText.setText(getItemText(0));
        } else {
            if (TextUtils.isEmpty(menuTipText.getText().toString())) {
                menuTipText.setText(titleText.getText());
            }
        }
    }

    /**
     * Each bit controls its own views independently, and the panel itself is always made visible.
     */
    private void applyVisibility() {
        if ((style & 0x04) == 0x04) {
            modeRecyclerView.setVisibility(View.VISIBLE);
        } else {
            modeRecyclerView.setVisibility(View.GONE);
        }

        if ((style & 0x01) == 0x01) {
            seekBarLayout.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            seekBarLayout.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
        }

        if ((style & 0x02) == 0x02) {
            menuListView.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        } else {
            menuListView.setVisibility(View.GONE);
            titleText.setVisibility(VISIBLE);
        }
        setVisibility(View.VISIBLE);
    }

    private void setDefaultSelectMenu(int index) {
        if (menuAdapter != null){
            menuAdapter.setSelectedPosition(index);
        }
    }

    private void setStyle(int style) {
        this.style = style;
    }

    public String getItemText(int index) {
         if (menuAdapter != null) {
            return menuAdapter.getItemText(index);
        }
        return null;
    }

    /**
     * With the listeners cleared, later seek bar or button events report nothing; a setup method
     * must run again before reuse.
     */
    public void hideLayout() {
        setVisibility(GONE);
        menuTipText.setText("");
        progressFormatter = null;
        adjustListener = null;
        trackingListener = null;
        selectedIndex = 0;
        activeIndex = 0;
    }

    /**
     * Animates target's alpha from 0 to 1, or from 1 to 0 when reverse, after a delay of startTime
     * ms. Visibility is left unchanged, so a faded-out view stays VISIBLE at alpha 0.
     */
    protected void animateAlpha(int startTime, int duration, final View target, boolean reverse) {
        ValueAnimator animRun = ValueAnimator.ofFloat(reverse ? new float[]{1.0f, 0.0f} : new float[]{0.0f, 1.0f});
        animRun.setStartDelay(startTime);
        animRun.setDuration(duration);
        animRun.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                target.setAlpha((Float) animation.getAnimatedValue());
                target.invalidate();
            }
        });
        animRun.start();
    }

    /**
     * Style is set before the listener so its menu check sees the new mask, and items are loaded
     * before resetLayout reads item 0. The given adapter feeds the mode list. A formatter or
     * tracking listener from an earlier setup is kept unless hideLayout ran in between.
     */
    public void setupMenu(int style, RecyclerView.Adapter adapter, AdjustListener listener) {
        setStyle(style);
        setOnAdjustListener(listener);
        resetLayout();
        applyVisibility();
        modeRecyclerView.setAdapter(adapter);
    }

    public void setupMenuWithFormatter(int style, RecyclerView.Adapter adapter, AdjustListener listener, ProgressFormatter formatter) {
        setupMenu(style, adapter, listener);
        progressFormatter = formatter;
    }

    public void setupMenuWithTracking(int style, RecyclerView.Adapter adapter, AdjustListener listener, ProgressFormatter formatter, TrackingListener trackingListener) {
        setupMenuWithFormatter(style, adapter, listener, formatter);
        this.trackingListener = trackingListener;
    }

    /**
     * Makes the tip visible and fades it in before filling it with a string resource and the
     * progress text.
     */
    public void showTip(int tipResId, String progress) {
        tipLayout.setVisibility(VISIBLE);
        animateAlpha(0, 500, tipLayout, false);
        setTip(tipResId, progress);
    }

    /**
     * Runs the same sequence as setupMenu but leaves the mode list's adapter untouched.
     */
    public void setupAdjust(int style, AdjustListener listener) {
        setStyle(style);
        setOnAdjustListener(listener);
        resetLayout();
        applyVisibility();
    }

    public void setupAdjustWithFormatter(int style, AdjustListener listener, ProgressFormatter formatter) {
        setupAdjust(style, listener);
        progressFormatter = formatter;

    }

    public void setupAdjustWithTracking(int style, AdjustListener listener, ProgressFormatter formatter, TrackingListener trackingListener) {
        setupAdjustWithFormatter(style, listener, formatter);
        this.trackingListener = trackingListener;
    }

    /**
     * The layout is inflated without a parent and then added as a child, so the later lookups on
     * this view, rather than on layout, still find the tip views inside it.
     */
    protected void initViews(Context context) {
        RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context)
                .inflate(R.layout.edit_func_mode0, null);
        addView(layout);

        menuListView = (HorizontalListView) layout.findViewById(R.id.edit_adjust_hlview);
        menuAdapter = new AdjustMenuAdapter(context);
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(itemClickListener);

        titleText = (TextView) layout.findViewById(R.id.edit_image_title_name);
        modeRecyclerView = (RecyclerView)layout.findViewById(R.id.rv_edit_func_mode1_list);
        modeLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        modeRecyclerView.setLayoutManager(modeLayoutManager);
        modeRecyclerView.setHasFixedSize(true);

        cancelButton = (ImageButton) layout.findViewById(R.id.bt_edit_adjust_cancel);
        cancelButton.setOnClickListener(buttonClickListener);
        doneButton = (ImageButton) layout.findViewById(R.id.bt_edit_adjust_done);
        doneButton.setOnClickListener(buttonClickListener);

        seekBarLayout = (RelativeLayout)layout.findViewById(R.id.rl_edit_adjust_seek_bar);
        seekBar = (SeekBar) layout.findViewById(R.id.edit_adjust_seekbar);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        tipLayout = (LinearLayout)findViewById(R.id.ll_edit_adjust_tip);
        progressText = (TextView)findViewById(R.id.tv_beauty_progress);
        menuTipText = (TextView)findViewById(R.id.tv_beauty_menu_tip);
    }

    public void setMenuTip(String tip) {
        this.menuTipText.setText(tip);
    }

    public void showTipWithProgress(String tip, String progress) {
        tipLayout.setVisibility(VISIBLE);
        animateAlpha(0, 500, tipLayout, false);
        setTipTexts(tip, progress);
    }

    public void hideTip() {
        animateAlpha(0, 500, tipLayout, true);
    }

    public void setTip(int menuStringId, String progressText) {
        menuTipText.setText(menuStringId);
        this.progressText.setText(progressText);
    }

    public void setTipTexts(String menuText, String progressText) {
        menuTipText.setText(menuText);
        this.progressText.setText(progressText);
    }

    public int getSeekBarProgress() {
        return seekBar.getProgress();
    }

    /**
     * listener must not be null, as getArrayResId is called on it at once. A result of -1 means no
     * menu items: the adapter keeps its previous items, and an error is logged if the style asks
     * for the menu list. Otherwise the string array replaces the menu items.
     */
    public void setOnAdjustListener(AdjustListener listener) {
        this.adjustListener = listener;
        int resId = this.adjustListener.getArrayResId();
        if (-1 == resId) {
            if ((style & 0x02) == 0x02) {
                Log.e("AdjustLayout", "adjust layout segment fault.");
            }
            return;
        }

        String[] buffer = this.getResources().getStringArray(resId);
        menuAdapter.setItems(buffer);
        menuAdapter.notifyDataSetChanged();
    }

    public void setSeekBarMax(int max) {
        seekBar.setMax(max);
    }

    public void setSeekBarProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * Returns early when the seek bar area already has this visibility.
     */
    public void setSeekBarVisible(int visibility) {
        if (seekBarLayout.getVisibility() == visibility) {
            return;
        }
        seekBarLayout.setVisibility(visibility);
    }

    public void setTitle(int titleId) {
        titleText.setText(titleId);
    }

}
