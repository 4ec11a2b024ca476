/*
 * Keeps decoded photo bitmaps in memory for collage pieces, at up to two sizes per photo path,
 * under keys of the form path#large and path#small. Callers reach it through a lazily created
 * shared instance, and the static release() recycles everything and drops that instance.
 * loadBitmap decodes on the calling thread, while preload picks the largest piece and loads its
 * large bitmap through an AsyncTask. Before that load, preload may recycle large bitmaps that
 * other pieces no longer need.
 */
package me.velvofen.jigsaw.presenter2;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.solsator.sdk.provider.model.Photo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velvofen.jigsaw.bean.JigsawPiece;
import me.velvofen.jigsaw.bean.PictureBean;
import me.velvofen.jigsaw.util.JigsawUtil;

public class BitmapCache {
    /**
     * Created on the first getInstance call and set back to null by release(), so the next
     * getInstance starts with an empty map.
     */
    private static BitmapCache instance;

    private BitmapCache() {
    }

    /**
     * Synchronized so the background load task and other threads can put into it. Iterating it
     * still needs the explicit lock taken in release().
     */
    private Map<String, Bitmap> bitmaps = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    private static String buildKey(String id, String level) {
        // For example, id "abc" and level "large" give "abc#large".
        return id + "#" + level;
    }

