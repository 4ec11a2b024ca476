package me.velvofen.jigsaw.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.solsator.sdk.util.CoordinateValidator;

import me.velvofen.jigsaw.bean.PieceRenderState;

/**
 * This class defines a class used to update puzzle view position.
 */
public class PolygonImageDragOverlay {

    private final Context context;
    private PuzzlePieceView imageView;
    private int initialX;
    private int initialY;
    private int touchOffsetX;
    private int touchOffsetY;
    private int statusBarHeight;
    private Bitmap bitmap;

    private WindowManager windowManager;

    /**
     * The params of the overlay window.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * Constructor.
     *
     * @param paramContext The context to reference.
     */
    public PolygonImageDragOverlay(Context paramContext) {
        context = paramContext;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        statusBarHeight = CoordinateValidator.getStatusBarHeight(context);
    }

    /**
     * Dismiss overlay puzzle.
     */
    public void dismiss() {
        if (null != imageView) {
            if (null != bitmap) {
                // The overlay owns the bitmap passed to show and recycles it here. The caller must
                // not draw it after dismiss.
                bitmap.recycle();
            }
            windowManager.removeView(imageView);
            imageView = null;
        }
    }

    /**
     * Set puzzle touch x offset.
     *
     * @param x the x offset
     */
    public void setTouchOffsetX(int x) {
        touchOffsetX = x;
    }

    /**
     * Set puzzle touch y offset.
     *
     * @param y the y offset
     */
    public void setTouchOffsetY(int y) {
        touchOffsetY = y;
    }

    /**
     * Update puzzle position.
     *
     * @param moveX Move x.
     * @param moveY Move y.
     */
    @SuppressLint("LongLogTag")
    public void updatePosition(int moveX, int moveY) {
        // Call only between show and dismiss, because layoutParams and imageView are set by show.
        // The point that was grabbed stays under the finger: a move to 400 with touch offset 30
        // gives x = 370 plus initialX.
        layoutParams.x = moveX - touchOffsetX + initialX;

        layoutParams.y = moveY - touchOffsetY + initialY - statusBarHeight;

        windowManager.updateViewLayout(imageView,
                layoutParams);
        Log.d("PolygonImageViewDragPresenter",
              new StringBuilder().append("moveX ").append(moveX).append("moveY ").append(
                      moveY).toString());
    }

    /**
     * Show dragging puzzle.
     *
     * @param paramBitmap The image with paramPuzzleDrawBean to show.
     * @param x           show x
     * @param y           show y
     */
    public void show(Bitmap paramBitmap, int x, int y, PieceRenderState paramPuzzleDrawBean) {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The touch offsets must be set before show. For y = 800, offset 40 and a 50 px status
        // bar, y is 710 while initialY is 0.
        layoutParams.x = x - touchOffsetX;
        layoutParams.y = y - touchOffsetY + initialY - statusBarHeight;
        layoutParams.alpha = 0.55f;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // FLAG_NOT_TOUCHABLE sends touches during the drag to the window below this one.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                             | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        // release the last edit view
        if (imageView != null) {
            // dismiss runs before bitmap is reassigned, so it recycles the previous bitmap, not
            // the one passed in now.
            dismiss();
        }

        // construct the popup view
        imageView = new PuzzlePieceView(context);
        imageView.setPuzzleDrawBean(paramPuzzleDrawBean);
        bitmap = paramBitmap;
        imageView.setImageBitmap(bitmap);
        windowManager.addView(imageView,
                layoutParams);
    }
}
