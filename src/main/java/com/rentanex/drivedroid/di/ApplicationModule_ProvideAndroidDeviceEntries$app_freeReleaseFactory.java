/*
 * Dagger factory for an RxJava Observable of DeviceCompatibilityEntry items. It stores an
 * ApplicationModule and a DeviceCompatibilityStore provider. get runs provide and then
 * provideWithProvider, which reads one store. provideAndroidDeviceEntries then asks the module's
 * androidDeviceEntries method to build the stream from that store. create builds a factory from a
 * module and a store provider.
 */
package com.rentanex.drivedroid.di;

import com.rentanex.drivedroid.components.wizard.data.DeviceCompatibilityEntry;
import com.rentanex.drivedroid.components.wizard.sources.DeviceCompatibilityStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import rx.Observable;

public final class ApplicationModule_ProvideAndroidDeviceEntries$app_freeReleaseFactory implements Factory<Observable<DeviceCompatibilityEntry>> {
    private final ApplicationModule module;
    private final Provider<DeviceCompatibilityStore> storeProvider;

    public ApplicationModule_ProvideAndroidDeviceEntries$app_freeReleaseFactory(ApplicationModule layoutModule, Provider<DeviceCompatibilityStore> storeProvider) {
        module = layoutModule;
        this.storeProvider = storeProvider;
    }

    public Observable<DeviceCompatibilityEntry> provide() {
        return provideWithProvider(module, storeProvider);
    }

    @Override
    public Observable<DeviceCompatibilityEntry> get() {
        return provide();
    }

    public static Observable<DeviceCompatibilityEntry> provideWithProvider(ApplicationModule layoutModule, Provider<DeviceCompatibilityStore> storeProvider) {
        // The store is read again on every get, so each call builds a new Observable from whatever
        // store the provider returns.
        return provideAndroidDeviceEntries(layoutModule, storeProvider.get());
    }

    public static ApplicationModule_ProvideAndroidDeviceEntries$app_freeReleaseFactory create(ApplicationModule module, Provider<DeviceCompatibilityStore> storeProvider) {
        return new ApplicationModule_ProvideAndroidDeviceEntries$app_freeReleaseFactory(module, storeProvider);
    }

    public static Observable<DeviceCompatibilityEntry> provideAndroidDeviceEntries(ApplicationModule layoutModule, DeviceCompatibilityStore store) {
        // Only the Observable reference is checked for null; what the stream later emits or
        // signals is not checked here.
        return Preconditions.checkNotNull(layoutModule.androidDeviceEntries(store), "Cannot return null from a non-@Nullable @Provides method");
    }
}