    public static BitmapCache getInstance() {
        if(instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    private void recycleBitmap(Bitmap bitmap) {
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private boolean isLargeEnough(RectF bounds, Bitmap bitmap) {
        // True when the bitmap has more pixels than the bounds area minus 2500. Bounds of 100 x
        // 100 give 7500: a 90 x 90 bitmap (8100) passes and an 80 x 80 one (6400) does not.
        return (double)(bitmap.getHeight() * bitmap.getWidth()) > bounds.height() * bounds.width() - 2500f;
    }

    public static void release() {
        if(instance == null || instance.bitmaps == null) {
            return;
        }
        // An empty map returns here, before the instance is set to null, so the same instance
        // stays in use.
        if(instance.bitmaps.size() == 0) {
            return;
        }
        synchronized (instance.bitmaps) {
            for(Map.Entry<String, Bitmap> entry : instance.bitmaps.entrySet()) {
                Bitmap bitmap = entry.getValue();
                instance.recycleBitmap(bitmap);
            }
            instance.bitmaps.clear();
        }
        instance = null;
    }

    private void evict(String cloudKey) {
        String key;
        Bitmap bitmap;

        // Only recycles both sizes; the entries stay in the map until remove() deletes them.
        key = largeKey(cloudKey);
        bitmap = bitmaps.get(key);
        recycleBitmap(bitmap);
        key = smallKey(cloudKey);
        bitmap = bitmaps.get(key);
        recycleBitmap(bitmap);
    }

    private static String largeKey(String cloudKey) {
        return buildKey(cloudKey, "large");
    }

    private static String smallKey(String cloudKey) {
        return buildKey(cloudKey, "small");
    }

    public Bitmap getLargeBitmap(String cloudKey) {
        if(bitmaps != null) {
            return bitmaps.get(largeKey(cloudKey));
        } else {
            return null;
        }
    }

    public interface Callback {
        void onLoaded();
    }

    class LoadBitmapTask extends AsyncTask<Void, Void, Boolean> {
        private String cloudKey;
        private Callback callback;

        public LoadBitmapTask(String cloudKey, int width, int height, Callback callback) {
            super();
            this.cloudKey = cloudKey;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread, so decoding does not block the UI.
            return doLoad(params);
        }

        protected Boolean doLoad(Void... params) {
            boolean ret = false;
            // Stores only the large size, under this task's cloud key; false here means the
            // callback is not invoked.
            if (bitmaps == null || TextUtils.isEmpty(cloudKey)) {
                return false;
            }
            Photo photo = new Photo();
            photo.setCloudKey(cloudKey);
            Bitmap bitmap = null;
            // An asset path is tried first, and loadPhotoBitmap is the fallback when it is empty
            // or decoding gives null.
            if (!TextUtils.isEmpty(photo.getAssetPath())) {
                bitmap = JigsawUtil.decodeSampledBitmap(photo.getAssetPath(), "large");
            }
            if (bitmap == null) {
                bitmap = JigsawUtil.loadPhotoBitmap(photo, "large");
            }
            if(bitmap != null) {
                ret = true;
                String key = largeKey(cloudKey);
                bitmaps.put(key, bitmap);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, so Callback.onLoaded is called there, and only after a
            // successful load.
            notifyResult(result);
        }

        protected void notifyResult(Boolean result) {
            super.onPostExecute(result);
            if (result && callback != null) {
                callback.onLoaded();
            }
        }
    }

    public void preload(List<JigsawPiece> pieces, Callback callback) {
        if(bitmaps == null) {
            return;
        }
        // Needs a non-empty list, since piece 0 is the starting candidate.
        RectF bounds = pieces.get(0).getBounds();
        JigsawPiece target = pieces.get(0);
        /* only preload the largest piece when there are more than 5 pieces */
        if(pieces.size() > 5) {
            double maxRect = 0.0d;
            for(int i = 0; i < pieces.size(); i ++) {
                JigsawPiece piece = pieces.get(i);
                RectF rect = piece.getBounds();
                double area = rect.height() * rect.width();
                if(area > maxRect) {
                    maxRect = area;
                    bounds = rect;
                    target = piece;
                }
            }
            String cloudKey = target.getPicture().getPath();
            String key = largeKey(cloudKey);
            Bitmap bitmap = bitmaps.get(key);
            // A cached large bitmap, or a small one with enough pixels for the piece bounds, means
            // no load is needed.
            if(bitmap != null) {
                return;
            }
            key = smallKey(cloudKey);
            bitmap = bitmaps.get(key);
            if(bitmap != null) {
                if(isLargeEnough(bounds, bitmap)) {
                    return;
                }
            }
            // Frees memory before loading. For each piece with a different path that has both
            // sizes cached, the large bitmap is recycled and removed when the small one is large
            // enough for that piece.
            for(int i = 0; i < pieces.size(); i ++) {
                String otherKey = pieces.get(i).getPicture().getPath();
                if(!otherKey.equals(cloudKey)) {
                    key = largeKey(otherKey);
                    bitmap = bitmaps.get(key);
                    RectF rect = pieces.get(i).getBounds();
                    if(bitmap != null) {
                        key = smallKey(otherKey);
                        Bitmap smallBitmap = bitmaps.get(key);
                        if(smallBitmap != null) {
                            if(isLargeEnough(rect, smallBitmap)) {
                                key = largeKey(otherKey);
                                bitmap.recycle();
                                bitmaps.remove(key);
                            }
                        }
                    }
                }
            }
            new LoadBitmapTask(target.getPicture().getPath(), (int)bounds.width(), (int)bounds.height(), callback).execute();
        }
    }

    public boolean loadBitmap(Photo photo, boolean large, PictureBean picture) {
        String key;
        // Returns true without decoding when either size is already cached under the picture's
        // path.
        Bitmap bitmap = getBitmap(picture.getPath());
        if(bitmap != null) {
            return true;
        }
        if(large) {
            if (!TextUtils.isEmpty(photo.getAssetPath())) {
                bitmap = JigsawUtil.decodeSampledBitmap(photo.getAssetPath(), "large");
            }
            if (bitmap == null) {
                bitmap = JigsawUtil.loadPhotoBitmap(photo, "large");
            }
            // The key comes from the picture path, not from the photo, so later lookups by picture
            // path find it.
            key = largeKey(picture.getPath());
        } else {
            if (!TextUtils.isEmpty(photo.getAssetPath())) {
                bitmap = JigsawUtil.decodeSampledBitmap(photo.getAssetPath(), "small");
            }
            if (bitmap == null) {
                bitmap = JigsawUtil.loadPhotoBitmap(photo, "small");
            }
            key = smallKey(picture.getPath());
        }
        if (bitmap != null) {
            // Records the decoded size on the picture only on success. When loading fails, the
            // picture is left unchanged and false is returned.
            picture.setOriginalHeight(bitmap.getHeight());
            picture.setOriginalWidth(bitmap.getWidth());
            bitmaps.put(key, bitmap);
            return true;
        }
        return false;
    }

    public Bitmap getBitmap(String cloudKey) {
        Bitmap bitmap = getLargeBitmap(cloudKey);
        if(bitmap == null) {
            // Prefers the large bitmap and falls back to the small one.
            bitmap = bitmaps.get(smallKey(cloudKey));
        }
        return bitmap;
    }

    public void remove(String cloudKey) {
        if(bitmaps != null) {
            // Recycling must happen before removal, because evict finds the bitmaps through these
            // same keys.
            evict(cloudKey);
            bitmaps.remove(smallKey(cloudKey));
            bitmaps.remove(largeKey(cloudKey));
        }
    }
}
