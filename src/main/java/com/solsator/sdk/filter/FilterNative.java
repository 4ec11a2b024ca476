/*
 * Runs bitmap edits through the native library using one pattern. createBuffer copies a Bitmap
 * into a native ByteBuffer and can recycle the source. Optional sampling then scales, crops or
 * rotates it, and one or more filter passes change the pixels in place. Last, toBitmap builds the
 * result Bitmap and frees the buffer. Overlay, layer, blend and curve images are decoded into
 * temporary buffers, which are freed right after the native call that uses them. A buffer must
 * come from createBuffer before any native step and must not be used after toBitmap or freeBuffer.
 */
package com.solsator.sdk.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Wraps the native "velvofen" library. Every buffer from nativeCreateBuffer must end in freeBuffer;
 * toBitmap frees the buffer itself, so a buffer is unusable after it.
 */
public class FilterNative {
    
    static {
        // Runs once when the class is initialized; if the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown at that point, so no native method can be reached without
        // it.
        System.loadLibrary("velvofen");
    }
    
    private native void nativeFreeBuffer(ByteBuffer buffer);
    
    private native void nativeFilters(ByteBuffer buff, float intensity, int type);
    
    private native Bitmap nativeGetBitmap(ByteBuffer buff);
    
    private native void nativeSampleBitmap(ByteBuffer buff, boolean needScale, boolean needCrop, int rotation);
    
    private native void nativeFiltersBeauty(ByteBuffer buff, float alpha, float low, float high, int filterType);
    
    private native ByteBuffer nativeCreateBuffer(Bitmap bmp);
    
    private native void nativeFilterCommon(ByteBuffer baseBuff, ByteBuffer overlayBuff, ByteBuffer layerBuff,
            int layerBlendModel, float layerAlpha, float overlayAlpha);
    
    private native void nativeFilterCustom(ByteBuffer baseBuff, ByteBuffer overlayBuff, ByteBuffer curveBuff,
            int overlayBlendMode, float overlayAlpha, float highLightContrast, float shadowLightContrast);

    private native void nativeLensBlurCircle(ByteBuffer baseBuff, int rotation, int blurType, float blurRatio, 
            float blurTransition, int blurTransparent);
    
    private native void nativeLensBlurTilt(ByteBuffer baseBuff, int rotation, int x, int y, int blurType,
            float blurRatio, float blurTransition, int blurTransparent);

    /**
     * 位图滤镜处理系列
     * ***********************************************************************************************
     */
    public Bitmap filterBitmap(Context context, Bitmap src, FilterType type, float alpha,
            boolean needScale, boolean needCrop, int rotation, boolean recycleSrc) {
        
        // A null type returns src itself untouched; createBuffer is never reached, so src is not
        // recycled even when recycleSrc is true.
        if (type == null) {
            return src;
        }
        
        // From here src has been recycled if recycleSrc is set, so the caller must not use it
        // again; null means src was null or already recycled.
        ByteBuffer buffer = createBuffer(src, recycleSrc);
        if (buffer == null) {
            return null;
        }

        sampleBuffer(buffer, needScale, needCrop, rotation);
        // At most one filter pass runs here; unlike filterBitmapFull, there is no automatic beauty
        // step and no custom adjustment path.
        applyFilter(context, buffer, type, alpha);
        
        return toBitmap(buffer);
    }
    
    public Bitmap filterBitmapCustom(Context context, Bitmap src, FilterType type,
            final FilterAdjustment adjustment, boolean needScale, boolean needCrop, int rotation,
            boolean recycleSrc) {
        // Fixes alpha at 1.0f, which only matters when adjustment is null, since the custom filter
        // path ignores alpha.
        return filterBitmapFull(context, src, type, adjustment, needScale, needCrop, rotation, recycleSrc, 1.0f);
    }
    
    public Bitmap filterBitmapFull(Context context, Bitmap src, FilterType type,
            final FilterAdjustment adjustment, boolean needScale, boolean needCrop, int rotation,
            boolean recycleSrc, float alpha) {
        
        ByteBuffer buffer = createBuffer(src, recycleSrc);
        if (buffer == null) {
            return null;
        }
        
        if (rotation != 0 || needScale || needCrop) {
            sampleBuffer(buffer, needScale, needCrop, rotation);
        }
        
        /**
         * 非美颜滤镜且 isActive 时，先叠加自动美颜。
         */
        if (type.isBeauty() || !type.isActive()) {
            // Do Nothing
        } else {
            Log.d("hehe", "drawBeautyFace isBeautyMode ....");
            // For an active type outside the beauty group, the pixels are first beautified at full
            // strength, and the chosen filter below then works on that result, so such a type
            // costs two filter passes.
            applyFilter(context, buffer, FilterType.AUTO_BEAUTY, 1.0f);
        }
        
        /**
         * 应用滤镜：有自定义参数时用自定义滤镜，否则用通用滤镜。
         */
        if (!FilterType.ORIGINAL.equals(type)) {
        	// A non-null adjustment wins over type: the type then only decides the beauty step and
        	// whether ORIGINAL skips filtering, and alpha is not used.
        	if (adjustment != null) {
        		applyCustomFilter(context, buffer, adjustment);
        	} else {
        		applyFilter(context, buffer, type, alpha);
        	}
        }
        
        return toBitmap(buffer);
    }
    
    /* 
     * 美颜
     */
    public Bitmap beautifyBitmap(Bitmap src, float intensity, float low, float high, boolean recycleSrc) {
        
        ByteBuffer buffer = createBuffer(src, recycleSrc);
        if (buffer == null) {
            return null;
        }
        
        // Always passes the WHITE type's value as the filter type, so the beauty mode is fixed and
        // only intensity, low and high vary.
        nativeFiltersBeauty(buffer, intensity, low, high, FilterType.WHITE.getValue());
        
        return toBitmap(buffer);
    }
    
