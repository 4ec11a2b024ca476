/*
 * Draws a single collage piece. bindPolygon takes the piece's fill colour and turns its points
 * into a rounded-corner path relative to the piece's own top-left. onDraw clips to that path,
 * fills it and draws the photo given through setImageBitmap. Nothing is drawn until a bitmap is
 * set, and bindPolygon must have run by then so that the path exists.
 */
package me.velvofen.jigsaw.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.widget.ImageView;

import java.util.ArrayList;

import me.velvofen.jigsaw.bean.JigsawPiece;
import me.velvofen.jigsaw.bean.PieceRenderState;
import me.velvofen.jigsaw.bean.PointBean;
import me.velvofen.jigsaw.util.JigsawUtil;

public class PuzzlePieceView extends ImageView {

    private Path path;
    private Bitmap bitmap;
    private Matrix matrix;
    /**
     * One paint serves both the fill and the bitmap, so the alpha of the fill colour also applies
     * to the photo.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PuzzlePieceView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        // Starts as identity and is never changed in this class, so the bitmap is drawn at its own
        // size from the view's origin.
        matrix = new Matrix();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    public Path buildPath(ArrayList<PointBean> pxPoints, float cornerRadius) {
        return JigsawUtil.createRoundedPolygonPath(pxPoints, cornerRadius);
    }

    public void bindPolygon(JigsawPiece bean) {
        paint.setColor(bean.getFillColor());

        // points relative to the piece's top-left corner
        ArrayList<PointBean> points = new ArrayList<PointBean>();
        for (PointBean point : bean.getPoints()) {
            // A point at (150, 80) in a piece with left 100 and top 50 becomes (50, 30).
            points.add(new PointBean(point.getPx() - bean.getLeft(),
                    point.getPy() - bean.getTop()));
        }
        path = buildPath(points, bean.getCornerRadius());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.save();
            // Clipping first keeps both the fill and any part of the bitmap outside the polygon
            // from being drawn.
            canvas.clipPath(this.path);
            canvas.drawPath(this.path, paint);
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        this.bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setPuzzleDrawBean(PieceRenderState bean) {
        bindPolygon(bean.getPiece());
        invalidate();
    }
}
