/*
 * Declares a single no-argument reset() hook for implementing classes.
 */
package me.velvofen.edit.editor;

public interface Resettable {
    void reset();
}
