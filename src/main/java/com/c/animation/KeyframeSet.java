/*
 * Holds an ordered list of animation keyframes, caches the first and last, and takes its
 * interpolator from the last. ofInt spreads int values over fractions 0 to 1, and copy deep-copies
 * each keyframe.
 */
package com.c.animation;

import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Arrays;

class KeyframeSet {

	int keyframeCount;
	ArrayList<Keyframe> keyframes;
	Keyframe first;
	Keyframe last;
	Interpolator interpolator;

	public KeyframeSet(Keyframe... keyframes) {

		this.keyframeCount = keyframes.length;
		this.keyframes = new ArrayList<Keyframe>();
		this.keyframes.addAll(Arrays.asList(keyframes));
		// At least one keyframe is needed, since an empty argument makes get(0) throw.
		this.first = this.keyframes.get(0);
		this.last = this.keyframes.get(this.keyframeCount - 1);
		this.interpolator = this.last.getInterpolator();
	}

	public static KeyframeSet ofInt(int... values) {
		int numKeyframes = values.length;
		Keyframe.IntKeyframe keyframes[] = new Keyframe.IntKeyframe[Math.max(
				numKeyframes, 2)];
		// One value gives a start keyframe at 0 with no value and that value at 1. n values sit at
		// i/(n-1), so 10, 20, 30 land at 0, 0.5 and 1. No values make values[0] throw.
		if (numKeyframes == 1) {
			keyframes[0] = (Keyframe.IntKeyframe) Keyframe.ofInt(0f);
			keyframes[1] = (Keyframe.IntKeyframe) Keyframe.ofInt(1f, values[0]);
		} else {
			keyframes[0] = (Keyframe.IntKeyframe) Keyframe.ofInt(0f, values[0]);
			for (int i = 1; i < numKeyframes; ++i) {
				keyframes[i] = (Keyframe.IntKeyframe) Keyframe.ofInt((float) i
						/ (numKeyframes - 1), values[i]);
			}
		}
		return new IntKeyframeSet(keyframes);
	}

	public KeyframeSet copy() {
		ArrayList<Keyframe> keyframes = this.keyframes;
		int numKeyframes = this.keyframes.size();
		Keyframe[] newKeyframes = new Keyframe[numKeyframes];
		for (int i = 0; i < numKeyframes; ++i) {
			newKeyframes[i] = keyframes.get(i).copy();
		}
		return new KeyframeSet(newKeyframes);
	}

	@Override
	public Object clone() {
		return this.copy();
	}

	@Override
	public String toString() {
		String returnVal = " ";
		for (int i = 0; i < keyframeCount; ++i) {
			returnVal += keyframes.get(i).getValue() + "  ";
		}
		return returnVal;
	}

}
