/*
 * Dagger factory that builds a new Preferences on every get call, asking the provider for a
 * Context each time; nothing is cached here.
 */
package com.rentanex.drivedroid;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Preferences_Factory implements Factory<Preferences> {
    private final Provider<Context> contextProvider;

    private Preferences_Factory(Provider<Context> contextProvider) {
        // The null check runs only when Java assertions are enabled.
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public static Factory<Preferences> create(Provider<Context> contextProvider) {
        return new Preferences_Factory(contextProvider);
    }

    @Override
    public final Preferences get() {
        return new Preferences(this.contextProvider.get());
    }
}
