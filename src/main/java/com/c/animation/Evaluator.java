package com.c.animation;

/**
 * Works out the value at a fraction (0 to 1) of the way from a start value to an end value.
 */
public interface Evaluator<T> {

	T evaluate(float fraction, T startValue, T endValue);
}
