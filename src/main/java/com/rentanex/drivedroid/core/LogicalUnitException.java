/*
 * Checked exception for a logical unit whose image could not be changed.
 */
package com.rentanex.drivedroid.core;

public class LogicalUnitException extends Exception
{

	public LogicalUnitException(String message) {
		super(message);
	}

}
