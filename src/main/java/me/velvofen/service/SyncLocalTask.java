package me.velvofen.service;

import android.os.AsyncTask;

import com.solsator.sdk.database.dataobject.UpLoadFileListDO;
import com.solsator.sdk.model.Photo;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.dao.TransferDao;
import com.solsator.sdk.provider.model.Transfer;

import me.velvofen.app.VelvofenApp;
import me.velvofen.event.UploadEventDispatcher;
import me.velvofen.upload.queue.UploadQueue;

/**
 * Records an uploaded photo: the library marks it synced, its upload row is finished (status 5)
 * and it leaves the queue. The service then takes the next file.
 */
class SyncLocalTask extends AsyncTask<Photo, Void, Boolean> {
    private final MediaUploadService service;
    private final UpLoadFileListDO item = UploadQueue.currentItem;

    SyncLocalTask(MediaUploadService service) {
        this.service = service;
    }

    @Override
    protected Boolean doInBackground(Photo... photos) {
        String cloudKey = photos[0].getCloudKey();
        PhotoStore.updateIndexSync(VelvofenApp.context, cloudKey, 1);
        TransferDao.updateStatusByCloudKey(VelvofenApp.context, TransferDao.transferUri, cloudKey, Transfer.STATUS_FINISH);
        UploadQueue.getInstance().remove(item);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean done) {
        UploadEventDispatcher.post(item, UploadEventDispatcher.PROGRESS_DONE);
        service.handler.sendEmptyMessage(MediaUploadService.ASYNC_UPLOAD);
    }
}
