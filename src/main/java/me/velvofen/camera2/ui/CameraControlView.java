/*
 * Draws and handles the camera screen's overlay controls: a top "more" bar, a filter bar below it,
 * and a bottom capture area, with buttons stored in one list of draw states. Each item's tag sets
 * when it is shown: 0 in capture mode, 1 in the top bar, 2 in filter mode, 3 in record mode, and 4
 * in every mode. onLayout sizes the three regions, places every item and then derives touch
 * rectangles, so items must exist before the first layout. onDraw and touch hit-testing both
 * follow the current mode, and a completed tap is reported to the listener as the item's numeric
 * id.
 */
package me.velvofen.camera2.ui;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.solsator.sdk.util.ImageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.velvofen.R;
import me.velvofen.camera2.ui.drawable.AbstractDrawState;
import me.velvofen.camera2.ui.drawable.DrawState;
import me.velvofen.camera2.ui.drawable.FocusButton;
import me.velvofen.camera2.ui.drawable.FrameDrawable;
import me.velvofen.camera2.ui.drawable.SelectableButton;
import me.velvofen.camera2.ui.drawable.SingleDrawable;
import me.velvofen.camera2.ui.drawable.TextButton;

public class CameraControlView extends View {
    /**
     * Also checked while drawing the three mode buttons (ids 9, 13, 16), so hiding them takes both
     * this flag and their visibility.
     */
    private boolean frontCameraExist = true; // 是否有前置摄影头，默认有
    /**
     * Current screen mode, 0 to 3; it selects both the draw routine in onDraw and which tags
     * isItemInMode accepts for touches.
     */
    private int mode = 0;
    /**
     * Id of the item under the last ACTION_DOWN, or -1024 when the press hit no item; onRelease
     * compares against it to decide whether a tap completed.
     */
    private int pressedId = -1024;
    /**
     * Drawables keyed by resource id, filled lazily by loadDrawable so that repeated resource ids
     * do not reload from resources.
     */
    private SparseArray<Drawable> drawableCache;
    /**
     * Fill colour for the capture area and, in mode 3, the filter bar; the 0x80 alpha makes it
     * half-transparent black.
     */
    private int controlAreaColor = Color.parseColor("#80000000");
    private Drawable shutterDrawable = null;
    /**
     * Mirrors View.setEnabled; when false, onTouchEvent skips press and release handling entirely.
     */
    private boolean touchEnabled = true;
    /**
     * Vertical shift of the top bar's contents in drawMoreMode, animated by setMode when entering
     * mode 2.
     */
    private int slideOffset = 0;

    /**
     * Every control in creation order; findItemAt returns the first match, so earlier items win
     * where touch rectangles overlap.
     */
    private List<DrawState> items;
    private OnFuncClickListener funcClickListener;
    /**
     * All of these are allocated once in initObjects and then reused with set/offset, so the
     * getters hand out live objects that change on each layout.
     */
    private Rect shutterRect, filterBarRect, previewArea, cutBtnRound, topBarRect, controlAreaRect;

    public CameraControlView(Context context) {
        super(context);
        // initObjects must run first because the add*Item helpers write into the items list and
        // loadDrawable reads drawableCache.
        initObjects();
        initItems();
    }

    /**
     * Returns where to draw a caption below a rectangle: x centres the text horizontally, y is the
     * rectangle bottom plus padding plus text height, used as the baseline. Example: rect left 100
     * and width 80, text 40 wide gives x = 100 + 20 = 120; bottom 200, padding 6, text height 12
     * gives y = 218.
     */
    private PointF measureTextPosition(Rect rect, String text, Paint textPaint, int padding) {
        Rect textBoundsRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBoundsRect);

        PointF result = new PointF();

        int w = rect.width();
        int wt = textBoundsRect.width();

