package me.velvofen.quatrain.frame.base;

/**
 * One image drawn on a frame. parseFrom says where the image comes from: 0 the caption assets,
 * 2 the bitmaps cached at run time, any other value the drawables. mode 1 marks the decoration
 * that holds the words.
 */
public class Decorate {
    private String imageName;
    private int parseFrom = 1;
    private int mode;
    private Area area;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getParseFrom() {
        return parseFrom;
    }

    public void setParseFrom(int parseFrom) {
        this.parseFrom = parseFrom;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }
}
