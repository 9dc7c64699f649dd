/*
 * Checked exception that pairs a message with the RootShell result of the command that failed.
 */
package com.rentanex.drivedroid;

public class CommandException extends Exception {
    RootShell.Result result;

    public CommandException(String message, RootShell.Result result) {
        super(message);

        this.result = result;
    }
}
