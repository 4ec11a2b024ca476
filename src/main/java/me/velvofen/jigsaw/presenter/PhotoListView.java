/*
 * Picker contract: load the default list, a named category or album, a folder, or the root.
 */
package me.velvofen.jigsaw.presenter;

import com.solsator.sdk.base.Presenter;

public interface PhotoListView extends Presenter {
    void loadDefault();
    void loadCategory(String category);
    void loadDirectory(String path);
    void loadRoot();
}
