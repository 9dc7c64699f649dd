/*
 * Dagger member injector that fills five fields of an existing ImageListFragment from providers.
 * The constructor, or the static create factory that wraps it, stores one provider per dependency.
 * injectMembers then asks each provider for a value and writes it into the matching fragment
 * field, in declaration order. The fragment must already be constructed, since the fields are
 * assigned afterwards rather than passed in.
 */
package com.rentanex.drivedroid.components.images.fragments;

import com.rentanex.common.managers.ActivityResultManager;
import com.rentanex.drivedroid.common.Preferences;
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryStore;
import com.rentanex.drivedroid.components.images.sources.ImageStore;
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitStateStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageListFragment_MembersInjector implements MembersInjector<ImageListFragment> {
  private final Provider<ImageStore> imageStore;
  private final Provider<ActivityResultManager> activityResultManager;
  private final Provider<Preferences> preferences;
  private final Provider<LogicalUnitStateStore> logicalUnitStateStore;
  private final Provider<ImageDirectoryStore> imageDirectoryStore;

  public ImageListFragment_MembersInjector(Provider<ImageStore> imageStore, Provider<ActivityResultManager> activityResultManager, Provider<Preferences> preferences, Provider<LogicalUnitStateStore> logicalUnitStateStore, Provider<ImageDirectoryStore> imageDirectoryStore) {  
    // These asserts check for null providers only when the JVM runs with assertions enabled.
    // Otherwise a null provider surfaces later as a NullPointerException inside injectMembers.
    assert imageStore != null;
    this.imageStore = imageStore;
    assert activityResultManager != null;
    this.activityResultManager = activityResultManager;
    assert preferences != null;
    this.preferences = preferences;
    assert logicalUnitStateStore != null;
    this.logicalUnitStateStore = logicalUnitStateStore;
    assert imageDirectoryStore != null;
    this.imageDirectoryStore = imageDirectoryStore;
  }

  @Override
  public void injectMembers(ImageListFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called again on every injection, so whether two fragments share an instance depends
    // on each provider's own scope.
    instance.imageStore = imageStore.get();
    instance.activityResultManager = activityResultManager.get();
    instance.preferences = preferences.get();
    instance.logicalUnitStateStore = logicalUnitStateStore.get();
    instance.imageDirectoryStore = imageDirectoryStore.get();
  }

  public static MembersInjector<ImageListFragment> create(Provider<ImageStore> imageStore, Provider<ActivityResultManager> activityResultManager, Provider<Preferences> preferences, Provider<LogicalUnitStateStore> logicalUnitStateStore, Provider<ImageDirectoryStore> imageDirectoryStore) {  
      return new ImageListFragment_MembersInjector(imageStore, activityResultManager, preferences, logicalUnitStateStore, imageDirectoryStore);
  }
}
