/*
 * Builds styled text in which the first match of a substring can get its own font size and color.
 */
package me.velvofen.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class SpanHelper {

    /**
     * Color-only form; a font size of 0 tells the full overload to skip the size span.
     */
    public static SpannableStringBuilder highlight(final String content,
                                                        final String findWhat,
                                                        final int foreColor) {
        return highlight(content, findWhat, 0, foreColor);
    }

    public static SpannableStringBuilder highlight(final String content,
                                                       final String findWhat,
                                                       final int fontSize,
                                                       final int foreColor) {
        // The spans cover the first match of findWhat, exclusive at both ends. Example: "Total 5
        // items" with "5" spans 6 to 7. A fontSize or foreColor of 0 leaves that span out, and the
        // true flag makes the size count in dip.
        SpannableStringBuilder leaderContent = SpannableStringBuilder.valueOf(content);
        final int startPos = content.indexOf(findWhat);
        final int endPos = startPos + findWhat.length();
        if (fontSize != 0)
            leaderContent.setSpan(new AbsoluteSizeSpan(fontSize, true),
                    startPos,
                    endPos,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (foreColor != 0)
            leaderContent.setSpan(new ForegroundColorSpan(foreColor),
                    startPos,
                    endPos,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return leaderContent;
    }
}
