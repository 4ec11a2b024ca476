package me.velvofen.quatrain.caption;

import android.graphics.Paint;
import android.util.Log;

import com.solsator.sdk.model.QuatrainFont;

import java.util.List;

import me.velvofen.quatrain.frame.FrameLayout2;
import me.velvofen.quatrain.frame.FrameManager;
import me.velvofen.quatrain.frame.base.Describe;
import me.velvofen.quatrain.history.TextStyle;

/**
 * Process-wide holder of two text styles: one for the quatrain on the photo frame and one for
 * the sign. Both are created with the instance and never replaced, only changed in place.
 */
public class StyleManager {
    private TextStyle quatrainStyle = null;
    private TextStyle signStyle = null;


    private StyleManager() {
        quatrainStyle = new TextStyle();
        signStyle = new TextStyle();
    }

    private static StyleManager instance;

    public static StyleManager getInstance() {
        if (instance == null) instance = new StyleManager();
        return instance;
    }

    /**
     * Drops the singleton so the next getInstance() starts with fresh styles. TextStyle objects
     * already handed out keep their values.
     */
    public static void reset() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Shared by both setters so the quatrain and sign styles always take the same three fields.
     */
    private void applyStyle(TextStyle style, TextStyle.FontSize fontSize,
                            TextStyle.Incline incline, Paint.Align align) {
        style.setFont(fontSize);
        style.setAlign(align);
        style.setIncline(incline);
    }

    public float getSignFontSize(int widgetWidth) {
        return getFontSize(signStyle.getFont(), widgetWidth);
    }

    /**
     * The size bucket comes from the frame, or from the user's quatrain style once the frame has a
     * custom font size. The chosen font's own scale is then applied.
     */
    public float getFontSizeForFrame(int widgetWidth, FrameLayout2 layout2) {
        TextStyle.FontSize font = getTextSizeFor(layout2);
        return getFontSizeByFont(font, FontManager.resolveFontId(layout2), widgetWidth);
    }

    /**
     * Base points per bucket are SMALL 11, MIDDLE 14 and LARGE 18. They are scaled by widget width
     * against 375, then by the font's scale factor. An unknown font id keeps the factor at 1.
     */
    public static float getFontSizeByFont(TextStyle.FontSize font, String fontId, int widgetWidth) {
        QuatrainFont quatrainFont = FontManager.getInstance().findFont(fontId);

        // Used for any bucket the switch does not list.
        float fontSize = 11;
        switch (font) {
            case SMALL:
                fontSize = 11;
                break;

            case MIDDLE:
                fontSize = 14;
                break;
            case LARGE:
                fontSize = 18;
                break;
        }
        fontSize = fontSize * (widgetWidth / 375f);

        fontSize = fontSize * (quatrainFont != null ? quatrainFont.getScale() : 1);

        return fontSize;
    }

    public TextStyle.FontSize getTextSizeFor(FrameLayout2 layout) {
        return getTextSizeOf(layout, quatrainStyle);
    }

    public void setQuatrainStyle(TextStyle.FontSize fontSize, TextStyle.Incline incline,
                              Paint.Align align) {
        applyStyle(quatrainStyle, fontSize, incline, align);
    }

    public Paint.Align getAlignFor(FrameLayout2 layout) {
        return getAlignOf(layout, quatrainStyle);
    }

    public void setSignStyle(TextStyle.FontSize fontSize, TextStyle.Incline incline,
                              Paint.Align align) {
        applyStyle(signStyle, fontSize, incline, align);
    }

    public TextStyle getQuatrainStyle() {
        return quatrainStyle;
    }

    public TextStyle getSignStyle() {
        return signStyle;
    }

    public float getQuatrainOffset() {
        return getHorizontalOffset(quatrainStyle);
    }

    public float getSignOffset() {
        return getHorizontalOffset(signStyle);
    }

