/*
 * Grades a frame on the GPU in a fixed order: an optional blend with an overlay image, an optional
 * per-channel tone curve read from a curve image, a saturation shift, and then a mix of the graded
 * colour with the untouched source by intensity (0.3 gives 0.7 × source + 0.3 × graded). The
 * constructor loads both images from the paths in the FilterAdjustment. On each call, bindUniforms
 * binds the loaded images and copies every setting from that same object into the shader, so later
 * changes to it show up on the next draw. release and recycle pass on to whichever textures
 * loaded.
 */
package com.solsator.sdk.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.solsator.sdk.filter.FilterAdjustment;
import com.solsator.sdk.opengl.FileTexture;
import com.solsator.sdk.opengl.GLFilter;
import com.solsator.sdk.opengl.Texture;

import java.io.FileNotFoundException;

public class ColorGradeFilter extends GLFilter {
	/**
	 * Null unless the curve file loaded. The shader reads it as three horizontal bands sampled at
	 * v = 0.16666, 0.5 and 0.83333, the centres of the thirds, and takes red, green and blue from
	 * them in turn, using the channel value as u. A red of 0.25 becomes the red of the texel at
	 * (0.25, 0.16666).
	 */
	private Texture curveTexture = null;
	/**
	 * Null unless the blend file loaded. Each blend mode mixes the source channel x with its
	 * result against the overlay channel y by blend_strength, so strength 0 leaves x unchanged.
	 * Screen with x = 0.5, y = 0.5 and full strength gives 1 − 0.5 × 0.5 = 0.75.
	 */
	private Texture overlayTexture = null;
	/**
	 * Shared settings object: setIntensity writes into it and bindUniforms reads from it, so this
	 * instance supplies every uniform value.
	 */
	private FilterAdjustment params;
	
