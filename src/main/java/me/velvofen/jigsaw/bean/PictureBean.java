/*
 * Describes the photo inside one collage cell: where to load it from, its displayed and original
 * sizes, and its rotate and mirror state. A RotateHistory records edit steps keyed by drawable
 * resource id, while rotateAngle and mirrored are separate plain fields that reset clears.
 * JigsawPresenter.buildLayout sets the asset path and resolved path, then passes the bean to
 * BitmapCache.loadBitmap.
 */
package me.velvofen.jigsaw.bean;

import android.text.TextUtils;

import com.solsator.sdk.provider.model.Photo;

import java.io.File;

import me.velvofen.R;
import me.velvofen.edit.editor.RotateHistory;

/**
 * 拼图/拼贴的单元
 */
public class PictureBean {

    private String path;
    private String assetPath;
    private boolean mirrored = false;
    private int rotateAngle = 0;
    private float width;
    private float height;
    private float originalWidth;
    private float originalHeight;
    /**
     * Each bean starts with its own RotateHistory; setEditor replaces it.
     */
    private RotateHistory editor = new RotateHistory();

    /**
     * Uses the asset path when it is non-empty and a file exists there; an empty asset path or a
     * missing file both fall through to the photo's cloud key.
     */
    public static String resolvePath(Photo photo) {
        String assetPath = photo.getAssetPath();

        if (!TextUtils.isEmpty(assetPath)) {
            File picFile = new File(assetPath);

            if (picFile.exists()) {
                return assetPath;
            }
        }

        return photo.getCloudKey();
    }

    /**
     * Only rotateAngle and mirrored go back to defaults; the RotateHistory and its recorded steps
     * are kept.
     */
    public void reset() {
        rotateAngle = 0;
        mirrored = false;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public void setEditor(RotateHistory editor) {
        this.editor = editor;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean getMirrored() {
        return mirrored;
    }

    public RotateHistory getEditor() {
        return editor;
    }

    public void setOriginalWidth(float originalWidth) {
        this.originalWidth = originalWidth;
    }

    /**
     * Records the step under the rotate-clockwise drawable id, then lets the history simplify its
     * list; mirrorVertical does the same with the mirror drawable id.
     */
    public void rotateClockwise() {
        this.editor.addOperation(R.drawable.rotate_clockwise_selector);
        this.editor.simplify();
    }

    public void setOriginalHeight(float originalHeight) {
        this.originalHeight = originalHeight;
    }

    public void mirrorVertical() {
        this.editor.addOperation(R.drawable.rotate_mirror_vertical_selector);
        this.editor.simplify();
    }

    public boolean isEditorActive() {
        return this.editor.hasOperations();
    }

    public String getPath() {
        return path;
    }

    public float getOriginalWidth() {
        return originalWidth;
    }

    public float getOriginalHeight() {
        return originalHeight;
    }

    @Override
    public String toString() {
        return "PictureBean{" +
                ",\n mirrorAngle=" + mirrored +
                ", rotateAngle=" + rotateAngle +
                ", width=" + width +
                ", height=" + height +
                ", originalWidth=" + originalWidth +
                ", originalHeight=" + originalHeight +
                '}';
    }
}
