/*
 * Builds a string of the form className{name=value, ...} from name/value pairs, kept in the order
 * they were added. The pairs live in a singly linked list of value holders. b is an empty head
 * node that is never printed, and c is the current tail, so appending takes constant time and the
 * first pair needs no special case. Both a overloads go through b, which returns the helper so
 * calls can be chained. toString walks the list from the node after the head. For example, a
 * helper for "Foo" given a("x", 1) and then a("y", null) prints Foo{x=1, y=null}.
 */
package com.google.common.base;

import javax.annotation.Nullable;

@Deprecated
public final class Objects$ToStringHelper {
    private Objects$ToStringHelper$ValueHolder b = new Objects$ToStringHelper$ValueHolder((byte) 0);
    private Objects$ToStringHelper$ValueHolder c = this.b;
    private final String a;
    private boolean d = false;

    // package-private entry point for the private constructor
    Objects$ToStringHelper(String className, byte ignored) {
        this(className);
    }

    private Objects$ToStringHelper(String className) {
        this.a = Preconditions.checkNotNull(className);
    }

    public final Objects$ToStringHelper a(String name, @Nullable Object value) {
        return b(name, value);
    }

    public final Objects$ToStringHelper a(String name, int value) {
        return b(name, String.valueOf(value));
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(32).append(this.a).append('{');
        String separator = "";
        for (Objects$ToStringHelper$ValueHolder holder = this.b.next; holder != null; holder = holder.next) {
            builder.append(separator);
            separator = ", ";
            if (holder.name != null) {
                builder.append(holder.name).append('=');
            }
            builder.append(holder.value);
        }
        return builder.append('}').toString();
    }

    private Objects$ToStringHelper b(String name, @Nullable Object value) {
        Objects$ToStringHelper$ValueHolder holder = new Objects$ToStringHelper$ValueHolder((byte) 0);
        Objects$ToStringHelper$ValueHolder previous = this.c;
        previous.next = holder;
        this.c = holder;
        holder.value = value;
        holder.name = Preconditions.checkNotNull(name);
        return this;
    }
}
