/*
 * Draws a plain-string TextView line by line and stretches long text to both edges. When
 * justification is on and the text has more than three layout lines, drawJustifiedLine spreads
 * each line except the last across the width. Shorter texts, or texts with justification off, are
 * laid out again centered. Styled text falls back to the normal drawing.
 */
package me.velvofen.app.uispec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

public class AlignTextVIew extends AppCompatTextView {
    private Paint paint;
    private boolean onLeft = true;

    public AlignTextVIew(Context context) {
        super(context);
    }

    public AlignTextVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlignTextVIew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Spreads the spare width evenly over the gaps between characters and draws them one at a
     * time. With a measured width of 300, paddings of 10 each and a text width of 250, the 30 px
     * spare over a 7-char line's 6 gaps gives 5 px per gap. A line that ends in a newline, or
     * holds one char, is drawn unstretched.
     */
    private void drawJustifiedLine(Canvas canvas, String lineText, float baseLine, float
            lineWidth) {
        if (lineText.length() < 1) {
            return;
        }
        float x = getPaddingLeft();
        char lastChar = lineText.charAt(lineText.length() - 1);
        boolean lastLine = lastChar == '\n';
        int lastSpaceIndex = lineText.length() - 1;
        if (lastLine || lastSpaceIndex == 0) {
            canvas.drawText(lineText, x, baseLine, getPaint());
            return;
        }


        float addScale = getMeasuredWidth() - lineWidth - getPaddingLeft() - getPaddingRight();
        float space = addScale / lastSpaceIndex;

        for (int i = 0; i < lineText.length(); i++) {
            char word = lineText.charAt(i);
            String s = String.valueOf(word);
            float width = StaticLayout.getDesiredWidth(s, getPaint());
            canvas.drawText(s, x, baseLine, getPaint());
            x += width + space;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Syncs the paint with the current text color and size before any branch draws with it.
        paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.setTextSize(getTextSize());
        CharSequence charSequence = getText();

        // Only a plain String can be cut per line with substring, so spanned text keeps the
        // framework's drawing.
        if (!(charSequence instanceof String)) {
            super.onDraw(canvas);
            return;
        }
        String text = (String) charSequence;
        Layout layout = getLayout();
        if (layout.getLineCount() <= 3 || !onLeft) {
            // 不超过三行或未开启两端对齐时，使用默认的居中对齐
            StaticLayout staticLayout = new StaticLayout(getText(), getPaint(), getWidth(), Layout.Alignment
                    .ALIGN_CENTER, getLineSpacingMultiplier(), 0.0F, false);
            staticLayout.draw(canvas);
            return;
        }
        for (int i = 0; i < layout.getLineCount(); i++) {
            // Layout baselines ignore padding, so the top padding is added to place each line
            // inside the view.
            int lineBaseLine = layout.getLineBaseline(i) + getPaddingTop();
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            if (layout.getLineCount() == 1 || i != layout.getLineCount() - 1) {
                // 不是最后一行
                String line = text.substring(start, end);
                float width = StaticLayout.getDesiredWidth(text, start, end, getPaint());
                drawJustifiedLine(canvas, line, lineBaseLine, width);
            } else {
                // 最后一行左对齐
                String line = text.substring(start);
                canvas.drawText(line, getPaddingLeft(), lineBaseLine, getPaint());
            }
        }
    }

    /**
     * False makes every text use the centered layout, whatever its line count.
     */
    public void setIsOnLeft(boolean onLeft) {
        this.onLeft = onLeft;
    }
}
