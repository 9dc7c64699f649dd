/*
 * Checked exception that carries only a message.
 */
package com.rentanex.drivedroid;

public class LogicalUnitException extends Exception {
    public LogicalUnitException(String message) {
        super(message);
    }
}
