package com.solsator.sdk.opengl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One shader pass: draws a texture through the filter's program into the bound framebuffer. The
 * vertex shader takes aPosition and aTextureCoord, the fragment shader samples sTexture on unit 0.
 * Must be used on a thread with a current GLES 2 context.
 */
public class GLFilter {

    private static final float[] QUAD = {
            // x, y, s, t
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f};

    private final String vertexShader;
    private final String fragmentShader;
    private final FloatBuffer quad;
    private int program;

    /**
     * A filter that draws its input unchanged.
     */
    public GLFilter() {
        this("attribute vec4 aPosition;\n"
                        + "attribute vec4 aTextureCoord;\n"
                        + "varying highp vec2 vTextureCoord;\n"
                        + "void main() {\n"
                        + "    gl_Position = aPosition;\n"
                        + "    vTextureCoord = aTextureCoord.xy;\n"
                        + "}\n",
                "precision mediump float;\n"
                        + "varying vec2 vTextureCoord;\n"
                        + "uniform sampler2D sTexture;\n"
                        + "void main() {\n"
                        + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                        + "}\n");
    }

    public GLFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    /**
     * Draws textureId, width by height pixels, into the framebuffer bound now.
     */
    public void draw(int textureId, int width, int height) {
        if (program == 0) {
            program = createProgram(vertexShader, fragmentShader);
        }
        GLES20.glUseProgram(program);
        GLES20.glViewport(0, 0, width, height);

        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int textureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(textureCoord);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(getUniformLocation("sTexture"), 0);
        bindUniforms();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    /**
     * Called at every draw once the program is in use. By default it calls uploadUniforms, the
     * hook of the filters that only set uniform values.
     */
    protected void bindUniforms() {
        uploadUniforms();
    }

    protected void uploadUniforms() {
    }

    protected int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    /**
     * Filters without a strength ignore it.
     */
    public void setIntensity(float intensity) {
    }

    /**
     * Deletes the filter's GL objects; the filter builds them again at its next draw.
     */
    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    /**
     * Frees what the filter holds outside GL; the base filter holds nothing.
     */
    public void recycle() {
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new IllegalStateException("Could not link program: " + log);
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("Could not compile shader: " + log);
        }
        return shader;
    }
}
