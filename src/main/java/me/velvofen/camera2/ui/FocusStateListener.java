/*
 * Callbacks that report the start, success, failure or cancelling of a focus attempt.
 */
package me.velvofen.camera2.ui;

public interface FocusStateListener {
    public void onFocusStart();
    public void onFocusSuccess(boolean auto);
    public void onFocusCancel();
    public void onFocusFail(boolean auto);
}
