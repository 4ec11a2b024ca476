/*
 * Looks up the receiver currently in use through ReceiverUtil and hands it to ReceiverView. Unlike
 * the other presenters, it owns no OrderApi and does not override handleMessage.
 */
package me.velvofen.buy.presenter;

import android.app.Activity;

import com.solsator.sdk.model.Receiver;
import com.solsator.sdk.handler.HandlerHolder;

import me.velvofen.buy.view.ReceiverView;
import me.velvofen.util.ReceiverUtil;

public class ReceiverPresenter extends HandlerHolder {

    private Activity activity;
    private ReceiverView receiverView;

    public ReceiverPresenter(Activity activity, ReceiverView receiverView) {
        this.activity = activity;
        this.receiverView = receiverView;
    }

    /**
     * The view is called from inside ReceiverUtil's callback, on whatever thread runs that
     * callback.
     */
    public void selectReceiver() {
        ReceiverUtil.findInUseReceiver(new ReceiverUtil.ReceiverCallback() {
            @Override
            public void onReceiverInUse(Receiver receiver) {
                receiverView.onReceiverSelected(receiver);
            }
        });
    }

    @Override
    public void release() {
        super.release();
    }
}
