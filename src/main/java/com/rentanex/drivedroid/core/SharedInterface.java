/*
 * The type that SharedHelper.register accepts; its one method returns a Class.
 */
package com.rentanex.drivedroid.core;

/**
 * What the app hands the core module: its main activity.
 */
public interface SharedInterface {
	Class getMainActivityClass();
}
