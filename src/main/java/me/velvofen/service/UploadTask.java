package me.velvofen.service;

import android.os.AsyncTask;

import com.solsator.sdk.database.dataobject.UpLoadFileListDO;
import com.solsator.sdk.model.Photo;
import com.solsator.sdk.provider.dao.TransferDao;

import java.io.File;

import me.velvofen.app.VelvofenApp;
import me.velvofen.data.PhotoRepository;
import me.velvofen.event.UploadEventDispatcher;
import me.velvofen.upload.queue.UploadQueue;

/**
 * Looks up the photo of one queued file and starts uploading it; SdkListener hears how the upload
 * ends.
 */
class UploadTask extends AsyncTask<Void, Void, Photo> {
    private final MediaUploadService service;
    private final UpLoadFileListDO item;

    UploadTask(MediaUploadService service, UpLoadFileListDO item) {
        this.service = service;
        this.item = item;
    }

    @Override
    protected Photo doInBackground(Void... voids) {
        return PhotoRepository.findByCloudKey(item.getCloudKey());
    }

    @Override
    protected void onPostExecute(Photo photo) {
        if (photo == null) {
            // The photo has left the library: its row is dropped and the next file taken.
            TransferDao.deleteByCloudKey(VelvofenApp.context, TransferDao.transferUri, item.getCloudKey());
            UploadQueue.getInstance().remove(item);
            service.handler.sendEmptyMessage(MediaUploadService.ASYNC_UPLOAD);
            return;
        }
        MediaUploadService.currentPhoto = photo;
        UploadQueue.currentItem = item;
        UploadEventDispatcher.post(item, UploadEventDispatcher.PROGRESS_START);
        MediaUploadService.sdkManager.upload(photo.getCloudKey(), new File(photo.getAssetPath()));
    }
}
