/*
 * Draws jigsaw pieces onto a Canvas. Each piece's picture is clipped to the piece's polygon path
 * and placed by a per-piece Matrix held in a PieceRenderState. createDrawState builds that state
 * (fill, highlight and border paints, rounded clip path) and calls resetPieceTransform, which fits
 * the matrix so the picture covers the piece's bounding box; updatePieceBounds or
 * resizePieceBounds must have set those bounds first. mirrorPiece and rotatePieceBy post-compose
 * onto the same matrix and update the PictureBean's flags and working size. drawPiece takes
 * bitmaps from BitmapCache, while drawPhoto decodes its own bitmap and releases it after drawing.
 */
package me.velvofen.jigsaw.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.provider.model.Photo;

import java.io.File;

import me.velvofen.cache.PhotoCache;
import me.velvofen.jigsaw.bean.JigsawPiece;
import me.velvofen.jigsaw.bean.PictureBean;
import me.velvofen.jigsaw.bean.PieceRenderState;
import me.velvofen.jigsaw.bean.PointBean;
import me.velvofen.jigsaw.presenter2.BitmapCache;
import me.velvofen.jigsaw.util.JigsawUtil;
import me.velvofen.jigsaw.util.geometry.PolygonMath;

public class PieceRenderer {

    /**
     * Scratch rectangles shared by every drawPiece call; drawPhoto declares locals with the same
     * names instead of using these.
     */
    private static Rect srcRect = new Rect();
    private static RectF srcRectF = new RectF();
    private static RectF dstRectF = new RectF();

    /**
     * Syncs the picture's recorded size with the cached bitmap and refits if needed. Then, inside
     * the clip, it fills the background, draws the bitmap through the matrix and adds the
     * highlight stroke. The border paint comes after restore, so it is not clipped. With no cached
     * bitmap, only the fill, highlight and border are drawn.
     */
    public static void drawPiece(Canvas canvas, PieceRenderState renderState) {
        JigsawPiece piece = renderState.piece;
        Bitmap bitmap = BitmapCache.getInstance()
                .getBitmap(piece.getPicture()
                        .getPath());
        if (bitmap != null) {
            // The refit runs only when both width and height differ from the stored original size.
            // For example, a cached 1000x750 bitmap against a stored 2000x1500 triggers it, but
            // one differing in height alone does not.
            if (Float.compare(bitmap.getWidth(), piece.getPicture().getOriginalWidth()) != 0
                    && Float.compare(bitmap.getHeight(), piece.getPicture().getOriginalHeight())
                    != 0) {
                piece.getPicture().setOriginalWidth(bitmap.getWidth());
                piece.getPicture().setOriginalHeight(bitmap.getHeight());
                piece.getPicture().setWidth((float) bitmap.getWidth());
                piece.getPicture().setHeight(bitmap.getHeight());
                // Clears the matrix and highlight, then refits the picture using the size just
                // stored.
                resetPieceTransform(renderState);
            }
        }
        //画进格子 base-draw a single pic in grid
        Path clip = renderState.path;
        Matrix pieceMatrix = renderState.matrix;
        Paint fillPaint = renderState.fillPaint;
        // The save/restore pair limits the clip to this piece, so the border drawn after restore
        // is not cut to the path.
        canvas.save();
        canvas.clipPath(clip);
        // The fill colour lies under the bitmap and shows wherever the picture does not reach or
        // is transparent.
        canvas.drawPath(clip, fillPaint);
        if (bitmap != null) {
            PieceRenderer.srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            PieceRenderer.srcRectF.set(PieceRenderer.srcRect);
            // Only the axis-aligned bounds of the mapped rectangle are kept, so drawBitmap(src,
            // dst) applies the matrix's scale and translation but not any rotation or skew.
            pieceMatrix.mapRect(PieceRenderer.dstRectF, PieceRenderer.srcRectF);
            // Grows the destination by about a pixel on each side, so the bitmap overlaps the clip
            // edge rather than stopping short of it.
            PieceRenderer.expandRect(PieceRenderer.dstRectF);
            canvas.drawBitmap(bitmap, PieceRenderer.srcRect, PieceRenderer.dstRectF, fillPaint);
        }
        // The highlight stroke is drawn while the clip is active, so only the inner half of its
        // width is visible.
        if (piece.highlighted) {
            canvas.drawPath(clip, renderState.strokePaint);
        }
        canvas.restore();
        // Editable or selected pieces get the border paint. Because createBorderPaint sets a width
        // only for selected pieces, an editable but unselected piece gets Paint's default width 0,
        // a hairline.
        if (piece.getEditable() || piece.getSelected()) {
            canvas.drawPath(clip, renderState.getShadowPaint());
        }
    }

