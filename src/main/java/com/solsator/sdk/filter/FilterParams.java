/*
 * Holds the settings for one common filter pass: an optional overlay image blended with the chosen
 * mode and alpha, and an optional layer image with its own alpha, both named by Android resource
 * ids. FilterNative.applyFilterParams loads the images and passes these values to native code.
 */
package com.solsator.sdk.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 滤镜参数对象
 * 
 */
public class FilterParams {
    
    public static enum BlendMode {
        /**
         * The int values are the blend codes handed to native code through getBlendModeValue, so
         * renumbering them changes which blend is applied.
         */
        OVERLAY(0), SCREEN(1), HARDLIGHT(2), SOFTLIGHT(3), MULTIPLY(4), LINEARDODGE(5);
        
        private final int value;
        
        private BlendMode(int value) {
            this.value = value;
        }
        
        public int getValue() {
            return value;
        }
    }
    
    /* overlay 叠加 */
    private int overlayResId = -1;
    private BlendMode blendMode = BlendMode.OVERLAY;
    /**
     * Default alphas of 1.0f mean full strength until a setter changes them.
     */
    private float overlayAlpha = 1.0f;
    
    /* layer 图层叠加 */
    private int layerResId = -1;
    private float layerAlpha = 1.0f;
    
    public int getOverlayResId() {
        return overlayResId;
    }
    
    public Bitmap loadOverlay(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), overlayResId);
    }
    
    public int getBlendModeValue() {
        return blendMode.getValue();
    }
    
    public float getOverlayAlpha() {
        return overlayAlpha;
    }
    
    public float getLayerAlpha() {
        return layerAlpha;
    }
    
    /**
     * Ids above zero count as set, so both the default -1 and 0 mean no overlay; hasLayer applies
     * the same rule.
     */
    public boolean hasOverlay() {
        return overlayResId > 0;
    }
    
    public int getLayerResId() {
        return layerResId;
    }
    
    public Bitmap loadLayer(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), layerResId);
    }
    
    public boolean hasLayer() {
        return layerResId > 0;
    }
    
    public void setOverlayResId(int overlayResId) {
        this.overlayResId = overlayResId;
    }
    
    public void setBlendMode(BlendMode blendMode) {
        this.blendMode = blendMode;
    }
    
    public void setOverlayAlpha(float overlayAlpha) {
        this.overlayAlpha = overlayAlpha;
    }
    
    public void setLayerResId(int layerResId) {
        this.layerResId = layerResId;
    }
    
    public void setLayerAlpha(float layerAlpha) {
        this.layerAlpha = layerAlpha;
    }
    
}
