/*
 * Declares the calls a tool controller makes on the host editing screen: reading and showing the
 * current bitmap, toggling the title bar, bottom menu and image, and recording mosaic, blur,
 * filter, crop, beauty, rotate and adjustment edits. A tool ends its session through confirmTool
 * or cancelTool, as SaturationController's done and cancel listeners do.
 */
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
    Bitmap getBitmap();

    void showBitmap(Bitmap bitmap);

    void restoreTitle();

    void setTitleBarVisible(boolean visible);

    void showBottomMenu();

    void hideBottomMenu();

    void addMosaicEdit(EditAction action);

    void addBlurEdit(BitmapChooseRegion region);

    void addFilterEdit(FilterItem filter);

    void clearImageAnimation();

    void addCropEdit(Rect rect);

    void setTitle(int titleId);

    void pushItems(List<AdjustItem> appliedItems);

    void addBeautyEdit(float beautyLevel, float brightLevel, float offsetY);

    void addRotateEdit(int degrees, boolean mirror, float angle, float scale);

    void confirmTool();

    void showImage();

    void hideImage();

    void cancelTool();
}
