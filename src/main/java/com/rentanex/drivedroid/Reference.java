/*
 * One-shot handle on an Instance: get delegates to the owner until destroy, and destroy releases
 * the owner once.
 */
package com.rentanex.drivedroid;

public class Reference<T extends Destroyable> implements Destroyable {
    private Instance<T> owner;
    private boolean destroyed;

    public Reference(Instance<T> owner) {
        this.owner = owner;
        this.destroyed = false;
    }

    public final T get() {
        if (destroyed) {
            throw new RuntimeException("Reference is destroyed");
        }
        return owner.get();
    }

    @Override
    public final void destroy() {
        if (this.destroyed) {
            throw new RuntimeException("Reference was destroyed!");
        }
        owner.release();
        // The flag is set after release, so later get or destroy calls on this handle throw.
        this.destroyed = true;
    }
}
