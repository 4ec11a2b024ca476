package com.solsator.sdk.base;

/**
 * A single hook that BasePresenter leaves for each subclass to implement.
 */
public interface Presenter {
    void refresh();
}
