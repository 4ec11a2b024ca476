/*
 * Marker interface: a Presenter subtype that adds no methods of its own.
 */
package me.velvofen.sdcard.wifi;

import com.solsator.sdk.base.Presenter;

public interface SdcardEventListener extends Presenter {
}
