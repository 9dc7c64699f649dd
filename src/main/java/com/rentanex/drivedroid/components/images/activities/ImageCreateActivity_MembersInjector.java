/*
 * Dagger MembersInjector for ImageCreateActivity. injectMembers fills the inherited
 * activityResultManager through BaseActivity_MembersInjector's static helper, then sets
 * imageDirectoryStore. ImageCreateActivity calls Components.from(this).inject(this) before its
 * first use of the store, which this field write makes possible. Each injection takes fresh get()
 * results from both providers.
 */
package com.rentanex.drivedroid.components.images.activities;

import com.rentanex.common.activities.BaseActivity_MembersInjector;
import com.rentanex.common.managers.ActivityResultManager;
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageCreateActivity_MembersInjector implements MembersInjector<ImageCreateActivity> {
  private final Provider<ActivityResultManager> activityResultManagerProvider;
  private final Provider<ImageDirectoryStore> imageDirectoryStoreProvider;

  public ImageCreateActivity_MembersInjector(Provider<ActivityResultManager> activityResultManagerProvider, Provider<ImageDirectoryStore> imageDirectoryStoreProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails on its first get().
    assert activityResultManagerProvider != null;
    this.activityResultManagerProvider = activityResultManagerProvider;
    assert imageDirectoryStoreProvider != null;
    this.imageDirectoryStoreProvider = imageDirectoryStoreProvider;
  }

  public static MembersInjector<ImageCreateActivity> create(Provider<ActivityResultManager> activityResultManagerProvider, Provider<ImageDirectoryStore> imageDirectoryStoreProvider) {
    return new ImageCreateActivity_MembersInjector(activityResultManagerProvider, imageDirectoryStoreProvider);
  }

  @Override
  public void injectMembers(ImageCreateActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base class field goes through the shared helper so its assignment logic stays in one
    // place.
    BaseActivity_MembersInjector.injectActivityResultManager(instance, activityResultManagerProvider);
    instance.imageDirectoryStore = imageDirectoryStoreProvider.get();
  }
}