	public ColorGradeFilter(Context context, FilterAdjustment params) {
		// In adjustSat a positive strength s adds (colour − average) × (1/(1.001 − s) − 1). So s =
		// 0.5 adds about 0.996 times the distance from grey, roughly doubling it, and s = 0.999
		// adds about 499 times it. A negative s pulls toward grey and reaches flat grey at −1. A
		// blend_type outside 0–5 leaves the colour unblended even with blending on.
		super("attribute vec4 aPosition;\n" +
						"attribute vec4 aTextureCoord;\n" +
						"varying highp vec2 vTextureCoord;\n" +
						"void main() {\n" +
						"gl_Position = aPosition;\n" +
						"vTextureCoord = aTextureCoord.xy;\n" +
						"}\n",
				"precision mediump float;\n" + 
						"varying vec2 vTextureCoord;\n" + 
						"uniform sampler2D sTexture;\n" + 
						"uniform sampler2D uCurveTexture;// 曲线纹理\n" + 
						"uniform sampler2D uOverLayTexture;// 混合纹理\n" + 
						"uniform int blend_turn_on;// 是否开启纹理混合(0为不开启, 1为开启)\n" + 
						"uniform int curve_turn_on;// 是否开启曲线调节(0为不开启, 1为开启)\n" + 
						"uniform int blend_type;// 混合类型(0: 叠加, 1: 滤色, 2: 强光, 3: 柔光, 4: 正片叠底, 5: 线性减淡)\n" + 
						"uniform float blend_strength;// 混合强度(范围为: 0.0f ~ 1.0f)\n" + 
						"uniform float sat_strength;// 饱和度(范围为: -1.0f ~ 1.0f)\n" + 
						"uniform float intensity;// 滤镜强度(范围为: 0.0f ~ 1.0f)\n" + 
						"vec3 adjustSat(vec3 color, float strength)\n" + 
						"{\n" + 
						"\t vec3 outColor = color;\n" + 
						"\t vec3 average = vec3((color.r + color.g + color.b) / 3.0);\n" + 
						"\t if (strength > 0.0)\n" + 
						"\t {\n" + 
						"        outColor = color + (average - color) * (1.0 - 1.0 / (1.001 - vec3(strength)));\n" + 
						"\t }\n" + 
						"\t else\n" + 
						"\t {\n" +
						"        outColor = color + (color - average) * vec3(strength);\n" + 
						"\t }\n" + 
						"    return outColor;\n" + 
						"}\n" +
						"#define BLEND_OVERLAY(x, y, alpha)      ((x) * (1.0 - (alpha)) + ((x) <= 0.5 ? (x) * (y) / 0.5 : 1.0 - (1.0 - (x))*(1.0 - (y)) / 0.5) * (alpha)) // 叠加 \n" + 
						"#define BLEND_SCREEN(x, y, alpha)       ((x) * (1.0 - (alpha)) + (1.0 - (1.0 - (x))*(1.0 - (y))) * (alpha)) // 滤色\n" + 
						"#define BLEND_HARDLIGHT(x, y, alpha)    ((x) * (1.0 - (alpha)) + ((y) <= 0.5 ? (x) * (y) / 0.5 : 1.0 - (1.0 - (x))*(1.0 - (y)) / 0.5) * (alpha)) // 强光 \n" + 
						"#define BLEND_SOFTLIGHT(x, y, alpha)    ((x) * (1.0 - (alpha)) + ((y) <= 0.5 ? (x) + (2.0*(y) - 1.0) * ((x) - (x)*(x)) : (x) + (2.0*(y) - 1.0) * (sqrt(x) - x)) * (alpha)) // 柔光\n" + 
						"#define BLEND_MULTIPLY(x, y, alpha)     ((x) * (1.0 - (alpha)) + (x) * (y) * (alpha))   // 正片叠底\n" + 
						"#define BLEND_LINEARDODGE(x, y, alpha)  ((x) * (1.0 - (alpha)) + ((x) + (y)) * (alpha)) // 线性减淡\n" + 
						"void main()\n" + 
						"{\n" + 
						"    vec3 color = texture2D(sTexture, vTextureCoord).rgb;\n" + 
						"    vec3 colorCopy = color;\n" + 
						"    // 叠加纹理 \n" + 
						"    if (blend_turn_on > 0)\n" + 
						"    {\n" + 
						"        vec3 overlayColor = texture2D(uOverLayTexture, vTextureCoord).rgb;\n" + 
						"        if (blend_type == 0)\n" + 
						"        {\n" + 
						"            color.r = BLEND_OVERLAY(color.r, overlayColor.r, blend_strength);\n" + 
						"            color.g = BLEND_OVERLAY(color.g, overlayColor.g, blend_strength);\n" + 
						"            color.b = BLEND_OVERLAY(color.b, overlayColor.b, blend_strength);\n" + 
						"        }\n" + 
						"        else if (blend_type == 1)\n" + 
						"        {\n" + 
						"            color.r = BLEND_SCREEN(color.r, overlayColor.r, blend_strength);\n" + 
						"            color.g = BLEND_SCREEN(color.g, overlayColor.g, blend_strength);\n" + 
						"            color.b = BLEND_SCREEN(color.b, overlayColor.b, blend_strength);\n" + 
						"        }\n" + 
						"        else if (blend_type == 2)\n" + 
						"        {\n" + 
						"            color.r = BLEND_HARDLIGHT(color.r, overlayColor.r, blend_strength);\n" + 
						"            color.g = BLEND_HARDLIGHT(color.g, overlayColor.g, blend_strength);\n" + 
						"            color.b = BLEND_HARDLIGHT(color.b, overlayColor.b, blend_strength);\n" + 
						"        }\n" + 
						"        else if (blend_type == 3)\n" + 
						"        {\n" + 
						"            color.r = BLEND_SOFTLIGHT(color.r, overlayColor.r, blend_strength);\n" + 
						"            color.g = BLEND_SOFTLIGHT(color.g, overlayColor.g, blend_strength);\n" + 
						"            color.b = BLEND_SOFTLIGHT(color.b, overlayColor.b, blend_strength);\n" + 
						"        }\n" + 
						"        else if (blend_type == 4)\n" + 
						"        {\n" + 
						"            color.r = BLEND_MULTIPLY(color.r, overlayColor.r, blend_strength);\n" + 
						"            color.g = BLEND_MULTIPLY(color.g, overlayColor.g, blend_strength);\n" + 
						"            color.b = BLEND_MULTIPLY(color.b, overlayColor.b, blend_strength);\n" + 
						"        }\n" + 
						"        else if (blend_type == 5)\n" + 
						"        {\n" + 
						"            color.r = BLEND_LINEARDODGE(color.r, overlayColor.r, blend_strength);\n" + 
						"            color.g = BLEND_LINEARDODGE(color.g, overlayColor.g, blend_strength);\n" + 
						"            color.b = BLEND_LINEARDODGE(color.b, overlayColor.b, blend_strength);\n" + 
						"        }\n" + 
						"    }\n" + 
						"    // 曲线 \n" + 
						"    if (curve_turn_on > 0)\n" + 
						"    {\n" + 
						"        color = vec3(texture2D(uCurveTexture, vec2(color.r, 0.16666)).r, texture2D(uCurveTexture, vec2(color.g, 0.5)).g, texture2D(uCurveTexture, vec2(color.b, 0.83333)).b);\n" + 
						"    }\n" + 
						"    // 饱和度  \n" + 
						"    if (abs(sat_strength) > 0.00001)\n" + 
						"    {\n" + 
						"        color = adjustSat(color, sat_strength);\n" + 
						"    }\n" + 
						"    // 结果 \n" + 
						"    gl_FragColor = vec4(colorCopy * (1.0 - intensity) + color * intensity, 1.0);\n" + 
						"}\n");
		
		// Stored by reference, not copied. params must be non-null, since the next line calls it
		// without a check.
		this.params = params;
		
		// If the file cannot be opened the exception is dropped and no overlay texture is set, so
		// blend_turn_on stays off.
		if (this.params.hasBlendFile()) {
			try {
				Texture t = new FileTexture(this.params.getBlendPath(), true);
				setOverlayTexture(t);
			} catch (FileNotFoundException e) {
			}
		}
		
		// Same pattern as the overlay: a curve file that cannot be opened leaves curveTexture null
		// and curve_turn_on at 0.
		if (this.params.hasCurveFile()) {
			try {
				Texture t = new FileTexture(this.params.getCurvePath(), false);
				setCurveTexture(t);
			} catch (FileNotFoundException e) {
			}
		}
	}
	
