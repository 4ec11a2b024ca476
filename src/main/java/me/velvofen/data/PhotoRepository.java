package me.velvofen.data;

import android.database.Cursor;

import com.solsator.sdk.database.dataobject.UpLoadFileListDO;
import com.solsator.sdk.model.Photo;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.dao.TransferDao;
import com.solsator.sdk.result.Result;

import java.util.ArrayList;

import me.velvofen.app.VelvofenApp;
import me.velvofen.cache.PhotoCache;

/**
 * The upload side's view of the photo library: photos by cloud key, the uploaded size and the
 * files still waiting for upload.
 */
public class PhotoRepository {

    /**
     * Null when the library holds no photo with this key.
     */
    public static Photo findByCloudKey(String cloudKey) {
        com.solsator.sdk.provider.model.Photo p = PhotoStore.queryByCloudKey(VelvofenApp.context, cloudKey);
        if (p == null) {
            return null;
        }
        Photo photo = new Photo();
        photo.setName(p.name);
        photo.setCloudKey(p.cloudKey);
        photo.setAssetPath(p.assetPath);
        photo.setDay(p.day);
        photo.setFrom(p.from);
        photo.setLatitude(p.latitude);
        photo.setLongitude(p.longitude);
        photo.setFilter(p.filter);
        photo.setDate(p.date);
        photo.setFav(p.fav);
        photo.setIndexSync(p.indexSync);
        photo.setSize(p.size);
        photo.setType(p.type);
        return photo;
    }

    /**
     * Size of the uploaded photos, as PhotoCache counts it.
     */
    public static long getLocalSize() {
        return PhotoCache.getInstance().getTotalSize();
    }

    public static int getPendingCount() {
        return TransferDao.countPending(VelvofenApp.context);
    }

    /**
     * The unfinished rows of the upload list, lowest weight first; the data is an
     * ArrayList of UpLoadFileListDO.
     */
    public static Result queryUploadList() {
        ArrayList<UpLoadFileListDO> items = new ArrayList<>();
        Cursor cursor = VelvofenApp.context.getContentResolver().query(TransferDao.transferUri,
                new String[]{"cloudKey", "date", "weight"}, "status != ?", new String[]{"5"}, "weight ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UpLoadFileListDO item = new UpLoadFileListDO();
                item.setCloudKey(cursor.getString(0));
                item.setDate(cursor.getLong(1));
                item.setWeight(cursor.getString(2));
                items.add(item);
            }
            cursor.close();
        }
        return new Result(items);
    }
}
