/*
 * Receives the in-use receiver found by ReceiverPresenter.selectReceiver.
 */
package me.velvofen.buy.view;

import com.solsator.sdk.model.Receiver;

public interface ReceiverView {
    void onReceiverSelected(Receiver receiver);
}
