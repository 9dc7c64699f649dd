/*
 * instance() returns null until register is called; a later register replaces the earlier one.
 */
package com.rentanex.drivedroid.core;

/**
 * Holds the app's SharedInterface, registered at start.
 */
public final class SharedHelper {
	private static SharedInterface instance;

	private SharedHelper() {
	}

	public static void register(SharedInterface shared) {
		instance = shared;
	}

	public static SharedInterface instance() {
		return instance;
	}
}
