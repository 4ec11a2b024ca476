/*
 * An empty marker class whose type alone carries the signal.
 */
package me.velvofen.event.type;

public class SdcardPhotoListEventModel {
    public SdcardPhotoListEventModel() {
    }
}
