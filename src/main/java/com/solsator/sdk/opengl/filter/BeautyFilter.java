/*
 * Smooths and brightens a video frame in two stages: a chain of four preprocessing passes, then a
 * final fragment shader. createPassChain builds that chain for one frame size. Two weighted blurs
 * of the green channel produce a detail map centred on 0.5. Two edge-preserving passes then smooth
 * the map's red channel over ±10 taps, reaching 20 texels each side, while green and blue keep the
 * unsmoothed map. The final shader reads textureGauss as r minus g to get a per-pixel blend
 * weight, remaps colour through textureTable and textureCurve, and applies the white and skin
 * adjustments. setLevels writes white and skin, and uploadUniforms sends them, so a change shows
 * up at the next upload.
 */
package com.solsator.sdk.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;
import com.solsator.sdk.opengl.FilterChain;

public class BeautyFilter extends FilterBase
{

    /**
     * Weight of the brightening step, result = mix(result, (2 - result) * result, white). At 0 the
     * curve-mapped colour passes through. At 1 it is fully replaced, so a channel at 0.5 becomes
     * 0.75 and one at 0.2 becomes 0.36, while 0 and 1 map to themselves. GLSL mix does not clamp,
     * so values outside 0..1 extrapolate.
     */
    private float white;
    /**
     * Signed tint amount; the shader uses p = |skin| / 100. For skin = 100 (p = 1), a channel at
     * 0.5 gives temp = 0.6 × 0.5 × 0.75 / 4 = 0.05625. Blue becomes 0.25 + 0.05625 = 0.30625 and
     * red becomes 1 - 0.25 - 0.05625 = 0.69375. Negative values swap the roles of red and blue,
     * and green is never changed. At exactly 0 neither branch runs, so p is left unset but never
     * read. Both branches clamp results to 0..1.
     */
    private float skin;

    /**
     * Defaults to full intensity, full brightening (white = 1) and no tint (skin = 0).
     */
    public BeautyFilter(Context context)
    {
        this(context, 1.0f, 1.0f, 0.0f);
    }

    /**
     * intensity is handed to the superclass constructor and not kept here. white and skin are kept
     * in fields because this class uploads them itself.
     */
    public BeautyFilter(Context context, float intensity, float white, float skinGrind)
    {
        // The blend weight m starts as textureGauss.r - textureGauss.g and is multiplied by min(1
        // + |m|/0.3, 2), so the factor reaches 2 once |m| hits 0.3. It then gets +0.5 and ×
        // (intensity + 0.5): m = 0.1 at intensity 1 gives (0.1 × 1.333 + 0.5) × 1.5 = 0.95. m can
        // exceed 1, where mix extrapolates past the curve result. Any intensity ≤ 0 forces m = 0,
        // which keeps the source colour except red, already remapped by textureTable before the
        // curve lookups. Each lookup samples at y = 0.5, and alpha is copied from the source.
        super(
                "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying highp vec2 vTextureCoord;\n" +
                        "void main() {\n" +
                        "gl_Position = aPosition;\n" +
                        "vTextureCoord = aTextureCoord.xy;\n" +
                        "}\n",
                "precision mediump float;" +
                        "varying highp vec2 vTextureCoord;" +
                        "uniform sampler2D sTexture;" +
                        "uniform sampler2D textureGauss;" +
                        "uniform sampler2D textureCurve;" +
                        "uniform sampler2D textureTable;" +
                        "uniform mediump float intensity;" +
                        "uniform mediump float white;" +
                        "uniform mediump float skin;\n" +
                        "#define BOUND(x) (min(1.0,max(0.0, x)))\n" +

                        "void main (void)" +
                        "{" +
                            "mediump vec4 videoColor=texture2D(sTexture, vTextureCoord).rgba;" +
                            "mediump vec3 gaussColor=texture2D(textureGauss,vTextureCoord).rgb;" +
                            "mediump float m = gaussColor.r - gaussColor.g;" +
                            "m=(m*min(1.0+abs(m)/0.3, 2.0)+0.5)*(intensity+0.5);" +
                            "if (intensity <= 0.0){m=0.0;}" +
                            "vec3 result;" +
                            "videoColor.r=texture2D(textureTable,vec2(videoColor.r,0.5)).r;" +
                            "result.r=texture2D(textureCurve,vec2(videoColor.r,0.5)).r;" +
                            "result.g=texture2D(textureCurve,vec2(videoColor.g,0.5)).r;" +
                            "result.b=texture2D(textureCurve,vec2(videoColor.b,0.5)).r;" +
                            "result=mix(videoColor.rgb,result,m);" +
                            "mediump vec3 temp;" +
                            "temp.r = (2.0 - result.r)*result.r;" +
                            "temp.g = (2.0 - result.g)*result.g;" +
                            "temp.b = (2.0 - result.b)*result.b;" +
                            "result=mix(result,temp,white);" +
                            "mediump float p;" +
                            "if(skin != 0.0){" +
                                "p = abs(skin/100.0);" +
                                "temp = 0.6*p*result*(1.0 - result*result)/((1.0 + p)*(1.0 + p));" +
                            "}" +

                            "if (skin>0.0){" +
                                "result.b = BOUND(pow(result.b, 1.0 + p)  + temp.b);" +
                                "result.r = BOUND(1.0 - pow(1.0 - result.r, (1.0 + p)) - temp.r);" +
                            "}" +
                            "else if (skin < 0.0){" +
                                "result.r = BOUND(pow(result.r, 1.0 + p)  + temp.r);" +
                                "result.b = BOUND(1.0 - pow(1.0 - result.b, (1.0 + p)) - temp.b);" +
                            "}" +
                            "gl_FragColor = vec4(result, videoColor.a);" +
                        "}",
                intensity);
        // Set only after super(...) has run, as Java requires. Both values reach the shader only
        // through uploadUniforms.
        this.white = white;
        this.skin = skinGrind;
    }

