/*
 * Renders one page of a frame into a bitmap. It draws the page in this order: background colour
 * and tiled texture, the base photo clipped to the photo area, rectangle and circle fills, image
 * decorations or the petal animation, then the sign and the caption text. Sign and caption are
 * each drawn first onto one of two shared scratch bitmaps, one for classic-horizontal frames and
 * one for the rest. updateBitmapSizes sizes these to fit every ready page, and the matching region
 * is then copied into the target rect. Vertical text is split into runs of CJK and other
 * characters: CJK glyphs stack one per row, other runs are drawn along a downward path, and
 * splitIntoSpans inserts column breaks by height. Decoded bitmaps are kept in maps keyed by name,
 * path or resource id until release or evictStaleBitmaps recycles them. render returns its cached
 * output until the page id changes or a dirty flag is set.
 */
package me.velvofen.quatrain.caption;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.solsator.sdk.SolsatorSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.velvofen.R;
import me.velvofen.monkey.MonkeyFrame;
import me.velvofen.monkey.MonkeyFrameFactory;
import me.velvofen.quatrain.frame.FrameLayout2;
import me.velvofen.quatrain.frame.FrameManager;
import me.velvofen.quatrain.frame.base.Background;
import me.velvofen.quatrain.frame.base.CircleDecorateBg;
import me.velvofen.quatrain.frame.base.Decorate;
import me.velvofen.quatrain.frame.base.Describe;
import me.velvofen.quatrain.frame.base.RectangleDecorateBg;
import me.velvofen.quatrain.history.TextStyle;
import me.velvofen.util.BitmapUtils;

/**
 * One shared instance holds mutable paints and scratch bitmaps that are reused across calls. Each
 * drawing step therefore relies on the paint state set by the step before it, for example
 * drawCaption sets the caption paint's alignment before drawCaptionHorizontal translates to match
 * it.
 */
public class CaptionRenderer {
    private static CaptionRenderer instance;

    /**
     * Drawables used as animation frames by loadSnowBitmap, which clamps any larger index to the
     * last entry.
     */
    public static final int[] snowFrames = {
            R.drawable.snow1,
            R.drawable.snow2,
            R.drawable.snow3
    };

    /**
     * The photo drawn by drawClippedPhoto. setBaseBitmap recycles the previous one before
     * replacing it, so ownership passes to this class.
     */
    private Bitmap baseBitmap;
    /**
     * Set by setSignText, setCaptionLines and markDirty, and cleared at the end of render. While
     * set, render rebuilds its output even when the frame itself reports no change.
     */
    private boolean dirty = false;
    /**
     * Last result of render. It is recycled on a new page, on a rebuild, in evictStaleBitmaps and
     * in release, so a caller cannot keep using it past any of those.
     */
    private Bitmap outputBitmap;
    /**
     * Scratch bitmaps for text. drawSign and drawCaption both clear and redraw the same one in
     * turn, so each must be copied out before the next one starts.
     */
    private Bitmap verticalBitmap;
    private Bitmap horizontalBitmap;
    /**
     * Decoded lazily by loadFilterBitmap; getBounds takes its size.
     */
    private Bitmap filterBitmap;

    /**
     * Page id of the last render, compared at the start of render to decide whether the cached
     * output belongs to this page.
     */
    private String lastPageId;


    private String signText;
    /**
     * Stays null until setCaptionLines runs or drawCaption fills it with the daily caption.
     */
    private ArrayList<String> captionLines;
    /**
     * Computed once in getBounds and then returned as is.
     */
    private Rect bounds;
    /**
     * Keys are asset paths, image names, snow keys and keys given to cacheBitmap.
     * evictStaleBitmaps keeps only those a frame's decorates refer to.
     */
    private Map<String, Bitmap> bitmapCache = new HashMap();


    /**
     * Shader name to drawable id. drawBackground draws a texture only for names found here, and
     * polaroidScales gives each of these same names its tile scale.
     */
    private static Map<String, Integer> polaroidImageIds = new HashMap<>();
    private static Map<String, Float> polaroidScales = new HashMap<>();
    static {
        polaroidImageIds.put("at_words_bg_polaroid01", R.drawable.at_words_bg_polaroid01);
        polaroidImageIds.put("at_words_bg_polaroid02", R.drawable.at_words_bg_polaroid02);
        polaroidScales.put("at_words_bg_polaroid01", 1.0f);
        polaroidScales.put("at_words_bg_polaroid02", 1.0f);
    }

    /**
     * Decoded drawables keyed by resource id, filled by loadResourceBitmap for the tiled
     * background shaders.
     */
    private Map<Integer, Bitmap> resourceBitmapCache = new HashMap();

    private Map<Integer, BitmapShader> shaderCache = new HashMap();
    private TextPaint captionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint signPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Strings that are classed as OTHER_CHAR even when their character lies in a CJK block. Each
     * character is checked by looking up String.valueOf on that single character.
     */
    private List<String> specialChars;
    /**
     * Clear bits 0 and set bits anti-alias plus bitmap filtering. It is installed while the photo
     * and decorate bitmaps are drawn so scaled images come out smooth.
     */
    private PaintFlagsDrawFilter drawFilter;

