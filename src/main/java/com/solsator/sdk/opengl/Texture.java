package com.solsator.sdk.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A GL texture made from a bitmap, uploaded at the first getTextureId on the GL thread.
 */
public class Texture {

    protected Bitmap bitmap;
    private final boolean linear;
    private int textureId;

    /**
     * linear picks smooth sampling between texels; otherwise each lookup reads the nearest texel.
     */
    public Texture(Bitmap bitmap, boolean linear) {
        this.bitmap = bitmap;
        this.linear = linear;
    }

    public int getTextureId() {
        if (textureId == 0 && bitmap != null && !bitmap.isRecycled()) {
            textureId = createTexture(bitmap.getWidth(), bitmap.getHeight(), linear);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
        return textureId;
    }

    /**
     * Makes an empty-or-to-be-filled texture, bound on the active unit, clamped at the edges.
     */
    static int createTexture(int width, int height, boolean linear) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        int filter = linear ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        return ids[0];
    }

    /**
     * Deletes the GL texture; the bitmap stays and is uploaded again if needed.
     */
    public void release() {
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
