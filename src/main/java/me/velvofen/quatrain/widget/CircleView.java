/*
 * Draws a circle of fixed radius centered on the canvas and fills it with either a solid color or
 * a bitmap shader scaled to the circle's bounds. A thin grey ring is drawn on top, and an extra
 * white and orange double ring is added when the view is active. setShaderData replaces the fill
 * description and resets the fill paint, and onDraw then recomputes the bounds, picks the fill
 * from the shader type and draws. Both setters call invalidate so that the next draw shows the
 * change.
 */
package me.velvofen.quatrain.widget;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.solsator.sdk.util.ScreenUtils;

import me.velvofen.quatrain.model.ShaderData;
import me.velvofen.quatrain.model.ShaderType;
import me.velvofen.quatrain.loader.ShaderLoader;

public class CircleView extends View {
    // circle radius
    private int radius = 0;
    // the inner circle radius
    private int innerRadius = -1;
    // paint for the background color
    private Paint fillPaint = null;
    // outer stroke
    private Paint strokePaint;
    // bounds for the circle
    private Rect bounds;
    // switch to control the border style
    private boolean active = false;
    // border Paint
    private Paint borderPaint;
    // Data of the shader and the type of the shader
    private ShaderData shaderData;
    // local matrix to configure the drawing shader's vision
    private Matrix shaderMatrix;

    public CircleView(Context context) {
        super(context);
        initPaints();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints(){
        // The radius is fixed at 20dp here, and nothing in this class changes it afterwards.
        radius = ScreenUtils.dp2px(getContext(), 20.0F);
        fillPaint = new Paint();
        bounds = new Rect();
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xffeaeaea);
        strokePaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1.0F));

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xffeaeaea);

        shaderData = new ShaderData();
        shaderMatrix = new Matrix();
    }

    public void setShaderData(ShaderData data) {
        shaderData.copyFrom(data);
        // Resetting removes any shader left over from an earlier bitmap fill, so a later color
        // fill is not drawn with the old shader.
        fillPaint.reset();
        fillPaint.setAntiAlias(true);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds are a square of side 2*radius centered on the canvas. For example, a 100x60
        // canvas with radius 20 gives left 30, top 10, right 70 and bottom 50.
        bounds.set((canvas.getWidth() - radius * 2)/2, (canvas.getHeight() - radius * 2)/2,
                (canvas.getWidth() + radius * 2)/2, (canvas.getHeight() + radius * 2)/2);

        // -1 marks the inner radius as not yet computed. It is computed on the first draw and then
        // reused for every later draw.
        if (innerRadius == -1) {
            // calculate the inner circle radius
            innerRadius = Math.min((bounds.height() - (int)strokePaint.getStrokeWidth())/2,
                    (bounds.width() - (int)strokePaint.getStrokeWidth())/2);
        }
        if (shaderData.getType() == ShaderType.COLOR) {
            fillPaint.setColor(shaderData.getColor());
        } else {
            BitmapShader shader = ShaderLoader.getInstance().getShader(getContext(), shaderData.getResId());
            Rect bitmapRect = ShaderLoader.getInstance().getBitmapRect(getContext(), shaderData.getResId());
            // Scales the bitmap so that its full width and height map onto the bounds. For
            // example, 40-pixel bounds over a 200-pixel-wide bitmap gives a scale of 0.2.
            float scaleX = bounds.width() * 1f / bitmapRect.width();
            float scaleY = bounds.height() * 1f / bitmapRect.height();

            // build the matrix transform
            shaderMatrix.reset();
            shaderMatrix.postScale(scaleX, scaleY);
            shader.setLocalMatrix(shaderMatrix);
            fillPaint.setShader(shader);
        }
        // The fill uses radius, while the grey ring uses innerRadius, which sits half a stroke
        // inside the bounds. For example, 40-pixel bounds with a 2-pixel stroke give an inner
        // radius of 19.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, fillPaint);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), innerRadius, strokePaint);

        if (active) {
            // draw the inner white border
            int whiteStrokeWidth = ScreenUtils.dp2px(getContext(), 1.0F);
            // borderPaint is shared by both rings, so its width and color are set again before
            // each ring is drawn.
            borderPaint.setStrokeWidth(whiteStrokeWidth);
            borderPaint.setColor(0xffffffff);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius + whiteStrokeWidth, borderPaint);
            // draw the outer orange border
            int borderStrokeWidth = ScreenUtils.dp2px(getContext(), 1.0F);
            borderPaint.setColor(0xffffa000);
            borderPaint.setStrokeWidth(borderStrokeWidth);
            // The orange ring sits one more stroke width outside the white one, so both rings lie
            // outside the filled circle.
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius + whiteStrokeWidth + borderStrokeWidth, borderPaint);

        }
    }

    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }
}
