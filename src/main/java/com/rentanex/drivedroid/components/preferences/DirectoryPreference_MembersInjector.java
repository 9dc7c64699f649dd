/*
 * Supplies a DirectoryPreference with its ActivityResultManager by taking one value from the held
 * provider and assigning it straight to the field.
 */
package com.rentanex.drivedroid.components.preferences;

import com.rentanex.common.managers.ActivityResultManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DirectoryPreference_MembersInjector implements MembersInjector<DirectoryPreference> {
  private final Provider<ActivityResultManager> activityResultManagerProvider;

  public DirectoryPreference_MembersInjector(Provider<ActivityResultManager> activityResultManagerProvider) {  
    // The assert only runs when Java assertions are enabled, so otherwise a null provider passes
    // here and fails later at get().
    assert activityResultManagerProvider != null;
    this.activityResultManagerProvider = activityResultManagerProvider;
  }

  public static MembersInjector<DirectoryPreference> create(Provider<ActivityResultManager> activityResultManagerProvider) {  
    return new DirectoryPreference_MembersInjector(activityResultManagerProvider);
  }

  @Override
  public void injectMembers(DirectoryPreference instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injectMembers call invokes get() once, and injecting the same preference again
    // overwrites the field.
    instance.activityResultManager = activityResultManagerProvider.get();
  }
}
