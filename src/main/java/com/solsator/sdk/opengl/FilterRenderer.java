/*
 * Applies one GLFilter to a Bitmap without any view. render sets up an EGL display, an RGBA8888
 * ES2 config and a 1x1 pbuffer only so that a context can be made current. It then uploads the
 * source into an input texture, draws the filter into a framebuffer backed by an output texture,
 * and reads the pixels back into a new ARGB_8888 bitmap. The finally block unbinds and destroys
 * the surface and context even if drawing throws.
 */
package com.solsator.sdk.opengl;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Runs a GL filter over a bitmap offscreen, in a GL context of its own on the calling thread.
 */
public class FilterRenderer {

    /**
     * Returns a new bitmap of the source's size; the source is left as it is. The filter's GL
     * objects are released before the context goes.
     */
    public static Bitmap render(GLFilter filter, Bitmap source) {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major and minor version numbers land in version[0] and version[1]; they are not
        // checked afterwards.
        EGL14.eglInitialize(display, version, 0, version, 1);
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(display, new int[]{
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_NONE}, 0, configs, 0, 1, count, 0);
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // The pbuffer is only 1x1 because drawing goes to the offscreen framebuffer below, not to
        // this surface.
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, surface, surface, context);
        try {
            int width = source.getWidth();
            int height = source.getHeight();
            // createTexture leaves the new texture bound, so the texImage2D call right after it
            // fills this input texture with the source pixels.
            int input = Texture.createTexture(width, height, true);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, source, 0);
            // Created after the upload because this call rebinds GL_TEXTURE_2D to the empty output
            // texture.
            int output = Texture.createTexture(width, height, true);
            int[] frameBuffer = new int[1];
            GLES20.glGenFramebuffers(1, frameBuffer, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, output, 0);

            filter.draw(input, width, height);

            // Four bytes per RGBA pixel, e.g. 100x50 needs 20000 bytes. glReadPixels reads from
            // the framebuffer still bound, whose color attachment is the output texture.
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.copyPixelsFromBuffer(pixels);

            // Release runs while the context is still current, before the finally block destroys
            // it. If an exception is thrown earlier, these deletions are skipped and only the
            // context teardown runs.
            filter.release();
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(2, new int[]{input, output}, 0);
            return result;
        } finally {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
        }
    }
}
