/*
 * Turns a photo list into a JigsawResult and makes sure the image files are on disk. startBuild
 * runs buildLayout on a BackgroundTask, retrying once with the small cache after OutOfMemoryError,
 * and sends code 1 or error 2. preloadPhotos and loadPhoto fetch 'large' files and, past five
 * photos, 'small' ones, sending code 8 or 6 once ready. The volatile building flag blocks
 * overlapping builds; cancelled, set only by release, stops sending build outcomes and preload
 * loops.
 */
package me.velvofen.jigsaw.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.binaryresource.FileBinaryResource;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.weak.WeakHandler;
import com.solsator.sdk.base.BasePresenter;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.task.BackgroundTask;
import com.solsator.sdk.task.TaskManager;
import com.solsator.sdk.util.CoordinateValidator;

import java.io.File;
import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.jigsaw.bean.JigsawLayoutBean;
import me.velvofen.jigsaw.bean.JigsawPiece;
import me.velvofen.jigsaw.bean.JigsawResult;
import me.velvofen.jigsaw.bean.PictureBean;
import me.velvofen.jigsaw.bean.PolygonLayoutBean;
import me.velvofen.jigsaw.presenter2.BitmapCache;
import me.velvofen.jigsaw.grid.GridLayoutCache;
import me.velvofen.jigsaw.util.JigsawUtil;

/**
 * Builds a collage on a BackgroundTask and fetches photo files, reporting through sendResult and
 * sendError codes. Only one build is accepted at a time.
 */
public class JigsawPresenter extends BasePresenter implements JigsawCallback{

    /**
     * Latest build task, kept so release can cancel it through TaskManager.
     */
    private BackgroundTask buildTask;

    /**
     * Set by release and never cleared, so after release no build outcome is sent and
     * preloadPhotos returns at once.
     */
    private volatile boolean cancelled;

    /**
     * True from startBuild until its task ends; volatile because the task thread writes it and the
     * caller's thread reads it.
     */
    private volatile boolean building = false;

    public JigsawPresenter(Context context, WeakHandler handler) {
        super(context, handler);
    }

    private boolean hasLocalFile(final Photo photo) {
        String assetPath = photo.getAssetPath();

        if (TextUtils.isEmpty(assetPath)) {
            return false;
        }

        File fetchedFile = new File(assetPath);
        return fetchedFile.exists();
    }

    /**
     * Ready means a local asset file exists or a cached copy of the given size is on disk.
     */
    private boolean isPhotoReady(final Photo photo, String size) {
        return hasLocalFile(photo) || ImageCacheHelper.isPhotoOnDisk(photo, size);
    }

    private boolean areAllReady(ArrayList<Photo> photos, String size) {
        for (Photo photo : photos) {
            if (!isPhotoReady(photo, size)) {
                return false;
            }
        }

        return true;
    }

    /**
     * size is a photo count: above five both 'large' and 'small' copies must be ready, otherwise
     * only 'large'. Example: 6 needs both, 5 needs only 'large'.
     */
    private boolean isReadyForSize(final Photo photo, final int size) {
        if (size > 5) {
            return isPhotoReady(photo, "large") && isPhotoReady(photo, "small");
        } else {
            return isPhotoReady(photo, "large");
        }
    }

    /**
     * Applies the same rule as isReadyForSize with the list size as the count, and sends code 8
     * only when every photo passes; an empty list passes and sends 8.
     */
    private void notifyIfReady(ArrayList<Photo> photos) {
        boolean allReady;

        if (photos.size() > 5) {
            allReady = areAllReady(photos, "large") && areAllReady(photos, "small");
        } else {
            allReady = areAllReady(photos, "large");
        }

        if (allReady) {
            sendResult(8, null);
        }
    }

    /**
     * Fetches both sizes whatever the count, and each callback sends code 6 once the photo is
     * ready for size, so code 6 can arrive twice for one photo; a failed fetch sends error 5.
     */
    @Override
    public void loadPhoto(final Photo photo, final int size) {
        ImageCacheHelper.fetchPhotoFile(photo, "large", new ImageCacheHelper.ResultCallback<FileBinaryResource>() {
            @Override
            protected void onResult(FileBinaryResource resource) {
                if (resource == null) {
                    sendError(5, null, null);
                    return;
                }
                if (isReadyForSize(photo, size)) {
                    sendResult(6, photo);
                }
            }
        });

        ImageCacheHelper.fetchPhotoFile(photo, "small", new ImageCacheHelper.ResultCallback<FileBinaryResource>() {
            @Override
            protected void onResult(FileBinaryResource resource) {
                if (resource == null) {
                    sendError(5, null, null);
                    return;
                }
                if (isReadyForSize(photo, size)) {
                    sendResult(6, photo);
                }
            }
        });
        isReadyForSize(photo, size);
    }

