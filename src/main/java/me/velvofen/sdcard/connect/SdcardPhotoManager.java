package me.velvofen.sdcard.connect;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.model.SdcardPhotoBean;

import me.velvofen.sdcard.wifi.SdcardDownloadThread;

/**
 * 管理照片
 */
public class SdcardPhotoManager {

    private SdcardDownloadThread store = null;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private volatile static SdcardPhotoManager instance;

    public static SdcardPhotoManager getInstance() {
        if (instance == null) {
            synchronized (SdcardPhotoManager.class) {
                if (instance == null) {
                    instance = new SdcardPhotoManager();
                }
            }
        }
        return instance;
    }

    public SdcardPhotoManager() {
        this.store = new SdcardDownloadThread(SolsatorSdk.getAppContext());
    }

    public void addPhoto(SdcardPhotoBean photo) {
        this.store.addTask(photo);
    }

    public void loadPhotos() {
        this.store.startThread();
    }

    public void removePhoto(SdcardPhotoBean photo) {
        this.store.cancelTask(photo);
    }

    public synchronized void release() {
        this.store.stopThread();
        // Clearing instance makes the next getInstance build a new manager with a new download
        // thread.
        this.instance = null;

    }

    public void stopStore() {
        this.store.clearAll();
    }

}
