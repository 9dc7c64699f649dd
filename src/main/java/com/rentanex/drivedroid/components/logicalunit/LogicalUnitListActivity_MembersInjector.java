/*
 * Fills the injected fields of a LogicalUnitListActivity from three Providers kept since
 * construction: the activity result manager declared by the base activity, then the logical unit
 * store and the preferences declared on the activity itself. create is a static shortcut for the
 * constructor, and each injectMembers call asks every provider for a value again.
 */
package com.rentanex.drivedroid.components.logicalunit;

import com.rentanex.common.activities.BaseActivity_MembersInjector;
import com.rentanex.common.managers.ActivityResultManager;
import com.rentanex.drivedroid.common.Preferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LogicalUnitListActivity_MembersInjector implements MembersInjector<LogicalUnitListActivity> {
  private final Provider<ActivityResultManager> activityResultManagerProvider;
  private final Provider<LogicalUnitStore> logicalUnitStoreProvider;
  private final Provider<Preferences> preferencesProvider;

  /**
   * The assertions only check the providers when Java assertions are enabled; otherwise a null
   * provider is stored and fails later inside injectMembers.
   */
  public LogicalUnitListActivity_MembersInjector(Provider<ActivityResultManager> activityResultManagerProvider, Provider<LogicalUnitStore> logicalUnitStoreProvider, Provider<Preferences> preferencesProvider) {  
    assert activityResultManagerProvider != null;
    this.activityResultManagerProvider = activityResultManagerProvider;
    assert logicalUnitStoreProvider != null;
    this.logicalUnitStoreProvider = logicalUnitStoreProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<LogicalUnitListActivity> create(Provider<ActivityResultManager> activityResultManagerProvider, Provider<LogicalUnitStore> logicalUnitStoreProvider, Provider<Preferences> preferencesProvider) {  
    return new LogicalUnitListActivity_MembersInjector(activityResultManagerProvider, logicalUnitStoreProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(LogicalUnitListActivity instance) {  
    // A null activity is refused before any provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base-class field is set through BaseActivity_MembersInjector's static helper, before the
    // two fields this activity declares.
    BaseActivity_MembersInjector.injectActivityResultManager(instance, activityResultManagerProvider);
    instance.logicalUnitStore = logicalUnitStoreProvider.get();
    instance.preferences = preferencesProvider.get();
  }
}