    /**
     * The sign uses a smaller table: SMALL 9, MIDDLE 10, and anything else (LARGE) 11.
     */
    public static float getFontSize(TextStyle.FontSize font, int widgetWidth) {
        float fontSize = 11;
        switch (font) {
            case SMALL:
                fontSize = 9;
                break;

            case MIDDLE:
                fontSize = 10;
                break;
        }
        fontSize = (widgetWidth / 375f) * fontSize;
        return fontSize;
    }


    /**
     * Unless the frame has a custom font size, the frame description decides. typeSize 0, 1 and 2
     * map to SMALL, MIDDLE and LARGE, and any other value falls back to MIDDLE.
     */
    public static TextStyle.FontSize getTextSizeOf(FrameLayout2 layout2, TextStyle style) {
        if (layout2.hasCustomFontSize()) {
            return style.getFont();
        } else {
            int textSize = layout2.getDescribe().getTypeSize();

            switch (textSize) {
                case 0:
                    return TextStyle.FontSize.SMALL;
                case 1:
                    return TextStyle.FontSize.MIDDLE;
                case 2:
                    return TextStyle.FontSize.LARGE;
            }
            return TextStyle.FontSize.MIDDLE;
        }
    }

    /**
     * Incline shifts text two units sideways: LEFT gives -2 and RIGHT gives +2. NONE and any other
     * value give 0.
     */
    public static float getHorizontalOffset(TextStyle style) {
        float offset = 0;
        switch (style.getIncline()) {
            case LEFT:
                offset = -2;
                break;
            case RIGHT:
                offset = 2;
                break;

            case NONE:
                break;

            default:
                offset = 0;
                break;
        }
        return offset;
    }


    /**
     * Like getTextSizeOf, but keyed on the custom-align flag, which uses the style's align.
     * Otherwise the describe's "left", "right" or "center" string decides, and any other string
     * leaves CENTER.
     */
    public static Paint.Align getAlignOf(FrameLayout2 layout2, TextStyle style) {
        Paint.Align align = Paint.Align.CENTER;

        if (layout2.hasCustomAlign()) {
            return style.getAlign();
        } else {
            String flag = layout2.getDescribe().getAlign();
            switch (flag) {
                case "left":
                    align = Paint.Align.LEFT;
                    break;

                case "right":
                    align = Paint.Align.RIGHT;
                    break;

                case "center":
                    align = Paint.Align.CENTER;
                    break;
            }
        }
        return align;
    }

    /**
     * Maximum caption lines, chosen by the layout's position in the "classic" describe list, so
     * the list order matters. Position 6 allows 4, 3 or 2 lines for SMALL, MIDDLE or LARGE.
     * Positions 7 and 8 allow 6, 5 or 4. Every other position keeps 4 and logs.
     */
    public static int getLineLimit(TextStyle style, String layoutId, String fontId) {
        List<Describe> classicLayouts = FrameManager.getInstance().getDescribesById("classic");
        // Stays -1 when layoutId is not in the list, which lands in the default branch.
        int horizontalIndex = -1;
        for (int i = 0; i < classicLayouts.size(); i++) {
            if (classicLayouts.get(i).getID().equals(layoutId)) {
                horizontalIndex = i;
                break;
            }
        }

        int result = 4;
        switch (horizontalIndex) {
            case 6:
                switch (style.getFont()) {
                    case MIDDLE:
                        result = 3;
                        break;
                    case LARGE:
                        result = 2;
                        break;
                }
                break;

            case 7:
            case 8:
                switch (style.getFont()) {
                    case MIDDLE:
                        result = 5;
                        break;
                    case SMALL:
                        result = 6;
                        break;
                }
                break;

            default:
                Log.e("hehe", "styleManager frameName " + layoutId + " is not horizontal frame,maybe has a fault.");
                break;
        }

        // This font gets one line fewer; for example, position 6 with LARGE yields 1.
        if ("SentyMaruko.ttf".equals(fontId)) {
            result = result - 1;
        }
        return result;
    }
}
