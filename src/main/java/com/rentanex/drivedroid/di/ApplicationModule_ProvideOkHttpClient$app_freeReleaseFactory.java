/*
 * Dagger factory for the OkHttpClient. It stores an ApplicationModule and a Context provider. get
 * runs provide and then provideWithProvider, which reads one Context. provideOkHttpClient then
 * calls the module's okHttpClient method with that Context to build the client.
 */
package com.rentanex.drivedroid.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ApplicationModule_ProvideOkHttpClient$app_freeReleaseFactory implements Factory<OkHttpClient> {
    private final ApplicationModule applicationModule;
    private final Provider<Context> contextProvider;

    public ApplicationModule_ProvideOkHttpClient$app_freeReleaseFactory(ApplicationModule applicationModule, Provider<Context> contextProvider) {
        this.applicationModule = applicationModule;
        this.contextProvider = contextProvider;
    }

    public OkHttpClient provide() {
        return provideWithProvider(applicationModule, contextProvider);
    }

    @Override
    public OkHttpClient get() {
        return provide();
    }

    public static OkHttpClient provideWithProvider(ApplicationModule module, Provider<Context> contextProvider) {
        // A Context is read on each call, and the module method runs each time this path is taken.
        return provideOkHttpClient(module, contextProvider.get());
    }

    public static ApplicationModule_ProvideOkHttpClient$app_freeReleaseFactory create(ApplicationModule module, Provider<Context> contextProvider) {
        return new ApplicationModule_ProvideOkHttpClient$app_freeReleaseFactory(module, contextProvider);
    }

    public static OkHttpClient provideOkHttpClient(ApplicationModule module, Context context) {
        // A null client from okHttpClient makes this throw NullPointerException with this message
        // rather than return null.
        return Preconditions.checkNotNull(module.okHttpClient(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
