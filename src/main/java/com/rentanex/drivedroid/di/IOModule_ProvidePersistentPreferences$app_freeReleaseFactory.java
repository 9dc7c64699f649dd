/*
 * Binds the Preferences interface to a PersistentPreferences object. A call to get() takes one
 * from its provider and passes it through IOModule.providePersistentPreferences, then checks the
 * result for null before returning it. The factory holds only the module and the provider, so each
 * get() repeats both the lookup and the module call.
 */
package com.rentanex.drivedroid.di;

import com.rentanex.drivedroid.common.PersistentPreferences;
import com.rentanex.drivedroid.common.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class IOModule_ProvidePersistentPreferences$app_freeReleaseFactory implements Factory<Preferences> {
  private final IOModule module;

  /**
   * Supplies the concrete PersistentPreferences that the module turns into the Preferences value.
   */
  private final Provider<PersistentPreferences> persistentPreferencesProvider;

  public IOModule_ProvidePersistentPreferences$app_freeReleaseFactory(IOModule module,
      Provider<PersistentPreferences> provider) {
    this.module = module;
    this.persistentPreferencesProvider = provider;
  }

  public Preferences provideInstance() {
    return provideFromProvider(module, persistentPreferencesProvider);
  }

  public static Preferences provideFromProvider(IOModule module,
      Provider<PersistentPreferences> provider) {
    return providePreferences(module, provider.get());
  }

  public static IOModule_ProvidePersistentPreferences$app_freeReleaseFactory create(IOModule module,
      Provider<PersistentPreferences> provider) {
    return new IOModule_ProvidePersistentPreferences$app_freeReleaseFactory(module, provider);
  }

  /**
   * Calls providePersistentPreferences on the module. The null check turns a null return into a
   * NullPointerException with this message.
   */
  public static Preferences providePreferences(IOModule instance,
      PersistentPreferences persistentPreferences) {
    return Preconditions.checkNotNull(instance.providePersistentPreferences(persistentPreferences), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Preferences get() {
    return provideInstance();
  }
}
