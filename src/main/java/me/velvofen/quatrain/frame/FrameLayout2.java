/*
 * Maps a frame description's design-space rectangles (overall size, photo, words, sign) onto a
 * widget, then fits a loaded image inside the mapped photo area. initWithSize computes a base
 * scale, builds a matrix that centers the scaled frame, maps every rectangle through it and places
 * the decorate rectangle. setImageSize records the image dimensions, and whichever of these two
 * calls comes second runs refresh, which computes the image scale and offset and notifies the
 * listener. Changes to scale or offset set a dirty flag that stays until clearDirty, and reset
 * clears the laid-out and sized flags so both calls are needed again.
 */
package me.velvofen.quatrain.frame;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.util.ImageHelper;

import java.util.List;

import me.velvofen.quatrain.frame.base.Area;
import me.velvofen.quatrain.frame.base.Decorate;
import me.velvofen.quatrain.frame.base.Describe;

public class FrameLayout2 {

    // Basic Information
    protected int widgetWidth;
    protected int widgetHeight;
    /**
     * Shared by all instances; copied into margin and subtracted from widget height before fitting
     * and centering.
     */
    protected static int defaultMargin = 60;
    protected int margin;
    /**
     * Two times 15dp, taken off the widget width only in computeBaseScale; buildMatrix still
     * centers across the full width.
     */
    protected int padding;

    protected int imageWidth;
    protected int imageHeight;

    // Expected Rect
    private RectF sizeRect;
    private RectF photoFrameRect;
    private RectF wordsFrameRect;
    private RectF decorateRect;
    private RectF signFrameRect;
    private RectF cornerRect;

    // Scaled Rect
    private RectF frameRect;  // Layout Rect
    private RectF photoRect; // Photo Rect
    private RectF wordsRect; // Words Rect
    private RectF signRect; // sign rect;

    // Expected Size
    private float left;
    private float top;

    // Expected Scale
    private boolean fitToWidth = true;
    protected float baseScale;
    /**
     * Starts at -1 so the first real scale passed to setLastScale differs and marks the layout
     * dirty.
     */
    private float lastScale = -1;
    private float maxScale = 1;

    private float displayScale = 1;
    private float scale = 1;

    private float offsetX;
    private float offsetY;

    /**
     * laidOut is set by initWithSize and sized by setImageSize; refresh runs only when the other
     * flag is already true.
     */
    private boolean laidOut = false;
    private boolean sized = false;
    private boolean dirty = false;
    private boolean hidden = false;
    private boolean customAlign = false;
    private boolean customFontSize = false;
    private boolean consumed = false;

    private Describe describe;
    private Matrix matrix;

    private Listener listener;


    public FrameLayout2(Describe describe) {
        this.describe = describe;
        sizeRect = new RectF(0, 0, this.describe.getSize().getWidth(), this.describe.getSize().getHeight());
        // Areas hold x, y, width and height; they become left, top, right and bottom here.
        photoFrameRect = new RectF(this.describe.getPhotoFrame().getX(), this.describe.getPhotoFrame().getY(),
                this.describe.getPhotoFrame().getX() + this.describe.getPhotoFrame().getWidth(),
                this.describe.getPhotoFrame().getY() + this.describe.getPhotoFrame().getHeight());
        wordsFrameRect = new RectF(this.describe.getWordsFrame().getX(), this.describe.getWordsFrame().getY(),
                this.describe.getWordsFrame().getX() + this.describe.getWordsFrame().getWidth(),
                this.describe.getWordsFrame().getY() + this.describe.getWordsFrame().getHeight());

        Area area = this.describe.getSignFrame();
        if (area != null) {
            signFrameRect = new RectF(area.getX(), area.getY(),
                    area.getX() + area.getWidth(), area.getY() + area.getHeight());
        } else {
            // Without a sign area this is a 1-by-0 rect at the origin, which getSignOrientation
            // reports as HORIZONTAL because width 1 exceeds height 0.
            signFrameRect = new RectF(0, 0, 1, 0);
        }
        padding = ImageHelper.dpToPx(SolsatorSdk.appContext, 15f) * 2;
        margin = defaultMargin;
    }

