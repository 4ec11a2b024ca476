/*
 * Reports whether the view is active, so presenters can defer updates.
 */
package me.velvofen.presenter;

public interface ActiveView {
    boolean isActive();
}
