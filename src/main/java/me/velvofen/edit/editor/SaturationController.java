/*
 * Runs the adjustment tool. A menu of filter types (saturation, brightness, contrast and the rest)
 * shares one seek bar, whose 0..200 range is shown as -100..+100. enter() resets the items, hides
 * the editor's chrome and captures originBitmap. Picking a menu entry snapshots the current item
 * into appliedItems and switches to the new one. Releasing the bar stores its progress and posts
 * message 10000, whose handler filters workBitmap into resultBitmap and shows it. confirm() hands
 * appliedItems to the editor, cancel() shows originBitmap again, and release() recycles the
 * bitmaps the editor is not holding.
 */
package me.velvofen.edit.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.filter.FilterNative;
import com.solsator.sdk.filter.FilterType;
import com.solsator.sdk.weak.WeakHandler;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.edit.base.AdjustItem;
import me.velvofen.edit.menu.SaturationMenuAdapter;
import me.velvofen.edit.util.FormatUtils;
import me.velvofen.edit.widget.EditFuncLayout;
import me.velvofen.analytics.Analytics;

public class SaturationController {
    /**
     * Runs applyFilter on message 10000 and hides the tip on 10001, in both cases after the
     * listener call that posted the message has returned.
     */
    private WeakHandler handler = null;
    private List<AdjustItem> items = null;
    private AdjustItem currentItem = null;
    /**
     * Set when a menu entry is picked and cleared at the next tracking start, so only the first
     * drag after a switch can promote resultBitmap.
     */
    private boolean pendingChange = false;
    private Activity activity;
    /**
     * originBitmap is what the editor held at enter(); workBitmap is each filter run's input, and
     * resultBitmap is its output, which the editor shows.
     */
    private Bitmap originBitmap, workBitmap, resultBitmap;
    private ImageEditor editor;
    private FilterNative filter;
    private EditFuncLayout funcLayout;
    private SaturationMenuAdapter adjustMenu;
    /**
     * Copies of items taken as the user moves away from them, in selection order; cleared on
     * cancel and after confirm.
     */
    private List<AdjustItem> appliedItems;
    EditFuncLayout.AdjustListener modeListener = new EditFuncLayout.AdjustListener() {
        @Override
        public void onItemSelected(int position) {
        }

        @Override
        public void onProgressChanged(int oldSelected, int progress) {
        }

        @Override
        public int getArrayResId() {
            return -1;
        }

        @Override
        public void onCancel() {
            editor.cancelTool();
        }

        @Override
        public void onDone() {
            editor.confirmTool();
        }
    };

    private EditFuncLayout.TrackingListener seekListener = new EditFuncLayout.TrackingListener() {
        @Override
        public void onTrackingStarted() {
            // When the user drags after switching to a filter type other than the last snapshot's,
            // the last result becomes the new input. The previous item's effect is thereby baked
            // in, and the next filter stacks on top of it.
            if (pendingChange && hasPendingChange() && resultBitmap != null) {
                recycleBitmap(workBitmap);
                workBitmap = resultBitmap;
            }
            pendingChange = false;
        }

        @Override
        public void onTrackingStopped() {
            // The value is stored on the item and the filter run is deferred to the handler rather
            // than done inside this listener call.
            int progress = funcLayout.getSeekBarProgress();
            currentItem.setProgress(progress);
            handler.sendEmptyMessage(10000);
        }
    };

    private EditFuncLayout.ProgressFormatter valueFormatter = new EditFuncLayout.ProgressFormatter() {
        @Override
        public String format(int oldSelection, int progress) {
            StringBuilder sb = new StringBuilder();
            // seek bar range 0..200 is shown as -100..+100
            progress -= 100;
            // Example: 150 shows "+50", 100 shows "0" with no sign, and 30 shows "-70".
            if (progress > 0) {
                sb.append("+");
            }
            sb.append(progress);
            return sb.toString();
        }
    };

