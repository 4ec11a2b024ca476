/*
 * Shows a whole collage template. It fits the template's aspect ratio into the box the template
 * describes and converts each piece's percentage layout points into pixels. It keeps one
 * PieceRenderState per piece in polygonViews, in the same order as template.getPieces(), and draws
 * the background and then every piece. A tap selects or toggles a piece and shows the edit
 * overlay, a press binds the piece to the inherited gesture presenter, and onEditEnd starts a drag
 * whose drop onto another piece swaps their photos. Callers call setPuzzleTemplateBean and then
 * reloadTemplate; the resize and style setters recompute geometry, and release makes the guarded
 * methods do nothing.
 */
package me.velvofen.jigsaw.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.analytics.Analytics;
import me.velvofen.edit.editor.RotateHistory;
import me.velvofen.jigsaw.bean.JigsawLayoutBean;
import me.velvofen.jigsaw.bean.JigsawPiece;
import me.velvofen.jigsaw.bean.JigsawResult;
import me.velvofen.jigsaw.bean.PieceBounds;
import me.velvofen.jigsaw.bean.PictureBean;
import me.velvofen.jigsaw.bean.PieceRenderState;
import me.velvofen.jigsaw.bean.PointBean;
import me.velvofen.jigsaw.bean.PolygonLayoutBean;
import me.velvofen.jigsaw.presenter2.BitmapCache;
import me.velvofen.jigsaw.util.JigsawUtil;

public class PuzzleTemplateImageView extends PolygonImageView {
    /**
     * The template being shown; most methods assume it is non-null, and onDraw falls back to
     * ImageView drawing when it is null.
     */
    private JigsawResult template;
    /**
     * Holds one draw state per template piece at the same index; setPolygons rebuilds its contents
     * but keeps the same list object.
     */
    private ArrayList<PieceRenderState> polygonViews;
    /**
     * Pixel size of the fitted template, set by layoutTemplate or scaleTemplate and read by
     * updatePoints and by the background rectangle.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Background paint, created in refreshBackground with the template's background colour.
     */
    private Paint fillPaint;

