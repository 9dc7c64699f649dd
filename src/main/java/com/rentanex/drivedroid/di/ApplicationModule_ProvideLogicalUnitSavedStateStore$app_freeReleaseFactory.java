/*
 * Dagger factory that supplies a LogicalUnitSavedStateStore built from an
 * AndroidLogicalUnitSavedStateStore. get calls provide, and provide passes the module and the
 * store provider to provideWithProvider. That method reads one AndroidLogicalUnitSavedStateStore
 * and hands it to the module's logicalUnitSavedStateStore method. create wraps a module and a
 * provider in a new factory.
 */
package com.rentanex.drivedroid.di;

import com.rentanex.drivedroid.system.usb.AndroidLogicalUnitSavedStateStore;
import com.rentanex.drivedroid.system.usb.LogicalUnitSavedStateStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideLogicalUnitSavedStateStore$app_freeReleaseFactory implements Factory<LogicalUnitSavedStateStore> {
    private final ApplicationModule applicationModule;
    private final Provider<AndroidLogicalUnitSavedStateStore> storeProvider;

    public ApplicationModule_ProvideLogicalUnitSavedStateStore$app_freeReleaseFactory(ApplicationModule applicationModule, Provider<AndroidLogicalUnitSavedStateStore> storeProvider) {
        this.applicationModule = applicationModule;
        this.storeProvider = storeProvider;
    }

    public LogicalUnitSavedStateStore provide() {
        return provideWithProvider(applicationModule, storeProvider);
    }

    @Override
    public LogicalUnitSavedStateStore get() {
        return provide();
    }


    public static LogicalUnitSavedStateStore provideWithProvider(ApplicationModule applicationModule, Provider<AndroidLogicalUnitSavedStateStore> storeProvider) {
        // The store provider is read at each call, so sharing across calls is decided by that
        // provider's binding and not by this factory.
        return provideLogicalUnitSavedStateStore(applicationModule, storeProvider.get());
    }


    public static ApplicationModule_ProvideLogicalUnitSavedStateStore$app_freeReleaseFactory create(ApplicationModule applicationModule, Provider<AndroidLogicalUnitSavedStateStore> storeProvider) {
        return new ApplicationModule_ProvideLogicalUnitSavedStateStore$app_freeReleaseFactory(applicationModule, storeProvider);
    }

    public static LogicalUnitSavedStateStore provideLogicalUnitSavedStateStore(ApplicationModule applicationModule, AndroidLogicalUnitSavedStateStore store) {
        // checkNotNull turns a null from logicalUnitSavedStateStore into a NullPointerException
        // with this message, so a missing store fails here when it is provided.
        return Preconditions.checkNotNull(applicationModule.logicalUnitSavedStateStore(store), "Cannot return null from a non-@Nullable @Provides method");
    }
}
