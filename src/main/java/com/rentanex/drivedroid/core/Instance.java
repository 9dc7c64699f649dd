/*
 * Declares access to a Destroyable value, its Reference, and its release.
 */
package com.rentanex.drivedroid.core;

import com.rentanex.drivedroid.Reference;

public interface Instance<T extends com.rentanex.drivedroid.Destroyable> {
    T instance();
    Reference<T> reference();
    void dereference();
}
