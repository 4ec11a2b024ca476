/*
 * Lazily created singleton that forwards photo add, remove, start and clear requests to one
 * SdcardDownloadThread built on the app context.
 */
package me.velvofen.sdcard.connect;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.model.SdcardPhotoBean;

import me.velvofen.sdcard.wifi.SdcardDownloadThread;

/**
 * 管理照片
 */
public class SdcardPhotoManager {

    private SdcardDownloadThread downloadThread = null;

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
        this.downloadThread = new SdcardDownloadThread(SolsatorSdk.getAppContext());
    }

    public void addPhoto(SdcardPhotoBean photo) {
        this.downloadThread.addTask(photo);
    }

    public void startDownloads() {
        this.downloadThread.startThread();
    }

    public void removePhoto(SdcardPhotoBean photo) {
        this.downloadThread.cancelTask(photo);
    }

    public synchronized void release() {
        this.downloadThread.stopThread();
        // Clearing the instance makes the next getInstance build a new manager with a fresh
        // download thread.
        this.instance = null;

    }

    public void clearDownloads() {
        this.downloadThread.clearAll();
    }

}
