/*
 * Dagger MembersInjector for ImageListActivity. injectMembers rejects a null instance, then sets
 * the inherited activityResultManager through BaseActivity_MembersInjector's static helper, taking
 * a fresh get() from the provider on each call. No field declared by ImageListActivity itself is
 * touched.
 */
package com.rentanex.drivedroid.components.images.activities;

import com.rentanex.common.activities.BaseActivity_MembersInjector;
import com.rentanex.common.managers.ActivityResultManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageListActivity_MembersInjector implements MembersInjector<ImageListActivity> {
  private final Provider<ActivityResultManager> activityResultManagerProvider;

  public ImageListActivity_MembersInjector(Provider<ActivityResultManager> activityResultManagerProvider) {
    // This check runs only when Java assertions are enabled; otherwise a null provider is stored
    // and fails on its first get().
    assert activityResultManagerProvider != null;
    this.activityResultManagerProvider = activityResultManagerProvider;
  }

  public static MembersInjector<ImageListActivity> create(Provider<ActivityResultManager> activityResultManagerProvider) {
    return new ImageListActivity_MembersInjector(activityResultManagerProvider);
  }

  @Override
  public void injectMembers(ImageListActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Only the inherited field is written, through the same helper other subclass injectors use.
    BaseActivity_MembersInjector.injectActivityResultManager(instance, activityResultManagerProvider);
  }
}
