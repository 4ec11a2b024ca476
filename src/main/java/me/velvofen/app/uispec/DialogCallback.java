/*
 * Receives footer taps with the content's data; returning true lets the footer dismiss the dialog.
 */
package me.velvofen.app.uispec;

public interface DialogCallback {
    boolean onConfirm(Object data);

    boolean onCancel(Object data);
}
