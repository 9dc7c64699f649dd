/*
 * Unchecked exception thrown when a root shell cannot be started or its output ends.
 */
package com.rentanex.drivedroid;

public class RootNotAvailableException extends RuntimeException {
    public RootNotAvailableException() {
        super("Could not acquire root");
    }
}