    /**
     * 位图环形虚化
     */
    public Bitmap blurBitmapCircle(Bitmap src, int rotation, int x, 
            float y, float transition, boolean recycleSrc, int opacity) {
        
        ByteBuffer buffer = createBuffer(src, recycleSrc);
        if (buffer == null) {
            return null;
        }
        
        nativeLensBlurCircle(buffer, rotation, x, y, transition, opacity);
        
        return toBitmap(buffer);
        
    }
    
    /**
     * 位图移轴虚化
     */
    public Bitmap blurBitmapTilt(Bitmap src, int rotation, int x, int y, 
            int blurType, float ratio, float transition, boolean recycleSrc, int opacity) {
        
        ByteBuffer buffer = createBuffer(src, recycleSrc);
        if (buffer == null) {
            return null;
        }
        
        nativeLensBlurTilt(buffer, rotation, x, y, blurType, ratio, transition, opacity);
        
        return toBitmap(buffer);
        
    }
    
    /**
     * 位图滤镜处理系列
     * ***********************************************************************************************
     */
    
    public Bitmap toBitmap(ByteBuffer buffer) {
        // The bitmap is read out before the buffer is freed; reversing these two calls would hand
        // a freed buffer to native code.
        Bitmap dstBmp = nativeGetBitmap(buffer);
        freeBuffer(buffer);
        
        return dstBmp;
    }
    
    public ByteBuffer createBuffer(Bitmap src, boolean recycleSrc) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        
        ByteBuffer buffer = nativeCreateBuffer(src);
        // Recycling waits until nativeCreateBuffer has read the pixels, and is skipped if the
        // bitmap is already recycled by then.
        if (recycleSrc && !src.isRecycled()) {
            src.recycle();
        }
        
        return buffer;
    }
    
    public void applyCustomFilter(Context context, ByteBuffer baseBuff,
            final FilterAdjustment filterCustom) {
    	
        ByteBuffer overlayBuff = null;
        // The decoded file bitmap is recycled as soon as it is copied; if decodeFile fails,
        // createBuffer gets null and the overlay buffer stays null.
        if (filterCustom.hasBlendFile()) {
            overlayBuff = createBuffer(BitmapFactory.decodeFile(filterCustom.getBlendPath()), true);
        }
        
        ByteBuffer curveBuff = null;
        if (filterCustom.hasCurveFile()) {
            curveBuff = createBuffer(BitmapFactory.decodeFile(filterCustom.getCurvePath()), true);
        }
        
        // Arguments are matched by position: blend strength goes in as overlayAlpha, saturation
        // strength as highLightContrast and intensity as shadowLightContrast.
        nativeFilterCustom(baseBuff, overlayBuff, curveBuff, filterCustom.getBlendType(),
        		filterCustom.getBlendStrength(), filterCustom.getSatStrength(), filterCustom.getIntensity());
        
        // Only the temporary buffers are freed here; baseBuff still belongs to the caller, who
        // frees it through toBitmap.
        freeBuffer(overlayBuff);
        freeBuffer(curveBuff);
    }
    
    /**
     * 通用滤镜效果体系
     */
    public void applyFilter(Context context, ByteBuffer buffer, FilterType filter, float intensity) {
        if (filter == null) {
            return;
        }
        
        // Groups are tested in the order light, beauty, then basic, food or black-and-white, so a
        // type in more than one group takes the first matching branch; a type in none leaves the
        // pixels unchanged.
        if (filter.isLightGroup()) {
            nativeFilters(buffer, intensity, filter.getValue());
            return;
        }
        
        if (filter.isBeauty()) {
            nativeFiltersBeauty(buffer, intensity, 0, 0, filter.getValue());
            return;
        }
        
        /**
         * 包括basic，食物滤镜，黑白滤镜
         */
        if (filter.isBasic() || filter.isFood() || filter.isBlackWhite()) {
            FilterParams filterParams = FilterFactory.createParams(filter);
            // The caller's intensity replaces the overlay alpha from the factory params; the layer
            // alpha keeps the value they were created with.
            filterParams.setOverlayAlpha(intensity);
            applyFilterParams(context, buffer, filterParams);
        }
    }

    private void applyFilterParams(Context context, ByteBuffer baseBuff, FilterParams filterParams) {
        ByteBuffer overlayBuff = null;
        if (filterParams.hasOverlay()) {
            // Resource bitmaps are loaded only when an id is set, and are recycled once copied
            // into their buffers.
            overlayBuff = createBuffer(filterParams.loadOverlay(context), true);
        }
        
        ByteBuffer layerBuff = null;
        if (filterParams.hasLayer()) {
            layerBuff = createBuffer(filterParams.loadLayer(context), true);
        }
        
        nativeFilterCommon(baseBuff, overlayBuff, layerBuff, filterParams.getBlendModeValue(), 
                filterParams.getLayerAlpha(), filterParams.getOverlayAlpha());
        
        freeBuffer(overlayBuff);
        freeBuffer(layerBuff);
    }
    
    public void sampleBuffer(ByteBuffer buffer, boolean needScale, boolean needCrop, int rotation) {
        // Skips the native call when no scale, crop or rotation is asked for, leaving the buffer
        // untouched.
        if (needScale || needCrop || rotation != 0) {
            nativeSampleBitmap(buffer, needScale, needCrop, rotation);
        }
    }
    
    public void freeBuffer(ByteBuffer buffer) {
        nativeFreeBuffer(buffer);
    }
    
}
