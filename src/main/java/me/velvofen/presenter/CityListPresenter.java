/*
 * Starts a city list load on request.
 */
package me.velvofen.presenter;

import com.solsator.sdk.base.Presenter;

public interface CityListPresenter extends Presenter {
    void requestLoad();
}
