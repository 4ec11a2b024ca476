/*
 * Scans the local photo table for synced rows whose file already exists on the device, totals the
 * space they would free, and stores the result for other screens. onHandleIntent walks the cursor,
 * adds up sizes and counts, and broadcasts a running byte total after each match. It then resets
 * and marks exist flags through PhotoStore, calls saveResults and sends a final broadcast.
 * Listeners get local broadcasts on one action: status 1 carries progress and status 0 is sent
 * once results are saved.
 */
package me.velvofen.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.db.PhotosUri;
import com.solsator.sdk.util.PhotoUtil;
import com.solsator.sdk.util.PreferenceStore;

import java.util.ArrayList;

/**
 * 扫描可释放空间
 */
public class ScanReleasableService extends IntentService {

    public ScanReleasableService() {
        super("ScanReleasableService");
    }

    /**
     * Sent after results are saved, both on the empty path and at the normal end, so a status 0
     * receiver can read the stored preferences.
     */
    private void broadcastStart() {
        Intent intent = new Intent("me.velvofen.service.ScanReleasableService.BROADCAST");
        intent.putExtra("status", 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Carries the cumulative releasable size in bytes, not a percentage; within a scan it only
     * grows.
     */
    private void broadcastProgress(long progress) {
        Intent intent = new Intent("me.velvofen.service.ScanReleasableService.BROADCAST");
        intent.putExtra("status", 1);
        intent.putExtra("all_size_progress", progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Both key lists are stored as JSON arrays of cloud keys. The tabs flag is true only when at
     * least one byte is releasable, and the last run time is stamped on every save.
     */
    private void saveResults(ArrayList<String> allTypePhotosList,
                             ArrayList<String> velvoFenPhotosList,
                             long releasedSize,
                             long velvofenReleasableSize,
                             int photoCount,
                             int videoCount,
                             int velvofenCount) {
        //将查询结果缓存至SharedPreferences
        String allTypePhotosListString = JSON.toJSONString(allTypePhotosList);
        String velvoFenPhotoListString = JSON.toJSONString(velvoFenPhotosList);
        PreferenceStore.putString("sp_releasable_all_type_photos", allTypePhotosListString);
        PreferenceStore.putString("sp_releasable_velvofen_photos", velvoFenPhotoListString);
        PreferenceStore.putLong("sp_releasable_releasableSize", releasedSize);
        PreferenceStore.putLong("sp_releasable_velvofenReleasableSize", velvofenReleasableSize);
        PreferenceStore.putInt("sp_releasable_image_count", photoCount);
        PreferenceStore.putInt("sp_releasable_video_count", videoCount);
        PreferenceStore.putInt("sp_releasable_velvofen_count", velvofenCount);
        PreferenceStore.putBoolean("sp_releasable_show_in_tabs", releasedSize > 0);
        PreferenceStore.putLong("sp_releasable_last_run_time", System.currentTimeMillis());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both folders are resolved before the loop because hasDownloadedFile checks each row
        // against them.
        String wifiCardName = PhotoUtil.getWifiCardName();
        String wifiCardFolder = PhotoUtil.createAlbumDir(wifiCardName);
        String velvofenFolder = PhotoUtil.createAlbumDir(PhotoUtil.getAlbumName());
        int videoCount = 0;
        int velvofenCount = 0;
        int photoCount = 0;
        long releasableSize = 0;
        long velvofenReleasableSize = 0;
        ArrayList<String> allTypePhotoList = new ArrayList<>();
        ArrayList<String> velvoFenPhotoList = new ArrayList<>();

        //待释放的照片cloudKey串
        StringBuilder velvofenStringBuilder = new StringBuilder();
        //查询所有远程端上传的照片
        final String[] columns = new String[]{
                "cloudKey",
                "name",
                "size",
                "type",
                "fromz",
                "assetPath"
        };
        // Only rows flagged with both exist and indexSync equal to 1 are read.
        String selection = "exist = 1 AND indexSync=1";
        Cursor cursor = getContentResolver().query(PhotosUri.CONTENT_URI, //Uri列表
                columns, //需要查询的列
                selection, //查询语句
                null, //参数
                null //排序方式
        );

        try {
            // With no cursor or no rows, zeros and empty lists are saved and the final broadcast
            // is sent, so readers see a finished empty scan.
            if (cursor == null || cursor.getCount() == 0) {
                saveResults(allTypePhotoList, velvoFenPhotoList, 0, 0, 0, 0, 0);
                broadcastStart();
                return;
            }
            //对获取到的照片进行比对
            while (cursor.moveToNext()) {
                String cloudKey = cursor.getString(0);
                String name = cursor.getString(1);
                int size = cursor.getInt(2);
                int type = cursor.getInt(3);
                String fromz = cursor.getString(4);
                String assetPath = cursor.getString(5);
                //如果该照片已下载，可以被释放
                if (PhotoUtil.hasDownloadedFile(assetPath, name, fromz, wifiCardFolder, velvofenFolder)) {
                    velvofenStringBuilder.append("\"");
                    velvofenStringBuilder.append(cloudKey);
                    velvofenStringBuilder.append("\",");
                    // 大小计算单位为byte
                    releasableSize += size * 1024L;
                    broadcastProgress(releasableSize);
                    allTypePhotoList.add(cloudKey);

                    //计数可被释放的airtake照片和视频
                    if (type == 0 || type == 3) {
                        photoCount += 1;
                    } else if (type == 1 || type == 2) {
                        videoCount += 1;
                    }
                    // Rows whose fromz is "camera" are also tallied separately, so these totals
                    // are a subset of the overall ones.
                    if (!TextUtils.isEmpty(fromz) && fromz.equals("camera")) {
                        velvofenCount += 1;
                        // 大小计算单位为byte
                        velvofenReleasableSize += size * 1024L;
                        velvoFenPhotoList.add(cloudKey);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        //更新查询完成后的待释放状态列表
        PhotoStore.resetExistForSynced(this);
        // A positive photo or video count means at least one key was appended, so deleteCharAt can
        // drop the trailing comma without going out of range.
        if (photoCount + videoCount > 0) {
            velvofenStringBuilder.deleteCharAt(velvofenStringBuilder.length() - 1);
            PhotoStore.markExistByKeys(velvofenStringBuilder.toString(), this);
        }
        //保存查询结果
        saveResults(allTypePhotoList, velvoFenPhotoList, releasableSize,
                        velvofenReleasableSize, photoCount, videoCount, velvofenCount);
        //通知广播扫描结束
        broadcastStart();
    }
}
