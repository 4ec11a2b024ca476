package me.velvofen.camera2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Self-timer display. At rest it shows the chosen seconds beside the shutter button; while
 * counting it shows the seconds left, large, in the middle, and ticks once a second unless silent.
 */
public class CountDownView extends View {

    public interface CountDownListener {
        void onCountDownFinished();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint bigPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint smallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect buttonBounds = new Rect();
    private CountDownListener listener;
    private ToneGenerator toneGenerator;
    private int countDownSecs;
    private int remainingSecs;
    private boolean silent;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remainingSecs--;
            if (remainingSecs <= 0) {
                remainingSecs = 0;
                invalidate();
                if (listener != null) {
                    listener.onCountDownFinished();
                }
                return;
            }
            beep();
            invalidate();
            handler.postDelayed(this, 1000L);
        }
    };

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        bigPaint.setColor(Color.WHITE);
        bigPaint.setTextAlign(Paint.Align.CENTER);
        bigPaint.setTextSize(120 * density);
        bigPaint.setShadowLayer(4 * density, 0, 0, Color.BLACK);
        smallPaint.setColor(Color.WHITE);
        smallPaint.setTextAlign(Paint.Align.LEFT);
        smallPaint.setTextSize(12 * density);
    }

    public void setCountDownFinishedListener(CountDownListener listener) {
        this.listener = listener;
    }

    /**
     * The shutter button's bounds in this view's coordinates; the chosen seconds are drawn at its
     * top right.
     */
    public void setButtonBounds(int left, int top, int right, int bottom) {
        buttonBounds.set(left, top, right, bottom);
        invalidate();
    }

    /**
     * The seconds shown at rest; 0 or less shows nothing.
     */
    public void setCountDownSecs(int secs) {
        countDownSecs = secs;
        invalidate();
    }

    public boolean isCountingDown() {
        return remainingSecs > 0;
    }

    /**
     * Counts down from secs; the listener is told when it reaches 0. A count already running is
     * replaced.
     */
    public void startCountDown(int secs, boolean silent) {
        handler.removeCallbacks(tick);
        this.silent = silent;
        remainingSecs = secs;
        if (secs <= 0) {
            invalidate();
            return;
        }
        beep();
        invalidate();
        handler.postDelayed(tick, 1000L);
    }

    /**
     * Stops a running count without telling the listener.
     */
    public void cancel() {
        handler.removeCallbacks(tick);
        remainingSecs = 0;
        invalidate();
    }

    private void beep() {
        if (silent) {
            return;
        }
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 80);
        }
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (remainingSecs > 0) {
            float y = getHeight() / 2f - (bigPaint.descent() + bigPaint.ascent()) / 2f;
            canvas.drawText(String.valueOf(remainingSecs), getWidth() / 2f, y, bigPaint);
        } else if (countDownSecs > 0 && !buttonBounds.isEmpty()) {
            canvas.drawText(countDownSecs + "s", buttonBounds.right, buttonBounds.top - smallPaint.ascent(), smallPaint);
        }
    }
}
