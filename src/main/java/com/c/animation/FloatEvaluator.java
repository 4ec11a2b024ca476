/*
 * Interpolates linearly in float: fraction 0.25 from 0 to 8 gives 2.0.
 */
package com.c.animation;

public class FloatEvaluator implements Evaluator<Number> {

	@Override
	public Float evaluate(float fraction, Number startValue, Number endValue) {
		float start = startValue.floatValue();
		return start + fraction * (endValue.floatValue() - start);
	}
}
