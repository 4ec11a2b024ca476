package me.velvofen.quatrain.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.SparseArray;

/**
 * Pattern bitmaps by drawable id, decoded once and kept.
 */
public class ShaderLoader {
    private static ShaderLoader instance;
    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();

    public static synchronized ShaderLoader getInstance() {
        if (instance == null) {
            instance = new ShaderLoader();
        }
        return instance;
    }

    private Bitmap getBitmap(Context context, int resId) {
        Bitmap bitmap = bitmaps.get(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            bitmaps.put(resId, bitmap);
        }
        return bitmap;
    }

    /**
     * A new shader each call, tiling the pattern in both directions, so each user may set its own
     * matrix.
     */
    public BitmapShader getShader(Context context, int resId) {
        return new BitmapShader(getBitmap(context, resId), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public Rect getBitmapRect(Context context, int resId) {
        Bitmap bitmap = getBitmap(context, resId);
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
