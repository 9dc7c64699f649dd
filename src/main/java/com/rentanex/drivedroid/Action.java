package com.rentanex.drivedroid;

/**
 * A functional interface representing a method that consumes value
 * without returning a result
 *
 * @param <T> The type of the value
 */
public interface Action<T> {
    /**
     * Invoke the action with the given parameter
     *
     * @param parameter The parameter to use
     */
    void accept(T parameter);
}