    /**
     * Scales first, then translates, so the scaled sizeRect is centered horizontally in the widget
     * and vertically in the height left after the margin. Example: widget 1080x1920, margin 60,
     * size 300x400, scale 2 gives 600x800, offsetX (1080-600)/2 = 240 and offsetY (1860-800)/2 =
     * 530; integer division drops any half pixel.
     */
    private Matrix buildMatrix(RectF result, float scale) {
        Matrix matrix = new Matrix();
        int fHeight = widgetHeight - margin;
        int wRectWidth = (int) (getSizeRect().width() * scale);
        int wRectHeight = (int) (getSizeRect().height() * scale);
        int offsetX = (widgetWidth - wRectWidth) / 2;
        int offsetY = (fHeight - wRectHeight) / 2;
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        matrix.mapRect(result, sizeRect);
        return matrix;
    }

    public static String captionPath(String fileName) {
        // TextUtils.isEmpty also covers null, so both null and "" give "".
        if (TextUtils.isEmpty(fileName)) return "";

        return "caption/" + fileName + ".png";
    }

    private void updateRects(float scale) {
        // Writes into the rects allocated by initWithSize; the matrix is kept for getMatrix.
        matrix = buildMatrix(frameRect, scale);
        matrix.mapRect(photoRect, photoFrameRect);
        matrix.mapRect(wordsRect, wordsFrameRect);
        matrix.mapRect(signRect, signFrameRect);
    }

    private void layoutDecorate() {
        //compute the margin of words frame to photo frame.
        float diffX = photoRect.centerX() - wordsRect.centerX();
        float diffY = photoRect.centerY() - wordsRect.centerY();

        // Compares the photo and words centers: a larger vertical gap gives a strip across the
        // frame, otherwise words to the right of the photo (diffX < 0) give rectRight and the rest
        // give rectLeft; an exact tie takes the side branch.
        RectF decorateRect = Math.abs(diffX) < Math.abs(diffY) ? rectVertical() : diffX < 0 ? rectRight() : rectLeft();
        setDecorateRect(decorateRect);
    }

    private RectF rectRight() {
        float h = getFrameRect().height();
        // Full frame height, with the width keeping the words frame's aspect ratio: words 100x200
        // and frame height 800 give w = 400, placed 20 px in from the widget's right edge.
        float w = getWordsFrameRect().width() * h / getWordsFrameRect().height();
        return new RectF(widgetWidth - (int) w - 20, getFrameRect().top, widgetWidth - 20, getFrameRect().bottom);
    }

    private RectF rectLeft() {
        float h = getFrameRect().height();
        float w = getWordsFrameRect().width() * h / getWordsFrameRect().height();
        return new RectF(20, getFrameRect().top, 20 + w, getFrameRect().bottom);
    }

    private RectF rectVertical() {
        float w = getFrameRect().width();
        float h = getWordsFrameRect().height() * w / getWordsFrameRect().width();
        // The strip starts at the words top when there is no sign area or when it ends above the
        // sign top; otherwise it is moved up so its bottom meets the sign top.
        if (describe.getSignFrame() == null || getWordsRect().top + (int)h < getSignRect().top) { // the words frame is above the sign frame
            return new RectF(getFrameRect().left, getWordsRect().top,  getFrameRect().right, getWordsRect().top + (int)h);
        } else {
            return new RectF(getFrameRect().left, getSignRect().top - (int)h,  getFrameRect().right, getSignRect().top);
        }
    }

