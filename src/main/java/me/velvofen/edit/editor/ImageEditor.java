package me.velvofen.edit.editor;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.List;

import me.velvofen.edit.base.AdjustItem;
import me.velvofen.edit.base.BitmapChooseRegion;
import me.velvofen.edit.base.EditAction;
import me.velvofen.widget.filter.FilterItem;

/**
 * editor that will apply user edits to images.
 */
public interface ImageEditor {
    /**
     * SaturationController never recycles a bitmap equal to the one returned here.
     */
    Bitmap getBitmap();

    void showBitmap(Bitmap bitmap);

    void clearResources();

    void setLoading(boolean val);

    void commitEdit();

    void prepare();

    void setEditPreset(EditAction preset);

    void setEditParams(BitmapChooseRegion region);

    void setFilterState(FilterItem mCurrentFilter);

    void refreshSeekBar();

    void setCropRect(Rect rect);

    void setMode(int mode);

    /**
     * SaturationController clears the passed list right after this call returns.
     */
    void pushItems(List<AdjustItem> appliedItems);

    void setColorBalance(float shadows, float midtones, float highlights);

    void setLevels(int channel, boolean on, float inputLow, float inputHigh);

    void exitTool();

    void save();

    void discard();

    void refreshPreview();
}
