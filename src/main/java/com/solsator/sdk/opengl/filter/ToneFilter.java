package com.solsator.sdk.opengl.filter;

import android.opengl.GLES20;

import com.solsator.sdk.opengl.GLFilter;

/**
 * A filter that maps each pixel's colour through a tone, given as the body of the GLSL function
 * vec3 tone(vec3 c), and mixes the result with the source by intensity: 0 returns the source and
 * 1 the full tone.
 */
public class ToneFilter extends GLFilter {

    static final String LUMA = "vec3(0.299, 0.587, 0.114)";

    private float intensity;

    public ToneFilter(String toneBody, float intensity) {
        super("attribute vec4 aPosition;\n"
                        + "attribute vec4 aTextureCoord;\n"
                        + "varying highp vec2 vTextureCoord;\n"
                        + "void main() {\n"
                        + "    gl_Position = aPosition;\n"
                        + "    vTextureCoord = aTextureCoord.xy;\n"
                        + "}\n",
                "precision mediump float;\n"
                        + "varying vec2 vTextureCoord;\n"
                        + "uniform sampler2D sTexture;\n"
                        + "uniform float intensity;\n"
                        + "vec3 tone(vec3 c) {\n" + toneBody + "\n}\n"
                        + "void main() {\n"
                        + "    vec4 color = texture2D(sTexture, vTextureCoord);\n"
                        + "    vec3 toned = clamp(tone(color.rgb), 0.0, 1.0);\n"
                        + "    gl_FragColor = vec4(mix(color.rgb, toned, intensity), color.a);\n"
                        + "}\n");
        this.intensity = intensity;
    }

    @Override
    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    protected void uploadUniforms() {
        GLES20.glUniform1f(getUniformLocation("intensity"), intensity);
    }
}
