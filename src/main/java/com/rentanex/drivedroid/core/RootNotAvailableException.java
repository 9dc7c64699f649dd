/*
 * Unchecked exception raised when a root shell cannot be started or its output stream ends.
 */
package com.rentanex.drivedroid.core;

public class RootNotAvailableException extends RuntimeException {
    private static final long serialVersionUID = -3188585905400075070L;

    public RootNotAvailableException() {
        super("Could not acquire root");
    }
}
