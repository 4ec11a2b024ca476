/*
 * Holds one adjustment slider: its filter type, an id, the slider progress and the intensity
 * derived from it. setProgress recomputes the intensity and marks the item usable, while reset and
 * deactivate clear that flag. Two items are equal when their ids match, whatever their values.
 */
package me.velvofen.edit.base;

import com.solsator.sdk.filter.FilterType;

public class AdjustItem {
    private int progress;
    private FilterType filterType;
    private float intensity;
    private int id;

    private boolean usable = false;

    public AdjustItem(FilterType type, int value, int id) {
        filterType = type;
        progress = value;
        this.id = id;
    }

    /**
     * Copies the intensity as stored instead of recomputing it from progress.
     */
    public AdjustItem(AdjustItem info) {
        this.filterType = info.getFilterType();
        this.progress = info.getProgress();
        this.id = info.getId();
        this.intensity = info.getIntensity();
        this.usable = info.isUsable();
    }

    /**
     * Sharpening maps progress 0..200 to 0..1, so 100 gives 0.5. Other types map 100 to 0, so 150
     * gives 0.5 and 50 gives -0.5.
     */
    private void computeIntensity() {
        usable = true;
        if (filterType == FilterType.SHARPENING) {
            intensity = this.progress * 1.0f / 200;
        } else {
            intensity = this.progress * 1.0f / 100 - 1.0f;
        }
    }

    /**
     * Returns to the neutral point, since progress 100 matches intensity 0 for non-sharpening
     * types, and the item is no longer usable.
     */
    public void reset() {
        deactivate();
        progress = 100;
        intensity = 0;
    }

    public void setProgress(int prog) {
        progress = prog;
        computeIntensity();
    }

    public boolean isUsable() {
        return usable;
    }

    public void deactivate() {
        usable = false;
    }

    public int getProgress() {
        return progress;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public float getIntensity() {
        return intensity;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdjustItem that = (AdjustItem) o;

        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "SaturationInfo{" +
                "mFilterType=" + filterType +
                ", mIntensity=" + intensity +
                ", mId=" + id +
                ", mProgress=" + progress +
                ", mIsUsable=" + usable +
                '}';
    }
}
