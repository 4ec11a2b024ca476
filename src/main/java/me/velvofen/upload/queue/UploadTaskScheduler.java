package me.velvofen.upload.queue;

import com.solsator.sdk.database.dataobject.UpLoadFileListDO;

import java.util.List;

/**
 * Puts the rows of the upload list into the UploadQueue.
 */
public class UploadTaskScheduler {
    /**
     * items is a list of UpLoadFileListDO, as PhotoRepository.queryUploadList returns it.
     */
    public static void schedule(Object items) {
        for (Object item : (List<?>) items) {
            UploadQueue.getInstance().add((UpLoadFileListDO) item);
        }
    }
}