    /**
     * Changes all three levels at once. white and skin are plain field writes that the next
     * uploadUniforms call sends. intensity goes through the inherited setIntensity because this
     * class keeps no intensity field of its own.
     */
    public void setLevels(float intensity, float white, float skinGrind) {
        this.white = white;
        this.skin = skinGrind;
        setIntensity(intensity);
    }

    // Offsets are one- and two-texel steps along each axis.
    @Override
    protected FilterChain createPassChain(int width, int height) {
        // Pass one sums 31 green taps whose weights total 2 × 0.4807 + 0.0385 = 0.9999, so flat
        // areas keep their level, and writes the sum into red. Pass two blurs that red vertically
        // and computes mix(g, clamp(g - 2·blur + 1), 0.5), which is exactly 0.5 wherever g equals
        // its blur. It then steepens the result with G/(4 - 6G), which keeps 0.5 and sends 0.25 to
        // 0.1. Passes three and four average 21 red taps, each weighted max(1 - 3|r - x|, 0); the
        // centre tap always weighs 1, so the divisor is never zero.
        return new FilterChain(
                new GaussianBlurFilter(
                        "attribute vec4 aPosition;\n" +
                                "attribute vec4 aTextureCoord;\n" +
                                "varying highp vec2 vTextureCoord;\n" +
                                "void main() {\n" +
                                "gl_Position = aPosition;\n" +
                                "vTextureCoord = aTextureCoord.xy;\n" +
                                "}\n",
                        "varying mediump vec2 vTextureCoord;" +
                                "uniform sampler2D sTexture;" +
                                "uniform mediump vec2 offset;" +

                                "void main(void){" +
                                "mediump float sum = 0.0;" +
                                "mediump vec4 color=texture2D(sTexture, vTextureCoord);" +

                                "mediump float Gauss[16];" +
                                "Gauss[0]=0.023;" +
                                "Gauss[1]=0.0245;" +
                                "Gauss[2]=0.026;" +
                                "Gauss[3]=0.028;" +
                                "Gauss[4]=0.029;" +
                                "Gauss[5]=0.030;" +
                                "Gauss[6]=0.0315;" +
                                "Gauss[7]=0.033;" +
                                "Gauss[8]=0.034;" +
                                "Gauss[9]=0.035;" +
                                "Gauss[10]=0.036;" +
                                "Gauss[11]=0.037;" +
                                "Gauss[12]=0.0375;" +
                                "Gauss[13]=0.038;" +
                                "Gauss[14]=0.0382;" +
                                "Gauss[15]=0.0385;" +

                                "sum += (texture2D(sTexture, vTextureCoord + (-15.0*offset)).g + texture2D(sTexture, vTextureCoord + (15.0*offset)).g) * Gauss[0];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-14.0*offset)).g + texture2D(sTexture, vTextureCoord + (14.0*offset)).g) * Gauss[1];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-13.0*offset)).g + texture2D(sTexture, vTextureCoord + (13.0*offset)).g) * Gauss[2];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-12.0*offset)).g + texture2D(sTexture, vTextureCoord + (12.0*offset)).g) * Gauss[3];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-11.0*offset)).g + texture2D(sTexture, vTextureCoord + (11.0*offset)).g) * Gauss[4];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-10.0*offset)).g + texture2D(sTexture, vTextureCoord + (10.0*offset)).g) * Gauss[5];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-9.0*offset)).g + texture2D(sTexture, vTextureCoord + (9.0*offset)).g) * Gauss[6];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-8.0*offset)).g + texture2D(sTexture, vTextureCoord + (8.0*offset)).g) * Gauss[7];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-7.0*offset)).g + texture2D(sTexture, vTextureCoord + (7.0*offset)).g) * Gauss[8];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-6.0*offset)).g + texture2D(sTexture, vTextureCoord + (6.0*offset)).g) * Gauss[9];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-5.0*offset)).g + texture2D(sTexture, vTextureCoord + (5.0*offset)).g) * Gauss[10];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-4.0*offset)).g + texture2D(sTexture, vTextureCoord + (4.0*offset)).g) * Gauss[11];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-3.0*offset)).g + texture2D(sTexture, vTextureCoord + (3.0*offset)).g) * Gauss[12];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-2.0*offset)).g + texture2D(sTexture, vTextureCoord + (2.0*offset)).g) * Gauss[13];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-1.0*offset)).g + texture2D(sTexture, vTextureCoord + (1.0*offset)).g) * Gauss[14];" +
                                "sum += texture2D(sTexture, vTextureCoord).g * Gauss[15];" +

                                "color.r=sum;" +
                                "gl_FragColor = color;}",
                        new float[] { (float) (1.0 / width), 0.0f }),

                new GaussianBlurFilter(
                        "attribute vec4 aPosition;\n" +
                                "attribute vec4 aTextureCoord;\n" +
                                "varying highp vec2 vTextureCoord;\n" +
                                "void main() {\n" +
                                "gl_Position = aPosition;\n" +
                                "vTextureCoord = aTextureCoord.xy;\n" +
                                "}\n",
                        "varying mediump vec2 vTextureCoord;" +
                                "uniform sampler2D sTexture;" +
                                "uniform mediump vec2 offset;\n" +
                                "#define BOUND(x) (min(1.0,max(0.0, x)))\n" +
                                "void main(void){" +
                                "mediump float sum = 0.0;" +
                                "mediump vec4 color=texture2D(sTexture, vTextureCoord);" +

                                "mediump float Gauss[16];" +
                                "Gauss[0]=0.023;" +
                                "Gauss[1]=0.0245;" +
                                "Gauss[2]=0.026;" +
                                "Gauss[3]=0.028;" +
                                "Gauss[4]=0.029;" +
                                "Gauss[5]=0.030;" +
                                "Gauss[6]=0.0315;" +
                                "Gauss[7]=0.033;" +
                                "Gauss[8]=0.034;" +
                                "Gauss[9]=0.035;" +
                                "Gauss[10]=0.036;" +
                                "Gauss[11]=0.037;" +
                                "Gauss[12]=0.0375;" +
                                "Gauss[13]=0.038;" +
                                "Gauss[14]=0.0382;" +
                                "Gauss[15]=0.0385;" +

                                "sum += (texture2D(sTexture, vTextureCoord + (-15.0*offset)).r + texture2D(sTexture, vTextureCoord + (15.0*offset)).r) * Gauss[0];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-14.0*offset)).r + texture2D(sTexture, vTextureCoord + (14.0*offset)).r) * Gauss[1];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-13.0*offset)).r + texture2D(sTexture, vTextureCoord + (13.0*offset)).r) * Gauss[2];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-12.0*offset)).r + texture2D(sTexture, vTextureCoord + (12.0*offset)).r) * Gauss[3];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-11.0*offset)).r + texture2D(sTexture, vTextureCoord + (11.0*offset)).r) * Gauss[4];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-10.0*offset)).r + texture2D(sTexture, vTextureCoord + (10.0*offset)).r) * Gauss[5];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-9.0*offset)).r + texture2D(sTexture, vTextureCoord + (9.0*offset)).r) * Gauss[6];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-8.0*offset)).r + texture2D(sTexture, vTextureCoord + (8.0*offset)).r) * Gauss[7];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-7.0*offset)).r + texture2D(sTexture, vTextureCoord + (7.0*offset)).r) * Gauss[8];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-6.0*offset)).r + texture2D(sTexture, vTextureCoord + (6.0*offset)).r) * Gauss[9];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-5.0*offset)).r + texture2D(sTexture, vTextureCoord + (5.0*offset)).r) * Gauss[10];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-4.0*offset)).r + texture2D(sTexture, vTextureCoord + (4.0*offset)).r) * Gauss[11];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-3.0*offset)).r + texture2D(sTexture, vTextureCoord + (3.0*offset)).r) * Gauss[12];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-2.0*offset)).r + texture2D(sTexture, vTextureCoord + (2.0*offset)).r) * Gauss[13];" +
                                "sum += (texture2D(sTexture, vTextureCoord + (-1.0*offset)).r + texture2D(sTexture, vTextureCoord + (1.0*offset)).r) * Gauss[14];" +
                                "sum += texture2D(sTexture, vTextureCoord).r * Gauss[15];" +

                                "mediump float G=mix(color.g,BOUND(color.g - 2.0*sum + 1.0),0.5);" +
                                "if(G<=0.5){" +
                                "G = G/(4.0 - 6.0*G);" +
                                "}" +
                                "else{" +
                                "G = 1.0 - (1.0 - G)/(4.0 - 6.0*(1.0 - G));" +
                                "}" +
                                "gl_FragColor = vec4(G);" +
                                "}",
                        new float[] { 0.0f, (float) (1.0 / height) }),

                new GaussianBlurFilter(
                        "attribute vec4 aPosition;\n" +
                                "attribute vec4 aTextureCoord;\n" +
                                "varying highp vec2 vTextureCoord;\n" +
                                "void main() {\n" +
                                "gl_Position = aPosition;\n" +
                                "vTextureCoord = aTextureCoord.xy;\n" +
                                "}\n",
                        "precision highp float;" +
                                "varying highp vec2 vTextureCoord;" +
                                "uniform sampler2D sTexture;" +
                                "uniform mediump vec2 offset;\n" +
                                "#define COFF(x, y) (max(1.0 - abs(x-y)*3.0,0.0))\n" +
                                "void main()" +
                                "{" +
                                "mediump vec4 color=texture2D(sTexture, vTextureCoord);" +

                                "mediump float sum = 0.0;" +
                                "mediump float sum_coff = 0.0;" +
                                "mediump float x[21];" +
                                "mediump float k, r;" +
                                "r=color.r;" +

                                "x[0] = texture2D(sTexture,vTextureCoord+(-10.0*offset)).r;" +
                                "x[1] = texture2D(sTexture,vTextureCoord+(-9.0*offset)).r;" +
                                "x[2] = texture2D(sTexture,vTextureCoord+(-8.0*offset)).r;" +
                                "x[3] = texture2D(sTexture,vTextureCoord+(-7.0*offset)).r;" +
                                "x[4] = texture2D(sTexture,vTextureCoord+(-6.0*offset)).r;" +
                                "x[5] = texture2D(sTexture,vTextureCoord+(-5.0*offset)).r;" +
                                "x[6] = texture2D(sTexture,vTextureCoord+(-4.0*offset)).r;" +
                                "x[7] = texture2D(sTexture,vTextureCoord+(-3.0*offset)).r;" +
                                "x[8] = texture2D(sTexture,vTextureCoord+(-2.0*offset)).r;" +
                                "x[9] = texture2D(sTexture,vTextureCoord+(-1.0*offset)).r;" +
                                "x[10] = r;" +

                                "x[11] = texture2D(sTexture,vTextureCoord+(1.0*offset)).r;" +
                                "x[12] = texture2D(sTexture,vTextureCoord+(2.0*offset)).r;" +
                                "x[13] = texture2D(sTexture,vTextureCoord+(3.0*offset)).r;" +
                                "x[14] = texture2D(sTexture,vTextureCoord+(4.0*offset)).r;" +
                                "x[15] = texture2D(sTexture,vTextureCoord+(5.0*offset)).r;" +
                                "x[16] = texture2D(sTexture,vTextureCoord+(6.0*offset)).r;" +
                                "x[17] = texture2D(sTexture,vTextureCoord+(7.0*offset)).r;" +
                                "x[18] = texture2D(sTexture,vTextureCoord+(8.0*offset)).r;" +
                                "x[19] = texture2D(sTexture,vTextureCoord+(9.0*offset)).r;" +
                                "x[20] = texture2D(sTexture,vTextureCoord+(10.0*offset)).r;" +

                                "int i;" +
                                "for (i = 0; i < 21; i++){" +
                                "k = COFF(r, x[i]);" +
                                "sum += k*x[i];" +
                                "sum_coff += k;" +
                                "}" +
                                "r=sum/sum_coff;" +
                                "color.r=r;" +
                                "gl_FragColor = color;}",
                        new float[] { 0.0f, (float) (2.0 / height) }),

                new GaussianBlurFilter(
                        "attribute vec4 aPosition;\n" +
                                "attribute vec4 aTextureCoord;\n" +
                                "varying highp vec2 vTextureCoord;\n" +
                                "void main() {\n" +
                                "gl_Position = aPosition;\n" +
                                "vTextureCoord = aTextureCoord.xy;\n" +
                                "}\n",
                        "precision highp float;" +
                                "varying highp vec2 vTextureCoord;" +
                                "uniform sampler2D sTexture;" +
                                "uniform mediump vec2 offset;\n" +
                                "#define COFF(x, y) (max(1.0 - abs(x-y)*3.0,0.0))\n" +
                                "void main()" +
                                "{" +
                                "mediump vec4 color=texture2D(sTexture, vTextureCoord);" +

                                "mediump float sum = 0.0;" +
                                "mediump float sum_coff = 0.0;" +
                                "mediump float x[21];" +
                                "mediump float k, r;" +
                                "r=color.r;" +

                                "x[0] = texture2D(sTexture,vTextureCoord+(-10.0*offset)).r;" +
                                "x[1] = texture2D(sTexture,vTextureCoord+(-9.0*offset)).r;" +
                                "x[2] = texture2D(sTexture,vTextureCoord+(-8.0*offset)).r;" +
                                "x[3] = texture2D(sTexture,vTextureCoord+(-7.0*offset)).r;" +
                                "x[4] = texture2D(sTexture,vTextureCoord+(-6.0*offset)).r;" +
                                "x[5] = texture2D(sTexture,vTextureCoord+(-5.0*offset)).r;" +
                                "x[6] = texture2D(sTexture,vTextureCoord+(-4.0*offset)).r;" +
                                "x[7] = texture2D(sTexture,vTextureCoord+(-3.0*offset)).r;" +
                                "x[8] = texture2D(sTexture,vTextureCoord+(-2.0*offset)).r;" +
                                "x[9] = texture2D(sTexture,vTextureCoord+(-1.0*offset)).r;" +
                                "x[10] = r;" +

                                "x[11] = texture2D(sTexture,vTextureCoord+(1.0*offset)).r;" +
                                "x[12] = texture2D(sTexture,vTextureCoord+(2.0*offset)).r;" +
                                "x[13] = texture2D(sTexture,vTextureCoord+(3.0*offset)).r;" +
                                "x[14] = texture2D(sTexture,vTextureCoord+(4.0*offset)).r;" +
                                "x[15] = texture2D(sTexture,vTextureCoord+(5.0*offset)).r;" +
                                "x[16] = texture2D(sTexture,vTextureCoord+(6.0*offset)).r;" +
                                "x[17] = texture2D(sTexture,vTextureCoord+(7.0*offset)).r;" +
                                "x[18] = texture2D(sTexture,vTextureCoord+(8.0*offset)).r;" +
                                "x[19] = texture2D(sTexture,vTextureCoord+(9.0*offset)).r;" +
                                "x[20] = texture2D(sTexture,vTextureCoord+(10.0*offset)).r;" +

                                "int i;" +
                                "for (i = 0; i < 21; i++){" +
                                "k = COFF(r, x[i]);" +
                                "sum += k*x[i];" +
                                "sum_coff += k;" +
                                "}" +
                                "r=sum/sum_coff;" +
                                "color.r=r;" +
                                "gl_FragColor = color;}",
                        new float[] { (float) (2.0 / width), 0.0f }));
    }

