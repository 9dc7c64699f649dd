/*
 * Supplies RxPermissions by calling provideRxPermissions on the ApplicationModule with a Context
 * taken from the injected provider. A call to get() passes through provideInstance and
 * provideFromProvider down to the static provideRxPermissions, which rejects a null result.
 */
package com.rentanex.drivedroid.di;

import android.content.Context;

import com.tbruyelle.rxpermissions.RxPermissions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideRxPermissions$app_freeReleaseFactory implements Factory<RxPermissions> {
  /**
   * Module whose provideRxPermissions method builds the value; it is kept so each get() can call
   * that method again.
   */
  private final ApplicationModule module;

  /**
   * Asked for a Context on every get(), not once at construction.
   */
  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideRxPermissions$app_freeReleaseFactory(ApplicationModule module, Provider<Context> provider) {
    this.module = module;
    this.contextProvider = provider;
  }

  public RxPermissions provideInstance() {
    return provideFromProvider(module, contextProvider);
  }

  /**
   * Static form lets callers with a module and provider get an instance without building a
   * factory.
   */
  public static RxPermissions provideFromProvider(ApplicationModule module, Provider<Context> provider) {
    return provideRxPermissions(module, provider.get());
  }

  public static ApplicationModule_ProvideRxPermissions$app_freeReleaseFactory create(ApplicationModule module, Provider<Context> provider) {
    return new ApplicationModule_ProvideRxPermissions$app_freeReleaseFactory(module, provider);
  }

  /**
   * Throws NullPointerException with this message if the module method returns null, so get()
   * never hands out null.
   */
  public static RxPermissions provideRxPermissions(ApplicationModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideRxPermissions(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RxPermissions get() {
    return provideInstance();
  }
}
