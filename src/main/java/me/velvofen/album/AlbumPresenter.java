/*
 * Drives the upload-tips list on the album screen. The constructor picks the logo by region,
 * creates an UploadTips controller with this presenter as both its status and change listener, and
 * registers a RefreshListener with the shared PhotoCache. The active flag gates all work: resume
 * sets it and starts the list, pause clears it and stops the controller, and release also drops
 * the controller and unregisters the cache listener. PhotoCache callbacks reach refreshIfEmpty,
 * which restarts the list only while the presenter is active and the list is empty.
 */
package me.velvofen.album;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.solsator.sdk.util.CoordinateValidator;

import me.velvofen.R;
import me.velvofen.cache.Callback;
import me.velvofen.cache.PhotoCache;
import me.velvofen.cache.TransferCache;
import me.velvofen.cache.UploadTips;

public class AlbumPresenter implements Callback, TransferCache.ChangeListener {

    private Activity activity;
    private UploadTips listController;
    private boolean active = false;

    private RefreshListener refreshListener;

    public AlbumPresenter(Activity activity, View root) {
        this.activity = activity;

        ImageView logo = (ImageView) root.findViewById(R.id.title_head);
        int logoIcon = CoordinateValidator.isChina() ? R.drawable.logo_cn_t_orange : R.drawable.logo_t_orange;
        logo.setImageResource(logoIcon);

        listController = new UploadTips(activity, true);
        listController.setStatusListener(this);
        listController.setChangeListener(this);

        refreshListener = new RefreshListener();
        PhotoCache.getInstance().addListener(refreshListener);
    }

    @Override
    public void call() {
        // Returning here first means callbacks after release never touch the nulled controller;
        // release clears active before nulling it.
        if (!active) return;

        if (listController.getDisplayState() == 3)
            return;
        listController.start(true);
    }

    public void pause() {
        active = false;
        listController.stop();
    }

    public void resume() {
        // A second resume while already active returns here, so the hidden state and the list are
        // not reset twice.
        if (active) return;
        active = true;
        listController.setHidden(false);
        onTransfersChanged();
        call();
    }

    public void release() {
        active = false;
        if (listController != null) {
            listController.stop();
            listController = null;
        }

        if(refreshListener != null) {
            // The listener is set to ignore before it is unregistered, so any call it still
            // receives does nothing.
            refreshListener.setIgnoring(true);
            PhotoCache.getInstance().removeListener(refreshListener);
            refreshListener = null;
        }
    }

    public void refreshIfEmpty() {
        if (!active) {
            return;
        }
        // A list that already has entries is left as is; only an empty one is restarted through
        // call().
        if (listController.getCount() > 0) {
            return;
        }
        call();
    }

    /**
     * Bridges PhotoCache notifications to refreshIfEmpty until release switches it to ignoring.
     */
    private class RefreshListener implements Callback {

        private boolean ignoring = false;

        @Override
        public void call() {
            if(ignoring) {
                return;
            }

            refreshIfEmpty();
        }

        public void setIgnoring(boolean ignoring) {
            this.ignoring = ignoring;
        }
    }

    @Override
    public void onTransfersChanged() {
        if (!active) return;
    }

}
