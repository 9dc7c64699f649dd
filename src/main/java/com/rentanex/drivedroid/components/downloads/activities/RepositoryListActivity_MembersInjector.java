/*
 * Dagger MembersInjector for RepositoryListActivity. injectMembers first sets the inherited
 * activityResultManager through BaseActivity_MembersInjector's static helper, then its own
 * sqliteHelper field. Both values come from the providers' get() calls, made anew on each
 * injection, so sharing depends on the bindings behind them.
 */
package com.rentanex.drivedroid.components.downloads.activities;

import android.database.sqlite.SQLiteOpenHelper;

import com.rentanex.common.activities.BaseActivity_MembersInjector;
import com.rentanex.common.managers.ActivityResultManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RepositoryListActivity_MembersInjector implements MembersInjector<RepositoryListActivity> {
  private final Provider<ActivityResultManager> activityResultManagerProvider;
  private final Provider<SQLiteOpenHelper> sqliteHelperProvider;

  public RepositoryListActivity_MembersInjector(Provider<ActivityResultManager> activityResultManagerProvider, Provider<SQLiteOpenHelper> sqliteHelperProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails on its first get().
    assert activityResultManagerProvider != null;
    this.activityResultManagerProvider = activityResultManagerProvider;
    assert sqliteHelperProvider != null;
    this.sqliteHelperProvider = sqliteHelperProvider;
  }

  public static MembersInjector<RepositoryListActivity> create(Provider<ActivityResultManager> activityResultManagerProvider, Provider<SQLiteOpenHelper> sqliteHelperProvider) {
    return new RepositoryListActivity_MembersInjector(activityResultManagerProvider, sqliteHelperProvider);
  }

  @Override
  public void injectMembers(RepositoryListActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The inherited field is set through the base injector, so its assignment logic lives in one
    // place; the subclass field follows.
    BaseActivity_MembersInjector.injectActivityResultManager(instance, activityResultManagerProvider);
    instance.sqliteHelper = sqliteHelperProvider.get();
  }
}
