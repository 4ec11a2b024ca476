/*
 * Starts an album load on request.
 */
package me.velvofen.presenter;

import com.solsator.sdk.base.Presenter;

public interface AlbumListPresenter extends Presenter {
    void requestLoad();
}
