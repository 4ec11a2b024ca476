/*
 * Mutable holder for a font download's progress value and the id of the font it belongs to, passed
 * around as one object.
 */
package me.velvofen.event.type;

public class FontDownloadEventModel {

    int progress;

    String fontId;

    public FontDownloadEventModel(int progress, String fontId) {
        this.progress = progress;
        this.fontId = fontId;
    }

    public String getFontId() {
        return fontId;
    }

    public int getProgress() {
        return progress;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
