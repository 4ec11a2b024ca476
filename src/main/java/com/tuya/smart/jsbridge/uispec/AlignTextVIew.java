/*
 * Draws plain String text justified to both edges when it spans more than three lines and left
 * mode is on; otherwise it redraws the text centered through a fresh StaticLayout. onDraw walks
 * the view's own Layout line by line and hands each line except the last to drawScaledText, which
 * spreads the leftover width evenly between characters. setIsOnLeft switches between the two
 * modes.
 */
package com.tuya.smart.jsbridge.uispec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

/**
 * 功能：左右对齐的TextView
 */
public class AlignTextVIew extends AppCompatTextView {
    /**
     * True selects justified drawing for long text and false centers it; it is read on every
     * onDraw.
     */
    private boolean isOnLeft = true;
    private Paint mPaint;

    public AlignTextVIew(Context context) {
        super(context);
    }

    public AlignTextVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlignTextVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Draws one line character by character and adds an equal extra gap after each character, so
     * the line fills the width between the paddings. Example: measured width 300, paddings 10 and
     * 10 and desiredWidth 250 give addSpace 30; a 7-character line has 6 gaps, so 5 px is added
     * after each character.
     */
    private void drawScaledText(Canvas canvas, String str, float y, float desiredWidth) {
        if (str.length() < 1)
            return;
        float x = getPaddingLeft();
        // 如果是最后一行的情况：
        boolean isLastLine = str.charAt(str.length() - 1) == '\n';
        int realLength = str.length() - 1;
        // A line ending in a newline closes a paragraph and is drawn unchanged; a one-character
        // line has no gaps, which also avoids a division by zero.
        if (isLastLine == true || realLength == 0) {
            canvas.drawText(str, x, y, getPaint());
        } else {
            // 这个是一共应该增加的间距值
            float addSpace = getMeasuredWidth() - desiredWidth - getPaddingLeft() - getPaddingRight();
            // 每个字应该增加的距离
            float perWordAdd = addSpace / realLength;
            for (int i = 0; i < str.length(); i++) {
                String word = String.valueOf(str.charAt(i));
                float wordWidht = StaticLayout.getDesiredWidth(word, getPaint());
                canvas.drawText(word, x, y, getPaint());
                x += wordWidht + perWordAdd;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint = getPaint();
        mPaint.setColor(getCurrentTextColor());
        mPaint.setTextSize(getTextSize());
        CharSequence strCurrCharSequence = getText();
        // Spanned or other non-String text is left to the default TextView drawing.
        if (!(strCurrCharSequence instanceof String)) {
            super.onDraw(canvas);
            return;
        }
        String strCurr = (String) strCurrCharSequence;
        Layout layout = getLayout();
        if (layout != null) {
            // Text of three lines or fewer, or with left mode off, is laid out again centered
            // across getWidth and drawn from the canvas origin.
            if (layout.getLineCount() > 3) {
                if (isOnLeft) {
                    for (int i = 0; i < layout.getLineCount(); i++) {
                        int baseline = layout.getLineBaseline(i) + getPaddingTop();
                        int lineStart = layout.getLineStart(i);
                        int lineEnd = layout.getLineEnd(i);
                        if (layout.getLineCount() == 1 || i != layout.getLineCount() - 1) {
                            String str = strCurr.substring(lineStart, lineEnd);// 得到一行文本
                            float desiredWidth = StaticLayout.getDesiredWidth(strCurr, lineStart, lineEnd, getPaint());
                            drawScaledText(canvas, str, baseline, desiredWidth);
                        } else {
                            // The last line is drawn left-aligned from its start to the end of the
                            // text, and drawing stops there.
                            canvas.drawText(strCurr.substring(lineStart), getPaddingLeft(), baseline,
                                    getPaint());
                            return;
                        }
                    }
                } else {
                    StaticLayout staticLayout = new StaticLayout(getText(), getPaint(), getWidth(),
                            Layout.Alignment.ALIGN_CENTER, getLineSpacingMultiplier(), 0f, false);
                    staticLayout.draw(canvas);
                }
            } else {
                StaticLayout staticLayout = new StaticLayout(getText(), getPaint(), getWidth(),
                        Layout.Alignment.ALIGN_CENTER, getLineSpacingMultiplier(), 0f, false);
                staticLayout.draw(canvas);
            }
        }
    }

    public void setIsOnLeft(boolean isOnLeft) {
        this.isOnLeft = isOnLeft;
    }

}
