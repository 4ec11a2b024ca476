/*
 * Interpolates ints linearly, truncating: fraction 0.5 from 0 to 3 gives 1.
 */
package com.c.animation;

public class IntEvaluator implements Evaluator<Integer> {

	@Override
	public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
		int start = startValue;
		return (int) (start + fraction * (endValue - start));
	}
}