    private void computeScale() {
        // rx and ry compare the photo rect with the image drawn at baseScale. Flags 0 keep ratio
        // 1, so scale is just baseScale plus 0.001; 1 and 16 fit inside with the smaller ratio; 17
        // covers with the larger. Example: photo 600x800, image 1200x1200, baseScale 2 gives rx
        // 0.25 and ry 0.333; flags 17 give scale about 0.668 and displayScale 0.5.
        float rx = getPhotoRect().width() * 1f / (imageWidth * baseScale);
        float ry = getPhotoRect().height() * 1f / (imageHeight * baseScale);
        float ratio = 1f;

        int flags = computeSizeFlags();
        switch (flags) {
            case 0:
                setFitToWidth(false);
                displayScale = 1;
                break;
            case 1:
                setFitToWidth(true);
                ratio = Math.min(rx, ry);
                displayScale = baseScale * ratio;
                break;

            case 16:
                setFitToWidth(true);
                ratio = Math.min(rx, ry);
                displayScale = baseScale * ratio;
                break;

            case 17:
                setFitToWidth(true);
                ratio = Math.max(rx, ry);
                displayScale = Math.min(rx, ry) * baseScale;
                break;
        }

        scale = ratio * baseScale + 0.001f;
        // Centers the scaled image on the photo rect; the two setters mark the layout dirty only
        // when scale or offset actually change.
        left = getPhotoRect().centerX() - imageWidth * scale / 2;
        top = getPhotoRect().centerY() - imageHeight * scale / 2;

        setLastScale(scale);
        setTranslate(left, top);
        maxScale = scale * 2;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public RectF getSizeRect() {
        return sizeRect;
    }

    public RectF getPhotoFrameRect() {
        return photoFrameRect;
    }

    public RectF getWordsFrameRect() {
        return wordsFrameRect;
    }

    public RectF getSignFrameRect() {
        return signFrameRect;
    }

    public RectF getFrameRect() {
        return frameRect;
    }

    public RectF getPhotoRect() {
        return photoRect;
    }

    public RectF getWordsRect() {
        return wordsRect;
    }

    public RectF getSignRect() {
        return signRect;
    }

    public float getBaseScale() {
        return baseScale;
    }

    public float getLastScale() {
        return lastScale;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getTop() {
        return top;
    }

    public float getLeft() {
        return left;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public float getDisplayScale() {
        return displayScale;
    }

    public float getScale() {
        return scale;
    }

    public void clearDirty() {
        dirty = false;
    }

    /**
     * true makes the next draw rebuild what depends on this layout.
     */
    public void setChanged(boolean changed) {
        dirty = changed;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isHidden() {
        return hidden;
    }

    public long getWordsColor() {
        // Sets bits 24 to 63, so the low 32 bits read as an opaque ARGB color with the
        // description's RGB, and the long itself is negative.
        return describe.getWordsColor() | 0xffffffffff000000L;
    }

    public long getSignColor() {
        return describe.getSignColor() | 0xffffffffff000000L;
    }

    public boolean hasCustomAlign() {
        return customAlign;
    }

    public boolean hasCustomFontSize() {
        return customFontSize;
    }

    /**
     * Same geometry as buildMatrix but with no matrix and no state change, so any scale can be
     * tried.
     */
    public RectF getCenteredRect(float scale) {
        int fHeight = widgetHeight - margin;
        int wRectWidth = (int) (getSizeRect().width() * scale);
        int wRectHeight = (int) (getSizeRect().height() * scale);
        return new RectF((widgetWidth - wRectWidth) / 2,
                (fHeight - wRectHeight) / 2,
                (widgetWidth + wRectWidth) / 2,
                (fHeight + wRectHeight) / 2);
    }

    public RectF getCornerRect(Context context) {
        // Built once from the photo rect, 36dp square and 16 px in from its bottom-right corner;
        // later layouts do not move it, and photoRect must already be mapped.
        if (cornerRect == null) {
            int cornerWidth = ImageHelper.dpToPx(context, 36f);
            cornerRect = new RectF();
            cornerRect.right = getPhotoRect().right - 16;
            cornerRect.bottom = getPhotoRect().bottom - 16;
            cornerRect.left = cornerRect.right - cornerWidth;
            cornerRect.top = cornerRect.bottom - cornerWidth;
        }
        return cornerRect;
    }

    protected void computeBaseScale() {
        // Largest uniform scale that fits sizeRect: with padding 90, widget 1080x1920, margin 60
        // and size 300x400, min(990/300, 1860/400) = min(3.3, 4.65) = 3.3.
        int fWidth = widgetWidth - padding;
        int fHeight = widgetHeight - margin;
        baseScale = Math.min(fWidth * 1.0f / getSizeRect().width(),
                fHeight * 1.0f / getSizeRect().height());
    }

    public void setTranslate(float translateX, float translateY) {
        // Only a real change of offset sets dirty; the values are stored either way.
        if (offsetX != translateX || offsetY != translateY) {
            dirty = true;
        }
        offsetX = translateX;
        offsetY = translateY;
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        // Before layout the photo rect is unknown, so initWithSize runs refresh later instead.
        if (laidOut) {
            refresh();
        }
        sized = true;
    }

    public void setDecorateRect(RectF decorateRect) {
        this.decorateRect = decorateRect;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setFitToWidth(boolean fitToWidth) {
        this.fitToWidth = fitToWidth;
    }

    public boolean isSame(FrameLayout2 other) {
        return this.getId().equals(other.getId());
    }

    // 0x10: image is at least 400 wide, 0x1: image is at least 400 high
    protected int computeSizeFlags() {
        // Example: a 1200x300 image gives 16, and 1200x1200 gives 17.
        return (imageWidth >= 400 ? 16 : 0) | (imageHeight >= 400 ? 1 : 0);
    }

    public void setLastScale(float lastScale) {
        // Float.compare treats two NaN values as equal, so a repeated NaN does not mark the layout
        // dirty.
        if (Float.compare(lastScale, this.lastScale) != 0) {
            dirty = true;
            this.lastScale = lastScale;
        }
    }

    public void initWithSize(int w, int h) {
        Log.d("hehe", "initWhenLayout widgetHeight " + h);

        widgetWidth = w;
        widgetHeight = h;

        // The rects must exist before updateRects maps into them, and layoutDecorate needs them
        // mapped.
        frameRect = new RectF();
        photoRect = new RectF();
        wordsRect = new RectF();
        signRect = new RectF();

        computeBaseScale();
        updateRects(baseScale);
        layoutDecorate();

        if (sized) {
            refresh();
        }

        // Set only after the optional refresh, so a setImageSize made later will refresh by
        // itself.
        laidOut = true;

    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    protected void refresh() {
        computeScale();
        if (listener != null) {
            listener.onChanged();
        }
    }

    public void setCustomAlign(boolean customAlign) {
        this.customAlign = customAlign;
    }

    public void setCustomFontSize(boolean customFontSize) {
        this.customFontSize = customFontSize;
    }

    public void reset() {
        // Rects, scales and offsets are kept; only the flags go back to their start values.
        laidOut = false;
        sized = false;
        dirty = false;
        consumed = false;
    }

    public SignOrientation getSignOrientation() {
        // A square sign area counts as VERTICAL, since only a strictly wider one is HORIZONTAL.
        if (signFrameRect.width() > signFrameRect.height()) {
            return SignOrientation.HORIZONTAL;
        }
        return SignOrientation.VERTICAL;
    }

    public WordsLayout getWordsLayout() {
        if (wordsFrameRect.width() > wordsFrameRect.height()) {
            return WordsLayout.HORIZONTAL_BY_LINE;
        } else {
            return WordsLayout.VERTICAL;
        }
    }

    public boolean hasRoundAngle() {
        return describe.getRoundAngle() != 0;
    }

    public String getId() {
        return describe.getID();
    }

    public boolean hasDecorates() {
        List<Decorate> decorateList = describe.getDecorateList();
        return !(decorateList == null || decorateList.isEmpty());
    }

    public Describe getDescribe() {
        return describe;
    }

    public boolean isClassicHorizontal() {
        // Needs the mapped rects from initWithSize; a tie between the gaps gives false here, while
        // layoutDecorate would pick a side strip.
        if (describe.getPackageId().equals("classic")) {
            //compute the margin of words frame to photo frame.
            float diffX = photoRect.centerX() - wordsRect.centerX();
            float diffY = photoRect.centerY() - wordsRect.centerY();

            return Math.abs(diffX) > Math.abs(diffY);
        } else {
            return false;
        }
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getWidgetWidth() {
        return widgetWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public boolean isSized() {
        return sized;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void consume() {
        this.consumed = true;
    }

    public RectF findDecorateRect() {
        // Returns the area of the first decorate whose mode is 1, or null when there is none.
        RectF decorateRect = null;
        List<Decorate> decorateList = describe.getDecorateList();
        if (!(decorateList == null || decorateList.isEmpty())) {
            for (Decorate decorate : decorateList) {
                if (decorate.getMode() == 1) {
                    decorateRect = decorate.getArea().getRectF();
                    break;
                }
            }
        }

        return decorateRect;
    }

    public boolean isReady() {
        return laidOut && sized;
    }


    public interface Listener {
        void onChanged();
    }

    public enum WordsLayout {
        HORIZONTAL_BY_LINE, VERTICAL,
    }

    public enum SignOrientation {
        HORIZONTAL, VERTICAL,
    }
}
