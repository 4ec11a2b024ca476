/*
 * Runs the rotate tool by animating the transform properties of a StraightenView: 90-degree turns
 * with a fit scale, and mirror flips about the Y and X axes. Each toolbar button starts its local
 * animation and also passes its drawable id to StraightenView.applyOperation. confirm later reads
 * the degree, mirror and angle back from that view and passes them to the host. Every exit
 * restores a RotateState snapshot taken at setup and resets currentAngle and both flip flags, so
 * each session starts from the same transform.
 */
package me.velvofen.edit.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.text.DecimalFormat;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.edit.menu.RotateMenuAdapter;
import me.velvofen.edit.widget.EditFuncLayout;
import me.velvofen.edit.widget.StraightenView;

public class RotateEditor {

    /**
     * Created on the first flipY and reused after that, bound to the view passed in that first
     * call.
     */
    private ObjectAnimator rotationAnimator;
    /**
     * Created on the first flipX and reused after that, bound to the view passed in that first
     * call.
     */
    private ObjectAnimator mirrorAnimator;

    private EditFuncLayout funcLayout;
    private RotateMenuAdapter toolbar;
    private DecimalFormat angleFormat;
    private RotateState rotateState;

    private ImageEditor host;
    private Activity activity;

    /**
     * Attached to every animation started here. Its end callback is empty.
     */
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
        }
    };

    /**
     * All three angle callbacks are empty, so angle changes inside StraightenView cause no action
     * here.
     */
    private StraightenView.OnAngleChangeListener angleListener = new StraightenView.OnAngleChangeListener() {
        @Override
        public void onAngleChangeStart(float angle) {
        }

        @Override
        public void onAngleChangeEnd() {
        }

        @Override
        public void onAngleSnapped(float angle) {
        }
    };

    /**
     * Snapshot of a view's rotation, rotationX, rotationY and scale. It is taken once in initViews
     * and written back by exitRotateMode, so turns and flips from one session do not carry into
     * the next.
     */
    class RotateState {
        private float savedRotationX;
        private float savedRotationY;
        private float savedScaleX;
        private float savedScaleY;
        private float savedRotation;

        public RotateState(View view) {
            savedRotationX = view.getRotationX();
            savedRotationY = view.getRotationY();
            savedScaleX = view.getScaleX();
            savedScaleY = view.getScaleY();
            savedRotation = view.getRotation();
        }

        public void restore(View v) {
            v.setRotationX(savedRotationX);
            v.setRotationY(savedRotationY);
            v.setScaleX(savedScaleX);
            v.setScaleY(savedScaleY);
            v.setRotation(savedRotation);
        }
    }

    public RotateEditor(Activity activity, ImageEditor host) {
        this.host = host;
        this.activity = activity;
        initViews();
    }

    /**
     * A flag is true while the view sits at 0 or 360 degrees on that axis, and false after an odd
     * number of flips. Both start true, are reset on exit, and rotate90 reads them to choose its
     * sign.
     */
    boolean flippedY = true;
    boolean flippedX = true;

    enum RotateDirection {
        CLOCKWISE,
        ANTI_CLOCK
    }

    private LinearInterpolator interpolator = new LinearInterpolator();

    /**
     * Runs after currentAngle has been updated. At a multiple of 180 the image is upright or
     * upside down, so it scales from scale back to 1; otherwise it stands sideways and scales from
     * 1 to scale. The rotation and both scale animators play together for 350 ms with a linear
     * interpolator.
     */
    private void animateScale(ObjectAnimator animator, View view, float scale) {
        ObjectAnimator scaleXAnimator;
        ObjectAnimator scaleYAnimator;
        if (currentAngle%180 == 0) {
            scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", scale, 1.0f);
            scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", scale, 1.0f);
        } else {
            scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, scale);
            scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, scale);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(350L);
        animatorSet.setInterpolator(interpolator);
        animatorSet.addListener(animatorListener);
        animatorSet.start();
    }

    private void flipY(View view) {
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(view, "rotationY", 0, 180.0f);
            rotationAnimator.setDuration(350L);
            rotationAnimator.setInterpolator(interpolator);
            rotationAnimator.addListener(animatorListener);
        }
        // Example: the first call, with flippedY true, animates 0 to 180 and sets the flag false.
        // The next call animates 180 to 360 and sets it true, so each flip adds a further half
        // turn in the same direction.
        float[] values = new float[] {180.0f, 360.0f};
        if (!flippedY) {
            flippedY = true;
        } else {
            values[0] = 0.0f;
            values[1] = 180.0f;
            flippedY = false;
        }
        rotationAnimator.setFloatValues(values);
        rotationAnimator.start();
    }

    /**
     * Rotation in degrees, held as an int. Multiples of 360 collapse to 0, but negative values
     * such as -90 or -270 stay negative.
     */
    private int currentAngle = 0;
    /**
     * Fit scale from computeFitScale, set in enterRotateMode and applied whenever the image stands
     * sideways. It stays 1.0 until enterRotateMode runs.
     */
    private float straightenScale = 1.0f;

    private void rotate90(RotateDirection rotateDirection, View v) {
        // Mirroring along exactly one axis inverts the visible rotation direction
        float delta = (flippedY^flippedX) ? -90.0f : 90.0f;
        // Example: with both flags true, CLOCKWISE gives +90 and ANTI_CLOCK gives -90. After a
        // single flip the two signs swap.
        if (RotateDirection.ANTI_CLOCK.equals(rotateDirection)) {
            delta *= -1.0f;
        }
        // The animator runs from the old angle to the new one, so each turn continues from where
        // the last one ended.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", currentAngle, currentAngle + delta);
        currentAngle += delta;
        animateScale(animator, v, straightenScale);
        // The reset comes after the animator has taken its end value, so a turn that ends at 360
        // still animates the whole quarter.
        if (currentAngle%360 == 0) {
            currentAngle = 0;
        }
    }

    private void flipX(View view) {
        if (mirrorAnimator == null){
            mirrorAnimator = ObjectAnimator.ofFloat(view, "rotationX", 0, -180.0f);
            mirrorAnimator.setDuration(350L);
            mirrorAnimator.setInterpolator(interpolator);
            mirrorAnimator.addListener(animatorListener);
        }
        // Same scheme as flipY but on rotationX with negative angles: 0 to -180, then -180 to
        // -360.
        float[] values = new float[] {-180.0f, -360.0f};
        if (!flippedX) {
            flippedX = true;
        } else {
            values[0] = 0.0f;
            values[1] = -180.0f;
            flippedX = false;
        }
        mirrorAnimator.setFloatValues(values);
        mirrorAnimator.start();
    }

    private void initViews() {
        straightenView = (StraightenView) activity.findViewById(R.id.iv_edit_rotate);
        straightenView.setOnAngleChangeListener(angleListener);

        toolbar = new RotateMenuAdapter(activity.getApplicationContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buttons are identified by the drawable id stored as their tag. An id that
                // matches no case starts no animation but is still passed to applyOperation.
                int id = (Integer)v.getTag();
                switch (id) {
                    case R.drawable.rotate_mirror_vertical_selector:
                        flipY(straightenView);
                        Analytics.onEvent("event_edit_rotate_mirror_horizontal");
                        break;
                    case R.drawable.rotate_mirror_horizon_selector:
                        flipX(straightenView);
                        Analytics.onEvent("event_edit_rotate_mirror_vertical");
                        break;
                    case R.drawable.rotate_clockwise_selector:
                        rotate90(RotateDirection.CLOCKWISE, straightenView);
                        Analytics.onEvent("event_edit_rotate_clockwise");
                        break;
                    case R.drawable.rotate_aniticlock_selector:
                        rotate90(RotateDirection.ANTI_CLOCK, straightenView);
                        Analytics.onEvent("event_edit_rotate_anticlockwise");
                        break;
                }
                // applyOperation receives that drawable id for every button, mirrors included,
                // after the local animation has started.
                straightenView.applyOperation(id);
            }
        });
        // Taken once at setup, before any turn or flip, so exitRotateMode always returns to this
        // transform.
        rotateState = new RotateState(straightenView);

        funcLayout = (EditFuncLayout) activity.findViewById(R.id.edit_func_mode0);
        angleFormat = new DecimalFormat(buildAngleFormat());
    }

    // Appends one decimal place per digit of beginNum
    private String buildAngleFormat() {
        // With beginNum 10 the loop runs for i = 10 and i = 1 and appends two zeros, so the result
        // is "0.00".
        String format = "0.";
        int beginNum = 10;
        for (int i = beginNum; i != 0; i = i/10) {
            format = format + "0";
        }
        return format;
    }

    private StraightenView straightenView;

    private void exitRotateMode() {
        // Hides the view and resets its transform, currentAngle and both flip flags, so the next
        // enterRotateMode starts unrotated and unmirrored.
        straightenView.setVisibility(View.GONE);
        rotateState.restore(straightenView);
        currentAngle = 0;
        flippedY = true;
        flippedX = true;
        host.showBottomMenu();
        host.restoreTitle();
        funcLayout.hideLayout();
    }

    public void cancel() {
        exitRotateMode();
        // Only clears the host's image animation after exit. No rotate edit is added.
        host.clearImageAnimation();
    }

    private EditFuncLayout.AdjustListener funcListener = new EditFuncLayout.AdjustListener() {
        @Override
        public void onDone() {
            host.confirmTool();
        }

        @Override
        public void onCancel() {
            host.cancelTool();
        }

        @Override
        public int getArrayResId() {
            return -1;
        }

        @Override
        public void onItemSelected(int position) {
        }

        @Override
        public void onProgressChanged(int menuIndex, int progress) {
        }
    };

    public void enterRotateMode(final int bitmapWidth, final int bitmapHeight) {
        // Each time the tool opens, the view's bitmap comes from the host's current image and the
        // fit scale comes from the given size.
        straightenView.setBitmap(host.getBitmap());
        straightenView.setVisibility(View.VISIBLE);
        straightenScale = straightenView.computeFitScale(bitmapWidth, bitmapHeight);
        host.hideBottomMenu();
        funcLayout.setTitle(R.string.edit_rotate_title_name);
        funcLayout.setupMenu(-4, toolbar, funcListener);
    }

    public void confirm() {
        exitRotateMode();
        host.clearImageAnimation();

        int degree = straightenView.getCurDegree();
        boolean mirrored = straightenView.isMirrored();
        // The angle's sign is flipped when the image is mirrored.
        float angle = straightenView.getCurAngle();
        if (mirrored) {
            angle = -angle;
        }
        // Example: no turn, no mirror and a 0 angle add nothing. If any one of them is set, a
        // rotate edit is added with the view's current scale.
        if ((degree == 0) && !mirrored && angle == 0) {
            return;
        }
        host.addRotateEdit(degree, mirrored, angle, straightenView.getCurScale());
    }

    public void release() {
        if (straightenView != null) {
            straightenView.reset();
        }
        activity = null;
        host = null;
    }
}