    /**
     * Runs the base upload first, then sets white and skin. The string names here must match the
     * uniform declarations in the main fragment shader.
     */
    @Override
    public void uploadUniforms()
    {
        super.uploadUniforms();
        GLES20.glUniform1f(getUniformLocation("white"), white);
        GLES20.glUniform1f(getUniformLocation("skin"), skin);
    }

    /**
     * Builds a new 256-entry array on every call, so a caller can change it without affecting
     * later calls. Entries are signed Java bytes, so values from 128 up are written as negatives.
     */
    @Override
    protected byte[] getCurveBytes() {
        return new byte[] {
            1, 2, 3, 5, 6, 7, 8, 10, 11, 13, 14, 15, 17, 18, 19, 21, 22, 23, 25, 26, 27, 29, 30, 31, 33,
            34, 35, 37, 38, 39, 41, 42, 44, 45, 46, 48, 49, 50, 52, 53, 54, 56, 57, 58, 60, 61, 62, 64, 65, 66, 68,
            69, 70, 72, 73, 74, 75, 77, 78, 79, 81, 82, 83, 85, 86, 87, 89, 90, 91, 92, 94, 95, 96, 97, 99, 100,
            101, 103, 104, 105, 106, 108, 109, 110, 111, 113, 114, 115, 116, 118, 119, 120, 121, 122, 124, 125, 126,
            127, -128, -126, -125, -124, -123, -122, -121, -119, -118, -117, -116, -115, -114, -112, -111, -110,
            -109, -108, -107, -106, -105, -104, -103, -102, -101, -100, -99, -98, -97, -96, -95, -94, -93, -92, -91,
            -90, -89, -88, -87, -86, -85, -84, -83, -83, -82, -81, -80, -79, -78, -77, -76, -76, -75, -74, -73, -72,
            -72, -71, -70, -69, -68, -68, -67, -66, -65, -64, -64, -63, -62, -61, -61, -60, -59, -58, -58, -57, -56,
            -55, -55, -54, -53, -52, -52, -51, -50, -50, -49, -48, -47, -47, -46, -45, -45, -44, -43, -42, -42, -41,
            -40, -40, -39, -38, -38, -37, -36, -36, -35, -34, -34, -33, -32, -32, -31, -30, -30, -29, -28, -28, -27,
            -26, -26, -25, -24, -24, -23, -22, -22, -21, -20, -20, -19, -18, -18, -17, -16, -15, -14, -14, -13, -13,
            -12, -12, -11, -11, -10, -9, -9, -8, -7, -6, -6, -5, -4, -4, -3, -2, -2, -1
        };
    }

    /**
     * Returns the same value for every frame size; unlike the blur offsets, it does not follow
     * width or height.
     */
    @Override
    protected int getTableWidth() {
        return 480;
    }

}
