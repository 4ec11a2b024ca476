/*
 * Darkens the whole frame by compositing a fixed black layer at 0.6 opacity over it. With the
 * source treated as opaque, each channel becomes 0.4 × its value and alpha comes out 1.0, so 0.5
 * maps to 0.2.
 */
package com.solsator.sdk.opengl.filter;

import android.content.Context;

import com.solsator.sdk.opengl.GLFilter;

public class MaskFilter extends GLFilter {
	/**
	 * The mask colour and opacity are fixed literals in the shader, so changing the darkening
	 * means editing the 0.6 there; nothing is set per draw.
	 */
	public MaskFilter(Context context) {
		super(
				"attribute vec4 aPosition;\n"
						+ "attribute vec4 aTextureCoord;\n"
						+ "varying highp vec2 vTextureCoord;\n"
						+ "void main() {\n"
						+ "gl_Position = aPosition;\n"
						+ "vTextureCoord = aTextureCoord.xy;\n"
						+ "}\n",
				"precision mediump float;\n"
						+ "varying vec2 vTextureCoord;\n"
						+ "uniform sampler2D sTexture;\n"
						+ "uniform float intensity;\n"
						+ "void main()\n"
						+ "{\n"
						+ "    vec3 color = texture2D(sTexture, vTextureCoord).rgb;\n"
						+ "    vec4 mainColor = vec4(color, 1.0);\n"
						+ "    vec4 maskColor = vec4(0.0, 0.0, 0.0, 0.6);// 浮层颜色及透明度 \n"
						+ "    mainColor.r = maskColor.r + mainColor.r * mainColor.a * (1.0 - maskColor.a);\n"
						+ "    mainColor.g = maskColor.g + mainColor.g * mainColor.a * (1.0 - maskColor.a);\n"
						+ "    mainColor.b = maskColor.b + mainColor.b * mainColor.a * (1.0 - maskColor.a);\n"
						+ "    mainColor.a = maskColor.a + mainColor.a * (1.0 - maskColor.a);\n"
						+ "    gl_FragColor = mainColor;\n" + "}\n");
	}
}