    /**
     * Scales the picture to cover the piece and centres it. The piece's left and top come from
     * updatePieceBounds. Example: piece 200x100, picture 400x400, no
     * spacing: scale 0.5, picture 200x200, offset (left + 0, top - 50). The tiny extra on the
     * applied scale is left out of the centring.
     */
    public static void fitMatrixToPiece(Matrix matrix, JigsawPiece piece) {
        float minScale = computeFitScale(piece);
        // The tiny extra keeps float rounding from leaving the scaled picture a fraction smaller
        // than the piece.
        float scale = minScale + 1e-5f;
        // postScale composes with whatever the matrix already holds. The documented example
        // assumes an identity matrix, which resetPieceTransform guarantees by resetting first.
        matrix.postScale(scale, scale);

        float left = piece.getLeft();
        float top = piece.getTop();
        float width = piece.getWidth();
        float height = piece.getHeight();
        // Centring uses the original size, while computeFitScale divides by the working size. The
        // two agree right after resetPieceTransform copies the original size into the working
        // size.
        float transformedWidth = piece.getPicture()
                .getOriginalWidth() * minScale;
        float transformedHeight = piece.getPicture()
                .getOriginalHeight() * minScale;
        matrix.postTranslate(left + (width - transformedWidth) / 2,
                top + (height - transformedHeight) / 2);
    }

    /**
     * Border paint at scale 1; createDrawState stores it as the state's shadow paint.
     */
    public static Paint createDefaultPaint(JigsawPiece piece) {
        return createBorderPaint(piece, 1.0f);
    }

    /**
     * Takes the larger ratio so the picture covers the piece plus its extra width and height on
     * both axes, cropping along the other axis. Example: piece 200x100, no extra, working size
     * 400x400 gives ratios 0.5 and 0.25, so the result is 0.5. It reads the working width and
     * height, which rotatePieceBy swaps after a quarter turn.
     */
    public static float computeFitScale(JigsawPiece piece) {
        PictureBean bitmap = piece.getPicture();
        float minScaleX = (piece.getWidth() + piece.extraWidth) / bitmap.getWidth();
        float minScaleY = (piece.getHeight() + piece.extraHeight) / bitmap.getHeight();
        return Math.max(minScaleX, minScaleY);
    }

    /**
     * Expands outward and rounds to whole pixels. Example: (10.3, 20.6, 110.4, 70.2) becomes (9,
     * 20, 111, 71).
     */
    private static void expandRect(RectF rect) {
        rect.left = Math.round(rect.left - 1.0f);
        rect.right = Math.round(rect.right + 1.0f);
        rect.top = Math.round(rect.top - 1.0f);
        rect.bottom = Math.round(rect.bottom + 1.0f);
    }
    /**
     * 1.设置piece 的宽高 2.设置左边距和顶部的边距
     */
    public static void updatePieceBounds(JigsawPiece piece) {
        // left and top are min x and min y, width and height the extents, and centerX and centerY
        // the centre. Example: points (10,20) and (110,70) give 10,
        // 20, 100, 50, 60, 45. An empty point list leaves width and height at -2e7.
        float minX = 1E07F;
        float minY = 1E07F;
        float maxX = -1E07F;
        float maxY = -1E07F;
        for (PointBean pointF : piece.getPoints()) {
            if (pointF.getPx() < minX) {
                minX = pointF.getPx();
            }
            if (pointF.getPy() < minY) {
                minY = pointF.getPy();
            }
            if (pointF.getPx() > maxX) {
                maxX = pointF.getPx();
            }
            if (pointF.getPy() > maxY) {
                maxY = pointF.getPy();
            }
        }
        piece.setLeft(minX);
        piece.setTop(minY);

        piece.setWidth(maxX - minX);
        piece.setHeight(maxY - minY);

        piece.setCenterX(piece.getLeft() + piece.width / 2);
        piece.setCenterY(piece.getTop() + piece.height / 2);
    }
    /**
     * resize the points and bounds
     */
    public static void resizePieceBounds(JigsawPiece piece, float spacing) {
        // The offset has to come first, so left, top, width, height and centre describe the offset
        // polygon rather than the old one.
        applyOutline(piece, spacing);
        updatePieceBounds(piece);
    }

