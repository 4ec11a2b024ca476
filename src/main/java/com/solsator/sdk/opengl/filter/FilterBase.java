package com.solsator.sdk.opengl.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.solsator.sdk.opengl.FilterChain;
import com.solsator.sdk.opengl.GLFilter;
import com.solsator.sdk.opengl.Texture;

/**
 * A filter whose main pass also reads the source blurred by a chain of passes (textureGauss,
 * unit 1), a 256-entry tone curve (textureCurve, unit 2) and a lookup table (textureTable,
 * unit 3), each lookup reading the red channel at x = the input value.
 */
public abstract class FilterBase extends GLFilter {

    private float intensity;
    private FilterChain passChain;
    private int passWidth;
    private int passHeight;
    private int gaussTexture;
    private Texture curveTexture;
    private Texture tableTexture;

    protected FilterBase(String vertexShader, String fragmentShader, float intensity) {
        super(vertexShader, fragmentShader);
        this.intensity = intensity;
    }

    /**
     * The passes that blur the source for textureGauss, for an image of width by height.
     */
    protected abstract FilterChain createPassChain(int width, int height);

    /**
     * 256 curve values, read as unsigned bytes.
     */
    protected abstract byte[] getCurveBytes();

    /**
     * The number of entries of the lookup table, which maps each value to itself.
     */
    protected abstract int getTableWidth();

    @Override
    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public void draw(int textureId, int width, int height) {
        if (passChain == null || passWidth != width || passHeight != height) {
            if (passChain != null) passChain.release();
            passChain = createPassChain(width, height);
            passWidth = width;
            passHeight = height;
        }
        gaussTexture = passChain.draw(textureId, width, height);
        super.draw(textureId, width, height);
    }

    @Override
    protected void uploadUniforms() {
        if (curveTexture == null) {
            byte[] curve = getCurveBytes();
            int[] colors = new int[curve.length];
            for (int i = 0; i < curve.length; i++) {
                colors[i] = grey(curve[i] & 0xff);
            }
            curveTexture = new Texture(Bitmap.createBitmap(colors, colors.length, 1, Bitmap.Config.ARGB_8888), true);
        }
        if (tableTexture == null) {
            int tableWidth = getTableWidth();
            int[] colors = new int[tableWidth];
            for (int i = 0; i < tableWidth; i++) {
                colors[i] = grey(Math.round(i * 255f / (tableWidth - 1)));
            }
            tableTexture = new Texture(Bitmap.createBitmap(colors, tableWidth, 1, Bitmap.Config.ARGB_8888), true);
        }
        bindTexture(GLES20.GL_TEXTURE1, 1, gaussTexture, "textureGauss");
        bindTexture(GLES20.GL_TEXTURE2, 2, curveTexture.getTextureId(), "textureCurve");
        bindTexture(GLES20.GL_TEXTURE3, 3, tableTexture.getTextureId(), "textureTable");
        GLES20.glUniform1f(getUniformLocation("intensity"), intensity);
    }

    private void bindTexture(int unit, int index, int textureId, String name) {
        GLES20.glActiveTexture(unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(getUniformLocation(name), index);
    }

    private static int grey(int value) {
        return 0xff000000 | (value << 16) | (value << 8) | value;
    }

    @Override
    public void release() {
        super.release();
        if (passChain != null) {
            passChain.release();
            passChain = null;
        }
        if (curveTexture != null) curveTexture.release();
        if (tableTexture != null) tableTexture.release();
    }

    @Override
    public void recycle() {
        if (curveTexture != null) curveTexture.recycle();
        if (tableTexture != null) tableTexture.recycle();
        curveTexture = null;
        tableTexture = null;
        super.recycle();
    }
}
