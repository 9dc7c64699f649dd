package com.rentanex.drivedroid.core;

/**
 * Implemented by objects that need an explicit release call.
 */
public interface Destroyable {
	public void destroy();
}
