/*
 * Sets the activityResultManager field of a BaseActivity from a Provider, as a Dagger
 * MembersInjector. injectMembers is the entry point for one instance. The static
 * injectActivityResultManager does the same field write without the null check, so injectors of
 * subclasses can fill this inherited field before setting their own.
 */
package com.rentanex.common.activities;

import com.rentanex.common.managers.ActivityResultManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<ActivityResultManager> activityResultManagerProvider;

  public BaseActivity_MembersInjector(Provider<ActivityResultManager> activityResultManagerProvider) {
    // This check runs only when Java assertions are enabled; otherwise a null provider is stored
    // and fails at the first get().
    assert activityResultManagerProvider != null;
    this.activityResultManagerProvider = activityResultManagerProvider;
  }

  public static MembersInjector<BaseActivity> create(Provider<ActivityResultManager> activityResultManagerProvider) {
    return new BaseActivity_MembersInjector(activityResultManagerProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so whether activities share one manager depends on the
    // provider's binding.
    instance.activityResultManager = activityResultManagerProvider.get();
  }

  /**
   * A null instance gets no custom message here; the field write throws NullPointerException after
   * get() has already run.
   */
  public static void injectActivityResultManager(BaseActivity instance, Provider<ActivityResultManager> activityResultManagerProvider) {
    instance.activityResultManager = activityResultManagerProvider.get();
  }
}
