/*
 * Declares a panel that can be shown and hidden on demand.
 */
package me.velvofen.jigsaw.activity;

public abstract class BaseOperationPanel {

    public abstract void showPanel();

    public abstract void hidePanel();
}
