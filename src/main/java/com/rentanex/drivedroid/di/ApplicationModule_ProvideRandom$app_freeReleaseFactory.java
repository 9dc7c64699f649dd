/*
 * Dagger factory for a java.util.Random with no dependencies besides the ApplicationModule. get
 * calls provide, which calls provideRandom, which forwards to provideNonNullRandom to read the
 * module's random method. create wraps a module in a new factory.
 */
package com.rentanex.drivedroid.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Random;

public final class ApplicationModule_ProvideRandom$app_freeReleaseFactory implements Factory<Random> {
    private final ApplicationModule module;

    public ApplicationModule_ProvideRandom$app_freeReleaseFactory(ApplicationModule layoutModule) {
        module = layoutModule;
    }

    public Random provide() {
        return provideRandom(module);
    }

    @Override
    public Random get() {
        return provide();
    }

    public static Random provideRandom(ApplicationModule module) {
        return provideNonNullRandom(module);
    }

    public static ApplicationModule_ProvideRandom$app_freeReleaseFactory create(ApplicationModule module) {
        return new ApplicationModule_ProvideRandom$app_freeReleaseFactory(module);
    }

    public static Random provideNonNullRandom(ApplicationModule layoutModule) {
        // Whether each get returns the same Random depends on the module's random method; this
        // factory adds only a null check, which throws NullPointerException with this message.
        return Preconditions.checkNotNull(layoutModule.random(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
