/*
 * Copies two stores into a DistributionImageListActivity. create only wraps the two providers.
 * Each injectMembers call then asks both providers for a value and writes it straight into the
 * activity's imageStore and imageDirectoryStore fields, so those fields cannot be private. Nothing
 * is kept here, so whether two activities share a store depends on the provider.
 */
package com.rentanex.drivedroid.components.downloads.activities;

import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryStore;
import com.rentanex.drivedroid.components.images.sources.ImageStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DistributionImageListActivity_MembersInjector implements MembersInjector<DistributionImageListActivity> {
  private final Provider<ImageStore> imageStoreProvider;
  private final Provider<ImageDirectoryStore> imageDirectoryStoreProvider;

  public DistributionImageListActivity_MembersInjector(Provider<ImageStore> imageStoreProvider, Provider<ImageDirectoryStore> imageDirectoryStoreProvider) {
    this.imageStoreProvider = imageStoreProvider;
    this.imageDirectoryStoreProvider = imageDirectoryStoreProvider;
  }

  public static MembersInjector<DistributionImageListActivity> create(Provider<ImageStore> imageStoreProvider, Provider<ImageDirectoryStore> imageDirectoryStoreProvider) {
    return new DistributionImageListActivity_MembersInjector(imageStoreProvider, imageDirectoryStoreProvider);
  }

  @Override
  public void injectMembers(DistributionImageListActivity instance) {
    // Both fields are overwritten on every call, so injecting twice replaces the earlier stores.
    instance.imageStore = imageStoreProvider.get();
    instance.imageDirectoryStore = imageDirectoryStoreProvider.get();
  }
}
