/*
 * Supplies SharedPreferences from ApplicationModule.provideSharedPreferences, using the Context
 * given by the Context provider. A call to get() chains provideInstance, provideFromProvider and
 * the static null-checking method. The module and provider must be passed in at construction
 * because both fields are final.
 */
package com.rentanex.drivedroid.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideSharedPreferences$app_freeReleaseFactory implements Factory<SharedPreferences> {
  private final ApplicationModule module;

  /**
   * Its get() runs once per call to this factory's get(), before the module method.
   */
  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideSharedPreferences$app_freeReleaseFactory(ApplicationModule module, Provider<Context> provider) {
    this.module = module;
    this.contextProvider = provider;
  }

  public SharedPreferences provideInstance() {
    return provideFromProvider(module, contextProvider);
  }

  /**
   * Static helper so code holding only a module and a provider can obtain an instance without a
   * factory object.
   */
  public static SharedPreferences provideFromProvider(ApplicationModule module,
      Provider<Context> provider) {
    return provideSharedPreferences(module, provider.get());
  }

  public static ApplicationModule_ProvideSharedPreferences$app_freeReleaseFactory create(ApplicationModule module,
      Provider<Context> provider) {
    return new ApplicationModule_ProvideSharedPreferences$app_freeReleaseFactory(module, provider);
  }

  /**
   * Throws NullPointerException with this message when the module returns null.
   */
  public static SharedPreferences provideSharedPreferences(ApplicationModule instance,
      Context context) {
    return Preconditions.checkNotNull(instance.provideSharedPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SharedPreferences get() {
    return provideInstance();
  }
}
