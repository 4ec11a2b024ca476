package com.c.animation;

import android.view.animation.Interpolator;

/**
 * One value of an animation at a fraction of its duration. A keyframe made without a value has
 * hasValue false; its value is taken from the target when the animation starts.
 */
public abstract class Keyframe {

	float fraction;
	boolean hasValue = false;
	Interpolator interpolator = null;

	public static Keyframe ofInt(float fraction, int value) {
		return new IntKeyframe(fraction, value);
	}

	public static Keyframe ofInt(float fraction) {
		return new IntKeyframe(fraction);
	}

	public abstract Object getValue();

	public abstract Keyframe copy();

	public Interpolator getInterpolator() {
		return interpolator;
	}

	static class IntKeyframe extends Keyframe {

		int value;

		IntKeyframe(float fraction, int value) {
			this.fraction = fraction;
			this.value = value;
			hasValue = true;
		}

		IntKeyframe(float fraction) {
			this.fraction = fraction;
		}

		@Override
		public Object getValue() {
			return value;
		}

		@Override
		public IntKeyframe copy() {
			IntKeyframe copy = hasValue ? new IntKeyframe(fraction, value) : new IntKeyframe(fraction);
			copy.interpolator = interpolator;
			return copy;
		}
	}
}
