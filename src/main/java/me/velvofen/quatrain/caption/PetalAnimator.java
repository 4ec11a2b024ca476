/*
 * Animates falling, spinning petal sprites inside a bounds rectangle. An infinitely repeating
 * ValueAnimator serves only as a frame clock: on each tick every particle moves by the elapsed
 * wall-clock time, and then the FrameListener is called. draw() renders the current positions with
 * bitmaps fetched from CaptionRenderer.
 */
package me.velvofen.quatrain.caption;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;

import me.velvofen.quatrain.widget.Particle;

public class PetalAnimator {
    public interface FrameListener {
        void onFrame();
    }

    /**
     * addPetals and reset keep this equal to petals.size(), and the loops use it as their bound.
     */
    int petalCount = 0;

    ArrayList<Particle> petals = new ArrayList<Particle>();

    ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);

    long lastFrameTime;

    Matrix matrix = new Matrix();

    private RectF bounds;

    private FrameListener frameListener;

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            long currentTime = System.currentTimeMillis();
            // Seconds since the previous tick; for example, 16 ms gives 0.016, so a fallSpeed of
            // 200 moves a petal 3.2 pixels.
            float dt = (float) (currentTime - lastFrameTime) / 1000;
            lastFrameTime = currentTime;

            for (int i = 0; i < petalCount; i++) {
                Particle p = petals.get(i);
                p.positionY += dt * p.fallSpeed;

                // A petal that falls past the bottom restarts one petal height above the top edge,
                // so it slides back into view.
                if (p.positionY > bounds.height()) {
                    p.positionY = 0 - p.height;
                }

                p.rotation += dt * p.spinSpeed;
            }
            if (frameListener != null) {
                frameListener.onFrame();
            }
        }
    };

    public PetalAnimator(FrameListener l, RectF bounds) {
        this.bounds = bounds;

        animator.addUpdateListener(updateListener);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(2000);
        frameListener = l;
    }

    private void stop() {
        animator.removeUpdateListener(updateListener);
        animator.cancel();
    }

    public void addPetals(int count, Context context, String frameId) {

        // 超过30个粒子后不再添加
        if (petalCount > 30) {
            return;
        }

        for (int i = 0; i < count; i++) {
            // frameIndex cycles through CaptionRenderer.snowFrames; with 3 frames, petals get 0,
            // 1, 2, 0, and so on.
            Particle p = Particle.create(context, bounds.width(), frameId, i % CaptionRenderer.snowFrames.length);
            petals.add(p);
        }
        petalCount += count;
    }

    public void draw(Context context, Canvas canvas, String frameId) {
        for (int i = 0; i < petalCount; i++) {
            Particle p = petals.get(i);
            // Rotates about the petal's center: move the center to the origin, rotate, then move
            // the petal to its position.
            matrix.setTranslate(-p.width / 2, -p.height / 2);
            matrix.postRotate(p.rotation);
            matrix.postTranslate(p.width / 2 + p.positionX, p.height / 2 + p.positionY);

            Bitmap bitmap = CaptionRenderer.getInstance().loadScaledBitmap(context, frameId, p.frameIndex, p.width);
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    public boolean isFull() {
        if (petalCount > 30) {
            return true;
        }
        return false;
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    public void reset() {
        this.stop();
        petals.clear();
        petalCount = 0;
    }

    public int getPetalCount() {
        return petalCount;
    }

    public void start() {
        // Resetting the timestamp keeps the first dt from counting the time the animator was
        // stopped.
        lastFrameTime = System.currentTimeMillis();
        animator.addUpdateListener(updateListener);
        animator.start();
    }
}
