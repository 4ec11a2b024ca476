package com.c.animation;

/**
 * A KeyframeSet of int keyframes. Its copy is an IntKeyframeSet too, which
 * PropertyHolder.IntPropertyHolder relies on.
 */
class IntKeyframeSet extends KeyframeSet {

	public IntKeyframeSet(Keyframe.IntKeyframe... keyframes) {
		super(keyframes);
	}

	@Override
	public IntKeyframeSet copy() {
		int numKeyframes = keyframes.size();
		Keyframe.IntKeyframe[] newKeyframes = new Keyframe.IntKeyframe[numKeyframes];
		for (int i = 0; i < numKeyframes; ++i) {
			newKeyframes[i] = (Keyframe.IntKeyframe) keyframes.get(i).copy();
		}
		return new IntKeyframeSet(newKeyframes);
	}
}
