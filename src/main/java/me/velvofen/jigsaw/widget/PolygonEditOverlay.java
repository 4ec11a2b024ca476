/*
 * Shows a small window with three edit buttons (select, rotate, mirror) over a puzzle piece, and
 * turns touches that are passed in from elsewhere into button actions. The window is neither
 * focusable nor touchable, so the host forwards its MotionEvents to handleTouch. handleTouch
 * hit-tests the event against the popup and feeds the GestureDetector. On a single tap, the inner
 * listener finds which button the tap lands in and reports that view's id, with the current
 * PieceRenderState, to the registered listener. show must run first: it stores the offsets that
 * map the host's event coordinates to screen space.
 */
package me.velvofen.jigsaw.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.Logger;

import me.velvofen.R;
import me.velvofen.jigsaw.bean.PieceRenderState;

public class PolygonEditOverlay {

    /**
     * The action passed is the resource id of the tapped button view, so receivers compare it with
     * the ids in the edit layout.
     */
    public interface OnEditActionListener {

        /**
         * called when the edit action is done
         *
         * @param action      action id
         * @param puzzleBean  the bean of the puzzle has edited
         */
        void onEditAction(int action, PieceRenderState puzzleBean);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private WindowManager windowManager;
    private View selectPhotoView;
    private View rotatePhotoView;
    private View mirrorPhotoView;

    /**
     * Subtracted from screen positions in both hit tests, together with offsetY.
     */
    private final int statusBarHeight;

    /**
     * Handed to the listener unchanged; it is null until setPuzzleDrawBean is called.
     */
    private PieceRenderState puzzleDrawBean;

    private final GestureDetector gestureDetector;
    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * GestureDetector is built.
     */
    private TouchGestureListener gestureListener = new TouchGestureListener();

    private WindowManager.LayoutParams layoutParams;
    private View polygonView;

    /**
     * Set by each show call; the hit tests use them to turn the host's event coordinates into the
     * popup's frame.
     */
    private float offsetX;
    private float offsetY;

    private OnEditActionListener listener;

    public PolygonEditOverlay(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        gestureDetector = new GestureDetector(context, gestureListener);

        statusBarHeight = CoordinateValidator.getStatusBarHeight(context);
    }

    /**
     * Does nothing when no popup is attached, so a second call is a no-op.
     */
    public void dismiss() {
        if (null != polygonView) {
            windowManager.removeView(polygonView);

            // release all view
            selectPhotoView = null;
            rotatePhotoView = null;
            mirrorPhotoView = null;
            polygonView = null;
        }
    }

    /**
     * The popup's left edge is placed 67 dp left of x, while y is used as given.
     */
    public void show(int x, int y, float offsetX, float offsetY) {

        this.offsetX = offsetX;
        this.offsetY = offsetY;

        // set the layout params
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = x - CoordinateValidator.dpToPx(context, 67.0f);
        layoutParams.y = y;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window gets no focus and no touches, which is why taps reach it only through
        // handleTouch, not through click listeners.
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        // release the last edit view
        if (polygonView != null) {
            dismiss();
        }

        // construct the popup view
        polygonView = inflater.inflate(R.layout.jigsaw_polygon_edit_view, null, false);
        polygonView.setClickable(true);

        // add the popup view to window
        windowManager.addView(polygonView, layoutParams);

        // init views
        selectPhotoView = polygonView.findViewById(R.id.iv_select_photo);
        mirrorPhotoView = polygonView.findViewById(R.id.iv_mirror_photo);
        rotatePhotoView = polygonView.findViewById(R.id.iv_rotate_photo);
    }

    public void setPuzzleDrawBean(PieceRenderState puzzleDrawBean) {
        this.puzzleDrawBean = puzzleDrawBean;
    }

    public void setOnEditActionListener(OnEditActionListener listener) {
        this.listener = listener;
    }

    /**
     * handle edit click event
     *
     * @param event the event take place
     * @return whether handle the event
     */
    public boolean handleTouch(MotionEvent event) {
        // With no popup shown, the event is left for the caller to handle.
        if (null == polygonView) {
            return false;
        }

        // Only events inside the popup reach the detector, so a gesture that leaves the popup
        // stops being fed to it.
        if (!isTouchInside(event, polygonView)) {
            return false;
        } else {
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * whether touch the point in view
     *
     * @param event touch event
     * @param view  view has overlaid
     * @return touch the view or not
     */
    public boolean isTouchInside(MotionEvent event, View view) {
        Rect rect = new Rect();
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        view.getGlobalVisibleRect(rect);

        // get the location in screen
        int[] locationInScreen = new int[2];
        view.getLocationOnScreen(locationInScreen);

        // The touch is shifted by the popup's screen position less the offsets. For example,
        // touchY 420, screen top 400, offsetY 0 and a 24 px status bar give 420 - 376 = 44, which
        // is then tested against the visible rect.
        int guestX = touchX - (int) (locationInScreen[0] - offsetX);
        int guestY = touchY - (int) (locationInScreen[1] - offsetY - statusBarHeight);
        if (!rect.contains(guestX, guestY)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * whether touch the point in view
     *
     * @param event touch event
     * @param view  view has overlaid
     * @param x     x location of the popup on screen
     * @param y     y location of the popup on screen
     * @return touch the view or not
     */
    public boolean isTouchInsideWithOffset(
            MotionEvent event,
            View view,
            int x, int y) {
        // Same conversion as isTouchInside, but the popup position comes from the caller. This
        // lets onSingleTapUp test each button's rect against the popup's screen location.
        Rect rect = new Rect();
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        view.getGlobalVisibleRect(rect);

        int guestX = touchX - (int) (x - offsetX);
        int guestY = touchY - (int) (y - offsetY - statusBarHeight);
        if (!rect.contains(guestX, guestY)) {
            return false;
        } else {
            return true;
        }
    }

    class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true makes handleTouch report the down event as consumed.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Flings and scrolls inside the popup are consumed without any action.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int[] locationInScreen = new int[2];
            // If the popup was dismissed mid-gesture, the tap is consumed and nothing is reported.
            if (polygonView == null) {
                return true;
            }

            polygonView.getLocationOnScreen(locationInScreen);
            // Buttons are checked in order (select, rotate, mirror), and the first hit wins. A tap
            // that hits none of them is still consumed by the final return true.
            if ((selectPhotoView != null) && isTouchInsideWithOffset(
                    e,
                    selectPhotoView,
                    locationInScreen[0],
                    locationInScreen[1])) {

                Logger.debug("PolygonEditViewPresenter", "mSelectPhoto");
                if (null != listener) {
                    listener.onEditAction(selectPhotoView.getId(), puzzleDrawBean);
                }
                return true;
            }
            if ((rotatePhotoView != null) && isTouchInsideWithOffset(
                    e,
                    rotatePhotoView,
                    locationInScreen[0],
                    locationInScreen[1])) {

                Logger.debug("PolygonEditViewPresenter", "mRotatePhoto");
                if (null != listener) {
                    listener.onEditAction(rotatePhotoView.getId(), puzzleDrawBean);
                }
                return true;
            }
            if ((mirrorPhotoView != null) && isTouchInsideWithOffset(
                    e,
                    mirrorPhotoView,
                    locationInScreen[0],
                    locationInScreen[1])) {

                Logger.debug("PolygonEditViewPresenter", "mMirrorPhoto");
                if (null != listener) {
                    listener.onEditAction(mirrorPhotoView.getId(), puzzleDrawBean);
                }
                return true;
            }
            return true;
        }
    }
}
