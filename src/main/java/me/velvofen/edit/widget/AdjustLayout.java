/*
 * Builds an adjustment panel from an inflated layout: a horizontal list of tool items, a seek bar
 * with label and value text, and reset and done buttons. A caller runs one of the configure
 * methods. These store the style bits, load item names from the listener's string array, select
 * item 0 and set visibility. After that, the list, seek bar and buttons report through
 * AdjustListener, ValueFormatter shapes the shown value, and TrackingListener is told when a drag
 * starts and stops. hide clears all three callbacks and both indices, so the panel must be
 * configured again before use.
 */
package me.velvofen.edit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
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

public class AdjustLayout
        extends LinearLayout
{
    /**
     * Style bits: 1 shows the bottom panel and seek container, 2 shows the item list in place of
     * the single title. The default 3 shows all of them; style 2 alone hides the bottom panel and
     * seek container but keeps the list.
     */
    static final int ADJUST_MENU_AVAIALBLE = 1;
    static final int ADJUST_MENU_SCROLLABEL = 2;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private RelativeLayout bottomPanel;
    private HorizontalListView listView;
    private SeekBar seekBar;
    private TextView titleView;
    LinearLayout seekContainer;
    TextView subtitleView;
    TextView labelView;
    AdjustMenuAdapter adapter;
    private int style = ADJUST_MENU_AVAIALBLE | ADJUST_MENU_SCROLLABEL;
    /**
     * selectedIndex is the chosen item; seek changes are forwarded only while lastIndex equals it.
     * hide resets both to 0.
     */
    int selectedIndex = 0;
    int lastIndex = 0;
    AdjustListener adjustListener = null;
    ValueFormatter valueFormatter = null;
    TrackingListener trackingListener = null;

    public interface AdjustListener
    {
        int getMenuArrayRes();

        void onItemSelected(int index);

        void onValueChanged(int index, int value);

        void onReset();

        void onDone();
    }

    public interface ValueFormatter
    {
        String formatValue(int index, int value);
    }

    public interface TrackingListener
    {
        void onStartTracking();

        void onStopTracking();
    }

    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int index, long id)
                {
                    // Updates the label, records the index and notifies the listener before
                    // highlighting the clicked row. lastIndex is set last, so the two indices
                    // match again once the click is handled.
                    labelView.setText(getItemText(index));
                    selectedIndex = index;
                    if (adjustListener != null)
                    {
                        adjustListener.onItemSelected(index);
                    }
                    adapter.highlightSelected(v);
                    lastIndex = selectedIndex;
                }
            };

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btnReset:
                    if (adjustListener != null)
                    {
                        adjustListener.onReset();
                    }

                    break;
                case R.id.btnDone:
                    if (adjustListener != null)
                    {
                        adjustListener.onDone();
                    }
                    break;
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Seek values go nowhere while no listener is set, as after hide. Without a formatter
            // the raw progress is shown, so 37 displays as "37".
            if ((lastIndex == selectedIndex) && (adjustListener != null))
            {
                if (valueFormatter != null)
                {
                    subtitleView.setText(valueFormatter.formatValue(selectedIndex, progress));
                }
                else
                {
                    subtitleView.setText(String.valueOf(progress));
                }
                adjustListener.onValueChanged(selectedIndex, progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            // Dragging fades the seek container in from alpha 0 to 1 over 500 ms; releasing the
            // seek bar fades it back out.
            animateAlpha(0, 500, seekContainer, false);
            if (trackingListener != null)
            {
                trackingListener.onStartTracking();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            animateAlpha(0, 500, seekContainer, true);
            if (trackingListener != null)
            {
                trackingListener.onStopTracking();
            }
        }
    };

    public AdjustLayout(Context cxt)
    {
        super(cxt);
        initViews(cxt);
    }

    public AdjustLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        initViews(context);
    }

    public AdjustLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Starts a fresh animator on each call: isFade true runs alpha from 1 to 0, false runs it from
     * 0 to 1, after delay ms and over duration ms. Each frame sets the view's alpha and redraws
     * it.
     */
    private void animateAlpha(int delay, int duration, View view, boolean isFade)
    {
        ValueAnimator va;
        if (isFade)
        {
            va = ValueAnimator.ofFloat(1.0F, 0.0F);

        }
        else
        {
            va = ValueAnimator.ofFloat(0.0F, 1.0F);
        }
        va.setStartDelay(delay);
        va.setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float f = (float) animation.getAnimatedValue();
                view.setAlpha(f);
                view.invalidate();
            }
        });
        va.start();
    }

    /**
     * Every constructor calls this, so all view fields and the adapter are set before any other
     * method runs. The ids must exist in layout_detail_adjust, or the listener setup here throws.
     */
    private void initViews(Context context)
    {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.layout_detail_adjust, null);
        addView(layout);
        listView = (HorizontalListView) layout.findViewById(R.id.detail_listview_adjust);
        adapter = new AdjustMenuAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(seekListener);
        leftButton = (ImageButton) layout.findViewById(R.id.btnReset);
        leftButton.setOnClickListener(clickListener);
        rightButton = (ImageButton) layout.findViewById(R.id.btnDone);
        rightButton.setOnClickListener(clickListener);
        titleView = (TextView) layout.findViewById(R.id.tv_title);
        labelView = (TextView) layout.findViewById(R.id.tv_seek_label);
        subtitleView = (TextView) layout.findViewById(R.id.tv_seek_subtitle);
        seekContainer = (LinearLayout) layout.findViewById(R.id.seek_container);
        bottomPanel = (RelativeLayout) layout.findViewById(R.id.bottom_layout);
    }

    private void resetMenu()
    {
        // Hides the seek container by alpha only; it stays laid out until showWithTitle or a drag
        // fades it in. With the list bit set the label takes item 0's text, otherwise the title's
        // current text.
        seekContainer.setAlpha(0.0F);
        setDefaultSelectMenu(0);
        if ((style & ADJUST_MENU_SCROLLABEL) == ADJUST_MENU_SCROLLABEL)
        {
            labelView.setText(getItemText(0));
        }
        else
        {
            labelView.setText(titleView.getText());
        }
    }

    private void updateVisibility()
    {
        // The two bits are tested separately, so each of the four style values gives its own mix.
        // The whole panel is made visible at the end, which undoes hide.
        if ((style & ADJUST_MENU_AVAIALBLE) == ADJUST_MENU_AVAIALBLE)
        {
            bottomPanel.setVisibility(View.VISIBLE);
            seekContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            bottomPanel.setVisibility(View.GONE);
            seekContainer.setVisibility(View.GONE);
        }
        if ((style & ADJUST_MENU_SCROLLABEL) == ADJUST_MENU_SCROLLABEL)
        {
            listView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        }
        else
        {
            listView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }
        setVisibility(View.VISIBLE);
    }

    private void setDefaultSelectMenu(int position)
    {
        if (adapter != null)
        {
            adapter.setSelectedPosition(position);
        }
    }

    private void setStyle(int s)
    {
        style = s;
    }

    public String getItemText(int position)
    {
        if (adapter != null)
        {
            return adapter.getItemText(position);
        }
        return null;
    }

    public void hide()
    {
        // Dropping adjustListener also stops seek changes from being forwarded, since
        // onProgressChanged requires it.
        setVisibility(View.GONE);
        valueFormatter = null;
        adjustListener = null;
        trackingListener = null;
        selectedIndex = 0;
        lastIndex = 0;
    }

    public void showWithTitle(int resID, String value)
    {
        // Forces the seek container visible even under a style without bit 1, then fades it in
        // from alpha 0 over 500 ms.
        seekContainer.setVisibility(View.VISIBLE);
        animateAlpha(0, 500, seekContainer, false);
        setLabels(resID, value);
    }

    /**
     * Style must be set before the listener, because setOnAdjustListener reads it. resetMenu runs
     * after the items load so that item 0's text comes from the new array.
     */
    public void configure(int style, AdjustListener adjustListener)
    {
        setStyle(style);
        setOnAdjustListener(adjustListener);
        resetMenu();
        updateVisibility();
    }

    public void configureWithFormatter(int style, AdjustListener adjustListener,
                                       ValueFormatter valueFormatter)
    {
        configure(style, adjustListener);
        // Set after configure; resetMenu does not read the formatter, so this order does not
        // change what setup shows.
        this.valueFormatter = valueFormatter;
    }

    public void configureWithListeners(int style, AdjustListener adjustListener,
                                       ValueFormatter valueFormatter, TrackingListener trackingListener)
    {
        configureWithFormatter(style, adjustListener, valueFormatter);
        this.trackingListener = trackingListener;
    }

    public void fadeOut()
    {
        animateAlpha(0, 500, seekContainer, true);
    }

    public void setLabels(int resID, String value)
    {
        labelView.setText(resID);
        subtitleView.setText(value);
    }

    public void setSeekBarMax(int max)
    {
        seekBar.setMax(max);
    }

    public void setSeekBarProgress(int value)
    {
        seekBar.setProgress(value);
    }

    public void setTitle(int resID)
    {
        titleView.setText(resID);
    }

    public void setOnAdjustListener(AdjustListener adjustListener)
    {
        // The listener must not be null, because getMenuArrayRes is called on it right away. A
        // result of -1 means there is no item array: the adapter keeps its previous items, and
        // with the list bit set an error is logged.
        this.adjustListener = adjustListener;

        int resID = this.adjustListener.getMenuArrayRes();

        if (-1 == resID)
        {
            if ((style & ADJUST_MENU_SCROLLABEL) == ADJUST_MENU_SCROLLABEL)
            {
                Log.e("AdjustLayout", "adjust layout segment fault.");
            }
            return;
        }
        String[] toolsArr = getResources().getStringArray(resID);
        // The new items replace the old ones, and notifyDataSetChanged makes the list redraw with
        // them.
        adapter.setItems(toolsArr);
        adapter.notifyDataSetChanged();
    }
}
