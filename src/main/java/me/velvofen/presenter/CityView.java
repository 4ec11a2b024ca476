/*
 * The city list screen: list display and redraw, error and loading states, setup and sync
 * outcomes.
 */
package me.velvofen.presenter;

import com.solsator.sdk.model.City;

import java.util.ArrayList;

public interface CityView extends ActiveView {
    void showCities(ArrayList<City> cities);

    void refreshList();

    void showError();

    void showLoading();

    void hideLoading();

    void initView();

    void onSyncSuccess();

    void onSyncFailure();

    /**
     * Counts the view as visible whenever it is active.
     */
    default boolean isFragmentVisible() {
        return isActive();
    }
}