    /**
     * Returns the piece to its fitted default: identity matrix, highlight off, picture reset and
     * its working size set back to the original. The size must be restored before fitting, because
     * computeFitScale divides by the working width and height.
     */
    public static void resetPieceTransform(PieceRenderState renderState) {
        Matrix pieceMatrix = renderState.matrix;
        JigsawPiece piece = renderState.getPiece();
        pieceMatrix.reset(); //重置matrix
        piece.setHighlighted(false);
        PictureBean bean = piece.picture;
        bean.reset();
        bean.setHeight(bean.getOriginalHeight());
        bean.setWidth(bean.getOriginalWidth());
        fitMatrixToPiece(pieceMatrix, piece);
    }

    public static void mirrorPieceRefresh(PieceRenderState renderState) {
        mirrorPiece(renderState, true);
    }

    public static void mirrorPiece(PieceRenderState renderState, boolean refresh) {
        Matrix pieceMatrix = renderState.matrix;
        JigsawPiece piece = renderState.piece;
        // Flips horizontally about the vertical line through the piece's centre x; the pivot y has
        // no effect when the y scale is 1. Example: left 100, width 200 puts the axis at x=200, so
        // x=150 maps to 250.
        pieceMatrix.postScale(-1, 1, piece.getLeft() + piece.getWidth() / 2, 0);
        // The mirrored flag toggles on every call, but mirrorVertical runs only when refresh is
        // true.
        piece.getPicture().setMirrored(!piece.getPicture().getMirrored());
        if (refresh) {
            piece.getPicture().mirrorVertical();
        }
    }

    public static void rotatePiece(PieceRenderState renderState, int degrees) {
        rotatePieceBy(renderState, degrees, true);
    }

