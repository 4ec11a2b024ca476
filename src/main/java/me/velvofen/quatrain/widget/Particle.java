package me.velvofen.quatrain.widget;

import android.content.Context;

import java.util.Random;

/**
 * One falling petal: where it is, how it turns and how fast it falls. frameIndex is the index of
 * its picture in CaptionRenderer.snowFrames; width and height are its size in pixels.
 */
public class Particle {
    private static final Random random = new Random();

    public float positionX;
    public float positionY;
    public float fallSpeed;
    public float rotation;
    public float spinSpeed;
    public int width;
    public int height;
    public int frameIndex;

    /**
     * A petal of 12 to 28 dp somewhere across boundsWidth, starting above the top so it falls in.
     * Speeds are per second: 40 to 120 dp down and up to 90 degrees of turn either way.
     */
    public static Particle create(Context context, float boundsWidth, String frameId, int frameIndex) {
        float density = context.getResources().getDisplayMetrics().density;
        Particle p = new Particle();
        p.width = (int) ((12 + random.nextInt(17)) * density);
        p.height = p.width;
        p.positionX = random.nextFloat() * Math.max(0, boundsWidth - p.width);
        p.positionY = -p.height - random.nextFloat() * boundsWidth;
        p.fallSpeed = (40 + random.nextInt(81)) * density;
        p.rotation = random.nextFloat() * 360;
        p.spinSpeed = random.nextFloat() * 180 - 90;
        p.frameIndex = frameIndex;
        return p;
    }
}
