/*
 * The album screen as AlbumFragmentPresenter drives it: progress, the list, the rename notice and
 * the editor.
 */
package me.velvofen.presenter;

import com.solsator.sdk.provider.model.Album;

import java.util.ArrayList;

public interface AlbumView extends ActiveView {
    void showProgress();

    void showAlbums(ArrayList<Album> albums);

    void refreshList();

    void notifyAlbumRenamed();

    void openAlbumEditor(Album album);
}
