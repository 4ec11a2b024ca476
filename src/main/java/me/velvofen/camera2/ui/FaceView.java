/*
 * Draws an oval outline over each detected camera face that scores at least 50, in a color chosen
 * through the FaceColorizer methods. setPreviewSize, setDisplayOrientation and setMirror set the
 * geometry that onDraw turns into a mapping matrix before it places face rectangles. setFaces
 * feeds detection results in. A change between no faces and some faces is held back 70 ms through
 * the handler, while other updates draw at once. The geometry setters do not invalidate, so their
 * values take effect on the next redraw.
 */
package me.velvofen.camera2.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import me.velvofen.R;
import me.velvofen.camera2.util.CameraMatrix;

public class FaceView extends View implements FaceColorizer
{
    /**
     * Volatile, so a value written from another thread is seen by onDraw on the UI thread; while
     * true, nothing is drawn.
     */
    private volatile boolean blockDraw;
    private int displayOrientation;
    /**
     * Faces currently drawn; null or empty draws nothing. pendingFaces holds a result waiting for
     * the delayed SHOW_PENDING_FACES message.
     */
    Camera.Face[] faces;
    Camera.Face[] pendingFaces;
    /**
     * While true, setFaces ignores every update and the current faces stay on screen.
     */
    private boolean frozen;
    private boolean mirror;
    private int previewWidth;
    private int previewHeight;
    private int rotation;
    private final boolean enabled = false;
    private int colorNormal;
    private int colorActive;
    private int colorAlt;
    private int currentColor;
    private Paint paint;
    /**
     * The matrix and rectangle are reused on every draw, so onDraw allocates no objects.
     */
    private Matrix matrix = new Matrix();
    private RectF faceRect = new RectF();
    /**
     * True while a SHOW_PENDING_FACES message is queued; it stops setFaces from queuing a second
     * one and tells it when there is a message to cancel.
     */
    boolean messageScheduled = false;
    final static int SHOW_PENDING_FACES = 1;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the view. handleMessage swaps pendingFaces in and redraws.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            switch (message.what) {
                case SHOW_PENDING_FACES:
                    messageScheduled = false;
                    faces = pendingFaces;
                    invalidate();
                    break;
            }
        }
    };

    public FaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Resources resources = getResources();
        colorNormal = resources.getColor(R.color.face_square_color_normal);
        colorActive = resources.getColor(R.color.face_square_color_active);
        colorAlt = resources.getColor(R.color.face_square_color_alt);
        currentColor = colorNormal;
        paint = new Paint();
        paint.setAntiAlias(true);
        // STROKE style draws only the outline of each oval, with the width taken from the
        // face_circle_stroke dimension.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(resources.getDimension(R.dimen.face_circle_stroke));
    }

    @Override
    public void setNormalColor()
    {
        currentColor = colorNormal;
        invalidate();
    }

    @Override
    public void setActiveColor(boolean focuseFaceOnlyModel)
    {
        currentColor = colorActive;
        invalidate();
    }

    @Override
    public void clear()
    {
        currentColor = colorNormal;
        // Also drops the faces, so the next draw shows nothing until setFaces supplies more.
        faces = null;
        invalidate();
    }

    @Override
    public void setAltColor(boolean focuseFaceOnlyModel)
    {
        currentColor = colorAlt;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (!this.blockDraw)
        {
            if (this.faces != null && this.faces.length > 0)
            {
                int i = this.previewWidth;
                int j = this.previewHeight;
                // pick the preview dimensions that match the display orientation
                if (((j > i) && ((this.displayOrientation == 0) || (this.displayOrientation == 180))) || ((i > j) && ((this.displayOrientation == 90) || (this.displayOrientation == 270))))
                {
                    // For a 1920x1080 preview at orientation 90, i becomes 1080 and j becomes
                    // 1920; at orientation 0 the sizes stay as given.
                    j = this.previewWidth;
                    i = this.previewHeight;
                }
                else
                {
                    i = this.previewWidth;
                    j = this.previewHeight;
                }
                CameraMatrix.prepareMatrix(this.matrix, this.mirror, this.displayOrientation, i, j);
                // i and j now become the margins that center the preview box in the view: a
                // 1080x2000 view around a 1080x1920 box gives offsets 0 and 40.
                i = (getWidth() - i) / 2;
                j = (getHeight() - j) / 2;
                canvas.save();
                // The matrix gains +rotation while the canvas turns by -rotation; save and restore
                // keep the canvas turn from outlasting this pass.
                this.matrix.postRotate(this.rotation);
                canvas.rotate(-this.rotation);
                for (int k = 0; k < this.faces.length; k++) {
                    // Faces scoring under 50 are skipped; Camera.Face scores run from 1 to 100.
                    if (this.faces[k].score >= 50)
                    {
                        this.faceRect.set(this.faces[k].rect);
                        this.matrix.mapRect(this.faceRect);
                        this.paint.setColor(this.currentColor);
                        // The offset is applied after mapping, so it shifts the already mapped
                        // rectangle by the centering margins.
                        this.faceRect.offset(i, j);
                        canvas.drawOval(this.faceRect, this.paint);
                    }
                }
                canvas.restore();
            }
        }
        super.onDraw(canvas);
    }

    public void setBlockDraw(boolean blockDraw)
    {
        this.blockDraw = blockDraw;
    }

    public void setDisplayOrientation(int displayOrientation)
    {
        this.displayOrientation = displayOrientation;
    }

    /**
     * Size of the preview that the faces are found in; onDraw turns it to match the display
     * orientation.
     */
    public void setPreviewSize(int previewWidth, int previewHeight)
    {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    public void setFaces(Camera.Face[] newFaces)
    {
        if (!this.frozen)
        {
            // Only a change between no faces and some faces is delayed by 70 ms. Repeated calls
            // inside that window just replace pendingFaces without requeuing, so the last result
            // wins. When faces is still null, this branch is skipped.
            if ((this.faces != null) && ((newFaces.length > 0) && (this.faces.length == 0) || ((newFaces.length == 0) && (this.faces.length > 0))))
            {
                this.pendingFaces = newFaces;
                if (!this.messageScheduled)
                {
                    this.messageScheduled = true;
                    this.handler.sendEmptyMessageDelayed(SHOW_PENDING_FACES, 70L);
                }

            }
            else
            {
                // Any other update cancels a queued delayed result, so that result cannot later
                // overwrite these newer faces.
                if (this.messageScheduled)
                {
                    this.messageScheduled = false;
                    this.handler.removeMessages(SHOW_PENDING_FACES);
                }
                this.faces = newFaces;
                invalidate();
            }
        }
    }

    public void setMirror(boolean mirror)
    {
        this.mirror = mirror;
    }
}
