package com.solsator.sdk.base;

/**
 * A single hook that BasePresenter leaves for each subclass to implement: it cancels the work the
 * presenter started.
 */
public interface Presenter {
    void release();
}
