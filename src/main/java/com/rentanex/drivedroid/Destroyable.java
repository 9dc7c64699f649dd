/*
 * Instance accepts only types that implement this, so each shared value can be destroyed.
 */
package com.rentanex.drivedroid;

/**
 * Implemented by objects that need an explicit release call.
 */
public interface Destroyable {
	void destroy();
}