    /**
     * Rotates about the piece centre, then re-centres and re-scales so the picture covers the
     * piece again. A zero angle returns before anything changes.
     */
    public static void rotatePieceBy(PieceRenderState renderState, int degrees,
                                     boolean refresh) {
        if (degrees == 0) {
            return;
        }
        Matrix pieceMatrix = renderState.matrix;
        JigsawPiece piece = renderState.piece;
        float cx = piece.getLeft() + piece.getWidth() / 2;
        float cy = piece.getTop() + piece.getHeight() / 2;
        pieceMatrix.postRotate(degrees, cx, cy);
        PictureBean bean = piece.getPicture();
        // Maps the original-size rectangle through the rotated matrix to get its new axis-aligned
        // bounds on the canvas.
        RectF rectF = new RectF(0, 0, bean.getOriginalWidth(), bean.getOriginalHeight());
        pieceMatrix.mapRect(rectF);
        float[] matrixValues = new float[9];
        pieceMatrix.getValues(matrixValues);
        // For a uniform scale s combined with a rotation, values[0] and values[3] are s·cos and
        // s·sin, so the square root recovers s. Example: s=0.5 turned 90° gives 0 and 0.5, hence
        // 0.5. A mirror's negative sign drops out in the square.
        float scaleX = matrixValues[0];
        float skewY = matrixValues[3];
        // Steps the stored angle by one quarter turn per call whatever the degrees argument is,
        // wrapping within 0 to 3.
        bean.setRotateAngle(((bean.getRotateAngle() + 1)) % 4);
        float scale = (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
        // Dividing by the current scale turns canvas size back into picture units. Example:
        // original 400x300 at scale 0.5 turned 90° maps to 150x200 on the canvas, giving a working
        // size of 300x400.
        bean.setWidth(rectF.width() / scale);
        bean.setHeight(rectF.height() / scale);
        // Moves the centre of the mapped picture back onto the piece centre.
        pieceMatrix.postTranslate(cx - (rectF.left + rectF.width() / 2),
                cy - (rectF.top + rectF.height() / 2));
        // Divides by the current scale so the total scale after postScale equals the cover scale.
        // Example: piece 200x100 with working size 300x400 gives max(0.667, 0.25) = 0.667; divided
        // by 0.5 that is 1.333, for a total of 0.667.
        float fitScale = computeFitScale(piece) / scale;
        pieceMatrix.postScale(fitScale, fitScale, cx, cy);
        if (refresh) {
            bean.rotateClockwise();
        }
    }

    /**
     * 画图片
     */

    public static void drawPhoto(Canvas canvas, PieceRenderState renderState) {
        // Draws the piece from a bitmap decoded on every call rather than from BitmapCache,
        // preferring a local file and otherwise the PhotoCache entry. Nothing at all is drawn, not
        // even the fill colour, when the path, piece, path string or bitmap is missing.
        Path clip = renderState.path;
        // A copy, because the postTranslate below would otherwise change the piece's stored
        // transform.
        Matrix matrix = new Matrix(renderState.matrix);
        JigsawPiece piece = renderState.piece; //获得piece
        if (clip != null && piece != null) { //判空
            PictureBean pictureBean = piece.picture; //获取图片数据
            String filepath = pictureBean.getPath();  //获地址
            if (filepath == null)
                return;
            Bitmap bitmap = null;
            Photo currentPhoto = PhotoCache.getInstance()
                    .findPhotoByKey(filepath);
            boolean localPhoto = false;
            File fp = new File(filepath);
            // 判断图片路径，加载相应资源 base-judge the way and get resource
            if (fp.exists()) {
                bitmap = JigsawUtil.decodeSampledBitmap(filepath, "large");
                localPhoto = true;
            } else if (currentPhoto != null) {
                bitmap = JigsawUtil.loadPhotoBitmap(currentPhoto, "large");
                localPhoto = false;
            }

            Paint paint = renderState.fillPaint; //获得画笔
            if (bitmap != null) {
                //求取拉伸图片后的矩阵
                RectF boundRectF = new RectF(0, 0, pictureBean.getOriginalWidth(),
                        pictureBean.getOriginalHeight());
                matrix.mapRect(boundRectF);
                //求出伸缩的比率
                float scaleX = pictureBean.getOriginalWidth() / bitmap.getWidth();
                float scaleY = pictureBean.getOriginalHeight() / bitmap.getHeight();
                Matrix matrix1 = new Matrix();
                matrix1.setScale(scaleX, scaleY);   //设置伸缩

                float dx = piece.getLeft();
                float dy = piece.getTop();
                matrix.postTranslate(-dx, -dy); //设置移动
                Matrix newMat = new Matrix();
                // The translation by -left,-top and the one back by +left,+top cancel out. newMat
                // therefore scales a bitmap pixel first and then applies the piece matrix.
                newMat.setConcat(matrix, matrix1);
                newMat.postTranslate(dx, dy);
                canvas.save();
                canvas.clipPath(clip);
                // 绑定图片数据 draw the photo
                Rect srcRect = new Rect(0, 0, bitmap.getWidth(),
                        bitmap.getHeight());
                RectF srcRectF = new RectF(srcRect);
                RectF dstRectF = new RectF();
                newMat.mapRect(dstRectF, srcRectF);
                expandRect(dstRectF);
                canvas.drawBitmap(bitmap, srcRect, dstRectF, paint); //执行画的职责
                // 释放图片数据
                if (localPhoto) {
                    bitmap.recycle();
                } else {
                    // 从缓存中移除
                    ImageCacheHelper.removePhotoFromMemory(currentPhoto);
                }
                canvas.restore();
                // The border is drawn only when a bitmap was found and drawn.
                if (piece.getEditable() || piece.getSelected()) {

                    canvas.drawPath(clip, renderState.getShadowPaint());
                }
            }
        }
    }

    public static void applyOutline(JigsawPiece piece, float spacing) {

        //insert the piece spacing
        if (spacing > 1e-6f) {
            // Spacing at or below 1e-6, zero and negatives included, leaves the points as they
            // are. Bounds are not updated here; resizePieceBounds calls updatePieceBounds
            // afterwards.
            piece.setPoints(PolygonMath.offsetPolygon(piece.getPoints(), spacing));
        }
    }

    /**
     * White anti-aliased stroke. Its width is the border width times scale only for a selected
     * piece; otherwise it stays at width 0, which Android draws as a one-pixel hairline.
     */
    public static Paint createBorderPaint(JigsawPiece piece, float scale) {
        // 画边框
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFFFFF);
        if (piece.getSelected()) {
            borderPaint.setStrokeWidth(piece.getBorderWidth() * scale);
        }
        return borderPaint;
    }

    public static Path createClipPath(JigsawPiece piece) {
        // The path is built from the points at call time, so later changes to the points do not
        // reach a path already stored in a render state.
        return JigsawUtil.createRoundedPolygonPath(piece.getPoints(), piece.getCornerRadius());
    }

    public static PieceRenderState createDrawState(JigsawPiece piece) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(piece.getFillColor());

        PieceRenderState state = new PieceRenderState();
        state.setFillPaint(paint);
        // A matrix is allocated only when the new state has none.
        if (state.getMatrix() == null) {
            state.setMatrix(new Matrix());
        }
        state.setPiece(piece);

        state.setShadowPaint(createDefaultPaint(piece));
        state.setPath(createClipPath(piece));

        // 设置stroke
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(piece.getHighlightColor());
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(piece.getHighlightWidth());
        state.setStrokePaint(strokePaint);

        // Needs the piece and matrix already set on the state, and the piece's bounds already
        // computed, because fitting reads left, top, width and height.
        resetPieceTransform(state);
        return state;
    }

}