	@Override
	public void release() {
        // Runs the superclass release first, then releases only the textures that loaded. recycle
        // below does the textures first and the superclass last.
        super.release();

        if (curveTexture != null) {
        	curveTexture.release();
        }
		if (overlayTexture != null) {
			overlayTexture.release();
		}
    }

	@Override
	public void setIntensity(float fIntensity) {
        // Does not touch GL. The new value lands in params and reaches the shader at the next
        // bindUniforms, and any other holder of the same FilterAdjustment sees it too.
        params.setIntensity(fIntensity);
    }
	
	protected void setCurveTexture(Texture texture) {
		curveTexture = texture;
	}
	
	@Override
	public void recycle() {
        if (curveTexture != null) {
        	curveTexture.recycle();
        }
        if (overlayTexture != null) {
        	overlayTexture.recycle();
        }

        super.recycle();
    }
	
	protected void setOverlayTexture(Texture t) {
		overlayTexture = t;
	}
	
	@Override
	protected void bindUniforms() {
		if (curveTexture != null) {
            // The curve goes on unit 1 and the overlay on unit 2. Each glUniform1i value must
            // match the unit chosen by its glActiveTexture call, so change both together.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture.getTextureId());
            GLES20.glUniform1i(getUniformLocation("uCurveTexture"), 1);
        }
		if (overlayTexture != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture.getTextureId());
            GLES20.glUniform1i(getUniformLocation("uOverLayTexture"), 2);
        }
		GLES20.glUniform1f(getUniformLocation("intensity"), params.getIntensity());
		// Blending is on only when the flag is set and the texture actually loaded, so a failed
		// load falls back to no blending instead of sampling an unbound unit. curve_turn_on
		// follows the same rule.
		GLES20.glUniform1i(getUniformLocation("blend_turn_on"), params.hasBlendFile() && overlayTexture != null ? 1 : 0);
		GLES20.glUniform1i(getUniformLocation("curve_turn_on"), params.hasCurveFile() && curveTexture != null ? 1 : 0);
		GLES20.glUniform1i(getUniformLocation("blend_type"), params.getBlendType());
		GLES20.glUniform1f(getUniformLocation("blend_strength"), params.getBlendStrength());
		// Values within 0.00001 of zero make the shader skip adjustSat.
		GLES20.glUniform1f(getUniformLocation("sat_strength"), params.getSatStrength());
	}
}
