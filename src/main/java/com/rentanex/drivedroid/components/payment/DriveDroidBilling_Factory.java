/*
 * Dagger factory for DriveDroidBilling. get delegates to provide, which calls the static
 * newInstance. newInstance reads the Context provider and passes the Context to the
 * DriveDroidBilling constructor. create wraps a given Context provider in a new factory.
 */
package com.rentanex.drivedroid.components.payment;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DriveDroidBilling_Factory implements Factory<DriveDroidBilling> {
    private final Provider<Context> contextProvider;

    public DriveDroidBilling_Factory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public DriveDroidBilling provide() {
        return newInstance(contextProvider);
    }

    @Override
    public DriveDroidBilling get() {
        return provide();
    }

    public static DriveDroidBilling newInstance(Provider<Context> contextProvider) {
        // The provider is read on every call, so each get constructs a separate DriveDroidBilling.
        return new DriveDroidBilling(contextProvider.get());
    }

    public static DriveDroidBilling_Factory create(Provider<Context> contextProvider) {
        return new DriveDroidBilling_Factory(contextProvider);
    }
}
