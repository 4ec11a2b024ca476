/*
 * Base class for presenters that react to SD card network events and handler messages. Subclasses
 * supply a CameraConnectPresenter and handle message 16. An SdcardNetWorkStatusEventModel that
 * reports the network as available makes the model check its connection. Registering and
 * unregistering on the app event bus first check isRegistered, so repeated calls change nothing.
 */
package me.velvofen.sdcard.connect;

import android.os.Message;

import me.velvofen.app.VelvofenApp;
import me.velvofen.event.type.SdcardNetWorkStatusEventModel;
import me.velvofen.sdcard.wifi.CameraConnectPresenter;

import com.solsator.sdk.handler.HandlerHolder;

public abstract class SdcardNetworkPresenter extends HandlerHolder {
    protected boolean networkReady;
    protected boolean sdcardReady;

    abstract CameraConnectPresenter getModel();

    abstract void handleSdcardMessage(Message msg);

    public void registerEventBus() {
        if(false == VelvofenApp.getInstance().getEventBus().isRegistered(this)) {
            VelvofenApp.getInstance().getEventBus().register(this);
        }
    }

    public void unregisterEventBus() {
        if(VelvofenApp.getInstance().getEventBus().isRegistered(this)) {
            VelvofenApp.getInstance().getEventBus().unregister(this);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 16:
                // Subclasses handle only message 16 here. All messages, including 16, still pass
                // to the base handler afterwards.
                handleSdcardMessage(msg);
                break;
            default:
                break;
        }

        return super.handleMessage(msg);
    }

    public void onEvent(SdcardNetWorkStatusEventModel eventModel) {
        // Events that report the network as unavailable are ignored.
        if(eventModel.isAvailable()) {
            getModel().checkConnected();
        }
    }

}
