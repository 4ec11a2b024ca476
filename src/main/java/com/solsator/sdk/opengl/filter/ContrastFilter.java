/*
 * Applies a colour enhancement: each channel is scaled by 1 - green, screen-blended back onto
 * itself, and the outcome mixed with the source colour by intensity. For grey 0.5 the scaled value
 * is 0.25 and the screen gives 1 - 0.5 × 0.75 = 0.625. Intensity 1 outputs that, and 0 outputs the
 * source. Where green is 1 the scaled values are 0, so screening leaves the pixel unchanged. The
 * output alpha is always 1.0.
 */
package com.solsator.sdk.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;
import com.solsator.sdk.opengl.GLFilter;

public class ContrastFilter extends GLFilter {

    private float intensity = 1.0f;

    public ContrastFilter(Context context) {
        this(context, 1.0f);
    }

    public ContrastFilter(Context context, float intensity)
    {
        super(
                "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying highp vec2 vTextureCoord;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = aPosition;\n" +
                        "    vTextureCoord = aTextureCoord.xy;\n" +
                        "}\n",
                "precision mediump float;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform sampler2D sTexture;\n" +
                        "uniform float intensity;\n" +
                        "#define BLEND_SCREEN(x, y, alpha)  ((x) * (1.0 - (alpha)) + (1.0 - (1.0 - (x))*(1.0 - (y))) * (alpha)) // 滤色\n" +
                        "void main()\n" +
                        "{\n" +
                        "    vec3 color = texture2D(sTexture, vTextureCoord).rgb;" +
                        "    vec3 colorCopy = color;\n" +
                        "    // 增强 \n" +
                        "    float g_alpha = 1.0 - color.g;\n" +
                        "    float r = color.r * g_alpha;\n" +
                        "    float g = color.g * g_alpha;\n" +
                        "    float b = color.b * g_alpha;\n" +
                        "    color.r = BLEND_SCREEN(color.r, r, 1.0);\n" +
                        "    color.g = BLEND_SCREEN(color.g, g, 1.0);\n" +
                        "    color.b = BLEND_SCREEN(color.b, b, 1.0);\n" +
                        "    // 结果 \n" +
                        "    gl_FragColor = vec4(colorCopy * (1.0 - intensity) + color * intensity, 1.0);\n" +
                        "}\n"
        );
        this.intensity = intensity;
    }

    /**
     * Only stores the value; the shader sees it at the next uploadUniforms call.
     */
    @Override
    public void setIntensity(float intensity)
    {
        this.intensity = intensity;
    }

    @Override
    protected void uploadUniforms()
    {
        // Sets the one uniform the fragment shader declares, from the stored field.
        GLES20.glUniform1f(getUniformLocation("intensity"), intensity);
    }
}
