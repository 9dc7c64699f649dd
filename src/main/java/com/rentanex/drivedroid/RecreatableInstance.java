/*
 * Lazily creates an instance on the first acquire and counts outstanding References. When the last
 * one is released, it destroys and clears the instance, so a later acquire builds a new one.
 */
package com.rentanex.drivedroid;

public abstract class RecreatableInstance<T extends Destroyable> implements Instance<T> {
    private T instance = null;
    private int refCount = 0;

    protected abstract T createInstance();

    @Override
    public final synchronized Reference<T> acquire() {
        if (instance == null) {
            instance = createInstance();
        }
        refCount++;
        return new Reference<T>(this);
    }

    @Override
    public final synchronized T get() {
        // Returns null while no Reference is held.
        return instance;
    }

    @Override
    public final synchronized void release() {
        refCount--;
        if (refCount == 0) {
            instance.destroy();
            instance = null;
        } else if (refCount < 0) {
            throw new RuntimeException("Unreferenced twice!");
        }
    }
}
