package com.rentanex.drivedroid.core;

/**
 * Gives access to a shared T, either directly or through a Reference.
 */
public interface Instance<T extends Destroyable> {
    T instance();
    Reference<T> reference();
    void dereference();
}
