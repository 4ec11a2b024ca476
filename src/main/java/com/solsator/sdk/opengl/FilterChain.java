package com.solsator.sdk.opengl;

import android.opengl.GLES20;

/**
 * Runs filters one after another, each drawing the previous one's output into an offscreen
 * texture.
 */
public class FilterChain {

    private final GLFilter[] filters;
    private final int[] frameBuffers = new int[2];
    private final int[] textures = new int[2];
    private int width;
    private int height;

    public FilterChain(GLFilter... filters) {
        this.filters = filters;
    }

    /**
     * Returns the texture that holds the last filter's output; it stays valid until the next draw
     * or release. The framebuffer and viewport bound before the call are bound again after it.
     */
    public int draw(int textureId, int width, int height) {
        if (textures[0] == 0 || this.width != width || this.height != height) {
            releaseBuffers();
            this.width = width;
            this.height = height;
            GLES20.glGenFramebuffers(2, frameBuffers, 0);
            for (int i = 0; i < 2; i++) {
                textures[i] = Texture.createTexture(width, height, true);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, textures[i], 0);
            }
        }
        int[] bound = new int[1];
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);

        int input = textureId;
        for (int i = 0; i < filters.length; i++) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i % 2]);
            filters[i].draw(input, width, height);
            input = textures[i % 2];
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound[0]);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        return input;
    }

    public void release() {
        for (GLFilter filter : filters) {
            filter.release();
        }
        releaseBuffers();
    }

    private void releaseBuffers() {
        if (textures[0] != 0) {
            GLES20.glDeleteTextures(2, textures, 0);
            GLES20.glDeleteFramebuffers(2, frameBuffers, 0);
            textures[0] = textures[1] = 0;
        }
    }
}
