/*
 * Fills a SettingsActivity's injected member by delegating to the BaseActivity injector's static
 * helper, passing the held provider rather than a fetched value.
 */
package com.rentanex.drivedroid.components.preferences;

import com.rentanex.common.activities.BaseActivity_MembersInjector;
import com.rentanex.common.managers.ActivityResultManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<ActivityResultManager> activityResultManagerProvider;

  public SettingsActivity_MembersInjector(Provider<ActivityResultManager> activityResultManagerProvider) {  
    // A null provider is caught here only when Java assertions are enabled; otherwise the problem
    // shows up when injection runs.
    assert activityResultManagerProvider != null;
    this.activityResultManagerProvider = activityResultManagerProvider;
  }

  public static MembersInjector<SettingsActivity> create(Provider<ActivityResultManager> activityResultManagerProvider) {  
    return new SettingsActivity_MembersInjector(activityResultManagerProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {  
    // A null target fails fast with NullPointerException before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider itself is passed along, so any get() call happens inside that helper.
    BaseActivity_MembersInjector.injectActivityResultManager(instance, activityResultManagerProvider);
  }
}
