/*
 * Binds a property name to a keyframe set of animation values. create builds an IntPropertyHolder,
 * whose constructor stores the name and calls the overridden setIntValues, so both the generic
 * keyframeSet and the typed intKeyframeSet are filled. copy clones the holder field by field and
 * then gives the clone its own keyframe copy, while the int subclass re-points its typed reference
 * at that copy.
 */
package com.c.animation;

import com.motion.util.AnimationTarget;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PropertyHolder implements Cloneable {

	/**
	 * The name of the property for which to animate values.
	 */
	String propertyName;

	/**
	 * The type of values supplied to this animation, set by setIntValues().
	 */
	Class valueType;

	final Object[] tempArgs = new Object[1];

	protected AnimationTarget target;

	Method getter = null;

	private Method setter = null;

	/**
	 * The keyframes specifying the animation values for the property.
	 */
	KeyframeSet keyframeSet = null;

	private Object value;

	/**
	 * The type evaluator used to calculate the animated values of this
	 * animation.
	 */
	private Evaluator evaluator;
	
	private static Class[] floatCompatibleTypes = { float.class, Float.class,
		double.class, int.class, Double.class, Integer.class };

	private static Class[] intCompatibleTypes = { int.class, Integer.class,
			float.class, double.class, Float.class, Double.class };

	private static Class[] doubleCompatibleTypes = { double.class,
			Double.class, float.class, int.class,
			Float.class, Integer.class };

	static class IntPropertyHolder extends PropertyHolder {

		int animatedInt;

		IntKeyframeSet intKeyframeSet;

		public IntPropertyHolder(String propertyName, int... values) {
			super(propertyName);
			setIntValues(values);
		}

		@Override
		public PropertyHolder copy() {
			return copyIntHolder();
		}

		@Override
		public void setIntValues(int... values) {
			// The base call replaces keyframeSet, so the typed reference must be refreshed after
			// it or it would still point at the old set.
			super.setIntValues(values);
			intKeyframeSet = (IntKeyframeSet) keyframeSet;
		}

		@Override
		Object getAnimatedValue() {
			return animatedInt;
		}

		@Override
		public Object clone() {
			return copyIntHolder();
		}

		public IntPropertyHolder copyIntHolder() {
			IntPropertyHolder clone = (IntPropertyHolder) super.copy();
			// super.copy gave the clone a new keyframeSet, but intKeyframeSet was copied by
			// reference and still names the source's set until this line.
			clone.intKeyframeSet = (IntKeyframeSet) clone.keyframeSet;
			return clone;
		}

	}

	/*
	 * Caches of setter and getter methods, keyed by class and then by
	 * property name.
	 */
	private static final HashMap<Class, HashMap<String, Method>> propertySetters = new HashMap<Class, HashMap<String, Method>>();
	private static final HashMap<Class, HashMap<String, Method>> propertyGetters = new HashMap<Class, HashMap<String, Method>>();

	private static final Evaluator intEvaluator = new IntEvaluator();
	private static final Evaluator floatEvaluator = new FloatEvaluator();

	final ReentrantReadWriteLock valuesLock = new ReentrantReadWriteLock();

	private PropertyHolder(String propertyName) {
		this.propertyName = propertyName;
	}

	public static PropertyHolder create(String propertyName, int... values) {
		return new IntPropertyHolder(propertyName, values);
	}

	public PropertyHolder copy() {
		try {
			// Object.clone is shallow, so getter, setter, tempArgs, valuesLock and value are
			// shared with the source, and only keyframeSet is copied anew. keyframeSet must
			// already be set, or the copy call throws.
			PropertyHolder clone = (PropertyHolder) super.clone();
			clone.propertyName = propertyName;
			clone.target = target;
			clone.keyframeSet = keyframeSet.copy();
			clone.evaluator = evaluator;
			return clone;
		} catch (CloneNotSupportedException e) {
			// Not reached, since the class implements Cloneable; callers would otherwise receive
			// null.
			return null;
		}
	}

	public void setIntValues(int... values) {
		valueType = int.class;
		keyframeSet = KeyframeSet.ofInt(values);
	}

	public String getPropertyName() {
		return propertyName;
	}

	Object getAnimatedValue() {
		return value;
	}

	@Override
	public Object clone() {
		return this.copy();
	}

	@Override
	public String toString() {
		return propertyName + ": " + keyframeSet.toString();
	}

}
