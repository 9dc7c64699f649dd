/*
 * Dagger factory that supplies the Context from an ApplicationModule. get calls provide, which
 * calls provideContext, which forwards to provideNonNullContext to read the module's context
 * method. create wraps a module in a new factory.
 */
package com.rentanex.drivedroid.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideContext$app_freeReleaseFactory implements Factory<Context> {
    private final ApplicationModule applicationModule;

    public ApplicationModule_ProvideContext$app_freeReleaseFactory(ApplicationModule applicationModule) {
        this.applicationModule = applicationModule;
    }

    public Context provide() {
        return provideContext(applicationModule);
    }

    @Override
    public Context get() {
        return provide();
    }

    public static Context provideContext(ApplicationModule applicationModule) {
        return provideNonNullContext(applicationModule);
    }

    public static ApplicationModule_ProvideContext$app_freeReleaseFactory create(ApplicationModule applicationModule) {
        return new ApplicationModule_ProvideContext$app_freeReleaseFactory(applicationModule);
    }

    public static Context provideNonNullContext(ApplicationModule applicationModule) {
        // checkNotNull throws NullPointerException with this message if context() returns null, so
        // dependants never get a null Context from this factory.
        return Preconditions.checkNotNull(applicationModule.context(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
