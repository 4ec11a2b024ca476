package me.velvofen.camera2.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

public final class CameraUtils {
    private CameraUtils() {
    }

    /**
     * The fastest preview range the camera offers, as {min, max} in fps * 1000, or an empty array
     * when there is none. The camera lists ranges from slow to fast, so the last one is taken.
     */
    public static int[] getFpsRange(Camera.Parameters params) {
        if (params == null) {
            return new int[0];
        }
        List<int[]> ranges = params.getSupportedPreviewFpsRange();
        if (ranges == null || ranges.isEmpty()) {
            return new int[0];
        }
        int[] range = ranges.get(ranges.size() - 1);
        return new int[]{range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]};
    }

    public static boolean isParameterSupported(Camera.Parameters params, String key) {
        return params != null && params.get(key) != null;
    }

    /**
     * Among sizes of at most maxArea pixels, the one within 0.05 of width/height whose height is
     * closest to the screen's short side; without such a size the ratio is ignored. Null only for
     * an empty list.
     */
    public static Camera.Size getOptimalVideoSize(Activity activity, List<Camera.Size> sizes,
                                                  int width, int height, int maxArea) {
        if (sizes == null) {
            return null;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int targetHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        double targetRatio = (double) width / height;
        Camera.Size best = null;
        for (boolean matchRatio : new boolean[]{true, false}) {
            double minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if ((long) size.width * size.height > maxArea) {
                    continue;
                }
                if (matchRatio && Math.abs((double) size.width / size.height - targetRatio) > 0.05) {
                    continue;
                }
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    best = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
            if (best != null) {
                break;
            }
        }
        return best;
    }

    /**
     * Shows the error in a dialog that cannot be cancelled; its button closes the activity.
     */
    public static void showError(final Activity activity, int titleId, int messageId) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Decodes the JPEG keeping one pixel in sampleSize along each side: 4 turns 4000x3000 into
     * 1000x750.
     */
    public static Bitmap decodeBitmap(byte[] jpeg, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }
}
