/*
 * Holds either an error or a value, with one constructor for each case.
 */
package com.rentanex.drivedroid;

public class Result<T> {
    public Exception error;
    public T value;

    public Result(Exception error) {
        this.error = error;
        this.value = null;
    }

    public Result(T value) {
        this.error = null;
        this.value = value;
    }
}
