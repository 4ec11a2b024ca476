/*
 * Holds a mutable text style of alignment, font size and incline, defaulting to centred, middle
 * and none. The copy constructor and isSameAs let callers clone a style and compare two styles
 * field by field.
 */
package me.velvofen.quatrain.history;

import android.graphics.Paint;

public class TextStyle {
    private Paint.Align align = Paint.Align.CENTER;
    private FontSize font = FontSize.MIDDLE;
    private Incline incline = Incline.NONE;


    public TextStyle(){

    }

    /**
     * Copies all three fields; style must not be null.
     */
    public TextStyle(TextStyle style){
        this.align = style.getAlign();
        this.incline = style.getIncline();
        this.font = style.getFont();
    }

    public Paint.Align getAlign() {
        return align;
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
    }

    public void setFont(FontSize font) {
        this.font = font;
    }

    public void setIncline(Incline incline) {
        this.incline = incline;
    }

    /**
     * == fits here because every field holds an enum constant; a null style gives false.
     */
    public boolean isSameAs(TextStyle otherStyle){
        if(otherStyle == null){
            return false;
        }else{
            return align == otherStyle.getAlign() &&
                    font == otherStyle.getFont() &&
                    incline == otherStyle.getIncline();
        }
    }

    public FontSize getFont() {
        return font;
    }

    public Incline getIncline() {
        return incline;
    }

    /**
     * Each constant carries a fixed int, 0 to 2, in declaration order.
     */
    public enum FontSize {
        SMALL(0), MIDDLE(1), LARGE(2);
        public int value = 0;

        FontSize(int value) {
            this.value = value;
        }

    }

    /**
     * Same numbering as FontSize, so NONE, the default, carries 1.
     */
    public enum Incline {
        LEFT(0), NONE(1), RIGHT(2);
        public int value = 0;

        Incline(int value) {
            this.value = value;
        }

    }
    @Override
    public String toString() {
        return "align " + getAlign() + " font " + getFont() + " incline " + getIncline();
    }
}
