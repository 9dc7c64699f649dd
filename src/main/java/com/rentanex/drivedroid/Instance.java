/*
 * T must be Destroyable; callers take a Reference through acquire.
 */
package com.rentanex.drivedroid;

/**
 * A shared value handed out through counted references.
 */
public interface Instance<T extends Destroyable> {
	Reference<T> acquire();

	T get();

	void release();
}
