package com.motion.util;

/**
 * The object whose properties com.c.animation animates. Its setters and getters are found by
 * property name, so the type itself declares nothing.
 */
public interface AnimationTarget {
}
