/*
 * Helpers for the jigsaw screen: hit-testing touch points against piece outlines, loading photo
 * bitmaps with their EXIF rotation applied, drawing one piece's image into its own bitmap, and
 * building Android paths for piece outlines. Hit-testing goes through containsPoint, which hands
 * each vertex list to the geometry Polygon class. createRoundedPolygonPath relies on the vertex
 * order isRectangle checks to pick opposite corners, and rectFromDiagonal produces points in that
 * same order.
 */
package me.velvofen.jigsaw.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.facebook.binaryresource.FileBinaryResource;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.ImageUrlBuilder;
import com.solsator.sdk.exif.ExifReader;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.jigsaw.bean.JigsawPiece;
import me.velvofen.jigsaw.bean.PieceRenderState;
import me.velvofen.jigsaw.bean.PointBean;
import me.velvofen.jigsaw.presenter2.BitmapCache;
import me.velvofen.jigsaw.util.geometry.Polygon;
import me.velvofen.jigsaw.widget.PuzzleTemplateImageView;
import me.velvofen.util.BitmapUtils;

/**
 * Utility methods for the jigsaw code.
 */
public class JigsawUtil {

    /**
     *
     * @param polygons polygons
     * @param px x
     * @param py y
     * @return index of polygon number, or -1
     */
    public static int findPolygonContaining(ArrayList<JigsawPiece> polygons, float px, float py) {
        // Null or empty input returns -1 just like a miss, so callers need only one not-found
        // check.
        if (polygons == null) {
            return -1;
        }
        int size = polygons.size();
        if (size == 0) {
            return -1;
        }
        PointBean touchPoint = new PointBean(px, py);
        // Pieces are tested in list order and the first one containing the point wins, so where
        // outlines overlap the lower index is returned.
        for (int i = 0; i < size; i++) {
            ArrayList<PointBean> edges = polygons.get(i).getPoints();
            if (containsPoint(edges, touchPoint)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the cached file for the photo, decodes it and applies its EXIF rotation; any read or
     * decode exception is swallowed, leaving null. On null, a fetch is requested when canFetch
     * allows it, and this call still returns null.
     */
    public static Bitmap loadPhotoBitmap(Photo photo, String urlSuffix) {
        Bitmap bitmap = null;
        FileBinaryResource resource = ImageCacheHelper.getPhotoResource(photo, urlSuffix);
        if (resource != null) {
            try {
                byte[] buffer = resource.read();
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                // Rotation errors are caught separately, so a decoded but unrotated bitmap is
                // still returned.
                try {
                    int rotation = ExifReader.getOrientationFromBytes(buffer);
                    if (rotation != 0) {
                        bitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
                    }
                } catch (Exception e) {
                }
            } catch (Exception ex) {
            }
        }
        if (bitmap == null) {
            // no cached bitmap, request the photo when allowed
            if (ImageCacheHelper.canFetch(photo, urlSuffix)) {
                ImageCacheHelper.fetchPhotoFile(photo, urlSuffix, null);
            }
        }
        return bitmap;
    }

    /**
     * Decodes a local file starting from a sample size of 2, passing the two values from
     * getSizeOptions second-then-first along with their product as limits; a null path gives null.
     */
    public static Bitmap decodeSampledBitmap(String imagePath, String sizeCode) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 2;

        int[] sizeArr = ImageUrlBuilder.getSizeOptions(sizeCode);

        Bitmap bitmap = null;
        if (imagePath != null) {
            bitmap = BitmapUtils.decodeFileSampled(imagePath, sizeArr[1], sizeArr[0], options, sizeArr[1] * sizeArr[0]);

            // rotate the image according to its EXIF orientation
            int rotate = BitmapUtils.getExifRotation(imagePath);
            if (rotate != 0) {
                bitmap = BitmapUtils.rotateBitmap(bitmap, rotate);
            }
        }

        return bitmap;
    }

    /**
     * Draws the piece's photo, looked up in BitmapCache by the picture path, through the state's
     * matrix into a new bitmap sized to the piece's bounds, truncated to whole pixels.
     */
    public static Bitmap renderPiece(PieceRenderState state) {
        JigsawPiece polygon = state.getPiece();
        String photoKey = polygon.getPicture().getPath();

        Bitmap bitmap = BitmapCache.getInstance().getBitmap(photoKey);
        float width = polygon.getWidth();
        float height = polygon.getHeight();

        float px = polygon.getLeft();
        float py = polygon.getTop();

        // Copying keeps the state's own matrix unchanged by the translation below.
        Matrix matrix = new Matrix(state.getMatrix());

        // Shifting by the piece's left and top moves its bounds to the new bitmap's origin, e.g.
        // for a piece at left 120, top 40, image content at (120,40) is drawn at (0,0).
        matrix.postTranslate(-px, -py);

        Bitmap canvasBitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        Canvas workingCanvas = new Canvas(canvasBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        workingCanvas.drawBitmap(bitmap, matrix, paint);

        return canvasBitmap;
    }

    /**
     * Lays the view out at its image size and has it draw its polygons onto an offscreen bitmap of
     * that size, which is returned.
     */
    public static Bitmap captureView(PuzzleTemplateImageView v) {
        int width = v.getImageWidth();
        int height = v.getImageHeight();
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (b != null) {
            Canvas c = new Canvas(b);
            v.layout(0, 0, width, height);

            v.drawPolygons(c);
        }
        return b;
    }

    /**
     * Creates a path object from a list of vertices.
     *
     * @param points a list of points
     * @return path
     */
    public static Path createPolygonPath(ArrayList<PointBean> points) {
        if (points == null || points.size() == 0) {
            return null;
        }
        // enforcing a closed loop
        Path path = new Path();
        float px = points.get(0).getPx();
        float py = points.get(0).getPy();
        path.moveTo(px, py);
        int size = points.size();
        for (int i = 1; i < size; i++) {
            PointBean p = points.get(i);
            path.lineTo(p.getPx(), p.getPy());
        }
        path.lineTo(px, py);
        path.close();
        return path;
    }

    /**
     *
     * @param points point list
     * @param r radii
     * @return round_rect path or generic polygon
     */
    public static Path createRoundedPolygonPath(ArrayList<PointBean> points, float r) {
        // Only a rectangle accepted by isRectangle with a radius of at least about 1e-6 gets
        // rounded corners; anything else, including tiny or negative radii, becomes a plain
        // polygon path.
        if (points == null || points.size() == 0) {
            return null;
        }
        boolean isRect = isRectangle(points);
        if (!isRect || r < 0.000001f) {
            return createPolygonPath(points);
        } else {
            Path path = new Path();
            PointBean topLeft = points.get(0);
            // Points 0 and 2 are opposite corners under the vertex order that isRectangle checks.
            PointBean bottomRight = points.get(2);
            RectF rect = new RectF(topLeft.getPx(), topLeft.getPy(), bottomRight.getPx(), bottomRight.getPy());
            path.addRoundRect(rect, r, r, Path.Direction.CW);
            path.close();
            return path;
        }
    }

    /**
     * See if a point is contained in a simple polygon
     * @param polygon polygon
     * @param p point
     * @return p_inside
     */
    public static boolean containsPoint(ArrayList<PointBean> polygon, PointBean p) {
        // A new Polygon is built on each call, and fewer than 3 points makes build() throw a
        // RuntimeException.
        Polygon.PolygonBuilder builder = Polygon.builder();
        for (PointBean pp : polygon) {
            builder.addPoint(pp);
        }
        return builder.build().contains(p);
    }

    /**
     * Accepts exactly four points forming an axis-aligned rectangle in order, with a-b horizontal,
     * b-c vertical, c-d horizontal and d-a vertical; comparisons use exact float equality, so
     * (0,0),(4,0),(4,3),(0,3) passes but a corner off by 0.001 fails.
     */
    public static boolean isRectangle(ArrayList<PointBean> points) {
        if (points == null) {
            return false;
        }
        if (points.size() != 4) {
            return false;
        }
        PointBean a = points.get(0);
        PointBean b = points.get(1);
        PointBean c = points.get(2);
        PointBean d = points.get(3);

        if (a.getPx() != d.getPx()) {
            return false;
        }
        if (a.getPy() != b.getPy()) {
            return false;
        }
        if (b.getPx() != c.getPx()) {
            return false;
        }
        if (c.getPy() != d.getPy()) {
            return false;
        }
        return true;
    }

    // generate a sequel of points of a rectangle spanned on the diagonal elements pts
    public static ArrayList<PointBean> rectFromDiagonal(ArrayList<PointBean> pts) {
        int count = pts.size();
        // Any count other than two returns the same list object unchanged.
        if (count != 2) {
            return pts;
        }

        ArrayList<PointBean> points = new ArrayList<>();
        PointBean origin = pts.get(0);
        PointBean opposite = pts.get(1);
        // Corners go origin, (opposite x, origin y), opposite, (origin x, opposite y); from (0,0)
        // and (4,3) that gives (0,0),(4,0),(4,3),(0,3), which isRectangle accepts.
        points.add(origin);
        points.add(new PointBean(opposite.getPx(), origin.getPy()));
        points.add(opposite);
        points.add(new PointBean(origin.getPx(), opposite.getPy()));
        return points;
    }

}
