/*
 * Extends FrameLayout2 with the data for one pick (score, nickname, text) and the top and bottom
 * offsets that MonkeyPreview writes during layout. Padding and margin are zeroed so the frame's
 * scale is computed from the full widget size.
 */
package me.velvofen.monkey;

import me.velvofen.quatrain.frame.FrameLayout2;
import me.velvofen.quatrain.frame.base.Describe;

/**
 * Carries the score, nickname and text chosen for one pick, plus the view offsets that
 * MonkeyPreview stores during layout.
 */
public class MonkeyFrame extends FrameLayout2 {

    private String text;
    private String nickname;
    private int topOffset;
    private int bottomOffset;

    /**
     * Fixed sizes; nothing in this class changes them, and they are only read through the getters.
     */
    private int signTextSize = 45;
    private int captionTextSize = 30;

    private String defaultText = "麻麻";
    /**
     * Stays 80 until setScore is called.
     */
    private int score = 80;

    public MonkeyFrame(Describe describe) {
        super(describe);
        // With both at zero, computeBaseScale measures against the full widget width and height.
        padding = 0;
        margin = 0;
    }

    @Override
    protected void computeBaseScale() {
        // Takes the larger of the two ratios, so one side may overflow. For the 828x1472 size used
        // by MonkeyFrameFactory, a 400x736 widget gives max(0.483, 0.5) = 0.5, so the scaled width
        // of 414 runs past 400.
        int realWidth = widgetWidth - padding;
        int realHeight = widgetHeight - margin;
        // scale so that the frame covers the whole widget
        baseScale = Math.max((float) realWidth * 1.0f / getSizeRect().width(), (float) realHeight * 1.0f / getSizeRect().height());
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getCaptionTextSize() {
        return captionTextSize;
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Runs after super.refresh, so whatever fit-to-width value the parent refresh leaves is
        // replaced by false.
        setFitToWidth(false);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSignTextSize() {
        return signTextSize;
    }

    @Override
    protected int computeSizeFlags() {
        return 17;
    }

    public int getBottomOffset() {
        return bottomOffset;
    }

    public void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getScore() {
        return score;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public String getNickname() {
        return nickname;
    }

    public String getText() {
        return text;
    }
}
