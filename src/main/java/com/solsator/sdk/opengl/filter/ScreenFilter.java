/*
 * Brightens a frame by screen-blending each channel three times with a copy of itself scaled by 1
 * − green, then mixing the result with the source by intensity. The scaled copy is computed once
 * from the source, so a mid-grey 0.5 uses 0.25 in every pass and rises to 0.625, 0.71875 and then
 * 0.789. A pixel with green 1.0 gets a zero copy and stays unchanged before the mix.
 */
package com.solsator.sdk.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.solsator.sdk.opengl.GLFilter;

/**
 * 滤色
 */
public class ScreenFilter extends GLFilter {

	/**
	 * Held on the Java side and pushed to the shader on every bindUniforms; 1.0 gives the full
	 * effect and 0.0 the untouched source.
	 */
	private float intensity = 1.0f;

	public ScreenFilter(Context context) {
		this(context, 1.0f);
	}

	public ScreenFilter(Context context, float intensity) {
		super(
				"attribute vec4 aPosition;\n"
						+ "attribute vec4 aTextureCoord;\n"
						+ "varying highp vec2 vTextureCoord;\n"
						+ "void main()\n"
						+ "{\n"
						+ "    gl_Position = aPosition;\n"
						+ "    vTextureCoord = aTextureCoord.xy;\n"
						+ "}\n",
				"precision mediump float;\n"
						+ "varying vec2 vTextureCoord;\n"
						+ "uniform sampler2D sTexture;\n"
						+ "uniform float intensity;\n"
						+ "#define BLEND_SCREEN(x, y, alpha)  ((x) * (1.0 - (alpha)) + (1.0 - (1.0 - (x))*(1.0 - (y))) * (alpha)) // 滤色\n"
						+ "void main()\n"
						+ "{\n"
						+ "    vec3 color = texture2D(sTexture, vTextureCoord).rgb;"
						+ "    vec3 colorCopy = color;\n"
						+ "    // 增强 \n"
						+ "    float g_alpha = 1.0 - color.g;\n"
						+ "    float r = color.r * g_alpha;\n"
						+ "    float g = color.g * g_alpha;\n"
						+ "    float b = color.b * g_alpha;\n"
						+ "    color.r = BLEND_SCREEN(color.r, r, 1.0);\n"
						+ "    color.g = BLEND_SCREEN(color.g, g, 1.0);\n"
						+ "    color.b = BLEND_SCREEN(color.b, b, 1.0);\n"
						+ "    color.r = BLEND_SCREEN(color.r, r, 1.0);\n"
						+ "    color.g = BLEND_SCREEN(color.g, g, 1.0);\n"
						+ "    color.b = BLEND_SCREEN(color.b, b, 1.0);\n"
						+ "    color.r = BLEND_SCREEN(color.r, r, 1.0);\n"
						+ "    color.g = BLEND_SCREEN(color.g, g, 1.0);\n"
						+ "    color.b = BLEND_SCREEN(color.b, b, 1.0);\n"
						+ "    // 结果 \n"
						+ "    gl_FragColor = vec4(colorCopy * (1.0 - intensity) + color * intensity, 1.0);\n"
						+ "}\n");

		this.intensity = intensity;
	}

	@Override
	public void setIntensity(float intensity) {
		// Only stores the value; it reaches the GPU at the next bindUniforms.
		this.intensity = intensity;
	}

	@Override
	protected void bindUniforms() {
		GLES20.glUniform1f(getUniformLocation("intensity"), intensity);
	}
}
