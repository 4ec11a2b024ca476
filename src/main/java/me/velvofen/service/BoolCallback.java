package me.velvofen.service;

/**
 * Told once whether an operation succeeded.
 */
public interface BoolCallback {
    void onResult(boolean result);
}
