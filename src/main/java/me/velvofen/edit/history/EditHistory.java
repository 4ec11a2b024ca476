/*
 * Contract for an edit history that records filters, replays them onto a bitmap and steps through
 * saved results by undo, redo, stash and restore, with position marking the current step.
 */
package me.velvofen.edit.history;

import android.content.Context;
import android.graphics.Bitmap;

import com.solsator.sdk.filter.FilterNative;

import me.velvofen.edit.base.EditFilter;

public interface EditHistory {
    public int getPosition();

    public Bitmap applyFilters(Context context, Bitmap bitmap, int sampleSize,
                               FilterNative filterNative);

    public void setBitmap(Bitmap bitmap);

    public void addFilter(EditFilter filter);

    public void clear();

    public int getFilterCount();

    public Bitmap getBitmap();

    public void undo();

    public void redo();

    public void stash();

    public void restore();

    public boolean canRedo();

    public void trimFuture();
}
