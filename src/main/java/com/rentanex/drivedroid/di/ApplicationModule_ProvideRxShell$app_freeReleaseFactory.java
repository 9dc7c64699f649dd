/*
 * Turns a DeferredRxShell into the RxShell binding by passing it to
 * ApplicationModule.provideRxShell. Each get() resolves the DeferredRxShell provider, calls the
 * module method and checks the result for null. Nothing is stored between calls, so whether
 * callers share a shell depends on the provider and the module.
 */
package com.rentanex.drivedroid.di;

import com.rentanex.common.root.DeferredRxShell;
import com.rentanex.common.root.RxShell;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideRxShell$app_freeReleaseFactory implements Factory<RxShell> {
  private final ApplicationModule module;

  /**
   * Resolved only inside get(), so no DeferredRxShell is obtained when this factory is created.
   */
  private final Provider<DeferredRxShell> deferredRxShellProvider;

  public ApplicationModule_ProvideRxShell$app_freeReleaseFactory(ApplicationModule module, Provider<DeferredRxShell> provider) {
    this.module = module;
    this.deferredRxShellProvider = provider;
  }

  public RxShell provideInstance() {
    return provideFromProvider(module, deferredRxShellProvider);
  }

  public static RxShell provideFromProvider(ApplicationModule module,
      Provider<DeferredRxShell> provider) {
    return provideRxShell(module, provider.get());
  }

  public static ApplicationModule_ProvideRxShell$app_freeReleaseFactory create(ApplicationModule module,
      Provider<DeferredRxShell> provider) {
    return new ApplicationModule_ProvideRxShell$app_freeReleaseFactory(module, provider);
  }

  /**
   * A null return from the module method becomes a NullPointerException carrying this message
   * rather than an injected null.
   */
  public static RxShell provideRxShell(ApplicationModule instance, DeferredRxShell rxShell) {
    return Preconditions.checkNotNull(instance.provideRxShell(rxShell), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RxShell get() {
    return provideInstance();
  }
}
