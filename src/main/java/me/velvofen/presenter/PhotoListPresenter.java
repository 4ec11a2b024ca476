/*
 * Starts a photo list load on request.
 */
package me.velvofen.presenter;

import com.solsator.sdk.base.Presenter;

public interface PhotoListPresenter extends Presenter {
    void requestLoad();
}