    private CaptionRenderer() {
        String[] str = {
                "——",
                "",
                "",
                "",
                "",
                "……",
                "",
                "-"
        };
        specialChars = new ArrayList();
        specialChars.addAll(Arrays.asList(str));


        // The first argument is the flags to clear and the second the flags to add.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Draws each character on its own row with the baseline moving down by charHeight and returns
     * the baseline below the last one. For example, three characters from Y 40 with a height of 40
     * are drawn at 40, 80 and 120, and the method returns 160.
     */
    private int drawVerticalText(Canvas canvas, String chineseStr, int currentX, int currentY, int charHeight) {
        for(int i = 0; i < chineseStr.length(); i++) {
            canvas.drawText(String.valueOf(chineseStr.charAt(i)), 0, 1, (float) currentX,  (float) currentY, captionPaint);
            currentY += charHeight;
        }
        return currentY;
    }

    /**
     * Dispatches a caption span by type. LF and EMOJI spans draw nothing and return currentY
     * unchanged.
     */
    private int drawSegment(Canvas canvas, String str, TextSpan span, int currentX, int currentY, int charHeight) {
        String segment = str.substring(span.getStartIndex(), span.getEndIndex());
        switch(span.getType()) {
            case CHINESE:
                currentY = this.drawVerticalText(canvas, segment, currentX, currentY, charHeight);
                break;
            case OTHER_CHAR:
                currentY = this.drawTextOnVerticalPath(canvas, segment, currentX, currentY, charHeight);
                break;
        }
        return currentY;
    }

    /**
     * Draws a non-CJK run of the sign along a downward vertical path that ends at currentY, so the
     * run reads rotated and sits above the current position. x centres a column one sign-font-size
     * wide in the sign area. With a text width of 30 and currentY 200 the path runs from 165 to
     * 200 and the next Y is 160.
     */
    private int drawTextAlongPath(Canvas canvas, FrameLayout2 frame, String str, int currentY) {
        Rect rect = new Rect();
        signPaint.getTextBounds(str, 0, str.length(), rect);
        int x = ((int) frame.getSignFrameRect().width() - (int) StyleManager.getInstance().getSignFontSize((int) frame.getSizeRect().width())) / 2;
        Path path = new Path();
        path.moveTo((float) x, (float) (currentY - rect.width() - 5));
        path.lineTo((float) x, (float) currentY);
        canvas.drawTextOnPath(str, path, 0.0F, -5.0F, signPaint);
        return currentY - rect.width() - 5 - 5;
    }

    /**
     * The vertical sign is built bottom-up, so this walks the string from its last character and
     * moves up by charHeight after each one, centring every glyph by its own advance. For "ABC"
     * from 300 with height 40, C is drawn at 300, B at 260 and A at 220, and the method returns
     * 175.
     */
    private int drawCharsReversed(Canvas canvas, FrameLayout2 frame, String str, int currentY, int charHeight) {
        Rect rect = new Rect();
        for(int i = str.length() - 1; i >= 0; i--) {
            signPaint.getTextBounds(str, i, i + 1, rect);
            float x = (frame.getSignFrameRect().width() - signPaint.measureText(String.valueOf(str.charAt(i)), 0, 1)) / 2.0F;
            canvas.drawText(String.valueOf(str.charAt(i)), 0, 1, x, (float) currentY, signPaint);
            currentY -= charHeight;
        }
        return currentY - 5;
    }

    /**
     * Gives the caption line limit. Classic-horizontal frames take it from the style for the frame
     * and font. Other frames lay out a ten-line sample at the words width and take the index of
     * the sample line found at the words height, which is how many sample lines fit above that
     * height.
     */
    public static int getLineForVertical2(FrameLayout2 frame, TextStyle quatrainStyle, TextPaint textPaint, int width, int height, String fontId) {
        int line;
        if (frame.isClassicHorizontal()) {
            line = StyleManager.getLineLimit(quatrainStyle, frame.getId(), fontId);
        } else {
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                buf.append("");
                buf.append("\n");
            }
            StaticLayout lineCount = new StaticLayout(buf.toString(), textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            line = lineCount.getLineForVertical(height);
        }

        return line;
    }

    /**
     * Returns a new fill paint of the given colour; fillMask uses it to clear or flood a scratch
     * canvas.
     */
    private Paint createFillPaint(int color) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    /**
     * Appends the scaled size to the snow key, so each size of a frame gets its own cache entry;
     * path "a", index 2 and scale 64 give "snow_a2_64".
     */
    private String buildScaledKey(int imageIndex, int scale, String path) {
        return  buildSnowKey(imageIndex, path) + "_" + scale;
    }

    /**
     * Cache key for an unscaled snow frame; path "a" and index 2 give "snow_a2".
     */
    private String buildSnowKey(int imageIndex, String path) {
        return "snow_" + path + imageIndex;
    }

    private String truncateToLines(String lines, int lineNum, String fontId, int width) {
        if (lineNum == -1) {
            return lines;
        }
        // Line spacing is 0.8 for an empty font id or the one named font file and 1.0 otherwise.
        // It must match drawCaptionHorizontal, or the truncation would measure a different height
        // than what is drawn.
        float lineSpace = !"".equals(fontId) && !"SentyMaruko.ttf".equals(fontId) ? 1.0f : 0.8f;
        StaticLayout staticLayout = new StaticLayout(lines, this.captionPaint, width, Layout.Alignment.ALIGN_NORMAL, lineSpace, 0.0F, true);
        int index = lineNum > 0 ? lineNum - 1 : lineNum;
        int endIndex = index < staticLayout.getLineCount() ? staticLayout.getLineEnd(index) : 0;
        return endIndex < lines.length() && endIndex != 0 ? lines.substring(0, endIndex) : lines;
    }

    /**
     * Cuts the sign to its first lineNum lines as laid out at the sign width. It also sets the
     * sign paint's alignment for the frame, which drawSignHorizontal depends on.
     */
    private String truncateToLine(FrameLayout2 frame, String str, int lineNum) {
        StaticLayout layout = new StaticLayout(str.toString(), signPaint, (int) frame.getSignFrameRect().width(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        signPaint.setTextAlign(StyleManager.getInstance().getAlignFor(frame));
        int i = lineNum > 0 ? lineNum - 1 : lineNum;
        int endIndex = layout.getLineEnd(i);
        return (endIndex < str.length() && endIndex != 0) ? str.substring(0, endIndex) : str;
    }

    /**
     * Builds the span list for vertical captions. Consecutive characters of the same type form one
     * span, and the running column height is summed as each span ends. A span that would pass
     * maxHeight minus 10 is split once, and an LF span with start -1 is inserted between its parts
     * so the drawing loop starts a new column. A real newline resets the height. With maxHeight
     * 210 and charHeight 40 the limit is 200, so a run of 7 CJK characters splits 5 and 2, and the
     * new column starts at 80.
     */
    private List<TextSpan> splitIntoSpans(String str, float maxHeight, int charHeight, TextPaint paint) {
        float lineMaxHeight = maxHeight - 10.0F;
        List<TextSpan> spanList = new ArrayList();
        TextSpan currentSpan = null;
        float measureHeight = 0.0F;
        List<String> emjoiList = this.tokenize(str);

        for(int i = 0; i < str.length(); i++) {
            CharType type = this.classifyChar(str.charAt(i), emjoiList);
            if (currentSpan == null) {
                // A span opened at a newline is emitted at once as an empty LF span, and no span
                // stays open after it.
                currentSpan = new TextSpan(type, i);
                if (type.equals(CharType.LF)) {
                    spanList.add(new TextSpan(type, i));
                    currentSpan = null;
                    continue;
                }
            }
            // Moving the end to i on each step means that when the type changes, the closed span
            // covers exactly start up to but not including i.
            currentSpan.setEndIndex(i);
            if(!type.equals(currentSpan.getType())) {
                measureHeight += currentSpan.measureSpanHeight(str, paint, charHeight);
                if (measureHeight > lineMaxHeight) {
                    // The height left for this span is the limit minus what the column held before
                    // this span, because measureHeight already includes the span's own takeHeight.
                    List<TextSpan> splits = currentSpan.splitAt(str, paint, lineMaxHeight - (measureHeight - currentSpan.getTakeHeight()), charHeight);
                    spanList.add(splits.get(0));
                    spanList.add(new TextSpan(CharType.LF, -1));
                    spanList.add(splits.get(1));
                    // The second part carries its height into the new column, so the following
                    // spans are measured from there.
                    measureHeight = splits.get(1).getTakeHeight();
                } else {
                    spanList.add(currentSpan);
                }
                // An LF character closes the column and resets the height; any other type opens a
                // new span at i.
                switch(type) {
                    case LF:
                        spanList.add(new TextSpan(type, i));
                        currentSpan = null;
                        measureHeight = 0.0F;
                        break;
                    default:
                        currentSpan = new TextSpan(type, i);
                }
            }
        }
        // The final span runs to the end of the text and goes through the same overflow check as
        // spans closed inside the loop.
        if(currentSpan != null) {
            currentSpan.setEndIndex(str.length());
            measureHeight += currentSpan.measureSpanHeight(str, paint, charHeight);
            if(measureHeight > lineMaxHeight) {
                List<TextSpan> splits = currentSpan.splitAt(str, paint, lineMaxHeight - (measureHeight - currentSpan.getTakeHeight()), charHeight);
                spanList.add(splits.get(0));
                spanList.add(new TextSpan(CharType.LF, -1));
                spanList.add(splits.get(1));
            } else {
                spanList.add(currentSpan);
            }
        }
        return spanList;
    }

    /**
     * Only a newline gives LF. A character outside the CJK blocks, or one listed in specialChars,
     * gives OTHER_CHAR; everything else is CHINESE. The emoji list argument is not consulted.
     */
    private CharType classifyChar(char c, List<String> emojiList) {
        if (String.valueOf(c).equals("\n")) {
            return CharType.LF;
        }
        if (!isCjk(c) || specialChars != null && specialChars.contains(String.valueOf(c))) {
            return CharType.OTHER_CHAR;
        }
        return CharType.CHINESE;
    }

    /**
     * Releases the current instance fully, which recycles its bitmaps and clears the static
     * reference, and then installs a fresh one.
     */
    public static CaptionRenderer renew() {
        if (instance != null) {
            instance.release(false);
        }
        instance = new CaptionRenderer();
        return instance;
    }

    /**
     * Fills drawRect with a tiled texture shader. A scale of zero or below counts as 1. When
     * drawRect equals the frame size rect the tile uses that scale alone; otherwise it is also
     * multiplied by the frame's base scale. For example, base scale 0.5 and scale 1 draw inner
     * tiles at half size.
     */
    private void drawTiledBackground(Context context, Canvas canvas, Paint paint, FrameLayout2 frame, int resId, float scale, RectF drawRect) {
        BitmapShader shader = getTiledShader(context, resId);
        Matrix matrix = new Matrix();
        float effectiveScale = scale <= 0.0f ? 1.0f : scale;
        boolean isFullBitmap = drawRect.equals(frame.getSizeRect());
        boolean isInnerContent = !isFullBitmap;
        if (isInnerContent) {
            float baseScale = frame.getBaseScale();
            matrix.postScale(baseScale * effectiveScale, baseScale * effectiveScale);
        } else {
            matrix.postScale(effectiveScale, effectiveScale);
        }
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawRect(drawRect, paint);
    }

    /**
     * Draws one image decoration. In output mode, MonkeyFrame tip elements are skipped. parseFrom
     * 0 loads an asset at the caption path, 2 uses a bitmap given through cacheBitmap, and any
     * other value loads a drawable that is drawn as a nine-patch. A missing bitmap draws nothing.
     */
    private void drawDecorate(Context context, FrameLayout2 frame, Canvas canvas, Decorate decorate, boolean isOutputBitmap) {
        boolean isMonkeyFrame = frame instanceof MonkeyFrame;

        if (isMonkeyFrame && isOutputBitmap && MonkeyFrameFactory.isTipElement(decorate.getImageName())) {
            return;
        }

        int parseFrom = decorate.getParseFrom();
        Bitmap bitmap = null;

        switch (parseFrom) {
            case 0:
                bitmap = loadBitmap(context, FrameLayout2.captionPath(decorate.getImageName()));
                break;
            case 2:
                bitmap = bitmapCache.get(decorate.getImageName());
                break;
            default:
                bitmap = this.loadDecorateBitmap(context, decorate.getImageName());
                break;
        }

        if (bitmap != null) {
            canvas.setDrawFilter(drawFilter);
            RectF areaMatrixRect = new RectF();
            // In output mode the decorate area is mapped through the frame matrix into output
            // pixels, then shifted for MonkeyFrame top and bottom elements; otherwise it is used
            // in frame coordinates.
            if (isOutputBitmap) {
                frame.getMatrix().mapRect(areaMatrixRect, decorate.getArea().getRectF());
                offsetForDecorate(frame, decorate, areaMatrixRect);
            } else {
                areaMatrixRect.set(decorate.getArea().getRectF());
            }

            int drawParseFrom = decorate.getParseFrom();
            if (0 == drawParseFrom || 2 == drawParseFrom) {
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, src, areaMatrixRect, null);
            }
            else {
                new NinePatch(bitmap, bitmap.getNinePatchChunk(), null).draw(canvas, areaMatrixRect);
            }

            if (isMonkeyFrame) {
                MonkeyFrame monkeyFrame = (MonkeyFrame) frame;
                this.drawStamp(monkeyFrame, canvas, decorate, areaMatrixRect, isOutputBitmap);
            }

            // The filter is removed again so later drawing on the same canvas is not affected.
            canvas.setDrawFilter(null);
        }
    }

    /**
     * Draws decorates in list order, so later entries cover earlier ones. Mode 0 is an image
     * decoration, mode 1 hands the canvas to the petal animator once per such entry (skipped when
     * there is no animator), and other modes are ignored.
     */
    private void drawDecorates(Context context, Describe describe, FrameLayout2 frame, Canvas canvas, PetalAnimator petalAnimator, boolean isOutputBitmap, Paint paint) {
        List<Decorate> decorateList = describe.getDecorateList();

        for (Decorate decorate : decorateList) {
            switch (decorate.getMode()) {
                case 0:
                    drawDecorate(context, frame, canvas, decorate, isOutputBitmap);
                    break;
                case 1:
                    if (petalAnimator != null) {
                        petalAnimator.draw(context, canvas, frame.getDescribe().getID());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Colour 0 is drawn with DST_IN: destination alpha is multiplied by the source alpha of 0,
     * which clears the whole bitmap to transparent. Any other colour floods the canvas normally.
     */
    private void fillMask(Canvas canvas, int maskColor) {
        Paint paint = createFillPaint(maskColor);
        Rect canvasRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        if (maskColor == 0) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }
        canvas.drawRect(canvasRect, paint);
    }

    /**
     * Converts the frame's photo transform into output pixels by dividing by the base scale.
     * Scaling is applied before translation, so offsets are not scaled. For example, last scale 2
     * with base 0.5 gives 4, and offset 10 plus photo-left 100 minus frame-left 80 gives 30, which
     * divides to 60.
     */
    private void drawPhoto(Canvas canvas, FrameLayout2 frame, Paint paint) {
        Matrix matrix = new Matrix();
        float frameScale = frame.getBaseScale();
        float scale = frame.getLastScale() * 1.0f / frameScale;
        float offsetX = (frame.getOffsetX() + (frame.getPhotoRect().left - frame.getFrameRect().left)) / frameScale;
        float offsetY = (frame.getOffsetY() + (frame.getPhotoRect().top - frame.getFrameRect().top)) / frameScale;
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        this.drawClippedPhoto(canvas, matrix, frame.getPhotoFrameRect(), frame, paint);
    }

    /**
     * Copies the top-left words-area region of the scratch bitmap into rect. The scratch bitmap
     * may be larger because it is sized for the largest page.
     */
    private void drawCachedBitmap(Canvas canvas, FrameLayout2 frame, RectF rect) {
        Rect cachedRect = new Rect(0, 0, (int) frame.getWordsFrameRect().width(), (int) frame.getWordsFrameRect().height());
        Bitmap bitmap = frame.isClassicHorizontal() ? horizontalBitmap : verticalBitmap;
        canvas.drawBitmap(bitmap, cachedRect, rect, null);
    }

    /**
     * Lays out the sign bottom-up, starting 5 px above the bottom of the sign area and taking
     * spans from last to first. The character height comes from the bounds of the whole sign.
     */
    private void drawSignVertical(Canvas canvas, FrameLayout2 frame, String sign) {
        Rect boundsRect = new Rect();
        signPaint.setTextAlign(Paint.Align.LEFT);
        signPaint.getTextBounds(sign, 0, sign.length(), boundsRect);
        int charHeight = boundsRect.height();
        int startY = (int) frame.getSignFrameRect().height() - 5;
        List<TextSpan> spans = splitByCharType(sign);
        int index = spans.size() - 1;
        for (int i = index; i >= 0; i--) {
            TextSpan span = spans.get(i);
            String segment = sign.substring(span.getStartIndex(), span.getEndIndex());
            switch (span.getType()) {
                case CHINESE:
                    startY = this.drawCharsReversed(canvas, frame, segment, startY, charHeight);
                    break;
                case OTHER_CHAR:
                    startY = this.drawTextAlongPath(canvas, frame, segment, startY);
                    break;
            }
        }
    }

    /**
     * Draws caption columns from right to left. The first column starts 10 px in from the right
     * edge, and each glyph uses a cell as large as the widest and tallest caption character. If
     * that cell has zero size nothing is drawn.
     */
    private void drawCaptionVertical(Canvas canvas, FrameLayout2 frame, List<String> captionLines, int lineCount) {
        captionPaint.setTextAlign(Paint.Align.LEFT);
        int startX;
        int startY;
        Rect maxWordsArea = measureCharBounds(captionLines);
        if (maxWordsArea.width() == 0 || maxWordsArea.height() == 0) {
            Log.d("hehe", "drawCaptionVertical maxWordsArea illeage... maxWordsArea " + maxWordsArea);
        } else
        {
            // gap between columns, 10 unless the columns do not fit
            int columnGap;
            // With a words width of 300, a cell width of 40 and 4 columns, the spare width is 140,
            // which leaves room for 3 gaps of 10. With a width of 170 the spare is 10, so the gap
            // becomes 10 / 3 = 3.
            int spareWidth = (int) frame.getWordsFrameRect().width() - maxWordsArea.width() * lineCount;
            if ((spareWidth < (lineCount - 1) * 10) && lineCount != 1)
                columnGap = ((int) frame.getWordsFrameRect().width() - maxWordsArea.width() * lineCount) / (lineCount - 1);
            else
                columnGap = 10;
            startX = (int) frame.getWordsFrameRect().width() - maxWordsArea.width() - 10;
            startY = maxWordsArea.height();
            String captionStr = DataManager.joinLines(captionLines);
            List<TextSpan> spans = splitIntoSpans(captionStr, frame.getWordsFrameRect().height(), maxWordsArea.height(), captionPaint);
            // CJK glyphs are drawn with their baseline at the bottom of a cell, while other runs
            // are drawn along a path from the top of their space. So a column starts at one cell
            // height for CJK and at 0 otherwise, and switching between the two kinds shifts Y by
            // one cell.
            boolean isFirstSegment = true;
            int currentY = startY;
            CharType lastType = null;
            int lineNum = 0;
            for (TextSpan span : spans) {
                if (isFirstSegment) {
                    switch (span.getType()) {
                        case CHINESE:
                            currentY = maxWordsArea.height();
                            break;
                        case OTHER_CHAR:
                        case EMOJI:
                            currentY = 0;
                            break;
                        default:
                            break;
                    }
                    isFirstSegment = false;
                } else {
                    switch (span.getType()) {
                        case CHINESE:
                            if (lastType != null && lastType.equals(CharType.OTHER_CHAR)) {
                                currentY += maxWordsArea.height();
                            }
                            break;
                        case OTHER_CHAR:
                        case EMOJI:
                            if (lastType != null && lastType.equals(CharType.CHINESE)) {
                                currentY -= maxWordsArea.height();
                            }
                            break;
                        default:
                            break;
                    }
                }

                // A break moves one cell width plus the gap to the left and stops once lineCount
                // columns are used; the next span then starts a fresh column.
                if (span.getType().equals(CharType.LF)) {
                    startX -= maxWordsArea.width() + columnGap;
                    ++lineNum;
                    if (lineNum >= lineCount)
                        break;
                    isFirstSegment = true;
                    continue;
                }
                currentY = this.drawSegment(canvas, captionStr, span, startX, currentY, maxWordsArea.height());
                lastType = span.getType();
            }
        }
    }

    /**
     * Joins up to lineCount caption lines and, when locked, also cuts them to that many laid-out
     * lines. It then draws them as one StaticLayout centred vertically and lifted by a third of
     * the spare height, except on MonkeyFrame pages. With a frame height of 300 and content of
     * 120, the spare is 180, the centre offset is 90, the lift is 30, and the baseline top is 60.
     */
    private void drawCaptionHorizontal(Canvas canvas, FrameLayout2 frame, List<String> captionLines, String fontId, int lineCount, boolean isLocked) {
        String captionStr = DataManager.joinLinesUpTo(captionLines, lineCount);
        captionStr = isLocked ? this.truncateToLines(captionStr, lineCount, fontId, (int) frame.getWordsFrameRect().width()) : captionStr;
        canvas.save();
        float lineSpace = !"".equals(fontId) && !"SentyMaruko.ttf".equals(fontId) ? 1.0F : 0.8F;
        StaticLayout staticLayout = new StaticLayout(captionStr, captionPaint, (int) frame.getWordsFrameRect().width(), Layout.Alignment.ALIGN_NORMAL, lineSpace, 0.0F, true);
        int contentHeight = staticLayout.getHeight();
        int frameHeight = (int) frame.getWordsFrameRect().height();
        int topOffset = frameHeight - contentHeight;
        int initialY = topOffset / 2;
        int verticalOffset = initialY - topOffset / 3;
        // A negative spare height can give a negative lift, which is clamped to 0. For example,
        // spare -60 gives -30 - (-20) = -10, which becomes 0.
        verticalOffset = verticalOffset < 0 ? 0 : verticalOffset;
        if (frame instanceof MonkeyFrame) {
            verticalOffset = 0;
        }

        Paint.Align align = StyleManager.getInstance().getAlignFor(frame);
        float offsetX;
        float baseY;
        // The paint's alignment was set to the same value in drawCaption, so the origin moves to
        // the matching anchor: the left edge, the right edge or the centre. LEFT uses integer
        // halves while the other cases divide as floats.
        switch (align) {
            case LEFT:
                offsetX = 0.0F;
                baseY = initialY - verticalOffset;
                break;
            case RIGHT:
                offsetX = frame.getWordsFrameRect().width();
                baseY = (frame.getWordsFrameRect().height() - contentHeight) / 2.0F - verticalOffset;
                break;
            default:
                offsetX = frame.getWordsFrameRect().width() / 2.0F;
                baseY = (frame.getWordsFrameRect().height() - contentHeight) / 2.0F - verticalOffset;
                break;
        }

        canvas.translate(offsetX, baseY);
        // The rotation is applied around the translated anchor, so the whole caption block tilts
        // by the style offset in degrees.
        canvas.rotate(StyleManager.getInstance().getQuatrainOffset());
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Recycles every bitmap in the map and empties it. The map object itself stays usable.
     */
    private <T> void recycleAll(Map<T, Bitmap> bitmapMap) {
        if (bitmapMap == null) {
            return;
        } else if (bitmapMap.size() == 0) {
            return;
        }

        for (Map.Entry<T, Bitmap> entry : bitmapMap.entrySet()) {
            recycleBitmap(entry.getValue());
        }
        bitmapMap.clear();
    }

    /**
     * Only for decorate names containing "stamp". It draws three text rows inside the decorate
     * rect, rotated 15 degrees about its centre, on lines at 0.288, 0.627 and 0.856 of the rect
     * height. Text sizes are 25, 80 and 35, scaled by the base scale in output mode, and the
     * middle row shows the frame's score followed by a percent sign.
     */
    private void drawStamp(MonkeyFrame monkeyFrame, Canvas canvas, Decorate decorate, RectF drawRect, boolean isOutputBitmap) {
        if (decorate.getImageName().contains("stamp")) {
            float scale = 1.0f;
            if (isOutputBitmap) {
                scale = monkeyFrame.getBaseScale();
            }

            TextPaint textPaint = new TextPaint();
            float x;
            float y;

            canvas.save();
            canvas.rotate(15.0f, drawRect.centerX(), drawRect.centerY());
            textPaint.setColor(0xffe22142);
            textPaint.setTextSize(25.0f * scale);
            textPaint.setTextAlign(Paint.Align.CENTER);
            Path path = new Path();
            x = drawRect.left;
            y = drawRect.top + (int)(drawRect.height() * 0.288);
            path.moveTo(x, y);
            path.lineTo(drawRect.right, y);
            canvas.drawTextOnPath("颜值打败全国", path, 0, 0, textPaint);
            path.reset();
            y = drawRect.top + (int)(drawRect.height() * 0.627);
            path.moveTo(x, y);
            path.lineTo(drawRect.right, y);
            textPaint.setTextSize(80.0f * scale);
            canvas.drawTextOnPath(monkeyFrame.getScore() + "%", path, 0, 0, textPaint);
            path.reset();
            y = drawRect.top + (int)(drawRect.height() * 0.856);
            path.moveTo(x, y);
            path.lineTo(drawRect.right, y);
            textPaint.setTextSize(35.0f * scale);
            canvas.drawTextOnPath("", path, 0, 0, textPaint);
            canvas.restore();
        }
    }

    /**
     * Renders the caption into the scratch bitmap that render later copies out. It clears the
     * scratch bitmap, then sets the caption paint's typeface, shadow, colour, alignment and size
     * before measuring, because every later measurement reads this paint. Layouts other than
     * VERTICAL and HORIZONTAL_BY_LINE leave the scratch bitmap cleared.
     */
    private void drawCaption(FrameLayout2 frame, int lineNum) {
        if (captionLines == null) {
            setCaptionLines(DataManager.getInstance().pickDailyCaption());
        }

        updateBitmapSizes(frame);
        boolean isLocked = false;
        Canvas tempCanvas = null;

        if (frame.isClassicHorizontal()) {
            if (this.horizontalBitmap == null) {
                Log.d("hehe", "drawCaption get mCanvasHozontalBitmap bitmap fail....");
                return;
            }
            tempCanvas = new Canvas(this.horizontalBitmap);
        } else {
            if (this.verticalBitmap == null) {
                Log.d("hehe", "drawCaption get mCanvasVerticalBitmap bitmap fail....");
                return;
            }
            tempCanvas = new Canvas(this.verticalBitmap);
        }

        fillMask(tempCanvas, 0);
        String fontId = FontManager.resolveFontId(frame);
        Typeface typeface = FontManager.getInstance().loadTypeface(SolsatorSdk.appContext, FontManager.resolveFontId(frame));
        captionPaint.setTypeface(typeface);
        applyShadow(frame, captionPaint);
        captionPaint.setColor((int) getPageColor(frame));
        captionPaint.setTextAlign(StyleManager.getInstance().getAlignFor(frame));

        if (frame instanceof MonkeyFrame) {
            MonkeyFrame monkeyFrame = (MonkeyFrame) frame;
            captionPaint.setTextSize(monkeyFrame.getCaptionTextSize());
        } else {
            captionPaint.setTextSize(StyleManager.getInstance().getFontSizeForFrame((int)frame.getSizeRect().width(), frame));
        }

        int maxLineCount = getLineForVertical2(frame, StyleManager.getInstance().getQuatrainStyle(), captionPaint, (int) frame.getWordsFrameRect().width(), (int)frame.getWordsFrameRect().height(), fontId);

        // A lineNum of -1 or 0 takes the measured maximum and is not locked. A request at or above
        // the maximum, or any request when the maximum is 0 or less, is kept and locked, so the
        // horizontal path truncates by layout. For example, with a maximum of 4, a request of 6
        // stays 6 and locked, and a request of 3 stays 3 and unlocked.
        if (lineNum != -1 && lineNum != 0) {
            if (maxLineCount <= 0 || maxLineCount <= lineNum) {
                isLocked = true;
            } else {
                lineNum = Math.min(maxLineCount, lineNum);
                isLocked = false;
            }
        } else {
            lineNum = maxLineCount;
            isLocked = false;
        }

        switch (frame.getWordsLayout()) {
            case VERTICAL:
                this.drawCaptionVertical(tempCanvas, frame, captionLines, lineNum);
                break;
            case HORIZONTAL_BY_LINE:
                this.drawCaptionHorizontal(tempCanvas, frame, captionLines, fontId, lineNum, isLocked);
                break;
        }
    }

    /**
     * Draws the sign on one line. Frames other than MonkeyFrame wrap it in "-" on both sides. If
     * the wrapped form gets cut, the bare sign is cut to one line instead, so the dashes are the
     * first thing dropped. The layout is centred vertically with integer division, moved to the
     * anchor for its alignment, and rotated by the sign offset.
     */
    private void drawSignHorizontal(FrameLayout2 frame, Canvas canvas, String sign) {
        String signWithBraces = frame instanceof MonkeyFrame ? sign : "-" + sign + "-";
        String truncatedSign = truncateToLine(frame, signWithBraces, 1);

        if (truncatedSign.length() != signWithBraces.length()) {
            truncatedSign = truncateToLine(frame, sign, 1);
        }

        canvas.save();
        StaticLayout staticLayout = new StaticLayout(truncatedSign, signPaint, (int) frame.getSignFrameRect().width(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        signPaint.setTextAlign(StyleManager.getInstance().getAlignFor(frame));

        float x = 0;
        switch (StyleManager.getInstance().getAlignFor(frame)) {
            case LEFT:
                x = 0.0f;
                break;
            case RIGHT:
                x = (int) frame.getSignFrameRect().width();
                break;
            default:
                x = (int) frame.getSignFrameRect().width() / 2;
                break;
        }

        canvas.translate(x, ((int)frame.getSignFrameRect().height() - staticLayout.getHeight()) / 2);
        canvas.rotate(StyleManager.getInstance().getSignOffset());
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Film frames get a black shadow with radius 3 offset by 1,1. Other frames get radius 0, which
     * on Android removes the shadow layer, so a paint shared across frames does not keep an old
     * shadow.
     */
    private void applyShadow(FrameLayout2 frame, Paint paint) {
        if (FrameManager.isFilmFrame(frame.getDescribe().getID())) {
            int shadowColor = Color.BLACK;
            paint.setShadowLayer(3.0f, 1.0f, 1.0f, shadowColor);
        } else {
            paint.setShadowLayer(0, 3.0f, 3.0f, Color.BLACK);
        }
    }

    /**
     * Only for MonkeyFrame. Bottom elements move by the frame's bottom offset and top elements by
     * its top offset; other decorates and frames keep their rect.
     */
    private void offsetForDecorate(FrameLayout2 frame, Decorate decorate, RectF displayRect) {
        if (frame instanceof MonkeyFrame) {
            MonkeyFrame monkeyFrame = (MonkeyFrame) frame;
            int offsetY = 0;

            if (MonkeyFrameFactory.isBottomElement(decorate.getImageName())) {
                offsetY = monkeyFrame.getBottomOffset();
            } else if (MonkeyFrameFactory.isTopElement(decorate.getImageName())) {
                offsetY = monkeyFrame.getTopOffset();
            } else {
                return;
            }

            displayRect.offset(0, offsetY);
        }
    }

    /**
     * Fills or strokes each rectangle according to its mode. The paint is reset only once before
     * the loop, so for a mode other than 0 or 1 the style and stroke width carry over from the
     * previous rectangle.
     */
    private void drawRectangleBgs(Describe describe, FrameLayout2 frame, Canvas canvas, boolean isOutputBitmap, Paint paint) {
        List<RectangleDecorateBg> rectanglePaints = describe.getRectangleList();

        if (rectanglePaints == null || rectanglePaints.isEmpty()) {
            return;
        }

        paint.reset();
        paint.setAntiAlias(true);
        RectF areaMatrixRect = new RectF();

        for (RectangleDecorateBg p : rectanglePaints) {
            switch (p.getMode()) {
                case 0:
                    paint.setStyle(Paint.Style.FILL);
                    break;
                case 1:
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(p.getStrokeWidth());
                    break;
                default:
                    break;
            }

            paint.setColor((int) p.getColor());
            if (isOutputBitmap) {
                frame.getMatrix().mapRect(areaMatrixRect, p.getArea().getRectF());
                // After mapping to output pixels, a right edge within 1 px of the frame's right
                // edge is snapped to it. For example, a mapped right of 719.6 against a frame
                // right of 720.3 becomes 720.
                float endGap = Math.abs(areaMatrixRect.right - frame.getFrameRect().right);
                if (endGap < 1.0f) {
                    areaMatrixRect.right = Math.round(frame.getFrameRect().right);
                }
            } else {
                areaMatrixRect.set(p.getArea().getRectF());
            }
            canvas.drawRect(areaMatrixRect, paint);
        }
    }

    /**
     * Draws each circle with a freshly reset paint. In output mode only the centre goes through
     * the frame matrix, so the radius is scaled separately by the base scale.
     */
    private void drawCircleBgs(Describe describe, FrameLayout2 frame, Canvas canvas, boolean isOutputBitmap, Paint paint) {
        List<CircleDecorateBg>  circlePaints = describe.getCircleList();
        if (circlePaints == null || circlePaints.isEmpty()) {
            return;
        }

        for (CircleDecorateBg p : circlePaints) {
            paint.reset();
            switch (p.getMode()) {
                case 0:
                    paint.setStyle(Paint.Style.FILL);
                    break;
                case 1:
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(p.getStrokeWidth());
                    break;
                default:
                    break;
            }

            paint.setColor((int) p.getColor());
            float[] centerPoint = { p.getCenterX(), p.getCenterY() };
            float scale = 1.0f;

            if (isOutputBitmap) {
                float[] dst = new float[2];
                scale = frame.getBaseScale();
                frame.getMatrix().mapPoints(dst, centerPoint);
                centerPoint = dst;
            }

            canvas.drawCircle(centerPoint[0], centerPoint[1], p.getRadius() * scale, paint);
        }
    }

    /**
     * Counts as CJK any character in the CJK ideograph blocks, general punctuation, CJK symbols
     * and punctuation, or halfwidth and fullwidth forms. So a curly quote, an ellipsis character
     * or a fullwidth comma is stacked upright like a hanzi unless specialChars lists it.
     */
    private static boolean isCjk(char ch) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                block == Character.UnicodeBlock.GENERAL_PUNCTUATION ||
                block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * Compares the key with each decorate's cache key as loadBitmap and loadDecorateBitmap store
     * it: the caption asset path for parseFrom 0 and the bare image name otherwise. A missing or
     * empty list matches nothing.
     */
    private boolean containsDecorate(FrameLayout2 frame, String key) {
        List<Decorate> decorateList = frame.getDescribe().getDecorateList();
        if (decorateList == null) {
            return false;
        } else if (decorateList.isEmpty()) {
            return false;
        }

        for (Decorate d : decorateList) {
            if (key.equals(d.getParseFrom() == 0 ? FrameLayout2.captionPath(d.getImageName()) : d.getImageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws a non-CJK run rotated along a downward path from 5 px below currentY and returns
     * currentY plus the run's measured width. For example, a run 30 px wide at Y 100 uses the path
     * from 105 to 135 and returns 130.
     */
    private int drawTextOnVerticalPath(Canvas canvas, String str, int currentX, int currentY, int charHeight) {
        int emojiHeight = 0;
        if (TextUtils.isEmpty(str)) {
            return emojiHeight;
        }

        int textWidth = this.measureWidth(str);
        Path pathMove2VerticalCoordinate = new Path();
        pathMove2VerticalCoordinate.moveTo((float) currentX, (float) (currentY + 5));
        pathMove2VerticalCoordinate.lineTo((float) currentX, (float) (currentY + textWidth + 5));
        canvas.drawTextOnPath(str, pathMove2VerticalCoordinate, 0.0F, 0.0F, captionPaint);
        emojiHeight = currentY + textWidth;
        return emojiHeight;
    }

    /**
     * Returns the run's bounds width, but never less than 20, so even a single narrow mark
     * advances a column by at least 20 px.
     */
    private int measureWidth(String str) {
        Rect bounds = new Rect();
        captionPaint.getTextBounds(str, 0, str.length(), bounds);
        int measuredWidth = bounds.width();
        int EMOJI_HEIGHT = 20;
        measuredWidth = measuredWidth < EMOJI_HEIGHT ? EMOJI_HEIGHT : measuredWidth;
        return measuredWidth;
    }

    /**
     * Decodes a drawable once per id and keeps it. A null decode is stored as null, so the next
     * call decodes again.
     */
    private Bitmap loadResourceBitmap(Context context, int drawableId) {
        Bitmap bitmap = resourceBitmapCache.get(drawableId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
            resourceBitmapCache.put(drawableId, bitmap);
        }
        return bitmap;
    }

    /**
     * Finds the largest width and the largest height over the caption's characters taken one at a
     * time. These may come from different characters, and the result serves as the uniform
     * vertical cell. Empty text gives a 0 by 0 rect.
     */
    private Rect measureCharBounds(List<String> lines) {
        String allText = DataManager.joinWithoutBreaks(lines);

        int maxWidth = 0;
        int maxHeight = 0;
        Rect bounds = new Rect();

        for (int i = 0; i < allText.length(); i++) {
            bounds.set(0, 0, 0, 0);
            captionPaint.getTextBounds(String.valueOf(allText.charAt(i)), 0, 1, bounds);
            if (bounds.width() > maxWidth) {
                maxWidth = bounds.width();
            }
            if (bounds.height() > maxHeight) {
                maxHeight = bounds.height();
            }
        }

        return new Rect(0, 0, maxWidth, maxHeight);
    }

    /**
     * Creates the shared instance lazily on first use. After release(false), the next call creates
     * a new one.
     */
    public static CaptionRenderer getInstance() {
        if (instance == null) {
            instance = new CaptionRenderer();
        }
        return instance;
    }

    /**
     * Ignores null and already recycled bitmaps, so callers may pass either.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Splits the sign into runs of CJK and other characters, using the same test as classifyChar
     * but without LF. The end index trails one behind until extendEnd makes it exclusive: "ab"
     * followed by one CJK character gives spans [0,2) and [2,3).
     */
    private List<TextSpan> splitByCharType(String str) {
        CharType type;
        List<TextSpan> spanList = new ArrayList();
        TextSpan currentSpan = null;

        for(int i = 0; i < str.length(); i++) {
            type = CharType.CHINESE;
            if (!isCjk(str.charAt(i)) || specialChars != null && specialChars.contains(String.valueOf(str.charAt(i)))) {
                type = CharType.OTHER_CHAR;
            }

            if (currentSpan == null) {
                currentSpan = new TextSpan(type, i);
            } else {
                if (type.equals(currentSpan.getType())) {
                    currentSpan.setEndIndex(i);
                    continue;
                }
                currentSpan.extendEnd();
                spanList.add(currentSpan);
                currentSpan = new TextSpan(type, i);
            }
        }
        if (currentSpan != null) {
            currentSpan.extendEnd();
            spanList.add(currentSpan);
        }
        return spanList;
    }

    /**
     * MonkeyFrame packages (package id starting with "monkey") take their page list from the
     * monkey factory; all others take it from the frame manager's current items.
     */
    private List<FrameLayout2> getLayoutPages(FrameLayout2 currFrame) {
        String packageId = currFrame.getDescribe().getPackageId();
        return packageId.startsWith("monkey") ? MonkeyFrameFactory.getInstance().getFrames() : FrameManager.getInstance().getCurrentItems();
    }

    /**
     * Collects every match of the pattern in the text, in order of appearance.
     */
    private List<String> tokenize(String str) {
        Pattern pattern = Pattern.compile(
                "");

        Matcher matcher = pattern.matcher(str);
        List<String> allMatches = new ArrayList<>();

        while (matcher.find()) {
            allMatches.add(matcher.group());
        }

        return allMatches;
    }


    // Grows the shared text bitmaps so they fit the largest words and sign areas of all ready pages.
    private void updateBitmapSizes(FrameLayout2 currFrame) {
        float maxVerticalHeight = 0.0f;
        float maxVerticalWidth = 0.0f;
        float maxHorizontalHeight = 0.0f;
        float maxHorizontalWidth = 0.0f;

        for(FrameLayout2 frame : getLayoutPages(currFrame)) {
            RectF wordsFrameRect = frame.getWordsFrameRect();
            RectF signFrameRect = frame.getSignFrameRect();
            // Pages that are not ready are skipped, so their rects do not affect the scratch
            // sizes.
            if (!frame.isReady()) {
                continue;
            }

            if (frame.isClassicHorizontal()) {
                // Words and sign areas share one scratch bitmap, so its size must cover the larger
                // of the two in each dimension.
                maxHorizontalHeight = Math.max(Math.max(maxHorizontalHeight, wordsFrameRect.height()), signFrameRect.height());
                maxHorizontalWidth = Math.max(Math.max(maxHorizontalWidth, wordsFrameRect.width()), signFrameRect.width());
            } else {
                maxVerticalHeight = Math.max(Math.max(maxVerticalHeight, wordsFrameRect.height()), signFrameRect.height());
                maxVerticalWidth = Math.max(Math.max(maxVerticalWidth, wordsFrameRect.width()), signFrameRect.width());
            }
        }

        // The scratch bitmap is recreated only when it is smaller than needed in either dimension,
        // and then at exactly the needed size. For example, 600x200 against a need of 500x250
        // becomes 500x250.
        if (maxHorizontalHeight > 0.0f && maxHorizontalWidth > 0.0f) {
            if (horizontalBitmap != null) {
                if (horizontalBitmap.getWidth() < maxHorizontalWidth || horizontalBitmap.getHeight() < maxHorizontalHeight) {
                    recycleBitmap(horizontalBitmap);
                    horizontalBitmap = Bitmap.createBitmap((int) maxHorizontalWidth, (int) maxHorizontalHeight, Bitmap.Config.ARGB_8888);
                }
            } else {
                horizontalBitmap = Bitmap.createBitmap((int) maxHorizontalWidth, (int) maxHorizontalHeight, Bitmap.Config.ARGB_8888);
            }
        }

        if (maxVerticalHeight > 0.0f && maxVerticalWidth > 0.0f) {
            // A vertical bitmap that is large enough ends the method here; this is the last step,
            // so nothing after it is skipped.
            if (verticalBitmap != null && !(verticalBitmap.getWidth() < maxVerticalWidth) && !(verticalBitmap.getHeight() < maxVerticalHeight)) {
                return;
            }
            recycleBitmap(verticalBitmap);
            verticalBitmap = Bitmap.createBitmap((int) maxVerticalWidth, (int) maxVerticalHeight, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Returns the frame's words colour, or a fixed colour when there is no frame. drawCaption
     * casts it to an int ARGB colour.
     */
    public long getPageColor(FrameLayout2 frame) {
        return frame != null ? frame.getWordsColor() : -11645362L;
    }

    /**
     * Decodes the filter drawable on the first call that has a context. Calls without a context
     * return whatever is already held.
     */
    public Bitmap loadFilterBitmap(Context appContext) {
        if (filterBitmap == null && appContext != null) {
            filterBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.at_words_filter);
        }
        return filterBitmap;
    }

    /**
     * Loads an asset bitmap once per name. A failed load is cached as null and tried again on the
     * next call.
     */
    public Bitmap loadBitmap(Context appContext, String imageName) {
        Bitmap bitmap = bitmapCache.get(imageName);
        if (bitmap == null) {
            bitmap = BitmapUtils.loadAssetBitmap(appContext, imageName);
            bitmapCache.put(imageName, bitmap);
        }
        return bitmap;
    }

    /**
     * The cache key is built without the path argument, so every path shares one entry per index.
     * An index past the end decodes the last frame: with three frames, index 7 decodes the frame
     * at 2.
     */
    public Bitmap loadSnowBitmap(Context context, String path, int imageIndex) {
        String key = buildSnowKey(imageIndex, "");
        Bitmap bitmap = this.bitmapCache.get(key);
        if (bitmap == null) {
            imageIndex = Math.min(snowFrames.length - 1, imageIndex);
            bitmap = BitmapFactory.decodeResource(context.getResources(), snowFrames[imageIndex]);
            this.bitmapCache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * Makes a filtered square bitmap of scale by scale pixels from the cached snow frame and
     * caches it separately. A scale of 64 gives 64x64.
     */
    public Bitmap loadScaledBitmap(Context context, String path, int imageIndex, int scale) {
        String key = buildScaledKey(imageIndex, scale, path);
        Bitmap bitmap = this.bitmapCache.get(key);
        if (bitmap == null) {
            Bitmap sourceBitmap = loadSnowBitmap(context, path, imageIndex);
            bitmap = Bitmap.createScaledBitmap(sourceBitmap, scale, scale, true);
            this.bitmapCache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * Builds the page bitmap in a fixed order: background, photo, decorations, sign, caption. Sign
     * comes before caption because both clear and reuse the same scratch bitmap and copy it out
     * before the other starts. The cached output is returned only for the same page with no dirty
     * flag on either side.
     */
    public Bitmap render(Context context, FrameLayout2 frame, PetalAnimator petalAnimator) {
        final boolean NEW_PAGE = lastPageId != frame.getId();

        if (NEW_PAGE) {
            lastPageId = frame.getId();
            recycleBitmap(outputBitmap);
            outputBitmap = null;
        } else if (outputBitmap != null) {
            if (!frame.isDirty() && !dirty) {
                return outputBitmap;
            }
            recycleBitmap(outputBitmap);
            outputBitmap = null;
        }

        // The frame's flag is cleared before drawing, so a change made during drawing marks the
        // frame for the next render.
        frame.clearDirty();
        // The output matches the frame size rect in pixels. Decorations are drawn in frame
        // coordinates because isOutputBitmap is false here.
        outputBitmap = Bitmap.createBitmap((int) frame.getSizeRect().width(), (int) frame.getSizeRect().height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        drawBackground(context, canvas, frame, paint, frame.getSizeRect());
        drawPhoto(canvas, frame, paint);
        drawAllDecorations(context, frame, canvas, petalAnimator, false, paint);
        drawSign(frame, canvas, frame.getSignFrameRect());
        drawCaptionLayer(canvas, frame, frame.getWordsFrameRect(), frame.getDescribe().getMaxLineCount());
        dirty = false;
        return outputBitmap;
    }

    /**
     * Builds a tiled shader for a drawable: the parchment drawable mirrors horizontally and
     * repeats vertically, and all others repeat both ways. The shader is not stored in shaderCache
     * here, so each call builds a new one around the cached bitmap.
     */
    public BitmapShader getTiledShader(Context context, int resourceId) {
        if (shaderCache == null) {
            shaderCache = new HashMap();
        }
        BitmapShader shader = shaderCache.get(resourceId);

        if (shader == null) {
            Shader.TileMode horizontalTilemode = Shader.TileMode.REPEAT;
            Shader.TileMode verticalTilemode = Shader.TileMode.REPEAT;

            if (resourceId == R.drawable.at_egg_bg_parchment) {
                horizontalTilemode = Shader.TileMode.MIRROR;
                verticalTilemode = Shader.TileMode.REPEAT;
            }

            Bitmap tileBitmap = loadResourceBitmap(context, resourceId);
            shader = new BitmapShader(tileBitmap, horizontalTilemode, verticalTilemode);
        }
        return shader;
    }

    /**
     * Paints the solid background colour when it is non-zero, then the polaroid texture if the
     * shader name is known. Over a colour, the texture is multiplied with it through MULTIPLY;
     * alone, it is drawn normally. Unknown names and a missing background draw no texture. The
     * paint keeps the xfermode and shader afterwards, and drawClippedPhoto resets it before use.
     */
    public void drawBackground(Context context, Canvas canvas, FrameLayout2 frame, Paint paint, RectF backgroundRect) {
        Describe describe = frame.getDescribe();
        Background bg = describe.getBackground();
        if (bg == null) {
            return;
        }
        paint.reset();
        int bgColor = (int) bg.getColor();
        if (bgColor != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(bgColor);
            canvas.drawRect(backgroundRect, paint);
        }
        String shaderName = bg.getShaderName();
        if (!TextUtils.isEmpty(shaderName)) {
            int imageId = polaroidImageIds.containsKey(shaderName) ? polaroidImageIds.get(shaderName) : -1;
            if (imageId != -1) {
                if (bgColor != 0) {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                }
                // Every key in polaroidImageIds also has a scale, so this lookup is non-null for
                // any id found above.
                float scale = polaroidScales.get(shaderName).floatValue();
                drawTiledBackground(context, canvas, paint, frame, imageId, scale, backgroundRect);
            }
        }
    }

    /**
     * Skips frames that report no decorates. Otherwise it draws rectangles, then circles, then
     * image decorates, so images sit on top of the fills.
     */
    public void drawAllDecorations(Context context, FrameLayout2 frame, Canvas canvas, PetalAnimator petalAnimator, boolean isOutputBitmap, Paint paint) {
        if (!frame.hasDecorates()) {
            return;
        }

        Describe describe = frame.getDescribe();
        drawRectangleBgs(describe, frame, canvas, isOutputBitmap, paint);
        drawCircleBgs(describe, frame, canvas, isOutputBitmap, paint);
        drawDecorates(context, describe, frame, canvas, petalAnimator, isOutputBitmap, paint);
    }

    /**
     * Recycles the held photo before taking the new one, so a caller must not keep drawing the
     * bitmap it passed in before.
     */
    public void setBaseBitmap(Bitmap bitmap) {
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            baseBitmap.recycle();
            baseBitmap = null;
        }

        baseBitmap = bitmap;
    }

    /**
     * Stores a caller's bitmap so parseFrom 2 decorates with that image name can draw it;
     * evictStaleBitmaps and release later recycle it.
     */
    public void cacheBitmap(Bitmap bitmap, String key) {
        bitmapCache.put(key, bitmap);
    }

    /**
     * Draws the base photo through transformMatrix inside destRect in one of three ways.
     * Round-cornered frames draw on a layer and then clear everything outside the rounded rect.
     * Photo mode 1 draws a circle on a layer and uses SRC_IN, so only the part of the photo inside
     * the circle is kept. Otherwise a plain rect clip is used. Each branch undoes its own layer or
     * clip afterwards.
     */
    public void drawClippedPhoto(Canvas canvas, Matrix transformMatrix, RectF destRect, FrameLayout2 frame, Paint paint) {
        int saveCount = 0;
        boolean clipApplied = false;
        Describe describe = frame.getDescribe();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.setDrawFilter(drawFilter);

        Paint clearPaint;
        if (frame.hasRoundAngle()) {
            saveCount = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 255, Canvas.ALL_SAVE_FLAG);
        } else if (1 == describe.getPhotoMode()) {
            saveCount = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 255, Canvas.ALL_SAVE_FLAG);
            // The radius is half the larger side, so a 200x300 rect gets radius 150: the circle
            // spans the full width and cuts only the top and bottom.
            canvas.drawCircle(destRect.centerX(), destRect.centerY(), Math.max(destRect.width() / 2.0F, destRect.height() / 2.0F), paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else {
            canvas.save();
            canvas.clipRect(destRect, Region.Op.INTERSECT);
            clipApplied = true;
        }
        if (this.baseBitmap != null) {
            canvas.drawBitmap(this.baseBitmap, transformMatrix, paint);
        }

        if (frame.hasRoundAngle()) {
            Path path = new Path();
            RectF dstF = new RectF(destRect);
            // INVERSE_WINDING fills everything outside the rounded rect, and drawing that with
            // CLEAR erases the photo there before the layer is merged back.
            path.addRoundRect(dstF, describe.getRoundAngle(), describe.getRoundAngle(), Path.Direction.CW);
            path.setFillType(Path.FillType.INVERSE_WINDING);
            clearPaint = new Paint();
            clearPaint.setAntiAlias(true);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(path, clearPaint);
            canvas.restoreToCount(saveCount);
        } else if (1 == describe.getPhotoMode()) {
            canvas.restoreToCount(saveCount);
            // SRC_IN stays on the shared paint until here, so removing it keeps later drawing on
            // the same paint unaffected.
            paint.setXfermode(null);
        } else {
            if (clipApplied) {
                canvas.restore();
            }
        }
    }

    /**
     * Renders the caption into the scratch bitmap and then copies the words-area region into rect.
     * These two calls must run together, because drawSign reuses the same bitmap.
     */
    public void drawCaptionLayer(Canvas canvas, FrameLayout2 frame, RectF rect, int lineNum) {
        drawCaption(frame, lineNum);
        drawCachedBitmap(canvas, frame, rect);
    }

    /**
     * Marks the renderer dirty so the next render rebuilds even if the frame has not changed.
     */
    public void setSignText(String signText) {
        this.dirty = true;
        this.signText = signText;
    }

    /**
     * Copies the lines into this class's own list, so later changes to the caller's list are not
     * seen, and marks the renderer dirty.
     */
    public void setCaptionLines(List<String> lines) {
        if (captionLines == null) {
            captionLines = new ArrayList<>();
        } else {
            captionLines.clear();
        }

        captionLines.addAll(lines);
        dirty = true;
    }

    /**
     * Does nothing without a canvas, a sized frame or a sign frame. Otherwise it sizes and clears
     * the matching scratch bitmap, sets the sign paint's shadow, size, colour and typeface, draws
     * the sign by orientation, and copies the sign-area region into rect.
     */
    public void drawSign(FrameLayout2 frame, Canvas canvas, RectF rect) {
        if (canvas == null || frame == null || !frame.isSized() ||  signPaint == null) {
            return;
        } else if (frame.getDescribe().getSignFrame() == null) {
            return;
        }

        updateBitmapSizes(frame);
        Canvas tempCanvas = null;
        Bitmap tempBitmap = null;

        if (frame.isClassicHorizontal()) {
            if (this.horizontalBitmap == null) {
                Log.d("hehe", "drawSign get mCanvasHozontalBitmap bitmap fail....");
                return;
            }
            tempBitmap = this.horizontalBitmap;
            tempCanvas = new Canvas(tempBitmap);
        } else {
            if (this.verticalBitmap == null) {
                Log.d("hehe", "drawSign get mCanvasVerticalBitmap bitmap fail....");
                return;
            }
            tempBitmap = this.verticalBitmap;
            tempCanvas = new Canvas(tempBitmap);
        }
        // The scratch bitmap is cleared before the empty-text check, so an empty sign leaves it
        // blank and copies nothing to the canvas.
        this.fillMask(tempCanvas, 0);
        if (TextUtils.isEmpty(signText)) {
            return;
        }

        applyShadow(frame, signPaint);

        if (frame instanceof MonkeyFrame) {
            MonkeyFrame monkeyFrame = (MonkeyFrame) frame;
            signPaint.setTextSize(monkeyFrame.getSignTextSize());
        } else {
            signPaint.setTextSize(StyleManager.getInstance().getSignFontSize((int) frame.getSizeRect().width()));
        }

        signPaint.setColor((int) frame.getSignColor());
        Typeface typeface = FontManager.getInstance().loadTypeface(SolsatorSdk.appContext, FontManager.resolveFontId(frame));
        signPaint.setTypeface(typeface);

        // Orientations other than HORIZONTAL and VERTICAL draw nothing, but the cleared region is
        // still copied, so the sign area stays transparent.
        switch (frame.getSignOrientation()) {
            case HORIZONTAL:
                drawSignHorizontal(frame, tempCanvas, signText);
                break;

            case VERTICAL:
                drawSignVertical(tempCanvas, frame, signText);
                break;

            default:
                break;
        }

        Rect bounds = new Rect(0, 0, (int)frame.getSignFrameRect().width(), (int)frame.getSignFrameRect().height());
        canvas.drawBitmap(tempBitmap, bounds, rect, null);
    }

    /**
     * With keepBitmaps false, every cached and held bitmap is recycled, the maps and specialChars
     * are set to null, and the shared instance is dropped. The released object cannot be used for
     * drawing after this. With true, nothing happens.
     */
    public void release(boolean keepBitmaps) {
        if (!keepBitmaps) {
            this.recycleAll(resourceBitmapCache);
            resourceBitmapCache = null;
            this.recycleAll(bitmapCache);
            bitmapCache = null;
            this.recycleBitmap(baseBitmap);
            baseBitmap = null;
            this.recycleBitmap(outputBitmap);
            outputBitmap = null;
            this.recycleBitmap(filterBitmap);
            filterBitmap = null;
            this.recycleBitmap(verticalBitmap);
            verticalBitmap = null;
            this.recycleBitmap(horizontalBitmap);
            horizontalBitmap = null;
            if (captionLines != null) {
                captionLines.clear();
            }
            specialChars.clear();
            specialChars = null;
            instance = null;
        }
    }

    /**
     * Looks up the drawable id by name and decodes it once, caching it under the bare name so
     * containsDecorate can match it.
     */
    public Bitmap loadDecorateBitmap(Context context, String imageName) {
        int resId = FrameManager.getIconResId(imageName);
        Bitmap bitmap = bitmapCache.get(imageName);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            bitmapCache.put(imageName, bitmap);
        }
        return bitmap;
    }

    /**
     * The first call fixes the bounds to the filter bitmap's size, or to an empty rect if it could
     * not be decoded.
     */
    public Rect getBounds(Context context) {
        if (bounds == null) {
            loadFilterBitmap(context);
            if (filterBitmap != null) {
                bounds = new Rect(0, 0, filterBitmap.getWidth(), filterBitmap.getHeight());
            } else {
                bounds = new Rect();
            }
        }
        return bounds;
    }

    /**
     * Recycles and removes every cached bitmap whose key is not used by this frame's decorates,
     * which includes snow frames and caller-cached bitmaps under other keys. Keys are collected
     * first and removed after the loop, so the map is not changed while it is being iterated. The
     * output is dropped too, so the next render rebuilds.
     */
    public void evictStaleBitmaps(FrameLayout2 frame) {
        if (this.bitmapCache == null) {
            return;
        } else if (this.bitmapCache.isEmpty()) {
            return;
        }

        List<String> staleKeys = new ArrayList();
        for(Map.Entry<String, Bitmap> entry : this.bitmapCache.entrySet()) {
            String key = entry.getKey();
            if (!containsDecorate(frame, key)) {
                this.recycleBitmap(entry.getValue());
                staleKeys.add(key);
            }
        }

        if (!staleKeys.isEmpty()) {
            for(String key : staleKeys) {
                this.bitmapCache.remove(key);
            }
        }
        this.recycleBitmap(outputBitmap);
        outputBitmap = null;
    }

    public boolean hasBaseBitmap() {
        return baseBitmap != null;
    }

    public Bitmap getBaseBitmap() {
        return baseBitmap;
    }

    public List<String> getCaptionLines() {
        return captionLines;
    }

    /**
     * Replaces a null sign with an empty one, so this getter never returns null.
     */
    public String getSignText() {
        if (TextUtils.isEmpty(signText)) {
            signText = "";
        }
        return signText;
    }

    public void markDirty() {
        this.dirty = true;
    }

    /**
     * Kinds of caption run. LF spans mark column breaks, coming either from a newline character or
     * from splitIntoSpans with a start index of -1.
     */
    enum CharType {
        CHINESE,
        OTHER_CHAR,
        LF,
        EMOJI
    }

    /**
     * A half-open character range [startIndex, endIndex) of one type. takeHeight holds the height
     * it last measured or was given by splitAt.
     */
    class TextSpan {
        private float takeHeight = 0.0F;
        private CharType type;
        private int startIndex;
        private int endIndex;

        public TextSpan(CharType type, int startIndex) {
            this.type = type;
            this.startIndex = startIndex;
            this.endIndex = startIndex;
        }

        public TextSpan(CharType type, int startIndex, int endIndex, float takeHeight) {
            this.type = type;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.takeHeight = takeHeight;
        }

        /**
         * CJK and EMOJI spans take one charHeight per character, while other runs take their
         * measured width (at least 20) because they are drawn rotated. The result is stored in
         * takeHeight, which splitIntoSpans subtracts when working out the space left. Three CJK
         * characters at 40 give 120.
         */
        public float measureSpanHeight(String str, TextPaint paint, int charHeight) {
            float measureHeight = 0.0F;
            switch(this.getType()) {
                case CHINESE:
                case EMOJI:
                    for(int i = this.getStartIndex(); i < this.getEndIndex(); i++) {
                        measureHeight += charHeight;
                    }
                    break;
                default:
                    measureHeight = (float) CaptionRenderer.this.measureWidth(str.substring(this.getStartIndex(), this.getEndIndex()));
                    break;
            }
            this.setTakeHeight(measureHeight);
            return measureHeight;
        }

        // Splits the span where it would exceed the given height; the first part takes heightMeasured, the rest widthMeasured.
        // A span whose chars fit by their advances stays whole in the first part, and the rest is empty.
        public List<TextSpan> splitAt(String str, TextPaint paint, float height, int charHeight) {
            int splitIndex = -1;
            float widthMeasured = 0.0F;
            float heightMeasured = 0.0F;

            switch(this.getType()) {
                case CHINESE:
                    for(int i = this.getStartIndex(); i < this.getEndIndex(); i++) {
                        if(splitIndex == -1) {
                            float nextHeight = heightMeasured + (float) charHeight;
                            if(nextHeight > height) {
                                widthMeasured += (float) charHeight;
                                splitIndex = i;
                            } else {
                                heightMeasured = nextHeight;
                            }
                        } else {
                            widthMeasured += (float) charHeight;
                        }
                    }
                    break;
                case OTHER_CHAR:
                    for(int i = this.getStartIndex(); i < this.getEndIndex(); i++) {
                        // Other runs split by each character's advance width, which can differ
                        // from the bounds width that measureSpanHeight used, so a run measured as
                        // too tall may still fit here in full.
                        float charWidth = paint.measureText(str, i, i + 1);
                        if(splitIndex == -1) {
                            float nextHeight = heightMeasured + charWidth;
                            if(nextHeight > height) {
                                widthMeasured += charWidth;
                                splitIndex = i;
                            } else {
                                heightMeasured = nextHeight;
                            }
                        } else {
                            widthMeasured += charWidth;
                        }
                    }
                    break;
                default:
                    break;
            }
            // Index 0 is checked literally, not against the span's start.
            if (splitIndex == 0) {
                return null;
            }
            if (splitIndex == -1) {
                splitIndex = this.getEndIndex();
            }
            List<TextSpan> spanList = new ArrayList();
            // Both parts keep the span's type. The first takes the height that fitted, and the
            // second carries the rest as its takeHeight for the next column.
            TextSpan newSpan1 = new TextSpan(this.getType(), this.getStartIndex(), splitIndex, heightMeasured);
            TextSpan newSpan2 = new TextSpan(this.getType(), splitIndex, this.getEndIndex(), widthMeasured);
            spanList.add(newSpan1);
            spanList.add(newSpan2);
            return spanList;
        }

        public CharType getType() {
            return type;
        }

        public void setTakeHeight(float height) {
            takeHeight = height;
        }

        public void setEndIndex(int index) {
            this.endIndex = index;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        /**
         * Turns the index of the last included character into an exclusive end, which
         * splitByCharType relies on when it closes a span.
         */
        public void extendEnd() {
            endIndex++;
        }

        public float getTakeHeight() {
            return takeHeight;
        }

        @Override
        public String toString() {
            return "type " + type  + " startIndex " + startIndex + " endIndex " + endIndex + " takeHeight " + takeHeight;
        }
    }
}
