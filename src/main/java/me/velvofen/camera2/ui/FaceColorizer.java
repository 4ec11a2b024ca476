package me.velvofen.camera2.ui;

/**
 * Colours for the face marks: normal, active while focusing on a face, and alternative after a
 * failed focus.
 */
public interface FaceColorizer {
    void setNormalColor();

    void setActiveColor(boolean faceOnly);

    void clear();

    void setAltColor(boolean faceOnly);
}
