/*
 * Dagger factory that exposes a CrashlyticsExceptionLogger as the ExceptionLogger type. get calls
 * provide, and provide calls provideWithProvider. That method reads one CrashlyticsExceptionLogger
 * from its provider and passes it to the module's exceptionLogger method, which returns the
 * ExceptionLogger. create builds a factory from a module and the logger provider.
 */
package com.rentanex.drivedroid.di;

import com.rentanex.drivedroid.common.CrashlyticsExceptionLogger;
import com.rentanex.drivedroid.common.ExceptionLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideExceptionLogger$app_freeReleaseFactory implements Factory<ExceptionLogger> {
    private final ApplicationModule applicationModule;
    private final Provider<CrashlyticsExceptionLogger> loggerProvider;

    public ApplicationModule_ProvideExceptionLogger$app_freeReleaseFactory(ApplicationModule applicationModule, Provider<CrashlyticsExceptionLogger> loggerProvider) {
        this.applicationModule = applicationModule;
        this.loggerProvider = loggerProvider;
    }

    public ExceptionLogger provide() {
        return provideWithProvider(applicationModule, loggerProvider);
    }

    @Override
    public ExceptionLogger get() {
        return provide();
    }

    public static ExceptionLogger provideWithProvider(ApplicationModule module, Provider<CrashlyticsExceptionLogger> loggerProvider) {
        // Whether repeated calls share one logger depends on how the logger provider is bound,
        // since it is read on every get.
        return provideExceptionLogger(module, loggerProvider.get());
    }


    public static ApplicationModule_ProvideExceptionLogger$app_freeReleaseFactory create(ApplicationModule module, Provider<CrashlyticsExceptionLogger> loggerProvider) {
        return new ApplicationModule_ProvideExceptionLogger$app_freeReleaseFactory(module, loggerProvider);
    }


    public static ExceptionLogger provideExceptionLogger(ApplicationModule module, CrashlyticsExceptionLogger logger) {
        // The module's result is checked rather than the logger argument; a null from
        // exceptionLogger throws NullPointerException with this message.
        return Preconditions.checkNotNull(module.exceptionLogger(logger), "Cannot return null from a non-@Nullable @Provides method");
    }
}
