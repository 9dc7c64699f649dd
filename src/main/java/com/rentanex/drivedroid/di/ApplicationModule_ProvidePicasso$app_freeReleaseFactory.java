/*
 * Dagger factory for Picasso. It depends on two providers, one for Context and one for
 * OkHttpClient. get goes through provide to provideWithProviders, which reads both providers.
 * providePicasso then asks the module's picasso method to build the instance from the Context and
 * the client.
 */
package com.rentanex.drivedroid.di;

import android.content.Context;

import com.squareup.picasso.Picasso;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ApplicationModule_ProvidePicasso$app_freeReleaseFactory implements Factory<Picasso> {
    private final ApplicationModule applicationModule;
    private final Provider<Context> contextProvider;
    private final Provider<OkHttpClient> clientProvider;

    public ApplicationModule_ProvidePicasso$app_freeReleaseFactory(ApplicationModule applicationModule, Provider<Context> contextProvider, Provider<OkHttpClient> clientProvider) {
        this.applicationModule = applicationModule;
        this.contextProvider = contextProvider;
        this.clientProvider = clientProvider;
    }

    public Picasso provide() {
        return provideWithProviders(applicationModule, contextProvider, clientProvider);
    }

    @Override
    public Picasso get() {
        return provide();
    }


    public static Picasso provideWithProviders(
            ApplicationModule applicationModule,
            Provider<Context> contextProvider,
            Provider<OkHttpClient> clientProvider
    ) {
        // Both providers are read on each call, with the Context read first because Java evaluates
        // arguments left to right. If the client provider throws, the Context has already been
        // obtained.
        return providePicasso(applicationModule, contextProvider.get(), clientProvider.get());
    }



    public static ApplicationModule_ProvidePicasso$app_freeReleaseFactory create(ApplicationModule applicationModule, Provider<Context> contextProvider, Provider<OkHttpClient> clientProvider) {
        return new ApplicationModule_ProvidePicasso$app_freeReleaseFactory(applicationModule, contextProvider, clientProvider);
    }


    public static Picasso providePicasso(ApplicationModule applicationModule, Context context, OkHttpClient client) {
        // Only the Picasso returned by the module is checked; a null from picasso throws
        // NullPointerException with this message.
        return Preconditions.checkNotNull(applicationModule.picasso(context, client), "Cannot return null from a non-@Nullable @Provides method");
    }
}
