/*
 * Drives the filter tool: a list of filter items, an intensity seek bar and a background task that
 * renders the chosen filter. enterFilterMode takes the host's current bitmap as the source. Each
 * item click either navigates (store, package, favourites, manager) or selects a filter and starts
 * a FilterApplyTask, whose result the host shows and which is kept as filteredBitmap. confirm
 * hands the last result to the host and records the filter, cancel shows the source again, and
 * release drops bitmaps and references. applySelectedFilter does nothing until enterFilterMode has
 * set originalBitmap.
 */
package me.velvofen.edit.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.solsator.sdk.filter.FilterType;

import java.util.LinkedList;

import me.velvofen.R;
import me.velvofen.edit.widget.EditFuncLayout;
import me.velvofen.filter.FilterPackageActivity;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.widget.filter.FilterItem;
import me.velvofen.widget.filter.FilterManager;
import me.velvofen.widget.filter.ImageFilterView;

public class FilterEditor {
    private ImageFilterView filterView;
    /**
     * Top-level list built in loadFilters. The back button and enterFilterMode put it back after a
     * package or favourites list replaced the view's data, and request 890 rebuilds it.
     */
    LinkedList<FilterItem> filterList = null;
    /**
     * Starts as the ORIGINAL item from loadFilters, so it is set once the constructor returns. The
     * click listener and onStopTrackingTouch dereference it without a null check.
     */
    private FilterItem selectedFilter;
    private LinearLayout filterPanel, filterModePanel;
    private RelativeLayout backPanel, seekBarPanel;
    private SeekBar intensitySeekBar;
    private EditFuncLayout funcLayout;

    /**
     * Source for every apply, set in enterFilterMode. Filters are always applied to this bitmap
     * and never to a previous result, so switching filters does not stack them.
     */
    private Bitmap originalBitmap;
    /**
     * Latest rendered result while in filter mode. It is null when the ORIGINAL item is chosen or
     * after confirm has handed the result to the host.
     */
    private Bitmap filteredBitmap;

    private Activity activity;
    private ImageEditor host;

    /**
     * True from FilterApplyTask.start until onPostExecute or onCancelled. While it is set, the
     * click listener refuses a click on a different item.
     */
    private boolean applying = false;

    public FilterEditor(Activity activity, ImageEditor host) {
        this.activity = activity;
        this.host = host;
        initViews();
    }

    /**
     * Renders selectedFilter against originalBitmap off the main thread. It reads selectedFilter
     * when doInBackground runs, so that is the filter rendered. An AsyncTask instance runs only
     * once, so startApplyTask builds a new task for every apply.
     */
    class FilterApplyTask extends AsyncTask<Void, Void, Integer> {
        private Bitmap resultBitmap = null;

        /**
         * Skips the bitmap when it equals originalBitmap, so the source used by later applies is
         * not recycled here.
         */
        private void recycleResult() {
            if (resultBitmap != null && !resultBitmap.isRecycled() && !resultBitmap.equals(originalBitmap)) {
                resultBitmap.recycle();
                resultBitmap = null;
            }
        }
        @Override
        protected Integer doInBackground(Void... voids) {
            // State 1 means nothing was rendered because there is no selection or activity has
            // been cleared. State 0 means resultBitmap holds the rendered bitmap.
            int state = 1;
            if (selectedFilter != null && activity != null) {
                resultBitmap = selectedFilter.applyTo(activity.getApplicationContext(), originalBitmap);
                state = 0;
            }
            return state;
        }

        public void start() {
            applying = true;
            this.execute();
        }

        @Override
        protected void onPostExecute(Integer state) {
            if (resultBitmap != null) {
                // The result is dropped when the editor has been released; in every other case it
                // is shown.
                if (host == null) {
                    recycleResult();
                } else {
                    switch (state) {
                        case 0:
                            if (host != null) {
                                host.showBitmap(resultBitmap);
                            }
                            // Runs after showBitmap, so the previous result is compared with
                            // whatever the host now reports as its bitmap and is recycled only if
                            // it differs.
                            recycleIfUnused(filteredBitmap);
                            filteredBitmap = resultBitmap;
                            break;
                        case 1:
                            break;
                        default:
                    }
                }
            }
            applying = false;
        }

        @Override
        protected void onCancelled(Integer state) {
            // The flag is cleared so that a cancelled task does not leave the click listener
            // refusing new items. Any bitmap rendered before the cancel is then freed.
            applying = false;
            recycleResult();
        }
    }

    public void refresh() {
        // The refresh is forwarded only while the list is visible.
        if (filterView != null && filterView.getVisibility() == View.VISIBLE) {
            filterView.refresh();
        }
    }

    private void recycleIfUnused(Bitmap bitmap) {
        // A bitmap the host reports as current is left alone, so the displayed image is not freed.
        // host must still be set when this runs.
        if (bitmap != null && !bitmap.isRecycled() && !bitmap.equals(host.getBitmap())) {
            bitmap.recycle();
        }
    }

