/*
 * Stand-in for the app's native filter library, libvelvofen (which the tree does not hold), for
 * com.solsator.sdk.filter.FilterNative on this host. Plain C over JNI: a buffer holds a bitmap's
 * pixels, taken and given back through android.graphics.Bitmap's own Java methods; sampling scales,
 * crops to a square and turns by the given degrees; the filters, beauty and blurs are simple
 * per-pixel rules driven by their parameters.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define FN(name) Java_com_solsator_sdk_filter_FilterNative_##name

typedef struct {
    int w, h;
    unsigned int *px; /* ARGB, row after row */
} Image;

static Image *image(JNIEnv *env, jobject buff) {
    return buff == NULL ? NULL : (Image *) (*env)->GetDirectBufferAddress(env, buff);
}

static int clamp(float v) {
    return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
}

static unsigned int argb(unsigned int a, float r, float g, float b) {
    return a << 24 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
}

#define A(c) ((c) >> 24)
#define R(c) ((c) >> 16 & 255)
#define G(c) ((c) >> 8 & 255)
#define B(c) ((c) & 255)

static unsigned int mix(unsigned int from, unsigned int to, float t) {
    if (t <= 0) return from;
    if (t >= 1) return to;
    return argb(A(from), R(from) + (R(to) - (float) R(from)) * t, G(from) + (G(to) - (float) G(from)) * t,
            B(from) + (B(to) - (float) B(from)) * t);
}

JNIEXPORT jobject JNICALL FN(nativeCreateBuffer)(JNIEnv *env, jobject self, jobject bmp) {
    jclass cls = (*env)->GetObjectClass(env, bmp);
    int w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    int h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    Image *img;
    if (pixels == NULL) return NULL;
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
            pixels, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return NULL;
    img = malloc(sizeof(Image));
    img->w = w;
    img->h = h;
    img->px = malloc((size_t) w * h * 4 + 4);
    (*env)->GetIntArrayRegion(env, pixels, 0, w * h, (jint *) img->px);
    return (*env)->NewDirectByteBuffer(env, img, sizeof(Image));
}

JNIEXPORT void JNICALL FN(nativeFreeBuffer)(JNIEnv *env, jobject self, jobject buff) {
    Image *img = image(env, buff);
    if (img == NULL) return;
    free(img->px);
    free(img);
}

