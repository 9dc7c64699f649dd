/*
 * Dagger factory for the Android DownloadManager. It stores an ApplicationModule and a Context
 * provider. get passes through provide to provideWithProvider, which reads one Context.
 * provideDownloadManager then asks the module's downloadManager method to produce the manager from
 * that Context.
 */
package com.rentanex.drivedroid.di;

import android.app.DownloadManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideDownloadManager$app_freeReleaseFactory implements Factory<DownloadManager> {
    private final ApplicationModule applicationModule;
    private final Provider<Context> contextProvider;

    public ApplicationModule_ProvideDownloadManager$app_freeReleaseFactory(ApplicationModule applicationModule, Provider<Context> contextProvider) {
        this.applicationModule = applicationModule;
        this.contextProvider = contextProvider;
    }

    public DownloadManager provide() {
        return provideWithProvider(applicationModule, contextProvider);
    }

    @Override
    public DownloadManager get() {
        return provide();
    }

    public static DownloadManager provideWithProvider(ApplicationModule module, Provider<Context> contextProvider) {
        // The Context is read on each call instead of once in the constructor.
        return provideDownloadManager(module, contextProvider.get());
    }

    public static ApplicationModule_ProvideDownloadManager$app_freeReleaseFactory create(ApplicationModule module, Provider<Context> contextProvider) {
        return new ApplicationModule_ProvideDownloadManager$app_freeReleaseFactory(module, contextProvider);
    }

    public static DownloadManager provideDownloadManager(ApplicationModule module, Context context) {
        // A null from downloadManager becomes a NullPointerException with this message, so get
        // either returns a manager or throws.
        return Preconditions.checkNotNull(module.downloadManager(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