    @Override
    public void startBuild(final ArrayList<Photo> photos) {
        // A call made while a build is running returns at once; the photos are not queued.
        if (building) {
            return;
        }

        building = true;

        buildTask = new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                // Five or fewer photos try the large cache first; more than five go straight to
                // the small one.
                boolean largeCache = photos.size() <= 5;
                JigsawResult result = null;
                try {
                    result = buildLayout(photos, largeCache);
                } catch (OutOfMemoryError e) {
                    try {
                        result = buildLayout(photos, false);
                    } catch (OutOfMemoryError oom) {
                        result = null;
                    }
                }
                // After release has set cancelled, neither the result nor the error is sent.
                if (result == null) {
                    if (!cancelled) {
                        sendError(2, "", context.getString(R.string.at_piccollage_build_failure));
                    }
                } else {
                    if (!cancelled) {
                        sendResult(1, result);
                    }
                }
                // building is cleared only after sending, so a new startBuild is accepted once
                // this outcome has gone out.
                building = false;
            }
        }, 1);

        buildTask.start();
    }

    /**
     * Takes the first layout for the photo count and makes one piece per polygon, pairing polygon
     * i with photos.get(i), so there must be at least as many photos as polygons. Returns null as
     * soon as a photo has an empty cloud key or its bitmap fails to load.
     */
    public JigsawResult buildLayout(ArrayList<Photo> photos, boolean largeCache) {
        JigsawResult result = new JigsawResult();
        int photoCount = photos.size();

        ArrayList<JigsawLayoutBean> jigsawLayoutBeans = GridLayoutCache.getLayouts(photoCount);
        JigsawLayoutBean jigsawLayoutBean = jigsawLayoutBeans.get(0);
        result.setKey(jigsawLayoutBean.getKey());
        ArrayList<PolygonLayoutBean> polygonLayoutBeans = jigsawLayoutBean.getPolygonLayoutBeans();

        ArrayList<JigsawPiece> jigsawPieces = new ArrayList<JigsawPiece>();
        ImageCacheHelper.clearMemory();
        for (int i = 0, pieceCount = polygonLayoutBeans.size(); i < pieceCount; i++) {
            JigsawPiece jigsawPiece = new JigsawPiece();
            PolygonLayoutBean polygonLayoutBean = polygonLayoutBeans.get(i);
            // A two-point polygon is treated as a diagonal and turned into a rectangle by
            // JigsawUtil; the result is written back into the layout bean itself.
            if (polygonLayoutBean.getPointBeans().size() == 2) {
                polygonLayoutBean.setPointBeans(JigsawUtil.rectFromDiagonal(polygonLayoutBean.getPointBeans()));
            }
            jigsawPiece.setLayoutBean(polygonLayoutBean);
            jigsawPiece.setSelected(true);
            jigsawPiece.setCornerRadius(1);
            jigsawPiece.setFillColor(0xFF202020);
            jigsawPiece.setHighlightWidth(CoordinateValidator.dpToPx(this.context, 4.0F));
            jigsawPiece.setHighlightColor(0xFFFFD000);
            Photo photo = photos.get(i);
            PictureBean pictureBean = new PictureBean();
            pictureBean.setAssetPath(photo.getAssetPath());
            // The check uses the cloud key even when a local asset file exists, so a photo without
            // one fails the whole build.
            if (TextUtils.isEmpty(photo.cloudKey)) {
                return null;
            }
            pictureBean.setPath(PictureBean.resolvePath(photo));
            // A false return from BitmapCache aborts the build with null, dropping pieces made so
            // far.
            boolean loaded = BitmapCache.getInstance().loadBitmap(photo, largeCache, pictureBean);
            if (!loaded) {
                return null;
            }

            jigsawPiece.setPicture(pictureBean);
            jigsawPieces.add(jigsawPiece);
        }
        result.setPieces(jigsawPieces);
        // Canvas-wide defaults: corner radius and border width 5, opaque white background, 3:4
        // aspect.
        result.setCornerRadius(5);
        result.setBorderWidth(5);
        result.setBackgroundColor(0xFFFFFFFF);
        result.setAspectWidth(3);
        result.setAspectHeight(4);

        return result;
    }

    @Override
    public void release() {
        cancelled = true;
        if (buildTask != null) {
            TaskManager.getInstance().cancel(buildTask);
        }
    }

    @Override
    public void preloadPhotos(final ArrayList<Photo> photos) {
        // The loop stops early after release. Fetches already started still deliver their
        // callbacks.
        for (Photo photo : photos) {
            if (cancelled) {
                return;
            }

            if (!hasLocalFile(photo)) {
                ImageCacheHelper.fetchPhotoFile(photo, "large", new ImageCacheHelper.ResultCallback<FileBinaryResource>() {
                    @Override
                    protected void onResult(FileBinaryResource resource) {
                        if (resource == null) {
                            sendError(7, "GET_PHOTO_WITH_HIGH_IMAGE_FAILURE",
                                    context.getString(R.string.check_upload));
                            return;
                        }
                        notifyIfReady(photos);
                    }
                });

                if (photos.size() > 5) {
                    ImageCacheHelper.fetchPhotoFile(photo, "small", new ImageCacheHelper.ResultCallback<FileBinaryResource>() {
                        @Override
                        protected void onResult(FileBinaryResource resource) {
                            if (resource == null) {
                                sendError(7, "GET_PHOTO_WITH_HIGH_IMAGE_FAILURE",
                                        context.getString(R.string.check_upload));
                                return;
                            }
                            notifyIfReady(photos);
                        }
                    });
                }
            } else {
                Log.d("hehe", "loadImageSrc is Local File Exist.");
            }
        }

        // Sends code 8 right away when every photo is already on disk, since local files start no
        // fetch whose callback would check.
        notifyIfReady(photos);
    }
}
