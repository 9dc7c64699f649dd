/*
 * Generic callback that takes one argument and returns nothing.
 */
package com.rentanex.drivedroid.core;

public interface Action<T> {
	void call(T arg);
}
