/*
 * Builds styled, partly clickable text for a TextView from an ordered list of segments. append and
 * appendClickable queue segments and return the builder for chaining. applyTo joins all segment
 * texts, then lays color and size spans over each segment's own character range, plus click and
 * underline spans for clickable ones.
 */
package me.velvofen.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import com.solsator.sdk.util.ImageHelper;

import me.velvofen.app.VelvofenApp;

public class LinkTextBuilder {
    /**
     * Segments in insertion order; applyTo does not clear it, so a second call renders everything
     * appended so far again.
     */
    private List<Segment> segments = new LinkedList<Segment>();

    public LinkTextBuilder append(String text, int textSize, int color) {
        // Null text is dropped silently, so the chain continues without adding a segment.
        if (text == null) return this;

        Segment segment = new Segment();
        segment.text = text;
        // The size is converted once here through ImageHelper.getPixelSize with the application
        // instance, and AbsoluteSizeSpan later uses the stored value as pixels.
        segment.textSize = ImageHelper.getPixelSize(VelvofenApp.instance, textSize);
        segment.color = color;
        segments.add(segment);
        return this;
    }

    public LinkTextBuilder appendClickable(String text,int textSize,int color,OnClickListener listener) {
        if (text == null) return this;

        Segment segment = new Segment();
        segment.text = text;
        segment.textSize = ImageHelper.getPixelSize(VelvofenApp.instance, textSize);
        segment.color = color;
        segment.listener = listener;
        segments.add(segment);
        return this;
    }

    public void applyTo(TextView tv) {
        StringBuilder tmp = new StringBuilder();
        for (Segment segment : segments) {
            tmp.append(segment.text);
        }

        SpannableStringBuilder spannableString = new SpannableStringBuilder(tmp);

        // Running offset into the joined text; with segments "Agree to " and "Terms", the second
        // one's spans cover 9 to 14.
        int startpos = 0;
        for (Segment segment : segments) {
            if (segment.listener != null) {
                // EXCLUSIVE_INCLUSIVE makes text inserted at a span's end join that span.
                spannableString.setSpan(new LinkSpan(segment.listener), startpos, startpos + segment.text.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new UnderlineSpan(), startpos, startpos + segment.text.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            spannableString.setSpan(new ForegroundColorSpan(segment.color), startpos, startpos + segment.text.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // Color 0 is fully transparent, so this background span adds no visible fill.
            spannableString.setSpan(new BackgroundColorSpan(0), startpos, startpos + segment.text.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(segment.textSize), startpos, startpos + segment.text.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            startpos += segment.text.length();
        }

        // LinkMovementMethod is what delivers taps to the ClickableSpan objects; without it the
        // LinkSpan listeners never fire.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(spannableString);
    }

    private static class LinkSpan extends ClickableSpan {

        private OnClickListener listener;

        public LinkSpan(OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Left empty so the default link color and underline are not applied.
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) listener.onClick(widget);
        }
    }

    private static class Segment {
        private String text;
        private int textSize;
        private int color;
        private OnClickListener listener;
    }
}
