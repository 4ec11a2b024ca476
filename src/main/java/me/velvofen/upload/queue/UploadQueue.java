package me.velvofen.upload.queue;

import com.solsator.sdk.database.dataobject.UpLoadFileListDO;

import java.util.ArrayList;

import me.velvofen.data.PhotoRepository;

/**
 * The files MediaUploadService still has to upload, lowest weight first, and the one it is
 * uploading now.
 */
public class UploadQueue {
    public static volatile UpLoadFileListDO currentItem;

    private static final UploadQueue instance = new UploadQueue();

    private final ArrayList<UpLoadFileListDO> items = new ArrayList<>();

    public static UploadQueue getInstance() {
        return instance;
    }

    /**
     * Keeps the list ordered by weight; an item already queued under the same cloud key is not
     * added again.
     */
    public synchronized void add(UpLoadFileListDO item) {
        int index = 0;
        for (UpLoadFileListDO queued : items) {
            if (queued.getCloudKey().equals(item.getCloudKey())) {
                return;
            }
            if (weightOf(queued) <= weightOf(item)) {
                index++;
            }
        }
        items.add(index, item);
    }

    /**
     * The next item, left in the queue; null when it is empty. An empty queue reads the upload
     * list again first, which may have grown since the service read it.
     */
    public synchronized UpLoadFileListDO peek() {
        if (items.isEmpty()) {
            UploadTaskScheduler.schedule(PhotoRepository.queryUploadList().getData());
        }
        return items.isEmpty() ? null : items.get(0);
    }

    public synchronized void remove(UpLoadFileListDO item) {
        items.remove(item);
    }

    /**
     * A weight that does not parse counts as 0.
     */
    private static long weightOf(UpLoadFileListDO item) {
        try {
            return Long.parseLong(item.getWeight());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