        result.x = rect.left + (w - wt) / 2;
        result.y = rect.bottom + padding + textBoundsRect.height();
        return result;
    }

    /**
     * Linear scan by id; returns null when no item carries the id, which the public setters check
     * before acting.
     */
    private DrawState findItemById(int id) {
        for (DrawState item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Builds a three-frame item from three resources; which frame shows is changed later by
     * setFlashStatus.
     */
    private FrameDrawable addTriStateItem(int res1, int res2, int res3, int id, int mode) {
        FrameDrawable item = new FrameDrawable(id);
        item.setDrawables(loadDrawable(res1), loadDrawable(res2), loadDrawable(res3));
        item.setTag(mode);
        items.add(item);

        return item;
    }

    /**
     * Creates every control with its id and tag; sizes come from the drawables, while positions
     * are assigned later in onLayout.
     */
    private void initItems() {
        // topBar
        moreItem = addDrawableItem(R.drawable.at_camera_more, 5, 0);

        // The switch-camera drawable is kept separately and painted in place of the three mode
        // buttons, whose sizes are taken from its intrinsic dimensions.
        shutterDrawable = loadDrawable(R.drawable.at_camera_btn_switch);
        switchCameraItem = addTextButtonItem(shutterDrawable.getIntrinsicWidth(), shutterDrawable.getIntrinsicHeight(), 9, 0);

        // Timer uses four frames; see addCycleItem for how they are filled.
        timerItem = addCycleItem(R.drawable.at_camera_timer_off, R.drawable.at_camera_timer_on, 6, 1);

        flashItem = addTriStateItem(R.drawable.at_camera_flash_off, R.drawable.at_camera_flash_auto, R.drawable.at_camera_flash_on, 7, 1);

        gridItem = addToggleItem(R.drawable.at_camera_grid_off, R.drawable.at_camera_grid_on, 8, 1);

        // The five second-row items of the top bar get ids 0 to 4, which are passed unchanged to
        // the click listener.
        ratio43Item = addRatioItem(R.drawable.at_camera_ratio_4_3, R.drawable.at_camera_ratio_4_3_active, 0, 1);
        ratio11Item = addRatioItem(R.drawable.at_camera_ratio_1_1, R.drawable.at_camera_ratio_1_1_selected, 1, 1);
        ratio169Item = addRatioItem(R.drawable.at_camera_ratio_16_9, R.drawable.at_camera_ratio_16_9_active, 2, 1);
        beautyItem = addRatioItem(R.drawable.at_camera_beauty_unselect, R.drawable.at_camera_beauty_selected, 3, 1);
        soundItem = addRatioItem(R.drawable.at_camera_sound, R.drawable.at_camera_sound_active, 4, 1);

        // Passing -1 as the second resource leaves the selected drawable null, because
        // loadDrawable returns null for -1.
        discoverItem = addRatioItem(R.drawable.at_camera_discover_bt, -1, 14, 4);

        videoModeItem = addToggleItem(R.drawable.at_camera_video_bt, R.drawable.at_camera_photomode, 10, 4);
        // Not focusable, so handleItemClick never toggles it; a tap only reaches the listener.
        videoModeItem.setFocusable(false);

        flashlightItem = addToggleItem(R.drawable.at_camera_flashlight_off, R.drawable.at_camera_flashlight_on, 11, 2);
        leftModeItem = addTextButtonItem(shutterDrawable.getIntrinsicWidth(), shutterDrawable.getIntrinsicHeight(), 13, 2);

        filterArrowItem = addDrawableItem(R.drawable.at_camera_filter_arrow, 12, 3);

        rightModeItem = addTextButtonItem(shutterDrawable.getIntrinsicWidth(), shutterDrawable.getIntrinsicHeight(), 16, 3);

        redPointItem = addDrawableItem(R.drawable.at_global_reddot, 17, 4);
        // Both red dots start hidden and are also drawn only while their parent button is visible.
        redPointItem.setVisible(false);

        secondRedPointItem = addDrawableItem(R.drawable.at_global_reddot, 19, 4);
        secondRedPointItem.setVisible(false);

        // The underline gets id -1 and is laid out as a 2-pixel strip under the top bar's first
        // row.
        underlineItem = addDrawableItem(R.drawable.at_camera_underline, -1, 1);
        captionItem = addPlainButton(R.drawable.at_camera_caption_mode, R.drawable.at_camera_caption_mode_bt_hover, 18, 4);
    }

    /**
     * Creates a two-drawable TextButton; its caption and text position are filled in later by
     * setTextItem during layout.
     */
    TextButton addRatioItem(int res, int res2, int id, int mode) {
        TextButton item = new TextButton(id);
        item.setDrawables(loadDrawable(res), loadDrawable(res2));
        item.setTag(mode);
        items.add(item);

        return item;
    }

    /**
     * Two-drawable SelectableButton; clicks on it only invalidate and notify, they do not toggle
     * its state.
     */
    SelectableButton addPlainButton(int res, int res2, int id, int mode) {
        SelectableButton item = new SelectableButton(id);
        item.setDrawables(loadDrawable(res), loadDrawable(res2));
        item.setTag(mode);
        items.add(item);

        return item;
    }

    // Place the item at small / (small + big) of the free width, vertically centered
    private void centerHorizontal(Rect cord, Rect item, int small, int big) {
        // Free width divided into small + big parts; the item's left edge sits after `small`
        // parts. Example: cord 300 wide, item 60, small 1, big 2: free 240, offset 80, so left =
        // cord.left + 80; with small 2, big 1 it is cord.left + 160.
        int offset = (cord.width() - item.width()) / (big + small);

        item.offsetTo(cord.left + offset * small, cord.top + (cord.height() - item.height()) / 2);
    }

    // Manually center the item inside the screen
    private void centerRect(Rect screenRect, Rect item, int width, int height) {
        // Ignores item's current size and uses the given width and height. Example: screen 0..1080
        // with width 200 gives left 440 and right 640.
        item.left = screenRect.left + (screenRect.width() - width) / 2;
        item.top = screenRect.top + (screenRect.height() - height) / 2;
        item.right = item.left + width;
        item.bottom = item.top + height;
    }

    /**
     * Decides which items accept touches in the current mode; the tag sets match the ones each
     * draw routine paints, so only drawn items can be hit.
     */
    private boolean isItemInMode(DrawState item) {
        int tag = item.getTag();

        // Mode 2 also accepts tag 0 because drawMoreMode paints the capture area beneath the top
        // bar.
        switch (mode) {
            case 0:
                if ((tag == 0 || tag == 4) && item.isVisible()) {
                    return true;
                }
                break;
            case 1:
                if ((tag == 2 || tag == 4) && item.isVisible()) {
                    return true;
                }
                break;
            case 2:
                if ((tag == 1 || tag == 4 || tag == 0) && item.isVisible()) {
                    return true;
                }
                break;
            case 3:
                if ((tag == 4 || tag == 3) && item.isVisible()) {
                    return true;
                }
        }

        return false;
    }

    /**
     * Picks the mode button whose position the shutter drawable moves to: modes 0 and 2 use the
     * switch-camera button, 1 the left filter-bar button, 3 the right one.
     */
    private Rect getModeBounds(int m) {
        switch (m) {
            case 0:
            case 2:
                return switchCameraItem.bounds;
            case 1:
                return leftModeItem.bounds;
            case 3:
                return rightModeItem.bounds;
            default:
                return null;
        }
    }

    /**
     * Splits the capture area into a left strip (previewArea), a centred strip of the same width
     * (cutBtnRound), and a right strip for the discover button, then places the caption and video
     * buttons in the gaps.
     */
    private void layoutCaptureMode(Rect bounds) {
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.camera_fun_margin_h);
        int innerItemWidth = getContext().getResources().getDimensionPixelSize(R.dimen.camera_contral_main_btn_width);
        // Strip width is the smaller of a third of the area and the main button dimension, so
        // three strips always fit in the width.
        int btStripWith = Math.min(bounds.width() / 3, innerItemWidth);

        // previewArea only records the left strip's rectangle for callers; no item is placed in it
        // here.
        previewArea.set(bounds.left + margin, bounds.top, bounds.left + btStripWith + margin, bounds.bottom);
        // middle part
        cutBtnRound.set(0, 0, btStripWith, bounds.height());
        // cutBtnRound starts at the origin and is then moved so it is centred in bounds.
        centerRect(bounds, cutBtnRound, cutBtnRound.width(), cutBtnRound.height());

        layoutDiscover(bounds, btStripWith, margin);
        // red dot sits at the top right of the discover button
        redPointItem.bounds.offsetTo(discoverItem.bounds.right, discoverItem.bounds.top - redPointItem.bounds.height());

        // Gap between the centre strip and the right strip; the video button goes one third of the
        // way across it.
        Rect videoModebt = new Rect(cutBtnRound.right, bounds.top, bounds.right - btStripWith, bounds.bottom);
        centerHorizontal(videoModebt, videoModeItem.bounds, 1, 2);

        // Gap from the left strip width to the centre strip; the caption button goes two thirds of
        // the way across, towards the centre.
        Rect captionModebt = new Rect(btStripWith, bounds.top, cutBtnRound.left, bounds.bottom);
        centerHorizontal(captionModebt, captionItem.bounds, 2, 1);
        // Places the dot's top-left corner on the caption button's top-right corner.
        secondRedPointItem.bounds.offsetTo(captionItem.bounds.right, captionItem.bounds.top);
    }

    /**
     * Positions the discover icon in the right strip with its caption text below it, sizing by
     * whichever of icon and text is wider.
     */
    private void layoutDiscover(Rect bounds, int btStripWidth, int margin) {
        String str = getContext().getResources().getString(R.string.discover);
        // space between the discover text and its button
        int discoverBtnTextSpace = getContext().getResources().getDimensionPixelSize(R.dimen.camera_discover_btn_text_padding);

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(ImageHelper.dpToPx(getContext(), 10.0F));
        textPaint.setColor(0x99FFFFFF);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(str, 0, str.length(), textBounds);

        // Wider of text and icon, so the centring below keeps the whole label inside the strip.
        int textLength = Math.max(textBounds.width(), discoverItem.bounds.width());

        // Discover bt Height = discover icon height + text Height + spance between
        int discoverBtnHeight = discoverItem.bounds.height() + discoverBtnTextSpace + textBounds.height();

        // x centres textLength in the right strip, then shifts left by margin; for strip 200 and
        // textLength 60 it is bounds.right - 200 + 70 - margin. y centres icon, gap and text as
        // one block, then adds a fixed vertical offset.
        discoverItem.bounds.offsetTo(bounds.right - btStripWidth + (btStripWidth - textLength) / 2 - margin,
                (bounds.top + (bounds.height() - discoverBtnHeight) / 2) +
                getContext().getResources().getDimensionPixelSize(R.dimen.camera_fun_discover_oft_v));

        setTextItem(discoverItem, str, textPaint, discoverBtnTextSpace);
    }

    /**
     * Derives touch rectangles after layout; they are larger than the drawn bounds so small icons
     * are easier to hit. Must run after all layout* methods.
     */
    private void updateTouchRects() {
        if (items == null || items.isEmpty()) {
            return;
        }

        // updateBounds runs for every item before its bounds are read, including items that get a
        // specific touch rectangle below.
        for (DrawState d : items) {
            d.updateBounds();
            Rect bounds = d.getBounds();
            int tag = d.getTag();
            // Only top-bar items get the generic rectangles here; the rest are assigned
            // individually afterwards.
            if (tag != 1) {
                continue;
            }
            // Captioned top-bar items reach from the top of the view down to their text baseline;
            // other top-bar items reach down to the bar's bottom. Both widen by 10 pixels per
            // side.
            if (d instanceof TextButton) {
                ((AbstractDrawState) d).touchBounds = new Rect(bounds.left - 10, 0, bounds.right + 10,
                        (int) ((TextButton) d).textY);
            } else {
                ((AbstractDrawState) d).touchBounds = new Rect(bounds.left - 10, bounds.top - 20, bounds.right + 10, topBarRect.bottom);
            }
        }

        // Filter-bar items span the bar's full height; the mode button on the right extends to the
        // bar's right edge and the flashlight from the bar's left edge.
        filterArrowItem.touchBounds = new Rect(filterArrowItem.getBounds().left - 50, filterBarRect.top, filterArrowItem.getBounds().right + 50, filterBarRect.bottom);
        rightModeItem.touchBounds = new Rect(rightModeItem.getBounds().left - 50, filterBarRect.top, filterBarRect.right, filterBarRect.bottom);
        flashlightItem.touchBounds = new Rect(filterBarRect.left, filterBarRect.top, flashlightItem.getBounds().right + 50, filterBarRect.bottom);
        // Shares the same Rect instance as rightModeItem; they never compete because their tags
        // belong to different modes.
        leftModeItem.touchBounds = rightModeItem.touchBounds;
        moreItem.touchBounds = new Rect(topBarRect.left, moreItem.getBounds().top, moreItem.getBounds().right + 20, topBarRect.bottom);
        switchCameraItem.touchBounds = new Rect(switchCameraItem.getBounds().left - 20, switchCameraItem.getBounds().top, topBarRect.right, topBarRect.bottom);
        discoverItem.touchBounds = new Rect(discoverItem.getBounds().left - 10, discoverItem.getBounds().top - 10, discoverItem.getBounds().right + 10, (int) discoverItem.textY);
        videoModeItem.touchBounds = new Rect(cutBtnRound.right, videoModeItem.getBounds().top - 30, videoModeItem.getBounds().right + 10, videoModeItem.getBounds().bottom + 30);
        captionItem.touchBounds = new Rect(captionItem.getBounds().left - 30, captionItem.getBounds().top - 30, cutBtnRound.left, captionItem.getBounds().bottom + 30);
    }

    /**
     * Single-drawable item used for static icons such as the arrow, the dots and the underline.
     */
    SingleDrawable addDrawableItem(int res, int id, int mode) {
        SingleDrawable item = new SingleDrawable(id);
        item.setDrawables(loadDrawable(res));
        item.setTag(mode);
        items.add(item);

        return item;
    }

    private void layoutFilterBar(Rect bounds, int padding) {
        // offsetTo places each button at an absolute position. Both buttons are
        // centred using the flashlight's height.
        flashlightItem.bounds.offsetTo(bounds.left + padding, bounds.top + (bounds.height() - flashlightItem.bounds.height()) / 2);
        // Vertical position reuses the flashlight's height, as the comment above says.
        leftModeItem.bounds.offsetTo(bounds.right - padding - leftModeItem.bounds.width(), bounds.top + (bounds.height() - flashlightItem.bounds.height()) / 2);

        // Right mode button occupies exactly the left mode button's place, since only one of them
        // is shown per mode.
        rightModeItem.bounds.set(leftModeItem.bounds);

        centerRect(bounds, filterArrowItem.getBounds(), filterArrowItem.getBounds().width(), filterArrowItem.getBounds().height());
    }

    /**
     * Lays out the top bar: a second row of ratio, beauty and sound buttons at a fixed top margin,
     * and a first row starting at firstRowHeight containing more, timer, flash, grid and switch
     * camera.
     */
    private void layoutMoreMenu(Rect bounds, int margin) {
        int firstRowHeight = getContext().getResources().getDimensionPixelSize(R.dimen.camera_more_second_height),
                firstRowPadding = getContext().getResources().getDimensionPixelSize(R.dimen.camera_more_first_padding_h),
                secondRowTopMargin = getContext().getResources().getDimensionPixelSize(R.dimen.camera_more_second_margin_top), // 第二排距
                secondRowDis = getContext().getResources().getDimensionPixelSize(R.dimen.camera_more_second_dis),
                secondRowTextSpace = getContext().getResources().getDimensionPixelSize(R.dimen.camera_more_second_text_padding);

        // Second row's top edge; every second-row button is aligned to it.
        int secondRowTop = bounds.top + secondRowTopMargin;

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(ImageHelper.dpToPx(getContext(), 10.0F));
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);

        // offset adds to the current position, so these three ratio buttons land at the given
        // coordinates only while their bounds start at the origin; each is chained after the
        // previous one's right edge plus secondRowDis.
        ratio43Item.bounds.offset(bounds.left + margin, secondRowTop);
        setTextItem(ratio43Item, "3:4", textPaint, secondRowTextSpace);

        ratio11Item.bounds.offset(ratio43Item.bounds.right + secondRowDis, secondRowTop);
        setTextItem(ratio11Item, "1:1", textPaint, secondRowTextSpace);

        ratio169Item.bounds.offset(ratio11Item.bounds.right + secondRowDis, secondRowTop);
        setTextItem(ratio169Item, "9:16", textPaint, secondRowTextSpace);

        // Sound is right-aligned with the margin, and beauty is placed to its left, separated by
        // the same gap as the ratio buttons.
        soundItem.bounds.offsetTo(bounds.right - margin - soundItem.bounds.width(), secondRowTop);
        String str = getContext().getResources().getString(R.string.camera_bt_sound);
        setTextItem(soundItem, str, textPaint, secondRowTextSpace);

        beautyItem.bounds.offsetTo(soundItem.bounds.left - secondRowDis - beautyItem.bounds.width(), secondRowTop);
        str = getContext().getResources().getString(R.string.camera_bt_beauty);
        setTextItem(beautyItem, str, textPaint, secondRowTextSpace);

        // first row
        Rect firstRowBounds = new Rect(bounds.left, bounds.top + firstRowHeight, bounds.right, bounds.bottom);

        // Two-pixel line across the bar at the first row's top edge.
        underlineItem.bounds.set(firstRowBounds.left, firstRowBounds.top, firstRowBounds.right, firstRowBounds.top + 2);
        moreItem.bounds.offset(firstRowBounds.left + firstRowPadding, firstRowBounds.top + (firstRowBounds.height() - moreItem.bounds.height()) / 2);
        // 摄像头
        switchCameraItem.bounds.offsetTo(firstRowBounds.right - firstRowPadding - switchCameraItem.bounds.width(), firstRowBounds.top + (firstRowBounds.height() - switchCameraItem.bounds.height()) / 2);

        // Flash is centred between more and switch camera; timer is then centred between more and
        // flash, and grid between flash and switch camera, so flash must be placed first.
        Rect bar = new Rect(moreItem.bounds.right, firstRowBounds.top, switchCameraItem.bounds.left, firstRowBounds.bottom);
        centerRect(bar, flashItem.bounds, flashItem.bounds.width(), flashItem.bounds.height());
        centerRect(new Rect(moreItem.bounds.right, firstRowBounds.top, flashItem.bounds.left, firstRowBounds.bottom), timerItem.bounds, timerItem.bounds.width(), timerItem.bounds.height());
        centerRect(new Rect(flashItem.bounds.right, firstRowBounds.top, switchCameraItem.bounds.left, firstRowBounds.bottom), gridItem.bounds, gridItem.bounds.width(), gridItem.bounds.height());
    }

    /**
     * Returns null for -1. The first load of a resource stores the drawable in the cache and
     * returns it; later loads return mutate() of that cached drawable.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Drawable loadDrawable(int res) {
        if (res == -1) {
            return null;
        }

        Drawable drawable = drawableCache.get(res);
        if (drawable == null) {
            // The two-argument getDrawable with a theme is used above Lollipop; otherwise the
            // single-argument form.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                drawable = getContext().getResources().getDrawable(res, null);
            } else {
                drawable = getContext().getResources().getDrawable(res);
            }
            drawableCache.put(res, drawable);
            return drawable;
        } else {
            return drawable.mutate();
        }
    }

    /**
     * 设置按钮下方的文字、画笔以及文字的绘制位置。
     */
    private void setTextItem(TextButton btn, String item, Paint paint, int space) {
        // Stores the caption and paint on the button, then records where the caption's baseline is
        // drawn beneath its current bounds, so bounds must be placed before this call.
        btn.text = item;
        btn.textPaint = paint;

        PointF ltPoint = measureTextPosition(btn.bounds, item, paint, space);
        btn.textX = ltPoint.x;
        btn.textY = ltPoint.y;
    }

    /**
     * 添加一个切换按钮,多个状态中取一
     */
    private FrameDrawable addCycleItem(int res, int res2, int id, int mode) {
        // Four frames: the first from res, the remaining three all sharing res2's drawable.
        FrameDrawable item = new FrameDrawable(id);

        Drawable d2 = loadDrawable(res2);

        item.setDrawables(loadDrawable(res), d2, d2, d2);
        item.setTag(mode);
        items.add(item);

        return item;
    }

    /**
     * Resets the shutter drawable when the pressed item is a button.
     */
    private void updatePressedItem() {
        // Clears the shutter drawable's pressed look when the release did not complete a tap on
        // the pressed item.
        DrawState pressedItem = findItemById(pressedId);
        if (pressedItem != null && pressedItem instanceof SelectableButton) {
            shutterDrawable.setState(EMPTY_STATE_SET);
            invalidate();
        }
    }

    /**
     * Returns the live rectangle, which is overwritten on each layout.
     */
    public Rect getCutBtnRound() {
        return cutBtnRound;
    }

    public int getMode() {
        return mode;
    }

    public Rect getPreviewArea() {
        return previewArea;
    }

    public boolean getRedPointVisible() {
        return redPointItem.isVisible();
    }

    /**
     * Paints tag 0 and 4 items; the switch-camera item is painted through shutterDrawable, whose
     * bounds come from onLayout or the setMode animation.
     */
    private void drawCaptureMode(Canvas canvas) {
        for (DrawState item : items) {
            int tag = item.getTag();
            if (!(tag == 0 || tag == 4)) {
                continue;
            }
            if (!item.isVisible()) {
                continue;
            }
            // Ids 17 and 19 are the red dots; each is drawn only while its parent button (discover
            // or caption) is visible.
            switch (item.getId()) {
                case 9: // switch camera
                    if (!frontCameraExist) {
                        continue;
                    }
                    shutterDrawable.draw(canvas);
                    break;
                case 17: // discover red dot
                    if (!discoverItem.isVisible()) {
                        break;
                    }
                    item.drawTo(canvas);
                    break;
                case 19: // caption red dot
                    if (!captionItem.isVisible()) {
                        break;
                    }
                    item.drawTo(canvas);
                    break;
                default:
                    item.drawTo(canvas);
            }
        }
    }

    /**
     * Filter-mode drawing: tag 2 and 4 items, with the left mode button (id 13) painted via
     * shutterDrawable at that button's bounds.
     */
    private void drawFilterMode(Canvas canvas) {
        for (DrawState item : items) {
            // 不绘制无关的模式
            if (item.getTag() != 2 && item.getTag() != 4) {
                continue;
            }
            if (!item.isVisible()) {
                continue;
            }
            switch (item.getId()) {
                case 13:
                    if (!frontCameraExist) {
                        continue;
                    }
                    // Resets the shared shutter drawable's bounds to this button every frame.
                    shutterDrawable.setBounds(item.getBounds());
                    shutterDrawable.draw(canvas);
                    break;
                case 17:
                    if (!discoverItem.isVisible()) {
                        break;
                    }
                    item.drawTo(canvas);
                    break;
                case 19:
                    if (!captionItem.isVisible()) {
                        break;
                    }
                    item.drawTo(canvas);
                    break;
                default:
                    item.drawTo(canvas);
            }
        }
    }

    /**
     * Record-mode drawing: tag 3 and 4 items, with the right mode button (id 16) painted via
     * shutterDrawable.
     */
    private void drawRecordMode(Canvas canvas) {
        for (DrawState item : items) {
            if (!item.isVisible()) {
                continue;
            }
            int mode = item.getTag();
            if (mode != 3 && mode != 4) {
                continue;
            }
            switch (item.getId()) {
                case 16:
                    if (!frontCameraExist) {
                        continue;
                    }
                    shutterDrawable.setBounds(item.getBounds());
                    shutterDrawable.draw(canvas);
                    break;
                case 17:
                    if (!discoverItem.isVisible()) {
                        break;
                    }
                    item.drawTo(canvas);
                    break;
                case 19:
                    if (!captionItem.isVisible()) {
                        break;
                    }
                    item.drawTo(canvas);
                    break;
                default:
                    item.drawTo(canvas);
            }
        }
    }

    /**
     * Draws the capture area first, then the top bar on top of it, clipped to the bar's rectangle.
     */
    private void drawMoreMode(Canvas canvas) {
        drawCaptureMode(canvas);
        // save/restore limits the clip and translation to the top bar, so later drawing is
        // unaffected.
        canvas.save();
        canvas.clipRect(topBarRect);
        // Clip is set before translating, so it stays fixed while contents slide; with slideOffset
        // equal to the bar height the contents sit below the clip and are hidden, and at 0 they
        // are in place.
        canvas.translate(0, slideOffset);
        // The shared paint is reused here after onDraw filled with it; only its colour is changed.
        paint.setColor(0x40000000);

        canvas.drawRect(topBarRect, paint);

        // Top-bar items (tag 1) are drawn inside the translated canvas.
        for (DrawState item : items) {
            if (!item.isVisible()) {
                continue;
            }
            if (item.getTag() != 1) {
                continue;
            }
            item.drawTo(canvas);
        }
        canvas.restore();
    }

    /**
     * Runs when press and release hit the same item: SelectableButtons just redraw, FocusButtons
     * toggle if focusable, and then the listener always receives the id.
     */
    private void handleItemClick(DrawState item) {
        if (item instanceof SelectableButton) {
            // Only the three mode buttons share the shutter drawable, so only they need its
            // pressed state cleared.
            if (pressedId == 9 || pressedId == 16 || pressedId == 13) {
                shutterDrawable.setState(EMPTY_STATE_SET);
            }
            invalidate();
        } else if (item instanceof FocusButton) {
            FocusButton focusBt = (FocusButton) item;
            if (focusBt.isFocusable()) {
                focusBt.toggleFocus();
                invalidate();
            }
        }

        // The listener is optional; without one the tap changes only local state.
        if (funcClickListener != null) {
            funcClickListener.onClick(pressedId);
        }
    }

    /**
     * Records the item under the finger and reports whether one was found; the mode buttons 9, 13
     * and 16 show the pressed state on the shared shutter drawable.
     */
    private boolean onPress(int x, int y) {
        DrawState item = findItemAt(x, y);

        boolean touchHandled = false;
        if (item != null) {
            touchHandled = true;
            pressedId = item.getId();

            if (pressedId == 9 || pressedId == 13 || pressedId == 16) {
                shutterDrawable.setState(PRESSED_ENABLED_STATE_SET);
                invalidate();
            }
        } else {
            // No item under the finger; onRelease then returns without doing anything.
            pressedId = -1024;
        }

        return touchHandled;
    }


    /**
     * A tap completes only if the release lands on the same item that was pressed; release on
     * another item or on empty space only clears the pressed look.
     */
    private void onRelease(int x, int y) {
        DrawState item = findItemAt(x, y);
        if (item != null && pressedId != -1024) {
            if (item.getId() != pressedId) {
                updatePressedItem();
            } else {
                handleItemClick(item);
            }
        } else if (pressedId == -1024) {
            // Nothing was pressed, so there is no state to reset.
            return;
        } else {
            updatePressedItem();
        }
    }

    /**
     * Hides the three mode buttons together; the draw routines also skip them through
     * frontCameraExist.
     */
    public void setFrontCameraExist(boolean exist) {
        this.frontCameraExist = exist;
        switchCameraItem.setVisible(exist);
        leftModeItem.setVisible(exist);
        rightModeItem.setVisible(exist);
    }

    /**
     * From Android 10 an edge swipe means back; over this bar the swipes stay with the bar.
     */
    public void adjustForAndroidQ() {
        // Each layout pass excludes the whole view from system back gestures, using local
        // coordinates from 0 to the new width and height.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                setSystemGestureExclusionRects(Collections.singletonList(new Rect(0, 0, right - left, bottom - top)));
            }
        });
    }

    public void disableFlashItem() {
        flashItem.setVisible(false);
    }

    /**
     * Takes a flash drawable resource id as the status: auto focuses the item, off resets it, on
     * shows frame 2; any other value only triggers a redraw.
     */
    public void setFlashStatus(int status) {
        switch (status) {
            case R.drawable.at_camera_flash_auto:
                flashItem.setFocused();
                break;
            case R.drawable.at_camera_flash_off:
                flashItem.resetState();
                break;
            case R.drawable.at_camera_flash_on:
                flashItem.setFrame(2);
                break;
        }
        invalidate();
    }

    /**
     * Switches mode, animating the shutter drawable's top over 255 ms to the new mode button; in
     * mode 2 the top bar contents also slide from the bar's height to 0.
     */
    public void setMode(int m) {
        if (mode == m) {
            return;
        }

        mode = m;
        // Only modes 0 to 3 have a button; getModeBounds returns null for any other mode.
        Rect target = getModeBounds(m);
        // animate the shutter drawable to the button of the new mode
        if (target.top != shutterRect.top) {
            ValueAnimator animation = ValueAnimator.ofInt(shutterRect.top, target.top);
            animation.setDuration(255L);
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int offset = (int) animation.getAnimatedValue();
                    shutterRect.offsetTo(shutterRect.left, offset);
                    shutterDrawable.setBounds(shutterRect);
                    CameraControlView.this.invalidate();
                }
            });
            animation.start();
        }

        if (mode == 2) {
            // Animating slideOffset from the bar height to 0 makes drawMoreMode slide the bar
            // contents up into view.
            ValueAnimator anm = ValueAnimator.ofInt(topBarRect.height(), 0);
            anm.setDuration(255L);
            anm.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    slideOffset = (int) animation.getAnimatedValue();
                    CameraControlView.this.invalidate();
                }
            });
            anm.start();
        } else {
            invalidate();
        }
    }

    /**
     * Receives the id of a tapped item, for example 7 for flash or 10 for the video toggle.
     */
    public interface OnFuncClickListener {
        void onClick(int id);
    }

    private Paint paint;

    /**
     * Allocates reusable containers and rectangles; onLayout and the layout helpers then overwrite
     * them in place.
     */
    private void initObjects() {
        drawableCache = new SparseArray<>();
        items = new ArrayList<>();
        cutBtnRound = new Rect();
        topBarRect = new Rect();
        controlAreaRect = new Rect();
        previewArea = new Rect();
        filterBarRect = new Rect();

        shutterRect = new Rect();
        paint = new Paint();
    }

    /**
     * Despite the name, sets the item's visibility, then redraws even when the id is unknown.
     */
    public void setItemSelected(int id, boolean select) {
        DrawState item = findItemById(id);
        if (item != null) {
            item.setVisible(select);
        }
        invalidate();
    }

    /**
     * Only FocusButton items react; true sets them focused, false resets them, and redraw happens
     * only in that case.
     */
    public void setToggleItem(int id, boolean select) {
        DrawState item = findItemById(id);
        if (item != null && item instanceof FocusButton) {
            if (select) {
                ((FocusButton) item).setFocused();
            } else {
                ((FocusButton) item).resetState();
            }
            invalidate();
        }
    }

    /**
     * Hit-test: the first item in list order that belongs to the current mode, contains the point
     * in its touch rectangle, and is enabled.
     */
    private DrawState findItemAt(int x, int y) {
        for (DrawState item : items) {
            if (isItemInMode(item) && item.getTouchBounds().contains(x, y) && item.isEnabled()) {
                return item;
            }
        }
        return null;
    }

    /**
     * No redraw here; a disabled item keeps its look but findItemAt ignores it.
     */
    public void setItemEnabled(int id, boolean enabled) {
        DrawState item = findItemById(id);
        if (item != null) {
            item.setEnabled(enabled);
        }

    }

    /**
     * Takes effect on the next onDraw; nothing is invalidated here.
     */
    public void setControlAreaColor(int color) {
        controlAreaColor = color;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paint is reset each frame because drawMoreMode and earlier frames leave their colour on
        // it.
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(controlAreaColor);
        canvas.drawRect(this.controlAreaRect, paint);
        // Only record mode fills the filter bar with the control area colour.
        if (mode == 3) {
            canvas.drawRect(filterBarRect, paint);
        }
        if (items == null || items.isEmpty()) {
            return;
        }
        switch (mode) {
            case 0:
                drawCaptureMode(canvas);
                break;
            case 1:
                drawFilterMode(canvas);
                break;
            case 2:
                drawMoreMode(canvas);
                break;
            case 3:
                drawRecordMode(canvas);
                break;
        }
    }

    /**
     * Regions are recalculated only when size or position changed: top bar at the top, filter bar
     * below it, and the capture area taking the rest.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            int moreliBar = getContext().getResources().getDimensionPixelSize(R.dimen.camera_more_layout_height);
            int filterWheelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.camera_filter_wheel_height);
            int margin = getContext().getResources().getDimensionPixelSize(R.dimen.camera_more_second_margin_h);
            topBarRect.set(0, 0, right, moreliBar);
            // Capture area runs from below the filter bar to the view's height (bottom - top).
            controlAreaRect.set(left, topBarRect.bottom + filterWheelHeight, right, bottom - top);
            filterBarRect.set(left, topBarRect.bottom, right, topBarRect.bottom + filterWheelHeight);

            // Order matters: items are positioned first, touch rectangles come from those
            // positions, and the shutter is placed last at the switch-camera button.
            layoutMoreMenu(topBarRect, margin);
            layoutFilterBar(filterBarRect, margin);
            layoutCaptureMode(controlAreaRect);
            updateTouchRects();
            // shutterRect starts on the switch-camera button, the target for modes 0 and 2.
            shutterRect.set(switchCameraItem.bounds);
            shutterDrawable.setBounds(shutterRect);
        }
    }

    /**
     * Press and release go to onPress/onRelease; the event is consumed if an item was pressed, if
     * View's own handling consumes it, or if in mode 2 the touch falls on the top bar.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        // In mode 2 the top bar covers the preview, so touches on it are swallowed even when no
        // item is hit.
        boolean isFullScreen = false;
        if (mode == 2 && topBarRect.contains(x, y)) {
            isFullScreen = true;
        }

        boolean isTouchHandled = false;
        // Returning false on ACTION_DOWN means Android sends no later events of that gesture here,
        // so onRelease runs only after a consumed down.
        if (touchEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouchHandled = onPress(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    onRelease(x, y);
                    break;
            }
        } else {
            isTouchHandled = false;
        }

        // ACTION_UP never sets isTouchHandled, so it relies on super or the mode-2 top-bar rule.
        if (!isTouchHandled && !super.onTouchEvent(ev)) {
            // the opened top bar consumes touches on it
            if (isFullScreen) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public void setFuncClickListener(OnFuncClickListener l) {
        funcClickListener = l;
    }

    /**
     * References to individual items in the shared list, set in initItems and used by layout and
     * touch code.
     */
    private SingleDrawable moreItem;
    private SelectableButton switchCameraItem;
    private FrameDrawable timerItem, flashItem;
    private FocusButton gridItem;
    private TextButton ratio43Item;
    private TextButton ratio11Item;
    private TextButton ratio169Item;
    private TextButton beautyItem;
    private TextButton soundItem;
    private FocusButton videoModeItem;
    private TextButton discoverItem;
    private SelectableButton captionItem;
    /**
     * These three are drawn through the list like the others but positioned relative to other
     * buttons.
     */
    private SingleDrawable redPointItem, secondRedPointItem, underlineItem;
    private FocusButton flashlightItem;
    private SelectableButton leftModeItem;
    private SingleDrawable filterArrowItem;
    private SelectableButton rightModeItem;

    /**
     * Two-state item; handleItemClick toggles it on tap while it is focusable.
     */
    private FocusButton addToggleItem(int res1, int res2, int id, int mode) {
        FocusButton item = new FocusButton(id);

        item.setDrawables(loadDrawable(res1), loadDrawable(res2));
        item.setTag(mode);
        items.add(item);

        return item;
    }

    /**
     * Item with an explicit size and no drawables, used for the three mode buttons that are
     * painted through shutterDrawable.
     */
    SelectableButton addTextButtonItem(int w, int h, int id, int mode) {
        SelectableButton item = new SelectableButton(id, w, h);
        item.setTag(mode);
        items.add(item);

        return item;
    }

    /**
     * Keeps touchEnabled in step with the view's enabled flag, so disabling the view also stops
     * item handling in onTouchEvent.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        touchEnabled = enabled;
    }
}
