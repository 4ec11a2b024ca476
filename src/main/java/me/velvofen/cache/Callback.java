/*
 * Declares a callback type with one method that takes and returns nothing.
 */
package me.velvofen.cache;

public interface Callback {
	public void call();
}
