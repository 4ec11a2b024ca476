/*
 * Holds one entry of the filter strip (a real filter, or a favour, package, shop or manager tile)
 * and turns it into a rendered bitmap. Items come from the constructors or from fromConfig, which
 * maps a FilterInfo to either a typed filter or a CUSTOM one carrying a FilterAdjustment. applyTo
 * renders on the GPU through FilterManager.createGlFilter when realRender is set, and otherwise
 * goes through renderNative; both paths read filterType, intensity and renderParams. Identity in
 * lists and maps rests on uniqueKey alone.
 */
package me.velvofen.widget.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.solsator.sdk.filter.FilterAdjustment;
import com.solsator.sdk.filter.FilterInfo;
import com.solsator.sdk.filter.FilterNative;
import com.solsator.sdk.filter.FilterType;
import com.solsator.sdk.opengl.FilterRenderer;
import com.solsator.sdk.opengl.GLFilter;

import me.velvofen.R;

/**
 * single filter item.
 */
public class FilterItem {

    public String title;

    public int iconRes = -1;

    /**
     * Sole basis of equals and hashCode. Tiles from the first constructor use the ItemType name,
     * so two FAVOUR tiles compare equal.
     */
    public String uniqueKey;

    public FilterType filterType;

    /**
     * Multiplier passed to both render paths. setIntensity also pushes it into renderParams, so a
     * CUSTOM filter sees the same value.
     */
    private float intensity = 1.0f;

    /**
     * Picks the GPU path in applyTo; fromConfig fills it from FilterInfo.isPinned().
     */
    private boolean realRender;

    private FilterAdjustment renderParams;

    private ItemType itemType;

    private String iconPath;

    private String path;

    /**
     * Holds whatever long the caller supplies; the factories here pass getColor() or a *_color
     * resource integer.
     */
    private long timestamp;

    /**
     * Builds a non-filter tile: filterType is ORIGINAL and uniqueKey is the ItemType name, e.g.
     * "SHOP".
     */
    public FilterItem(String title, int iconRes, ItemType itemType) {
        this.title = title;
        this.iconRes = iconRes;
        this.filterType = FilterType.ORIGINAL;
        this.uniqueKey = itemType.toString();
        setItemType(itemType);
    }

    /**
     * iconResOrLike is a drawable resource id; fromConfig passes FilterInfo.getLayer(), which
     * FilterManager.applyIcons fills from an icon array.
     */
    public FilterItem(String uniqueKey, String title, String path, FilterType filterType, int iconResOrLike,
                      boolean isSupportRealRender, long timestamp, ItemType itemType) {

        this.uniqueKey = uniqueKey;
        this.title = title;
        this.filterType = filterType;
        this.iconRes = iconResOrLike;
        this.itemType = itemType;
        this.realRender = isSupportRealRender;
        this.setTimestamp(timestamp);
        this.setPath(path);
    }

    /**
     * CUSTOM filter: iconRes is -1, so the icon comes from iconPath, and rendering is driven by
     * renderParams.
     */
    public FilterItem(String uniqueKey, String title, String path, String iconPath, boolean pined,
                      FilterAdjustment renderParams, long timestamp, ItemType itemType) {

        this(uniqueKey, title, path, FilterType.CUSTOM, -1, pined, timestamp, itemType);
        this.renderParams = renderParams;
        this.iconPath = iconPath;
    }

    public enum ItemType {
        FILTER, MANAGER, SHOP, PACKAGE, FAVOUR
    }

    public static FilterItem createOriginal(Context context) {
        return new FilterItem("ORIGINAL", context.getResources().getString(R.string.filter_title_original), "", FilterType.ORIGINAL, R.drawable.at_filter_original_middle, false,
                context.getResources().getInteger(R.integer.filter_original_color), ItemType.FILTER);
    }

    /**
     * Downloaded filters become typed items with the given intensity applied. All others become
     * CUSTOM items whose filter file is the icon path and whose adjustment is the render parameter
     * set; they keep intensity 1.0. FilterType.valueOf throws IllegalArgumentException when the
     * stored type string matches no constant.
     */
    public static FilterItem fromConfig(com.solsator.sdk.filter.FilterInfo filterInfo, float intensity) {
        FilterItem item;
        if (filterInfo.isDownloaded()) {
            item = new FilterItem(filterInfo.getFilterId(), filterInfo.getName(), filterInfo.getMaskPath(), FilterType.valueOf(filterInfo.getFilterType()), filterInfo.getLayer(), filterInfo.isPinned(), filterInfo.getColor(), ItemType.FILTER);
            item.setIntensity(intensity);
        } else {
            item = new FilterItem(filterInfo.getFilterId(), filterInfo.getName(), filterInfo.getMaskPath(), filterInfo.getFilterFile(), filterInfo.isPinned(), filterInfo.getAdjustment(), filterInfo.getColor(), ItemType.FILTER);
        }
        return item;
    }

    /**
     * Each call builds a new GL filter, so it is released right after rendering. A null filter
     * (MIRROR or ORIENTATION) returns the input bitmap itself.
     */
    public Bitmap applyTo(Context context, Bitmap original) {
        if (this.isRealRender()) {
            GLFilter glFilter = FilterManager.createGlFilter(context, this);

            Bitmap bitmap = glFilter == null ? original : FilterRenderer.render(glFilter, original);

            if (glFilter != null) {
                glFilter.release();
            }

            return bitmap;
        } else {
            return applyWithOptions(context, original, false);
        }
    }

    public Bitmap applyWithOptions(Context context, Bitmap original, boolean isKeepOriginal) {
        return renderNative(context, original, false, false, 0, isKeepOriginal);
    }

    /**
     * Non-FILTER tiles have nothing to render and get null.
     */
    public Bitmap renderNative(final Context context, final Bitmap original, final boolean callback, final boolean isPro, final int proOffset, final boolean isKeepOriginal) {
        if (!getItemType().equals(ItemType.FILTER)) {
            return null;
        }

        return new FilterNative().filterBitmapFull(context, original, filterType, getRenderParams(), callback, isPro, proOffset, isKeepOriginal, intensity);
    }

    /**
     * A missing type is treated as FILTER and stored as such, so callers never see null.
     */
    public ItemType getItemType() {
        if (itemType == null) {
            itemType = ItemType.FILTER;
        }
        return itemType;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        if (renderParams != null) {
            renderParams.setIntensity(intensity);
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setItemType(ItemType type) {
        this.itemType = type;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isRealRender() {
        return realRender;
    }

    public String getIconPath() {
        return iconPath;
    }

    public FilterAdjustment getRenderParams() {
        return renderParams;
    }

    /**
     * Any object with the same non-null uniqueKey matches; an item whose key is null equals
     * nothing, not even itself.
     */
    @Override
    public boolean equals(Object o) {
        return o != null
                && uniqueKey != null
                && uniqueKey.equals(((FilterItem) o).uniqueKey);
    }

    @Override
    public int hashCode() {
        return uniqueKey == null ? 0 : uniqueKey.hashCode();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        String info = "MODE " + getItemType() + " type " + filterType + " title " + title + " isSupportRealRender " + isRealRender() + "\n iconPath " + getIconPath() + " Intensity " + getIntensity();

        if (renderParams != null) {
            info += "\n" + renderParams.toString();
        }

        return info;
    }
}
