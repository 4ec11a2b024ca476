/*
 * Holds one frame layout, and FrameManager's JSON parse fills it through its setters. Any field
 * the data leaves out keeps its Java default: null for areas, lists and strings, and zero for
 * numbers and colours. The areas place the photo, the words and the signature on a canvas given in
 * design units, while the three decoration lists hold what is drawn around them.
 */
package me.velvofen.quatrain.frame.base;

import java.util.List;

/**
 * One frame layout, in design units: the canvas size, where the photo, the words and the
 * signature go, the colours, font and alignment of the text, and what is drawn around them.
 * photoMode 1 draws the photo as a circle; roundAngle rounds its corners. A frame without a
 * signature has no signFrame.
 */
public class Describe {
    /**
     * FrameManager finds the layouts of package 0 by this ID and returns it by index.
     */
    private String ID;
    private String packageId;
    private Background background;
    private int maxLineCount;
    /**
     * Null when the data has no images for this layout, so a caller must check before it iterates.
     */
    private List<Decorate> decorateList;
    /**
     * Null, like the image list, when the data has no rectangles.
     */
    private List<RectangleDecorateBg> rectangleList;
    /**
     * Null, like the image list, when the data has no circles.
     */
    private List<CircleDecorateBg> circleList;
    private String fontId;
    private String align;
    private int typeSize;
    private Area size;
    private Area photoFrame;
    private Area wordsFrame;
    private Area signFrame;
    /**
     * Held in a long so that a full ARGB value with a high alpha byte fits, as with the background
     * and decoration colours.
     */
    private long wordsColor;
    /**
     * Stored the same way as wordsColor, so the same high-alpha values fit here too.
     */
    private long signColor;
    private float roundAngle;
    /**
     * Defaults to 0, so a layout without this field keeps its photo rectangular unless roundAngle
     * is set.
     */
    private int photoMode;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public int getMaxLineCount() {
        return maxLineCount;
    }

    public void setMaxLineCount(int maxLineCount) {
        this.maxLineCount = maxLineCount;
    }

    public List<Decorate> getDecorateList() {
        return decorateList;
    }

    public void setDecorateList(List<Decorate> decorateList) {
        this.decorateList = decorateList;
    }

    public List<RectangleDecorateBg> getRectangleList() {
        return rectangleList;
    }

    public void setRectangleList(List<RectangleDecorateBg> rectangleList) {
        this.rectangleList = rectangleList;
    }

    public List<CircleDecorateBg> getCircleList() {
        return circleList;
    }

    public void setCircleList(List<CircleDecorateBg> circleList) {
        this.circleList = circleList;
    }

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public int getTypeSize() {
        return typeSize;
    }

    public void setTypeSize(int typeSize) {
        this.typeSize = typeSize;
    }

    public Area getSize() {
        return size;
    }

    public void setSize(Area size) {
        this.size = size;
    }

    public Area getPhotoFrame() {
        return photoFrame;
    }

    public void setPhotoFrame(Area photoFrame) {
        this.photoFrame = photoFrame;
    }

    public Area getWordsFrame() {
        return wordsFrame;
    }

    public void setWordsFrame(Area wordsFrame) {
        this.wordsFrame = wordsFrame;
    }

    public Area getSignFrame() {
        return signFrame;
    }

    public void setSignFrame(Area signFrame) {
        this.signFrame = signFrame;
    }

    public long getWordsColor() {
        return wordsColor;
    }

    public void setWordsColor(long wordsColor) {
        this.wordsColor = wordsColor;
    }

    public long getSignColor() {
        return signColor;
    }

    public void setSignColor(long signColor) {
        this.signColor = signColor;
    }

    public float getRoundAngle() {
        return roundAngle;
    }

    public void setRoundAngle(float roundAngle) {
        this.roundAngle = roundAngle;
    }

    public int getPhotoMode() {
        return photoMode;
    }

    public void setPhotoMode(int photoMode) {
        this.photoMode = photoMode;
    }
}
