/*
 * Shows camera frames on a GL surface that draws only on request: each frame the texture source
 * reports asks for one render, and onDrawFrame takes the newest frame into the external texture.
 * When the surface is created, the program and external texture are built and wrapped in a
 * TextureSource, which is posted to the CameraView on the main thread so the camera can be bound
 * to it. When the surface size changes, an offscreen RGBA texture of that size is attached to a
 * framebuffer. With a filter set, the frame is drawn into that texture and the filter draws it to
 * the screen.
 */
package me.velvofen.camera2.camera;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.solsator.sdk.opengl.GLFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the camera frames through a GL filter. Each frame is copied from the camera's external
 * texture into a frame-sized texture, which the filter then draws to the screen; without a filter
 * the frame is drawn as it is.
 */
public class GLES20Preview extends GLSurfaceView implements GLSurfaceView.Renderer, TextureSource.FrameListener {

    /**
     * The quad corner becomes the position unchanged, and the texture coordinate is multiplied by
     * uTexMatrix, so the per-frame camera transform is applied here.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = aPosition;\n"
                    + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
                    + "}\n";
    /**
     * A samplerExternalOES needs the GL_OES_EGL_image_external extension line; the texel is
     * written out unchanged.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";
    /**
     * Each vertex is four floats: clip-space x,y, then s,t. The strip order bottom-left,
     * bottom-right, top-left, top-right gives two triangles that cover the viewport.
     */
    private static final float[] QUAD = {
            // x, y, s, t
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f};

    /**
     * A direct buffer in native order, since GL reads vertex data from native memory: 16 floats
     * times 4 bytes is 64 bytes.
     */
    private final FloatBuffer quad;
    /**
     * Refilled from the texture source on every frame before drawing.
     */
    private final float[] texMatrix = new float[16];
    private CameraView cameraView;

    // GL thread only
    private TextureSource textureSource;
    private GLFilter filter;
    private int program;
    /**
     * Zero means not created; these ids are valid only in the current GL context.
     */
    private int cameraTexture;
    private int frameTexture;
    /**
     * While this is 0, onDrawFrame skips the filter path and draws straight to the screen.
     */
    private int frameBuffer;
    /**
     * Surface size from onSurfaceChanged, used both as the viewport and as the size of the frame
     * texture.
     */
    private int width;
    private int height;

    public GLES20Preview(Context context) {
        super(context);
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds after put so later reads start at the first float.
        quad.put(QUAD).position(0);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Nothing is drawn until requestRender, which comes from onFrameAvailable or setShader.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The view that binds the camera to each new camera texture.
     */
    void setCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    /**
     * Frames are drawn through filter from the next frame on; null draws them plain. The filter
     * that was in use is released.
     */
    public void setShader(final GLFilter filter) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Setting the same filter again does not release it; only a filter being replaced
                // is released.
                if (GLES20Preview.this.filter != null && GLES20Preview.this.filter != filter) {
                    GLES20Preview.this.filter.release();
                }
                GLES20Preview.this.filter = filter;
            }
        });
        // Asks for a draw so the change shows without waiting for the next camera frame.
        requestRender();
    }

    /**
     * Frees the GL objects; the camera can no longer draw here until the surface is made again.
     */
    public void release() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                releaseGl();
            }
        });
    }

    @Override
    public void onFrameAvailable(TextureSource source) {
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // A new surface means a new context; anything from the old one is gone.
        if (textureSource != null) {
            // The old source belongs to the lost context, so it is released before a new one
            // replaces it.
            textureSource.release();
        }
        program = createProgram();
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        cameraTexture = ids[0];
        // The filter and wrap settings below are limited to linear filtering and clamp-to-edge
        // wrapping.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Old ids mean nothing in the new context; zero also keeps draws off the filter path until
        // onSurfaceChanged builds a framebuffer.
        frameTexture = 0;
        frameBuffer = 0;
        final TextureSource source = ControllerFactory.create(cameraTexture);
        source.setFrameListener(this);
        textureSource = source;
        // CameraView expects this call on the main thread, so it is posted there; the final local
        // is captured because the field is only for the GL thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (cameraView != null) {
                    cameraView.onPreviewTextureReady(source);
                }
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        this.width = width;
        this.height = height;
        // Frees the texture and framebuffer of the previous size before making new ones.
        deleteFrameBuffer();
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        frameTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Null data reserves width times height RGBA storage without uploading pixels; for
        // example, 1080 by 1440 takes 6,220,800 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameTexture, 0);
        // Unbinds so later drawing goes to the screen unless the framebuffer is bound again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Nothing can be drawn before the first surface has made a source.
        if (textureSource == null) {
            return;
        }
        // Takes the newest frame and its transform before either drawing path uses them.
        textureSource.updateTexImage();
        textureSource.getTransformMatrix(texMatrix);
        if (filter == null || frameBuffer == 0) {
            drawCameraFrame();
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        drawCameraFrame();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The filter reads the offscreen copy of the frame at the surface's size.
        filter.draw(frameTexture, width, height);
    }

    private void drawCameraFrame() {
        GLES20.glUseProgram(program);
        // One viewport serves both targets, since the frame texture has the surface's size.
        GLES20.glViewport(0, 0, width, height);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int textureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        quad.position(0);
        // The stride of 16 bytes is four floats per vertex; positions start at float 0 and texture
        // coordinates at float 2.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(textureCoord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Binds to whatever target the source reports, not a fixed one.
        GLES20.glBindTexture(textureSource.getTextureTarget(), cameraTexture);
        // Points the sampler at unit 0, the unit made active above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoord);
    }

    private void deleteFrameBuffer() {
        if (frameBuffer != 0) {
            // The framebuffer and its texture are made together in onSurfaceChanged, so a non-zero
            // frameBuffer stands for both.
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{frameTexture}, 0);
            frameBuffer = 0;
            frameTexture = 0;
        }
    }

    /**
     * Zeroes each object after deleting it, so a second call deletes nothing.
     */
    private void releaseGl() {
        if (filter != null) {
            filter.release();
            filter = null;
        }
        if (textureSource != null) {
            textureSource.release();
            textureSource = null;
        }
        deleteFrameBuffer();
        if (cameraTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{cameraTexture}, 0);
            cameraTexture = 0;
        }
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    private static int createProgram() {
        int program = GLES20.glCreateProgram();
        int[] shaders = {loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER),
                loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER)};
        for (int shader : shaders) {
            GLES20.glAttachShader(program, shader);
        }
        GLES20.glLinkProgram(program);
        for (int shader : shaders) {
            // Once the program is linked, the shader objects can go; only the program id is kept.
            GLES20.glDeleteShader(shader);
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