JNIEXPORT jobject JNICALL FN(nativeGetBitmap)(JNIEnv *env, jobject self, jobject buff) {
    Image *img = image(env, buff);
    jclass bitmap = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass config = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject argb8888 = (*env)->GetStaticObjectField(env, config,
            (*env)->GetStaticFieldID(env, config, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jintArray pixels;
    jobject out;
    if (img == NULL) return NULL;
    pixels = (*env)->NewIntArray(env, img->w * img->h);
    (*env)->SetIntArrayRegion(env, pixels, 0, img->w * img->h, (jint *) img->px);
    /* A mutable bitmap, as a device gives from native pixels: its callers draw on it. */
    out = (*env)->CallStaticObjectMethod(env, bitmap, (*env)->GetStaticMethodID(env, bitmap, "createBitmap",
            "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), img->w, img->h, argb8888);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, bitmap, "setPixels", "([IIIIIII)V"),
            pixels, 0, img->w, 0, 0, img->w, img->h);
    return out;
}

/* Scale halves each side; crop keeps the centred square; rotation turns clockwise by 90, 180 or 270 degrees. */
JNIEXPORT void JNICALL FN(nativeSampleBitmap)(JNIEnv *env, jobject self, jobject buff, jboolean needScale,
        jboolean needCrop, jint rotation) {
    Image *img = image(env, buff);
    int step = needScale && img->w > 1 && img->h > 1 ? 2 : 1;
    int side = img->w < img->h ? img->w : img->h;
    int cw = needCrop ? side : img->w, ch = needCrop ? side : img->h;
    int x0 = (img->w - cw) / 2, y0 = (img->h - ch) / 2;
    int sw = cw / step, sh = ch / step;
    int turn = ((rotation % 360) + 360) % 360 / 90;
    int w = turn % 2 ? sh : sw, h = turn % 2 ? sw : sh;
    unsigned int *out = malloc((size_t) w * h * 4 + 4);
    int x, y;
    for (y = 0; y < sh; y++) {
        for (x = 0; x < sw; x++) {
            unsigned int c = img->px[(size_t) (y0 + y * step) * img->w + x0 + x * step];
            int tx = turn == 0 ? x : turn == 1 ? sh - 1 - y : turn == 2 ? sw - 1 - x : y;
            int ty = turn == 0 ? y : turn == 1 ? x : turn == 2 ? sh - 1 - y : sw - 1 - x;
            out[(size_t) ty * w + tx] = c;
        }
    }
    free(img->px);
    img->px = out;
    img->w = w;
    img->h = h;
}

/* The light tools: each group of types moves brightness, contrast, saturation or colour by intensity. */
JNIEXPORT void JNICALL FN(nativeFilters)(JNIEnv *env, jobject self, jobject buff, jfloat intensity, jint type) {
    Image *img = image(env, buff);
    size_t i, n = (size_t) img->w * img->h;
    for (i = 0; i < n; i++) {
        unsigned int c = img->px[i];
        float r = R(c), g = G(c), b = B(c), grey = 0.299f * r + 0.587f * g + 0.114f * b;
        int x = (int) (i % img->w), y = (int) (i / img->w);
        float dx = (x - img->w / 2.0f) / img->w, dy = (y - img->h / 2.0f) / img->h;
        switch (type) {
        case 210: case 204: case 215: case 207: case 205: case 219: /* contrast, clarity, sharpening, HDR, dehazing */
            r = 128 + (r - 128) * (1 + intensity);
            g = 128 + (g - 128) * (1 + intensity);
            b = 128 + (b - 128) * (1 + intensity);
            break;
        case 216: case 211: case 203: /* saturation, vibrance, landscape */
            r = grey + (r - grey) * (1 + intensity);
            g = grey + (g - grey) * (1 + intensity);
            b = grey + (b - grey) * (1 + intensity);
            break;
        case 212: /* tint */
            g += 40 * intensity;
            break;
        case 213: /* temperature */
            r += 40 * intensity;
            b -= 40 * intensity;
            break;
        case 214: /* vignetting */
            r *= 1 - intensity * (dx * dx + dy * dy) * 2;
            g *= 1 - intensity * (dx * dx + dy * dy) * 2;
            b *= 1 - intensity * (dx * dx + dy * dy) * 2;
            break;
        case 218: /* highlight: only the bright part */
            if (grey > 128) {
                r += 64 * intensity;
                g += 64 * intensity;
                b += 64 * intensity;
            }
            break;
        default: /* night scene, backlight, flash, HDR lighter, exposure, brightness, shadow */
            r += 64 * intensity;
            g += 64 * intensity;
            b += 64 * intensity;
        }
        img->px[i] = argb(A(c), r, g, b);
    }
}

/* Box blur of the given radius, each side clamped. */
static unsigned int *blurred(const Image *img, int radius) {
    unsigned int *tmp = malloc((size_t) img->w * img->h * 4 + 4), *out = malloc((size_t) img->w * img->h * 4 + 4);
    int pass, x, y, k;
    for (pass = 0; pass < 2; pass++) {
        const unsigned int *src = pass ? tmp : img->px;
        unsigned int *dst = pass ? out : tmp;
        for (y = 0; y < img->h; y++) {
            for (x = 0; x < img->w; x++) {
                float r = 0, g = 0, b = 0;
                for (k = -radius; k <= radius; k++) {
                    int sx = pass ? x : x + k, sy = pass ? y + k : y;
                    unsigned int c;
                    sx = sx < 0 ? 0 : sx >= img->w ? img->w - 1 : sx;
                    sy = sy < 0 ? 0 : sy >= img->h ? img->h - 1 : sy;
                    c = src[(size_t) sy * img->w + sx];
                    r += R(c);
                    g += G(c);
                    b += B(c);
                }
                k = 2 * radius + 1;
                dst[(size_t) y * img->w + x] = argb(A(src[(size_t) y * img->w + x]), r / k, g / k, b / k);
            }
        }
    }
    free(tmp);
    return out;
}

static int blurRadius(const Image *img) {
    int side = img->w < img->h ? img->w : img->h;
    return side / 40 > 1 ? side / 40 : 1;
}

/* Beauty: smooths the skin by mixing in a blur at alpha, then lightens by high. */
JNIEXPORT void JNICALL FN(nativeFiltersBeauty)(JNIEnv *env, jobject self, jobject buff, jfloat alpha, jfloat low,
        jfloat high, jint filterType) {
    Image *img = image(env, buff);
    unsigned int *soft = blurred(img, blurRadius(img));
    size_t i, n = (size_t) img->w * img->h;
    float lift = 16 + 32 * (high > 0 ? high : 0);
    for (i = 0; i < n; i++) {
        unsigned int c = mix(img->px[i], soft[i], alpha);
        img->px[i] = argb(A(c), R(c) + lift, G(c) + lift, B(c) + lift);
    }
    free(soft);
}

static float blend(int mode, float a, float b) {
    a /= 255;
    b /= 255;
    switch (mode) {
    case 1: a = 1 - (1 - a) * (1 - b); break;                                  /* screen */
    case 2: a = b < 0.5f ? 2 * a * b : 1 - 2 * (1 - a) * (1 - b); break;      /* hard light */
    case 3: a = (1 - 2 * b) * a * a + 2 * b * a; break;                        /* soft light */
    case 4: a = a * b; break;                                                  /* multiply */
    case 5: a = a + b > 1 ? 1 : a + b; break;                                  /* linear dodge */
    default: a = a < 0.5f ? 2 * a * b : 1 - 2 * (1 - a) * (1 - b);            /* overlay */
    }
    return a * 255;
}

/* Blends base with top (stretched over it; the base itself when there is none) at alpha. */
static void blendImage(Image *base, const Image *top, int mode, float alpha) {
    int x, y;
    for (y = 0; y < base->h; y++) {
        for (x = 0; x < base->w; x++) {
            unsigned int *c = &base->px[(size_t) y * base->w + x];
            unsigned int t = top == NULL ? *c
                    : top->px[(size_t) (y * top->h / base->h) * top->w + x * top->w / base->w];
            unsigned int b = argb(A(*c), blend(mode, R(*c), R(t)), blend(mode, G(*c), G(t)), blend(mode, B(*c), B(t)));
            *c = mix(*c, b, alpha);
        }
    }
}

JNIEXPORT void JNICALL FN(nativeFilterCommon)(JNIEnv *env, jobject self, jobject baseBuff, jobject overlayBuff,
        jobject layerBuff, jint layerBlendModel, jfloat layerAlpha, jfloat overlayAlpha) {
    Image *base = image(env, baseBuff), *layer = image(env, layerBuff);
    blendImage(base, image(env, overlayBuff), layerBlendModel, overlayAlpha);
    if (layer != NULL) blendImage(base, layer, 0, layerAlpha);
}

/* A curve image maps each channel value v to the colour at column v of its first row. */
JNIEXPORT void JNICALL FN(nativeFilterCustom)(JNIEnv *env, jobject self, jobject baseBuff, jobject overlayBuff,
        jobject curveBuff, jint overlayBlendMode, jfloat overlayAlpha, jfloat highLightContrast,
        jfloat shadowLightContrast) {
    Image *base = image(env, baseBuff), *curve = image(env, curveBuff);
    size_t i, n = (size_t) base->w * base->h;
    blendImage(base, image(env, overlayBuff), overlayBlendMode, overlayAlpha);
    for (i = 0; i < n; i++) {
        unsigned int c = base->px[i];
        float v[3];
        int k;
        v[0] = R(c), v[1] = G(c), v[2] = B(c);
        for (k = 0; k < 3; k++) {
            if (curve != NULL) {
                unsigned int m = curve->px[(int) v[k] * curve->w / 256];
                v[k] = k == 0 ? R(m) : k == 1 ? G(m) : B(m);
            }
            v[k] += v[k] > 128 ? (v[k] - 128) * highLightContrast : (v[k] - 128) * shadowLightContrast;
        }
        base->px[i] = argb(A(c), v[0], v[1], v[2]);
    }
}

/* Mixes in the blur by weight: 0 inside the sharp part, 1 beyond it times transition. */
static void lensBlur(Image *img, int cx, int cy, int ex, int ey, int circle, float ratio, float transition) {
    unsigned int *soft = blurred(img, blurRadius(img));
    float half = (img->w < img->h ? img->w : img->h) / 2.0f, inner = ratio * half;
    float outer = inner * (transition > 1 ? transition : 1), lx = (float) (ex - cx), ly = (float) (ey - cy);
    float len = sqrtf(lx * lx + ly * ly);
    int x, y;
    for (y = 0; y < img->h; y++) {
        for (x = 0; x < img->w; x++) {
            float d = circle || len == 0 ? sqrtf((float) (x - cx) * (x - cx) + (float) (y - cy) * (y - cy))
                    : fabsf((x - cx) * ly - (y - cy) * lx) / len;
            float t = d <= inner ? 0 : d >= outer ? 1 : (d - inner) / (outer - inner + 1e-6f);
            size_t i = (size_t) y * img->w + x;
            img->px[i] = mix(img->px[i], soft[i], t);
        }
    }
    free(soft);
}

/* FilterNative passes the centre (x, y), the radius as a part of half the shorter side, and outer / inner. */
JNIEXPORT void JNICALL FN(nativeLensBlurCircle)(JNIEnv *env, jobject self, jobject baseBuff, jint rotation,
        jint blurType, jfloat blurRatio, jfloat blurTransition, jint blurTransparent) {
    lensBlur(image(env, baseBuff), rotation, blurType, rotation, blurType, 1, blurRatio, blurTransition);
}

/* The sharp band runs along the line from (rotation, x) to (y, blurType). */
JNIEXPORT void JNICALL FN(nativeLensBlurTilt)(JNIEnv *env, jobject self, jobject baseBuff, jint rotation, jint x,
        jint y, jint blurType, jfloat blurRatio, jfloat blurTransition, jint blurTransparent) {
    lensBlur(image(env, baseBuff), rotation, x, y, blurType, 0, blurRatio, blurTransition);
}