    //single tap listener
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Index of the piece picked by the previous tap, or -1; a second tap that gives the same
         * index turns editing off.
         */
        private int lastIndex = -1;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A listener that returns true consumes the tap, so no piece is selected or
            // deselected.
            if (clickListener != null) {
                boolean ret = clickListener.onClick();
                if (ret) {
                    return true;
                }
            }
            float x = e.getX();
            float y = e.getY();
            // Unhighlights every piece first. showSmartBorder then highlights only the piece that
            // was hit.
            deselectAll();
            selectedIndex = JigsawUtil.findPolygonContaining(template.getPieces(), x, y);
            // Toggle: tapping piece 2 selects it, tapping it again hides the overlay and resets
            // lastIndex to -1, and a third tap selects it again. A tap outside all pieces while
            // lastIndex is -1 also takes this branch.
            if (lastIndex == selectedIndex) {
                lastIndex = -1;
                editing = false;
                unbindPolygon();
                return true;
            }
            if (selectedIndex != -1) {
                PieceRenderState polygonView = polygonViews.get(selectedIndex);
                setPolygon(polygonView);
                // offsetX and offsetY are the view's position in its parent, so the overlay is
                // placed in parent coordinates.
                showSmartBorder(offsetX, offsetY, polygonView);
                editing = true;
            } else {
                editing = false;
                unbindPolygon();
            }
            lastIndex = selectedIndex;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return true;
        }
    }

    private TapGestureListener gestureListener = new TapGestureListener();
    /**
     * Redraws once BitmapCache reports that the preloaded bitmaps are ready.
     */
    private BitmapCache.Callback refreshCallback = new BitmapCache.Callback() {
        @Override
        public void onLoaded() {
            invalidate();
        }
    };

    public PuzzleTemplateImageView(Context context) {
        super(context);
        // The drag overlay and tap detector are created after the super constructor has built the
        // presenter and edit overlay.
        this.dragHelper = new PolygonImageDragOverlay(context);
        this.gestureDetector = new GestureDetector(context, gestureListener);
    }

    public PuzzleTemplateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.dragHelper = new PolygonImageDragOverlay(context);
        this.gestureDetector = new GestureDetector(context, gestureListener);
    }

    /**
     * Swaps the photos of two pieces after a drag. It resets both pieces' transforms, clears the
     * selection and preloads bitmaps for the new arrangement before redrawing.
     */
    private void swapPolygons(int a, int b) {
        if (released) {
            return;
        }
        // The context must be an Activity for this cast to succeed.
        Analytics.logEvent((Activity) getContext(), "event_jigsaw_swap_photo_place");
        PieceRenderState first = this.polygonViews.get(a);
        PieceRenderState second = this.polygonViews.get(b);
        PictureBean pic1 = first.getPiece().getPicture();
        PictureBean pic2 = second.getPiece().getPicture();
        first.getPiece().setPicture(pic2);
        second.getPiece().setPicture(pic1);
        PieceRenderer.resetPieceTransform(polygonViews.get(b));
        PieceRenderer.resetPieceTransform(polygonViews.get(a));
        selectedIndex = -1;
        notifyPolygonsChanged();
        invalidate();
    }

    /**
     * Carries rotation and mirroring over to the new draw states by matching photo paths. For each
     * new piece, the first old picture with the same path supplies its merged rotation and mirror
     * flag; these are replayed on the new state and its editor is moved across. Two new pieces
     * showing one path both take that first match. Every new piece needs a picture with a non-null
     * path, since equals is called on it.
     */
    private void restoreEdits(ArrayList<PieceRenderState> newList, List<PictureBean> oldPictures) {
        for (PieceRenderState bean2 : newList) {
            PictureBean picture2 = bean2.getPiece().getPicture();
            for (PictureBean picture1 : oldPictures) {
                String path1 = picture1.getPath();
                String path2 = picture2.getPath();
                if (path2.equals(path1)) {
                    RotateHistory.RotateData mergedData = picture1.getEditor().mergeOperations();
                    PieceRenderer.rotatePieceBy(bean2, mergedData.degrees, false);
                    if (mergedData.mirror) {
                        PieceRenderer.mirrorPiece(bean2, false);
                    }
                    picture2.setEditor(picture1.getEditor());
                    break;
                }
            }
        }
    }

    /**
     * Runs the full rebuild: layout, points, draw states and background, and then the bitmap
     * preload, which needs the template already assigned.
     */
    private void setTemplate(JigsawResult template) {
        this.template = template;
        refreshTemplate();
        notifyPolygonsChanged();
    }

    private ArrayList<PieceRenderState> createPolygonViews(ArrayList<JigsawPiece> polygons) {
        ArrayList<PieceRenderState> viewList = new ArrayList<PieceRenderState>();
        for (JigsawPiece polygon : polygons) {
            PieceRenderState view = PieceRenderer.createDrawState(polygon);
            viewList.add(view);
        }
        return viewList;
    }

    /**
     * Fits the aspect ratio W:H inside the template box and centres it there. A box at (0,0) of
     * 1000×800 with aspect 1:1 gives scales 1000 and 800. The smaller one, 800, yields an 800×800
     * image with offsetX = 0 - (800 - 1000) / 2 = 100 and offsetY = 0.
     */
    private void layoutTemplate(JigsawResult bean) {
        float x, y, w, h, W, H;
        x = bean.getLeft();
        y = bean.getTop();
        w = bean.getWidth();
        h = bean.getHeight();
        W = bean.getAspectWidth();
        H = bean.getAspectHeight();
        float scale1 = w / W, scale2 = h / H;
        float scale = 1;
        if (scale1 > scale2) {
            scale = scale2;
        } else {
            scale = scale1;
        }
        int preferW = (int) (W * scale);
        int preferH = (int) (H * scale);
        this.imageWidth = preferW;
        this.imageHeight = preferH;
        offsetX = (int) (x - (preferW - w) / 2);
        offsetY = (int) (y - (preferH - h) / 2);
        // The margins place the fitted image inside the parent, using RelativeLayout parameters.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(preferW, preferH);
        params.topMargin = offsetY;
        params.leftMargin = offsetX;
        setLayoutParams(params);
    }

    /**
     * Applies the same fit as layoutTemplate, then stretches it by scaleW and scaleH; 800×800 with
     * 0.5 and 1 becomes 400×800. Unlike layoutTemplate it does not centre: the offsets become the
     * box's top-left, and the layout parameters stay unchanged.
     */
    private void scaleTemplate(float scaleW, float scaleH) {
        float x, y, w, h, W, H;
        x = template.getLeft();
        y = template.getTop();
        w = template.getWidth();
        h = template.getHeight();
        W = template.getAspectWidth();
        H = template.getAspectHeight();
        float scale1 = w / W, scale2 = h / H;
        float scale = 1;
        if (scale1 > scale2) {
            scale = scale2;
        } else {
            scale = scale1;
        }
        int preferW = (int) (W * scale * scaleW);
        int preferH = (int) (H * scale * scaleH);
        this.imageWidth = preferW;
        this.imageHeight = preferH;
        offsetX = (int) x;
        offsetY = (int) y;
    }

    /**
     * Converts each piece's percentage layout points (0 to 100) into pixels inside the image,
     * inset by the border width on every side. An image 800 wide with border 10 gives a usable
     * width of 780, so a layout x of 50 becomes 10 + 0.5 × 780 = 400. imageWidth and imageHeight
     * must already be set.
     */
    private void updatePoints(JigsawResult templateBean) {
        ArrayList<JigsawPiece> polygons = templateBean.getPieces();
        float strokeWidth = templateBean.getBorderWidth();
        float width = imageWidth - 2 * strokeWidth;
        float height = imageHeight - 2 * strokeWidth;
        float diameter = 0;
        for (JigsawPiece polygon : polygons) {
            ArrayList<PointBean> points = polygon.getPoints();
            if (points == null) {
                points = new ArrayList<PointBean>();
                polygon.setPoints(points);
            }
            // Existing PointBean objects are reused in order; extra layout points append new ones,
            // and leftover old points are removed after the loop.
            int index = 0;
            int size = points.size();
            for (PointBean layoutPoint : polygon.getLayoutBean().getPointBeans()) {
                PointBean point;
                if (index < size) {
                    point = points.get(index);
                    ++index;
                } else {
                    point = new PointBean();
                    points.add(point);
                }
                point.setPx(strokeWidth + layoutPoint.getPx() / 100 * width);
                point.setPy(strokeWidth + layoutPoint.getPy() / 100 * height);
            }
            if (index < size) {
                points.subList(index, size).clear();
            }
            PieceRenderer.resizePieceBounds(polygon, strokeWidth);
            // Tracks the largest shorter side among the pieces: pieces of 300×200 and 400×350 give
            // 350, so the maximum corner radius becomes 175.
            diameter = Math.max(Math.min(polygon.getHeight(), polygon.getWidth()), diameter);
        }
        templateBean.setMaxCornerRadius(diameter / 2);
        //update corner roundness by relative to canvas size
        float cornerRadius = templateBean.getCornerRadius() / 100 * templateBean.getMaxCornerRadius();
        // Every piece gets the same radius; a template value of 20 with a maximum of 175 gives 20
        // / 100 × 175 = 35 pixels.
        for (JigsawPiece poly : polygons) {
            poly.setCornerRadius(cornerRadius);
        }
    }

    private void refreshTemplate() {
        this.relayout();
        this.refreshBackground();
    }

    /**
     * layoutTemplate runs first because updatePoints reads the image size it sets.
     */
    private void relayout() {
        this.layoutTemplate(template);
        this.updatePoints(template);
    }

    /**
     * Rebuilds the draw states from the updated piece points, then replaces the background paint.
     */
    private void refreshBackground() {
        this.setPolygons(this.template.getPieces());
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(template.getBackgroundColor());
        this.invalidate();
    }

    /**
     * Sets every draw state's alpha to 0; onTouchEvent sets the alpha of the pressed piece to 1.
     */
    private void clearPolygonSelection() {
        if (polygonViews != null) {
            for (PieceRenderState polygon : polygonViews) {
                polygon.setAlpha(0);
            }
        }
    }

    private void deselectAll() {
        if (polygonViews == null) {
            return;
        }
        for (PieceRenderState polygon : polygonViews) {
            polygon.getPiece().setHighlighted(false);
        }
    }

    /**
     * Editing ends even when the new ratio is rejected. Values below 0.000001, zero and negatives
     * included, leave the template unchanged.
     */
    public void resize(float aspectWidth, float aspectHeight) {
        if (released) {
            return;
        }
        this.endEditing();
        if (aspectWidth < 0.000001f) {
            return;
        }
        if (aspectHeight < 0.000001f) {
            return;
        }
        this.template.setAspectHeight(aspectHeight);
        this.template.setAspectWidth(aspectWidth);
        // Unlike reloadTemplate, no bitmap preload follows this call.
        this.refreshTemplate();
    }

    /**
     * Draws the background and then each piece through PieceRenderer.drawPhoto onto a canvas
     * supplied by the caller, whereas onDraw uses drawPiece. When the piece list is null or empty,
     * only the background is drawn.
     */
    public void drawPolygons(Canvas canvas) {
        if (this.template == null) {
            return;
        }
        Rect rect = new Rect(0, 0, imageWidth, imageHeight);
        canvas.drawRect(rect, fillPaint);
        ArrayList<JigsawPiece> polygons = this.template.getPieces();
        if (polygons == null) {
            return;
        }
        int size = polygons.size();
        if (size == 0) {
            return;
        }

        BitmapCache.release();

        // Index i is used for both lists, so polygonViews must match the pieces in count and
        // order.
        for (int i = 0; i < size; i++) {
            PieceRenderer.drawPhoto(canvas, polygonViews.get(i));
        }
    }

    /**
     * The first call builds the list. Later calls rebuild the states into the same list object and
     * carry edits over by photo path.
     */
    protected void setPolygons(ArrayList<JigsawPiece> polygons) {

        if (this.polygonViews != null) {

            ArrayList<PieceRenderState> newList = createPolygonViews(polygons);

            List<PictureBean> oldPictures = new ArrayList<PictureBean>();
            for (PieceRenderState bean : this.polygonViews) {
                PictureBean picture = bean.getPiece().getPicture();
                // Only pictures with an active editor are collected, so unedited photos start from
                // fresh draw states.
                if (picture != null && picture.isEditorActive()) {
                    oldPictures.add(picture);
                }
            }
            // carry the rotate/mirror edits over to the new pieces
            if (!oldPictures.isEmpty()) {
                this.restoreEdits(newList, oldPictures);
            }

            this.polygonViews.clear();
            this.polygonViews.addAll(newList);
        } else {
            this.polygonViews = createPolygonViews(polygons);
        }
    }

    /**
     * Renders the piece to a bitmap and shows it in the drag overlay at the current touch point,
     * converted to parent coordinates. A touch at (120, 80) with view offsets (100, 0) starts the
     * overlay at (220, 80), and a 300×200 bitmap gets touch offsets 150 and 100. A null render
     * shows nothing.
     */
    public void drawPolygonBitmap(PieceRenderState bean) {
        if (released) {
            return;
        }
        Bitmap bitmap = JigsawUtil.renderPiece(bean);
        if (bitmap == null) {
            return;
        }
        int startX = (int) touchX + offsetX;
        int startY = (int) touchY + offsetY;
        // These locals shadow the offsetX and offsetY fields; startX and startY above have already
        // used the field values.
        int offsetX = bitmap.getWidth() / 2;
        int offsetY = bitmap.getHeight() / 2;
        dragHelper.setTouchOffsetX(offsetX);
        dragHelper.setTouchOffsetY(offsetY);
        dragHelper.show(bitmap, startX, startY, bean);
    }

    public void setPolygonTag(PieceRenderState bean, int rotate) {
        PieceRenderer.rotatePiece(bean, rotate);
        invalidate();
    }

    // starts dragging the touched piece
    @Override
    public void onEditEnd() {
        // Needs selectedIndex to have been set from ACTION_DOWN, and does nothing when it is -1.
        // Editing ends first, so the edit overlay is hidden while dispatchTouchEvent moves the
        // drag bitmap.
        if (released) {
            return;
        }
        if (selectedIndex == -1) {
            return;
        }
        endEditing();
        dragging = true;
        dragStartIndex = selectedIndex;
        drawPolygonBitmap(polygonViews.get(selectedIndex));
    }

    /**
     * Refits the template with a stretch and carries each photo's transform from the old piece
     * bounds to the new ones. With an old left of 0 and width 200 and a new left of 10 and width
     * 100, the matrix scales by 0.5 about x = 100. It then translates by 10 + 50 - 100 = -40, so
     * the old centre at 100 lands on the new centre at 60. An old width or height of 0 gives an
     * infinite or NaN scale.
     */
    public void rescale(float newWidth, float newHeight) {
        // The bounds are captured before scaleTemplate and updatePoints overwrite them.
        List<PieceBounds> oldBounds = new ArrayList<PieceBounds>();
        for (JigsawPiece polygon : template.getPieces()) {
            PieceBounds b = new PieceBounds(polygon.getLeft(),
                    polygon.getTop(),
                    polygon.getWidth(),
                    polygon.getHeight());
            oldBounds.add(b);
        }

        scaleTemplate(newWidth, newHeight);
        updatePoints(this.template);

        //update matrixes from raw to editing
        int size = this.polygonViews.size();
        for (int i = 0; i < size; i++) {
            PieceRenderState bean = polygonViews.get(i);
            Matrix matrix = bean.getMatrix();
            JigsawPiece polygon = bean.getPiece();
            PieceBounds oldBound = oldBounds.get(i);

            float scaleW = polygon.getWidth() / oldBound.width;
            float scaleH = polygon.getHeight() / oldBound.height;
            float width = polygon.getWidth(), height = polygon.getHeight();
            float marginLeft = polygon.getLeft(), marginTop = polygon.getTop();
            float offsetX = oldBound.left + oldBound.width / 2;
            float offsetY = oldBound.top + oldBound.height / 2;
            matrix.postScale(scaleW, scaleH, oldBound.left + oldBound.width / 2, oldBound.top + oldBound.height / 2);
            matrix.postTranslate(marginLeft + width / 2 - offsetX,
                    marginTop + height / 2 - offsetY);
            bean.setMatrix(matrix);
            // The clip path is rebuilt from the new points and corner radius.
            Path path = JigsawUtil.createRoundedPolygonPath(polygon.getPoints(), polygon.getCornerRadius());
            bean.setPath(path);
        }
    }

    public void updatePolygonView(PieceRenderState bean) {
        PieceRenderer.mirrorPieceRefresh(bean);
        invalidate();
    }

    @Override
    public void onEditReset() {
        // The inherited reset does nothing; this override also clears every piece's alpha.
        super.onEditReset();
        this.clearPolygonSelection();
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        this.clearPolygonSelection();
    }

    /**
     * Runs before onTouchEvent. It records the touch point for every event and, during a drag,
     * handles moves and the drop itself. After release every event is consumed and ignored.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (released) {
            return true;
        }

        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moves are consumed while dragging, so neither onTouchEvent nor the tap detector
                // sees them.
                if (dragging) {
                    dragHelper.updatePosition((int) touchX + offsetX, (int) touchY + offsetY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    ArrayList<JigsawPiece> polygonList = this.template.getPieces();
                    int index = JigsawUtil.findPolygonContaining(polygonList, touchX, touchY);
                    dragHelper.dismiss();
                    // Dropping outside every piece (-1) or back on the start piece only hides the
                    // overlay; the UP event still goes on to onTouchEvent.
                    if (index != -1 && index != dragStartIndex) {
                        this.swapPolygons(index, dragStartIndex);
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Last touch point in view coordinates, set in dispatchTouchEvent.
     */
    private float touchX;
    private float touchY;

    private OnPuzzleClickListener clickListener;
    /**
     * Index of the piece under the current press, or -1; it indexes both template.getPieces() and
     * polygonViews.
     */
    private int selectedIndex;
    /**
     * True while a tapped piece is selected and the edit overlay is showing; onTouchEvent then
     * offers events to the overlay first.
     */
    private boolean editing;
    private final GestureDetector gestureDetector;

    private final PolygonImageDragOverlay dragHelper;
    private boolean dragging;
    /**
     * The piece whose photo is being dragged; it is swapped with the drop target on release.
     */
    private int dragStartIndex;

    /**
     * View position in the parent, which is the centring margins from layoutTemplate or the box
     * origin from scaleTemplate. It is added to view coordinates when placing overlays.
     */
    private int offsetX;
    private int offsetY;

    public void endEditing() {
        deselectAll();
        editing = false;
        unbindPolygon();
    }

    /**
     * Set only by release; afterwards the guarded methods and all touch and draw handling return
     * early.
     */
    private boolean released;

    public float getBorderWidth() {
        return template.getBorderWidth();
    }

    public float getCornerRadius() {
        return template.getCornerRadius();
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getPolygonNums() {
        return template.getPieces().size();
    }

    public JigsawResult getPuzzleTemplateBean() {
        return template;
    }

    /**
     * Schedules a redraw on the next animation frame through ViewCompat.
     */
    public void invalidateAnimated() {
        if (released) {
            return;
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void release() {
	// Does nothing without a template. Otherwise it stops animation, hides the drag overlay, ends
	// editing and then marks the view released.
	if (this.template==null ) {
	    return;
	}
        clearAnimation();
        dragHelper.dismiss();
        endEditing();
        released = true;
    }

    public void notifyPolygonsChanged() {
        // Asks BitmapCache to preload the pieces' bitmaps; refreshCallback redraws when they are
        // loaded.
        ArrayList<JigsawPiece> polygons = template.getPieces();
        BitmapCache.getInstance().preload(polygons, this.refreshCallback);
    }

    public void reloadTemplate() {
        // setPuzzleTemplateBean only stores a template; this call lays it out, builds the draw
        // states and starts loading bitmaps.
        this.setTemplate(template);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Pieces are drawn in list order, so a later piece paints over an earlier one where they
        // overlap. A null piece list leaves only the background, while an empty list also lets
        // ImageView draw.
        if (released) {
            return;
        }
        if (template == null) {
            super.onDraw(canvas);
            return;
        }
        canvas.drawRect(0, 0, imageWidth, imageHeight, fillPaint);
        ArrayList<JigsawPiece> polygons = this.template.getPieces();
        if (polygons == null) {
            return;
        }
        int size = polygons.size();
        if (size == 0) {
            super.onDraw(canvas);
            return;
        }
        for (int i = 0; i < size; i++) {
            PieceRenderer.drawPiece(canvas, polygonViews.get(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Order matters here. The piece under a press is found first, and an active edit overlay
        // may consume the event. The tap detector sees the event next, and the gesture presenter
        // gets it last, with the pressed piece bound.
        if (released) {
            return true;
        }
        if (event == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        // The masked action lets secondary-pointer UP events also clear the selection; MOVE events
        // keep the index found at DOWN.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                selectedIndex = JigsawUtil.findPolygonContaining(template.getPieces(), x, y);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                selectedIndex = -1;
                break;
            default:
                break;
        }
        if (editing) {
            boolean intercepted = onPolygonTouch(event);
            if (intercepted) {
                return true;
            }
        }
        gestureDetector.onTouchEvent(event);
        if (editing) {
            // While editing, the presenter receives this event as ACTION_UP, after the tap
            // detector has already seen the original action.
            event.setAction(MotionEvent.ACTION_UP);
        }

        // Binds the pressed piece to the presenter before forwarding; with no pressed piece, no
        // rebinding happens.
        if (selectedIndex != -1) {
            PieceRenderState polygonView = polygonViews.get(selectedIndex);
            polygonView.setAlpha(1);
            setPolygon(polygonView);
            bindPolygon();
            return super.onEditTouch(event);
        }

        return super.onEditTouch(event);
    }

    /**
     * Recomputes the points with the new inset and moves each photo transform from the old bounds
     * to the new ones, as rescale does. On an image 800 wide, changing the border from 10 to 20
     * moves a layout x of 0 from 10 to 20, while x = 50 stays at 400, because 10 + 0.5 × 780
     * equals 20 + 0.5 × 760.
     */
    public void setBorderWidth(float borderWidth) {
        if (released) {
            return;
        }
        this.endEditing();
        template.setBorderWidth(borderWidth);

        List<PieceBounds> oldBounds = new ArrayList<PieceBounds>();
        for (JigsawPiece polygon : template.getPieces()) {
            PieceBounds b = new PieceBounds(polygon.getLeft(),
                    polygon.getTop(),
                    polygon.getWidth(),
                    polygon.getHeight());
            oldBounds.add(b);
        }

        this.updatePoints(this.template);
        ArrayList<JigsawPiece> polygons = this.template.getPieces();

        int size = polygons.size();
        for (int i = 0; i < size; i++) {
            JigsawPiece polygon = polygons.get(i);
            PieceRenderState polygonView = polygonViews.get(i);
            PieceBounds oldBound = oldBounds.get(i);

            Matrix matrix = polygonView.getMatrix();
            float width = polygon.getWidth(), height = polygon.getHeight();
            float marginLeft = polygon.getLeft(), marginTop = polygon.getTop();
            float offsetX = oldBound.left + oldBound.width / 2;
            float offsetY = oldBound.top + oldBound.height / 2;
            matrix.postScale(width / oldBound.width, height / oldBound.height,
                    oldBound.left + oldBound.width / 2, oldBound.top + oldBound.height / 2);
            matrix.postTranslate(marginLeft + width / 2 - offsetX,
                    marginTop + height / 2 - offsetY);
            Path path = PieceRenderer.createClipPath(polygon);
            polygonView.setPath(path);
        }

        invalidate();
    }

    /**
     * The radius is a percentage of the maximum found by updatePoints; 50 with a maximum of 175
     * gives 87.5 pixels. Values below 0.000001, zero and negatives included, mark the pieces as
     * not rounded with roundness 0, but the computed radius is still stored.
     */
    public void setCornerRadius(float radius) {
        if (released) {
            return;
        }
        this.endEditing();
        ArrayList<JigsawPiece> polygons = template.getPieces();
        template.setCornerRadius(radius);

        boolean rounded = false;
        float roundness = 0;
        if (!(radius < 0.000001f)) {
            roundness = 1;
            rounded = true;
        }

        // relative size
        float recalculatedRadius = radius / 100 * template.getMaxCornerRadius();

        int size = polygons.size();
        for (int i = 0; i < size; i++) {
            JigsawPiece polygon = polygons.get(i);
            PieceRenderState polygonView = polygonViews.get(i);
            polygon.setRounded(rounded);
            polygon.setRoundness(roundness);
            polygon.setCornerRadius(recalculatedRadius);

            // The shadow paint and clip path are rebuilt from the updated corner settings.
            Paint paint = PieceRenderer.createDefaultPaint(polygon);
            polygonView.setShadowPaint(paint);
            Path path = PieceRenderer.createClipPath(polygon);
            polygonView.setPath(path);
        }
        invalidate();
    }

    public void setLayoutBean(JigsawLayoutBean layout) {
        // Applies the layout entries to pieces by index, so the layout must not have more entries
        // than the template has pieces; pieces beyond its count keep their old layouts. The image
        // size is kept, while points, bitmaps, draw states and background are refreshed.
        this.endEditing();
        ArrayList<JigsawPiece> polygons = template.getPieces();
        template.setKey(layout.getKey());
        ArrayList<PolygonLayoutBean> relPointsList = layout.getPolygonLayoutBeans();
        int size = relPointsList.size();
        for (int i = 0; i < size; i++) {
            PolygonLayoutBean relPoints = relPointsList.get(i);
            // Two-point entries are replaced, in the layout object itself, by the point list that
            // rectFromDiagonal returns.
            if (relPoints.getPointBeans().size() == 2) {
                relPoints.setPointBeans(JigsawUtil.rectFromDiagonal(relPoints.getPointBeans()));
            }
            JigsawPiece polygon = polygons.get(i);
            polygon.setLayoutBean(relPoints);
        }
        this.updatePoints(this.template);
        this.notifyPolygonsChanged();
        this.refreshBackground();
    }

    public void setPuzzleTemplateBean(JigsawResult template) {
        this.template = template;
    }

    public void setmOnPuzzleViewClickListener(OnPuzzleClickListener mOnPuzzleViewClickListener) {
        this.clickListener = mOnPuzzleViewClickListener;
    }

    /**
     * An onClick that returns true consumes a single tap before any piece is selected.
     */
    public interface OnPuzzleClickListener {
        boolean onClick();
    }
}
