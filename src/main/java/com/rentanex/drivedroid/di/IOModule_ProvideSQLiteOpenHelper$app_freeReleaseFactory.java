/*
 * Exposes an SQLiteHelper as the Android SQLiteOpenHelper type by passing it to
 * IOModule.provideSQLiteOpenHelper. A call to get() fetches the helper from its provider, calls
 * the module method and null-checks the result. This class keeps no instance, so whether callers
 * share one database helper depends on the provider and the module.
 */
package com.rentanex.drivedroid.di;

import android.database.sqlite.SQLiteOpenHelper;

import com.rentanex.drivedroid.common.SQLiteHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class IOModule_ProvideSQLiteOpenHelper$app_freeReleaseFactory implements Factory<SQLiteOpenHelper> {
  private final IOModule module;

  /**
   * Supplies the SQLiteHelper argument and is asked again on each get().
   */
  private final Provider<SQLiteHelper> sqLiteHelperProvider;

  public IOModule_ProvideSQLiteOpenHelper$app_freeReleaseFactory(IOModule module,
      Provider<SQLiteHelper> provider) {
    this.module = module;
    this.sqLiteHelperProvider = provider;
  }

  public SQLiteOpenHelper provideInstance() {
    return provideFromProvider(module, sqLiteHelperProvider);
  }

  public static SQLiteOpenHelper provideFromProvider(IOModule module,
      Provider<SQLiteHelper> provider) {
    return provideSQLiteOpenHelper(module, provider.get());
  }

  public static IOModule_ProvideSQLiteOpenHelper$app_freeReleaseFactory create(IOModule module,
      Provider<SQLiteHelper> provider) {
    return new IOModule_ProvideSQLiteOpenHelper$app_freeReleaseFactory(module, provider);
  }

  /**
   * A null return from the module raises NullPointerException with this message instead of
   * reaching the caller.
   */
  public static SQLiteOpenHelper provideSQLiteOpenHelper(IOModule instance,
      SQLiteHelper sqLiteHelper) {
    return Preconditions.checkNotNull(instance.provideSQLiteOpenHelper(sqLiteHelper), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SQLiteOpenHelper get() {
    return provideInstance();
  }
}
