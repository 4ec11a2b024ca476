/*
 * Singleton that feeds SD card photos to an SdcardDownloader, reports its pending count and
 * reloads stored photos on a background task. It registers on the app event bus when created.
 * destroy stops the downloader, unregisters from the bus and clears the instance, so the next
 * getInstance starts a new one.
 */
package me.velvofen.sdcard.connect;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.model.SdcardPhotoBean;
import com.solsator.sdk.task.BackgroundTask;

import java.util.ArrayList;

import me.velvofen.app.VelvofenApp;
import me.velvofen.event.type.SdcardStorageNotEnoughModel;
import me.velvofen.sdcard.wifi.SdcardDownloader;

public class SdcardStorage extends HandlerHolder {

    private SdcardDownloader downloader = null;

    private volatile static SdcardStorage instance;

    public SdcardStorage() {
        this.downloader = new SdcardDownloader(SolsatorSdk.getAppContext());
        VelvofenApp.getInstance().getEventBus().register(this);
    }

    public static SdcardStorage getInstance() {
        if (instance == null) {
            synchronized (SdcardStorage.class) {
                if (instance == null) {
                    instance = new SdcardStorage();
                }
            }
        }
        return instance;
    }

    public void addPhoto(SdcardPhotoBean photo) {
        this.downloader.addTask(photo);
    }

    public void addPhotos(ArrayList<SdcardPhotoBean> photos) {
        this.downloader.addTasks(photos);
    }

    public int getCount() {
        return downloader.pendingCount();
    }

    public void loadAsync() {
        new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                // Loading runs on the background task's thread, not on the caller's.
                SdcardStorage.this.downloader.loadStoredPhotos();
            }
        }, 1).start();
    }

    public synchronized void destroy() {
        this.downloader.stopRunning();
        VelvofenApp.getInstance().getEventBus().unregister(this);
        this.instance = null;
    }

    /**
     * A storage-not-enough event tears down the current instance through destroy.
     */
    public void onEvent(SdcardStorageNotEnoughModel model) {
        getInstance().destroy();
    }
}
