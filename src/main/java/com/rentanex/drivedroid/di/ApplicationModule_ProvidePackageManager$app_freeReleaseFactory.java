/*
 * Dagger factory for the Android PackageManager. get calls provide, which calls
 * provideWithProvider. That method reads one Context from the provider and passes it, with the
 * module, to providePackageManager, which calls the module's packageManager method. create builds
 * a factory from a module and a Context provider.
 */
package com.rentanex.drivedroid.di;

import android.content.Context;
import android.content.pm.PackageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidePackageManager$app_freeReleaseFactory implements Factory<PackageManager> {
    private final ApplicationModule applicationModule;
    private final Provider<Context> contextProvider;

    public ApplicationModule_ProvidePackageManager$app_freeReleaseFactory(ApplicationModule applicationModule, Provider<Context> contextProvider) {
        this.applicationModule = applicationModule;
        this.contextProvider = contextProvider;
    }

    public PackageManager provide() {
        return provideWithProvider(applicationModule, contextProvider);
    }

    @Override
    public PackageManager get() {
        return provide();
    }


    public static PackageManager provideWithProvider(ApplicationModule applicationModule, Provider<Context> contextProvider) {
        // The Context is read at call time rather than at construction, so each call uses the
        // provider's current result.
        return providePackageManager(applicationModule, contextProvider.get());
    }


    public static ApplicationModule_ProvidePackageManager$app_freeReleaseFactory create(ApplicationModule applicationModule, Provider<Context> contextProvider) {
        return new ApplicationModule_ProvidePackageManager$app_freeReleaseFactory(applicationModule, contextProvider);
    }

    public static PackageManager providePackageManager(ApplicationModule applicationModule, Context context) {
        // checkNotNull throws NullPointerException with this message when packageManager returns
        // null, so every successful get returns a non-null manager.
        return Preconditions.checkNotNull(applicationModule.packageManager(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