    private ImageFilterView.OnItemLongClickListener filterClickListener = new ImageFilterView.OnItemLongClickListener() {
        @Override
        public boolean onItemClick(final FilterItem item) {
            // The seek bar is hidden on every click, including the click that shows it again just
            // below.
            hideSeekBar();
            // No new filter is applied while a task runs or when the selected item is clicked
            // again. A repeated click on a FILTER item brings up the intensity bar instead.
            if (applying || selectedFilter.equals(item)) {
                if (FilterItem.ItemType.FILTER.equals(item.getItemType()) && selectedFilter.equals(item)) {
                    if (seekBarPanel.getVisibility() != View.VISIBLE) {
                        // Example: intensity 0.6 gives 60. An intensity of 1.3 would give 130,
                        // which is capped to the bar's maximum of 100.
                        int currentIntensity = (int) (selectedFilter.getIntensity() * 100.0f);
                        intensitySeekBar.setProgress(currentIntensity > 100 ? 100 : currentIntensity);
                        seekBarPanel.setVisibility(View.VISIBLE);
                    }
                    return true;
                } else {
                    // Reached for a click on a different item during an apply, or for a repeated
                    // click on an item that is not a FILTER.
                    return false;
                }
            } else {
                switch (item.getItemType()) {
                    case SHOP:
                        Intent openStoreIntent = new Intent(activity, FilterPackageActivity.class);
                        // Request code 890 is matched in onFilterResult, which rebuilds filterList
                        // when the store activity returns.
                        activity.startActivityForResult(openStoreIntent, 890);
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return true;
                    case PACKAGE:
                        // The package items replace the list only in reset, which runs between the
                        // out- and in-animations. The back panel made visible here is the way back
                        // to filterList.
                        animateOut(new Resettable() {
                            @Override
                            public void reset() {
                                backPanel.setVisibility(View.VISIBLE);
                                filterView.setData(FilterManager.getPackageItems(activity.getApplicationContext(), item.title));
                                filterView.centerItem(0);
                            }
                        });
                        return true;
                    case FAVOUR:
                        animateOut(new Resettable() {
                            @Override
                            public void reset() {
                                backPanel.setVisibility(View.VISIBLE);
                                filterView.setData(FilterManager.getFilterItems(activity.getApplicationContext(), true));
                            }
                        });
                        return true;
                    case MANAGER:
                        // Request code 891 is matched in onFilterResult, which reloads the
                        // favourites list.
                        ActivityNavigator.openFavorFilter(activity, 891);
                        return true;
                    default:
                        // Only items with no navigation role reach this branch and become the
                        // selection.
                        selectedFilter = item;
                        applySelectedFilter();
                        return true;
                }
            }
        }

        @Override
        public boolean onItemLongClick(FilterItem item) {
            return false;
        }
    };

