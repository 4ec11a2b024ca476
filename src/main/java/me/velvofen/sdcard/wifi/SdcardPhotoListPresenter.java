/*
 * Lists photo entries from the camera's SD card through DeviceClient and turns them into
 * SdcardPhotoBeans for the screen. Each refresh method runs on a background task. It checks the
 * connection, fetches the MAC address and counts files per folder for the requested types. It then
 * converts each entry with that MAC, gives each bean a status from the photo cache and the stored
 * status map, sorts newest first and sends the list with code 1. A missing connection is reported
 * as error 3, while a null MAC ends the task with nothing sent.
 */
package me.velvofen.sdcard.wifi;

import android.content.Context;

import com.b.xml.DeviceClient;
import com.b.xml.FileEntry;
import com.b.xml.FolderEntry;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.task.BackgroundTask;
import com.solsator.sdk.task.TaskManager;
import com.solsator.sdk.model.SdcardPhotoBean;
import com.solsator.sdk.base.BasePresenter;
import com.solsator.sdk.weak.WeakHandler;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import me.velvofen.cache.PhotoCache;
import me.velvofen.sdcard.helper.SdcardPathHelper;
import me.velvofen.sdcard.model.SdcardCounter;

public class SdcardPhotoListPresenter extends BasePresenter {

    private BackgroundTask task;
    private SdcardCounter store;
    /**
     * Holds the fetchMac() result, which is passed to toPhotoBean for every entry.
     */
    private String mac;
   /**
    * Static and replaced by each constructor, so all instances share the latest client.
    */
   public static DeviceClient client;
    /**
     * Sorts by date descending: dates 100 and 200 come out as 200, then 100.
     */
    private static final Comparator<Photo> dateComparator = new Comparator() {
        public int compareByDate(Photo first, Photo second) {
            long dateOne = first.date;
            long dateTwo = second.date;
            if (dateTwo > dateOne) {
                return 1;
            }
            if (dateOne == dateTwo) {
                return 0;
            }
            return -1;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByDate((Photo)o1, (Photo)o2);
        }
    };

    public SdcardPhotoListPresenter(Context context, WeakHandler handler) {
        super(context, handler);
        client=DeviceClient.getInstance(SolsatorSdk.getAppContext());
    }

    @Override
    public void release() {

    }

    /**
     * Cancels the last load: one not started yet never runs, one running runs to its end.
     */
    public void stop() {
        if (task != null) {
            TaskManager.getInstance().cancel(task);
        }
    }

    private int countPhotos(int type) {
        int count = 0;
        // Sums the file counts over the folders of the given type, giving 0 for an empty folder
        // list.
        List<FolderEntry> list = client.listFolders(type);
        for (FolderEntry folder : list) {
            count += folder.getFileCount();
        }
        return count;
    }

    /**
     * Gives status 1 if the photo is already in PhotoCache or its stored bean has status 1, and
     * status 2 if the stored bean has status 2. Otherwise the status is 0, which is also the case
     * when no stored bean exists.
     */
    public static void resolveSdcardStatus(SdcardPhotoBean bean, HashMap<String, SdcardPhotoBean> map) {
        String key = bean.getCloudKey();
        Photo photo = PhotoCache.getInstance().findPhotoByKey(key);
        if (photo == null) {
            SdcardPhotoBean localBean = map.get(key);
            if (!(localBean != null && localBean.getStatus() == 1)) {
                if (localBean != null && localBean.getStatus() == 2)
                    bean.setStatus(2);
                else {
                    Logger.debug("checkSdcardPhotoStatus", bean.cloudKey);
                    bean.setStatus(0);
                }
                return;
            }
        }
        bean.setStatus(1);
    }

    private void loadPhotos(int type) {
        // Stored beans keyed by cloud key, used to carry saved statuses over to the fresh entries.
        HashMap<String, SdcardPhotoBean> map = SdcardPathHelper.loadStatusMap(context);
        final List<SdcardPhotoBean> beans = new ArrayList();
        List<FileEntry> entries = new ArrayList();

        // 3 loads both type 0 and type 1 entries
        if (type == 3) {
            List<FileEntry> list = client.listFilesByType(0);
            if (list!= null)
                entries.addAll(list);
            list=client.listFilesByType(1);
            if (list!= null)
                entries.addAll(list);
        } else {
            List<FileEntry> list= client.listFilesByType(type);
            if(list!=null)
                entries.addAll(list);
        }

        for (FileEntry entry : entries) {
            SdcardPhotoBean bean=SdcardPathHelper.toPhotoBean(SolsatorSdk.getAppContext(), entry, mac);
            // Entries that toPhotoBean cannot convert are dropped.
            if (bean != null) {
                resolveSdcardStatus(bean, map);
                beans.add(bean);
            }
        }

        // Sorted after status resolution so the screen gets the newest photo first.
        Collections.sort(beans, dateComparator);
        sendResult(1, beans);
    }

    private void loadType1() {
        int videoCount = countPhotos(1);
        // Each load replaces the counter with fresh counts for the types it loads.
        store = new SdcardCounter();
        store.setType1Count(videoCount);
        loadPhotos(1);
    }

    private void loadType0() {
        int albumCount = countPhotos(0);
        store = new SdcardCounter();
        store.setType0Count(albumCount);
        loadPhotos(0);
    }

    private void loadBothTypes() {
        int videoCount = countPhotos(1);
        int albumCount=countPhotos(0);
        store = new SdcardCounter();
        store.setType0Count(albumCount);
        store.setType1Count(videoCount);
        loadPhotos(3);
    }

    public void refreshType0(){
        // Reassigned on each refresh, so stop can only cancel the most recent one.
        task = new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                if (!client.detectConnection()) {
                    sendError(3, null, null);
                } else {
                    mac = client.fetchMac();
                    // Without a MAC no list is built and nothing is sent, so the caller gets
                    // neither a result nor an error.
                    if (mac == null) return;
                    loadType0();
                }
            }
        },1);
        task.execute();
    }

    public void refreshType1(){
        task=new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                if(!client.detectConnection()){
                    sendError(3, null,null);
                }else{
                    mac = client.fetchMac();
                    if (mac == null) return;
                    loadType1();
                }
            }
        }, 1);
        task.execute();
    }

    public void refreshBoth(){
        task=new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                if(!client.detectConnection()){
                    sendError(3, null, null);
                }else{
                    mac = client.fetchMac();
                    if (mac == null) return;
                    loadBothTypes();
                }
            }
        },1);
        task.execute();
    }
}
