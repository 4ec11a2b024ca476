/*
 * Base view for a collage canvas that forwards edit touches to a PolygonImageViewPresenter and
 * overlay touches to a PolygonEditOverlay. A caller picks a piece with setPolygon, which stores
 * its matrix and piece, and bindPolygon then hands both to the presenter. showSmartBorder places
 * the overlay at the piece's centre and highlights the piece, and unbindPolygon detaches the
 * listener and hides the overlay. The edit hooks do nothing here; the view passes itself to the
 * presenter as their listener, and a subclass may override them.
 */
package me.velvofen.jigsaw.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import me.velvofen.jigsaw.bean.JigsawPiece;
import me.velvofen.jigsaw.bean.PieceRenderState;

class PolygonImageView extends ImageView implements PuzzleEditListener {

    private PolygonEditOverlay mPuzzleViewOverlay;
    private Matrix matrix;
    private JigsawPiece mPuzzlePolygon;
    private PolygonImageViewPresenter gestureHandler;
    public PolygonEditOverlay.OnEditActionListener onItemClickListener;

    public PolygonImageView(Context context) {
        super(context);
        this.mPuzzleViewOverlay = new PolygonEditOverlay(context);
        this.gestureHandler = new PolygonImageViewPresenter(context, this, this);
        // On versions newer than HONEYCOMB_MR2 the view draws into a software layer instead of
        // using hardware acceleration.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    public PolygonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPuzzleViewOverlay = new PolygonEditOverlay(context);
        gestureHandler = new PolygonImageViewPresenter(context, this, this);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * setPolygon must run first, because the centre is read from mPuzzlePolygon; downX and downY
     * are added as an offset. A piece with left 100 and width 200, given downX 20, yields x = 100
     * + 100 + 20 = 220, truncated to int for the overlay.
     */
    public void showSmartBorder(float downX, float downY, PieceRenderState bean) {
        float x = mPuzzlePolygon.getLeft() + mPuzzlePolygon.getWidth() / 2.0F + downX;
        float y = mPuzzlePolygon.getTop() + mPuzzlePolygon.getHeight() / 2.0F + downY;
        int startX = (int) x;
        int startY = (int) y;
        mPuzzleViewOverlay.show(startX, startY, downX, downY);
        mPuzzleViewOverlay.setPuzzleDrawBean(bean);
        // Re-attaches the stored listener, because unbindPolygon sets the overlay's listener to
        // null; each show therefore needs this call.
        notifyItemClick();
        // The piece stays highlighted until some caller unhighlights it.
        bean.getPiece().setHighlighted(true);
        invalidate();
    }

    public boolean onEditTouch(MotionEvent event) {
        return gestureHandler.handleTouchEvent(event);
    }

    public boolean onPolygonTouch(MotionEvent event) {
        return mPuzzleViewOverlay.handleTouch(event);
    }

    @Override
    public void onEditStart() {

    }

    @Override
    public void onEditEnd() {

    }

    @Override
    public void onEditReset() {

    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return gestureHandler.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return gestureHandler.canScrollVertically(direction);
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        // Also clears the presenter's animating state, so bindPolygon starts from a stopped
        // animation.
        gestureHandler.clearAnimating();
    }

    public void bindPolygon() {
        clearAnimation();
        // Matrix and piece come from the last setPolygon call and are null if it never ran.
        this.gestureHandler.setMatrix(matrix);
        this.gestureHandler.setBean(mPuzzlePolygon);
    }

    public void notifyItemClick() {
        // A null listener is not passed on, so the overlay keeps whatever listener it already had.
        if (onItemClickListener != null) {
            mPuzzleViewOverlay.setOnEditActionListener(onItemClickListener);
        }
    }

    public void unbindPolygon() {
        mPuzzleViewOverlay.setOnEditActionListener(null);
        mPuzzleViewOverlay.dismiss();
        invalidate();
    }

    public void setOnPolygonEditViewItemClickListener(PolygonEditOverlay.OnEditActionListener listener) {
        this.onItemClickListener = listener;
    }

    public void setPolygon(PieceRenderState bean) {
        this.matrix = bean.matrix;
        this.mPuzzlePolygon = bean.piece;
    }
}
