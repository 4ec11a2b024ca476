/*
 * Runs camera wifi operations on background tasks through a DeviceClient and reports each outcome
 * with sendResult under a per-operation code: 19 for login, 20 for device setup, 16 and 17 for
 * connection checks and 21 for the config fetch. The constructor fetches the client into a static
 * field that all instances share. The task field keeps only the most recent BackgroundTask.
 */
package me.velvofen.sdcard.wifi;

import android.content.Context;

import com.b.xml.DeviceClient;
import com.solsator.sdk.task.BackgroundTask;
import com.solsator.sdk.base.BasePresenter;
import com.solsator.sdk.weak.WeakHandler;

import me.velvofen.sdcard.helper.SdcardPathHelper;

public class CameraConnectPresenter extends BasePresenter {

    private BackgroundTask task;
    /**
     * Static, so it is shared by all instances and replaced each time one is constructed.
     */
    public static DeviceClient client;

    public CameraConnectPresenter(Context context, WeakHandler handler) {
        super(context, handler);
        client = DeviceClient.getInstance(context);
    }

    public void login(final String password) {
        task = new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                // Without a connection the result is -3 and no login is tried; otherwise the
                // client's login result is passed through.
                if (!client.detectConnection())
                    sendResult(19,
                            -3);
                else sendResult(19,
                        client.login(password));
            }
        }, 1);
        task.execute();
    }

    public void setupDevice(final String ssid, final String password, final int channel, final String auth) {
        task = new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                // Setup codes are 0 when not connected, 1 when configured and -1 when the client
                // rejected the configuration.
                if(!client.detectConnection()){
                    sendResult(20, 0);
                   return;
                }
                boolean result=client.configureDevice(ssid, password, channel, auth);
                if(result){
                    try {
                        // Waits 10 seconds after a successful configure before resetting the SD
                        // card state; an interrupt ends the wait early and setup still reports 1.
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e) {
                    }
                    SdcardPathHelper.resetSdcardState();
                    sendResult(20, 1);
                }else {
                    sendResult(20, -1);
                }
            }
        }, 1);
        task.execute();
    }

    @Override
    public void release() {

    }

    public void checkConnected(){
        task = new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                sendResult(16,
                        client.detectConnection());
            }
        },1);
        task.execute();
    }

    public void checkStatus(){
        task=new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                sendResult(17,
                        client.detectConnection());
            }
        },1);
        task.execute();
    }

    public void fetchInfo(){
        task=new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                sendResult(21,client.fetchConfig());
            }
        },1);
        task.execute();
    }
}