    /**
     * Slides filterPanel out, runs l.reset() when that animation ends, then slides the panel back
     * in, taking 255 ms each way. If release has cleared activity, both the start and the end bail
     * out, so reset never runs on a released editor. A null l leaves the panel without the
     * in-animation.
     */
    private void animateOut(final Resettable l) {
        if (activity == null || filterPanel == null) {
            return;
        }
        Animation outAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_bottom_exit_out);
        outAnimation.setDuration(255L);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (activity == null || filterPanel == null) {
                    return;
                }
                if (l == null) {
                    return;
                }
                l.reset();
                Animation inAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_bottom_exit_in);
                inAnimation.setDuration(255L);
                filterPanel.startAnimation(inAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        filterPanel.startAnimation(outAnimation);
    }

    private void hideSeekBar() {
        // Progress goes back to 100 whenever the bar is hidden. The click listener sets it to the
        // selected filter's intensity before showing the bar again.
        if (seekBarPanel.getVisibility() != View.GONE) {
            intensitySeekBar.setProgress(100);
            seekBarPanel.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        filterPanel = (LinearLayout) activity.findViewById(R.id.ll_edit_filter);
        filterModePanel = (LinearLayout) activity.findViewById(R.id.ll_edit_list_filter_mode);
        intensitySeekBar = (SeekBar) activity.findViewById(R.id.edit_filter_seek_bar);
        seekBarPanel = (RelativeLayout) activity.findViewById(R.id.rl_edit_filter_seek_bar);
        // Hidden at start. Only a repeated click on the selected FILTER item shows it.
        seekBarPanel.setVisibility(View.GONE);

        filterView = (ImageFilterView) activity.findViewById(R.id.blocker_fitler);
        filterView.setEditMode(true);
        backPanel = (RelativeLayout) activity.findViewById(R.id.edit_filter_back);

        filterView.setOnItemClickListener(filterClickListener);

        funcLayout = (EditFuncLayout) activity.findViewById(R.id.edit_func_mode0);

        // Back leaves a package or favourites list. After the out-animation, filterList is
        // restored and centred on its first item.
        backPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSeekBar();
                animateOut(new Resettable() {
                    @Override
                    public void reset() {
                        backPanel.setVisibility(View.GONE);
                        filterView.setData(filterList);
                        filterView.centerItem(0);
                    }
                });
            }
        });

        // The range 0 to 100 maps to intensity 0.0 to 1.0 in onStopTrackingTouch.
        intensitySeekBar.setMax(100);
        intensitySeekBar.setProgress(100);
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                funcLayout.setTip(R.string.edit_filter_intensity, String.valueOf(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                funcLayout.showTip(R.string.edit_filter_intensity, String.valueOf(seekBar.getProgress()));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Example: progress 75 becomes 0.75. The filter is rendered again only when the
                // finger lifts, not on each progress step.
                float intensity = 1.0f * seekBar.getProgress() / 100;
                selectedFilter.setIntensity(intensity);
                startApplyTask();
                funcLayout.hideTip();
            }
        });

        loadFilters();
    }

    private void loadFilters() {
        filterList = FilterManager.buildItemList(activity.getApplicationContext());
        // The ORIGINAL item is the first selection. Until another filter is chosen,
        // applySelectedFilter shows the unfiltered source and confirm adds no filter edit.
        selectedFilter = FilterItem.createOriginal(activity.getApplicationContext());
    }

    private void exitFilterMode() {
        host.setTitleBarVisible(true);
        funcLayout.hideLayout();
        filterModePanel.setVisibility(View.GONE);
        host.showBottomMenu();
    }

    private EditFuncLayout.AdjustListener funcListener = new EditFuncLayout.AdjustListener() {
        @Override
        public void onItemSelected(int position) {
        }

        @Override
        public int getArrayResId() {
            return R.array.adjust_filter;
        }

        @Override
        public void onProgressChanged(int menuIndex, int progress) {
        }

        @Override
        public void onDone() {
            if (host != null) {
                host.confirmTool();
            }
        }

        @Override
        public void onCancel() {
            if (host != null) {
                host.cancelTool();
            }
        }
    };

    private void applySelectedFilter() {
        // Does nothing until enterFilterMode has captured a source bitmap.
        if (originalBitmap == null) {
            return;
        }
        // ORIGINAL needs no rendering. The source is shown, and the previous result is freed
        // unless the host still reports it as current.
        if (FilterType.ORIGINAL.equals(selectedFilter.filterType)) {
            host.showBitmap(originalBitmap);
            recycleIfUnused(filteredBitmap);
            filteredBitmap = null;
        } else {
            startApplyTask();
        }
    }

    private void startApplyTask() {
        FilterApplyTask task = new FilterApplyTask();
        task.start();
    }

    /**
     * Handles the results of the activities started with request codes 890 and 891. Other codes
     * are ignored, and so is any call made while filterView is null.
     */
    public void onFilterResult(int requestCode) {
        if (filterView == null) {
            return;
        }
        switch (requestCode) {
            case 890:
                filterList = FilterManager.buildItemList(activity.getApplicationContext());
                filterView.setData(filterList);
                break;
            case 891:
                filterView.setData(FilterManager.getFilterItems(activity.getApplicationContext(), true));
                break;
            default:
        }
    }

    public void cancel(boolean exitDirectly) {
        if (exitDirectly) {
            exitFilterMode();
        }
        // Shows the source captured on entry again, which drops any previewed result.
        // filteredBitmap is not touched here.
        host.showBitmap(originalBitmap);
    }

    public void enterFilterMode() {
        backPanel.setVisibility(View.GONE);
        filterView.setData(filterList);
        filterView.selectFilter(selectedFilter);
        funcLayout.setTitle(R.string.edit_filter_title_name);
        funcLayout.setupAdjust(-8, funcListener);
        filterModePanel.setVisibility(View.VISIBLE);
        host.setTitleBarVisible(false);
        host.hideBottomMenu();
        // Captured after host.hideBottomMenu(). Every later apply starts from this bitmap.
        originalBitmap = host.getBitmap();
    }

    public void confirm(boolean exitDirectly) {
        // The reference is cleared after the result is shown, so release and later applies no
        // longer treat that bitmap as this editor's result.
        if (filteredBitmap != null) {
            host.showBitmap(filteredBitmap);
            filteredBitmap = null;
        } else {
            host.showBitmap(originalBitmap);
        }
        // Only a selection that is not ORIGINAL is added as an edit, so confirming with ORIGINAL
        // adds no filter edit.
        if (!FilterType.ORIGINAL.equals(selectedFilter.filterType)) {
            host.addFilterEdit(selectedFilter);
        }
        if (exitDirectly) {
            exitFilterMode();
        }
    }

    public void release() {
        // Both recycle calls dereference host, so they run before host is cleared. A task that
        // finishes later finds host null and drops its result.
        recycleIfUnused(originalBitmap);
        originalBitmap = null;
        recycleIfUnused(filteredBitmap);
        filteredBitmap = null;
        activity = null;
        host = null;
    }
}
