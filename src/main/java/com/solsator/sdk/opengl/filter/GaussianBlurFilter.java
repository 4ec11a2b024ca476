/*
 * Blurs along a single direction with a 21-tap filter. Each fragment sums the source at the centre
 * and at 1 to 10 steps of offset on either side, weighting the pair at step k by Gauss[10 − k], so
 * weights rise from 0.031 at the outer taps to 0.055 near the centre. offset is a
 * texture-coordinate step: (1/width, 0) reads ten texels left and right on the same row, and (0,
 * 1/height) does the same down a column. Both public constructors build the same shaders, the
 * protected one lets a subclass supply its own, and bindUniforms uploads offset on each draw.
 */
package com.solsator.sdk.opengl.filter;

import android.opengl.GLES20;

import com.solsator.sdk.opengl.GLFilter;

public class GaussianBlurFilter extends GLFilter {
	/**
	 * Step between taps in texture coordinates. It must hold at least two floats, because
	 * glUniform2fv with count 1 reads elements 0 and 1.
	 */
	private float[] offset;

	/**
	 * With the zero-filled offset every tap samples the centre texel, so there is no spatial
	 * spread and the output is the source scaled by the summed weights, 0.967.
	 */
	public GaussianBlurFilter() {
		super("attribute vec4 aPosition;\n"
						+ "attribute vec4 aTextureCoord;\n"
						+ "varying highp vec2 vTextureCoord;\n"
						+ "void main() {\n"
						+ "gl_Position = aPosition;\n"
						+ "vTextureCoord = aTextureCoord.xy;\n"
						+ "}\n",
				"precision mediump float;\n" + "varying mediump vec2 vTextureCoord;"
						+ "uniform sampler2D sTexture;" + "uniform highp vec2 offset;"
						+ "void main(){ " + "   highp vec4 sum = vec4(0.0); "
						+ "   highp float Gauss[11]; "
						+ "   highp vec2 ss = vec2(0.0033, 0); " + "   Gauss[0]=0.031; "
						+ "   Gauss[1]=0.036; " + "   Gauss[2]=0.040; " + "   Gauss[3]=0.043; "
						+ "   Gauss[4]=0.047; " + "   Gauss[5]=0.047; " + "   Gauss[6]=0.051; "
						+ "   Gauss[7]=0.051; " + "   Gauss[8]=0.055; " + "   Gauss[9]=0.055; "
						+ "   Gauss[10]=0.055; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 10.0*offset) + texture2D(sTexture, vTextureCoord + 10.0*offset)) * Gauss[0]; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 9.0*offset) + texture2D(sTexture, vTextureCoord + 9.0*offset)) * Gauss[1]; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 8.0*offset) + texture2D(sTexture, vTextureCoord + 8.0*offset)) * Gauss[2]; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 7.0*offset) + texture2D(sTexture, vTextureCoord + 7.0*offset)) * Gauss[3]; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 6.0*offset) + texture2D(sTexture, vTextureCoord + 6.0*offset)) * Gauss[4]; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 5.0*offset) + texture2D(sTexture, vTextureCoord + 5.0*offset)) * Gauss[5]; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 4.0*offset) + texture2D(sTexture, vTextureCoord + 4.0*offset)) * Gauss[6]; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 3.0*offset) + texture2D(sTexture, vTextureCoord + 3.0*offset)) * Gauss[7]; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 2.0*offset) + texture2D(sTexture, vTextureCoord + 2.0*offset)) * Gauss[8]; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 1.0*offset) + texture2D(sTexture, vTextureCoord + 1.0*offset)) * Gauss[9]; "
						+ "   sum += texture2D(sTexture, vTextureCoord + (0.0*offset)) * Gauss[10]; "
						+ "   gl_FragColor = sum;" + "}");
		offset = new float[2];
	}

	/**
	 * Keeps the caller's array itself, not a copy, so writing new values into it later changes the
	 * blur direction and reach at the next bindUniforms.
	 */
	public GaussianBlurFilter(float[] offset) {
		this("attribute vec4 aPosition;\n"
						+ "attribute vec4 aTextureCoord;\n"
						+ "varying highp vec2 vTextureCoord;\n"
						+ "void main() {\n"
						+ "gl_Position = aPosition;\n"
						+ "vTextureCoord = aTextureCoord.xy;\n"
						+ "}\n",
				"precision mediump float;\n" + "varying mediump vec2 vTextureCoord;"
						+ "uniform sampler2D sTexture;" + "uniform highp vec2 offset;"
						+ "void main(){ " + "   highp vec4 sum = vec4(0.0); "
						+ "   highp float Gauss[11]; "
						+ "   highp vec2 ss = vec2(0.0033, 0); " + "   Gauss[0]=0.031; "
						+ "   Gauss[1]=0.036; " + "   Gauss[2]=0.040; " + "   Gauss[3]=0.043; "
						+ "   Gauss[4]=0.047; " + "   Gauss[5]=0.047; " + "   Gauss[6]=0.051; "
						+ "   Gauss[7]=0.051; " + "   Gauss[8]=0.055; " + "   Gauss[9]=0.055; "
						+ "   Gauss[10]=0.055; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 10.0*offset) + texture2D(sTexture, vTextureCoord + 10.0*offset)) * Gauss[0]; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 9.0*offset) + texture2D(sTexture, vTextureCoord + 9.0*offset)) * Gauss[1]; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 8.0*offset) + texture2D(sTexture, vTextureCoord + 8.0*offset)) * Gauss[2]; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 7.0*offset) + texture2D(sTexture, vTextureCoord + 7.0*offset)) * Gauss[3]; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 6.0*offset) + texture2D(sTexture, vTextureCoord + 6.0*offset)) * Gauss[4]; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 5.0*offset) + texture2D(sTexture, vTextureCoord + 5.0*offset)) * Gauss[5]; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 4.0*offset) + texture2D(sTexture, vTextureCoord + 4.0*offset)) * Gauss[6]; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 3.0*offset) + texture2D(sTexture, vTextureCoord + 3.0*offset)) * Gauss[7]; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 2.0*offset) + texture2D(sTexture, vTextureCoord + 2.0*offset)) * Gauss[8]; "
						+ "   sum += (texture2D(sTexture, vTextureCoord - 1.0*offset) + texture2D(sTexture, vTextureCoord + 1.0*offset)) * Gauss[9]; "
						+ "   sum += texture2D(sTexture, vTextureCoord + (0.0*offset)) * Gauss[10]; "
						+ "   gl_FragColor = sum;" + "}", offset);
	}

	/**
	 * bindUniforms sets only a uniform named offset, so a subclass shader that needs anything else
	 * must bind it itself.
	 */
	protected GaussianBlurFilter(String vertexShader, String fragmentShader, float[] offset) {
		super(vertexShader, fragmentShader);

		this.offset = offset;
	}

	@Override
	public void bindUniforms() {
		GLES20.glUniform2fv(getUniformLocation("offset"), 1, offset, 0);
	}
}