    public SaturationController(Activity activity, ImageEditor editor) {
        this.activity = activity;
        this.editor = editor;

        int[] resource = FormatUtils.obtainResourceIds(this.activity.getApplicationContext(), R.array.adjust_saturation_drawable, R.drawable.at_edit_saturation);
        FilterType[] types = {FilterType.SATURATION, FilterType.BRIGHTNESS, FilterType.CONTRAST, FilterType.EXPOSURE, FilterType.SHARPENING, FilterType.HIGHLAYERS, FilterType.TEMPERATURE, FilterType.TINT, FilterType.VIBRANCE, FilterType.HIGHLIGHT, FilterType.SHADOW, FilterType.VIGNETTING};

        items = new ArrayList<>();
        appliedItems = new ArrayList<>();
        // The item count is the shorter of the drawable array and the twelve types, so a shorter
        // array drops types from the end.
        int N = Math.min(resource.length, types.length);
        for (int i = 0; i < N; i++) {
            items.add(new AdjustItem(types[i], 100, resource[i]));
        }

        // The menu click later finds items by comparing getId() with the menu's drawable resource.
        currentItem = items.get(0);
        filter = new FilterNative();
        handler = new WeakHandler(this.activity, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 10000:
                        applyFilter();
                        break;
                    case 10001:
                        funcLayout.hideTip();
                        break;
                }
                return false;
            }
        });

        initViews();
    }

    private void recycleBitmap(Bitmap bitmap) {
        // Never recycles the bitmap the editor currently holds, so the editor's own bitmap stays
        // usable.
        if (bitmap != null && !bitmap.isRecycled() && !bitmap.equals(editor.getBitmap())) {
            bitmap.recycle();
        }
    }

    private boolean hasPendingChange() {
        // True only when something was already applied and the last snapshot's filter type differs
        // from the current item's.
        return appliedItems != null && !appliedItems.isEmpty() && !appliedItems.get(appliedItems.size() - 1).getFilterType().equals(currentItem.getFilterType());
    }

    /**
     * The first run copies originBitmap into workBitmap. The new result is shown before the
     * previous one is recycled. A previous result that has since become workBitmap is kept,
     * because it is now the filter input.
     */
    private void applyFilter() {
        if (workBitmap == null) {
            workBitmap = Bitmap.createBitmap(originBitmap);
        }
        if (workBitmap != null && (!workBitmap.isRecycled())) {
            Bitmap oldResultBitmap = resultBitmap;
            resultBitmap = filter.filterBitmap(SolsatorSdk.appContext, workBitmap, currentItem.getFilterType(), currentItem.getIntensity(), false, false, 0, false);
            editor.showBitmap(resultBitmap);
            if (oldResultBitmap != null && (!oldResultBitmap.equals(workBitmap))) {
                recycleBitmap(oldResultBitmap);
            }
        }
    }

    private void exitEditing() {
        funcLayout.hideLayout();
        editor.setTitleBarVisible(true);
        editor.showBottomMenu();
        editor.restoreTitle();
    }

    public void initViews() {
        funcLayout = (EditFuncLayout) activity.findViewById(R.id.edit_func_mode0);
        adjustMenu = new SaturationMenuAdapter(activity.getApplicationContext(), new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // enter() hides the bar until an item is picked.
                funcLayout.setSeekBarVisible(android.view.View.VISIBLE);
                // Order matters: the outgoing item is snapshotted, and its subtitle filled, while
                // the bar still holds its value. Only then does currentItem switch and the bar
                // load the new item's saved progress.
                if (currentItem.isUsable()) {
                    appliedItems.add(new AdjustItem(currentItem));
                    adjustMenu.setSubtitle(adjustMenu.getSelectedPosition(), valueFormatter.format(0, funcLayout.getSeekBarProgress()));
                }
                currentItem.deactivate();
                pendingChange = true;

                int index = (Integer) view.getTag();
                adjustMenu.setSelectedPosition(index);
                int id = adjustMenu.getDrawableResource(index);
                for (AdjustItem item : items) {
                    if (item.getId() == id) {
                        currentItem = item;
                        break;
                    }
                }
                funcLayout.setMenuTip(adjustMenu.getSelectedTitle());
                funcLayout.setSeekBarProgress(currentItem.getProgress());
                funcLayout.showTipWithProgress(adjustMenu.getSelectedTitle(), valueFormatter.format(0, currentItem.getProgress()));
                // Message 10001 clears the tip one second later.
                handler.sendEmptyMessageDelayed(10001, 1000L);
            }
        });
    }

    public void enter() {
        resetItems();
        // Range 0..200 starting at the midpoint 100, which valueFormatter shows as 0.
        funcLayout.setSeekBarMax(200);
        funcLayout.setSeekBarProgress(100);
        funcLayout.setTitle(R.string.edit_saturation_image_title_name);
        funcLayout.setMenuTip(adjustMenu.getSelectedTitle());
        funcLayout.setupMenuWithTracking(-3, adjustMenu, modeListener,
                valueFormatter, seekListener);
        funcLayout.setSeekBarVisible(android.view.View.INVISIBLE);
        editor.setTitleBarVisible(false);
        editor.hideBottomMenu();
        // Captured after hideBottomMenu(), so it is the bitmap the editor holds for this session.
        originBitmap = editor.getBitmap();
    }

    public void cancel() {
        // Only the snapshots are dropped; items keep their progress until the next enter() calls
        // resetItems().
        appliedItems.clear();
        exitEditing();
        editor.showBitmap(originBitmap);
    }

    public void resetItems() {
        for (AdjustItem item : items) {
            item.reset();
        }
    }


    public void confirm() {
        // The item still being edited has no snapshot yet, so it is added here if usable.
        if (currentItem.isUsable()) {
            appliedItems.add(new AdjustItem(currentItem));
        }
        if (!appliedItems.isEmpty()) {
            // The same list is cleared right after, so an editor that keeps the list object rather
            // than copying its entries will see it emptied. Analytics logs one event per entry, so
            // a type picked twice is logged twice.
            editor.pushItems(appliedItems);
            for (AdjustItem item : appliedItems) {
                Analytics.logEventWithLabel(activity,
                        "event_edit_adjust_use",
                        "key_edit_adjust_item",
                        item.getFilterType().name());
            }
            appliedItems.clear();

        }
        exitEditing();
    }

    public void release() {
        // Each bitmap is recycled only when it is not the one the editor now holds. Queued filter
        // runs are then removed so that none reaches the nulled editor.
        Bitmap curBitmap = editor.getBitmap();
        if (!curBitmap.equals(originBitmap)) {
            recycleBitmap(originBitmap);
            originBitmap = null;
        }
        if (workBitmap != null && !workBitmap.isRecycled() && !curBitmap.equals(workBitmap)) {
            recycleBitmap(workBitmap);
            workBitmap = null;
        }
        if (resultBitmap != null && !resultBitmap.isRecycled() && !curBitmap.equals(resultBitmap)) {
            recycleBitmap(resultBitmap);
            resultBitmap = null;
        }
        activity = null;
        editor = null;
        if (handler != null) {
            handler.removeMessages(10000);
        }
    }
}
