/*
 * Checks a transfer in the background before any network download. A missing photo deletes the
 * transfer. An existing local file is copied to the download folder when it is small enough, then
 * marked finished. A photo with index sync 1 and enough storage is posted as a download step
 * carrying the photo and path. Every other case is marked failed. onTransfer must supply the
 * transfer before execute, and onTransfer(null) cancels it.
 */
package com.solsator.server.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.dao.TransferDao;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.provider.model.Transfer;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.util.PhotoUtil;
import com.solsator.server.notification.DownloadNotifier;
import com.solsator.server.transfer.TransferListener;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.DelayQueue;

final class PrepareDownloadTask extends AsyncTask implements TransferListener {

    private final DelayQueue<com.solsator.server.DownloadTask> queue;
    private Context context;
    private Transfer transfer;

    public PrepareDownloadTask(Context context, DelayQueue<com.solsator.server.DownloadTask> queue) {
        this.context = context;
        this.queue = queue;
    }

    protected Boolean download(Object... param) {
        try {
            // The transfer is read here and in every branch below. After a cancel it is null, and
            // the catch below swallows the resulting exception.
            Photo photo = PhotoStore.queryByCloudKey(context, transfer.cloudKey);
            if (photo == null) {
                Log.e("DownTask", "下载记录不存在");
                TransferDao.deleteByCloudKey(context, TransferDao.syncUri, transfer.cloudKey);
            } else {
                String filePath = PhotoUtil.getLocalPath(photo);
                File localFile = new File(filePath);
                if (localFile.exists()) {
                    // 6144 KB times 1024 is 6 MiB. Larger local files are still marked finished,
                    // but without a copy or scan.
                    if (localFile.length() < 6144L * 1024) {
                        String path = PhotoUtil.getDownloadPath(photo);
                        if (FileUtils2.isExistingFile(path)) {
                            // The file gets a new unique name if one already exists at the
                            // download path, so the existing one is kept.
                            path = FileUtils2.generateUniqueName(path);
                        }
                        FileUtils2.copyFile(filePath, path);
                        PhotoUtil.scanFile(context, path);
                    }
                    DownloadPrefs.incrementFinishSize(context);
                    TransferDao.updateStatusByCloudKey(context, TransferDao.syncUri, transfer.cloudKey, Transfer.STATUS_FINISH);
                } else if (photo.getIndexSync() == 1) {
                    // The size is multiplied by 1024 to get bytes. When storage is too low, the
                    // user is reminded and the transfer fails without being queued.
                    if (DownloadTasks.isStorageLow(photo.getSize() * 1024)) {
                        DownloadNotifier.remindStorageNotEnough(context);
                        TransferDao.updateStatusByCloudKey(context, TransferDao.syncUri, transfer.cloudKey, Transfer.STATUS_FAIL);
                    } else {
                        // The step task carries the photo and local path that startDownload reads.
                        // The transfer stays in the store with its current status.
                        com.solsator.server.DownloadTask task = DownloadTasks.createDownloadStepTask(transfer.cloudKey);
                        HashMap<String, Object> params = task.getParams();
                        params.put("photo", photo);
                        params.put("path", filePath);
                        queue.add(task);
                        return true;
                    }
                } else {
                    TransferDao.updateStatusByCloudKey(context, TransferDao.syncUri, transfer.cloudKey, Transfer.STATUS_FAIL);
                }
            }
        } catch (NullPointerException e) {
            // A cancelled task has its transfer cleared
            if (transfer != null) {
                throw e;
            }
        }
        // false means no download step was posted.
        return false;
    }

    @Override
    public void onTransfer(Transfer transfer) {
        this.transfer = transfer;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return download(params);
    }
}
