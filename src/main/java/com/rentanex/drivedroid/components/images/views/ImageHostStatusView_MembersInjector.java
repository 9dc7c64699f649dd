/*
 * Sets the logicalUnitStateStore field of an ImageHostStatusView from a Provider kept since
 * construction, with create as a static shortcut for the constructor; the provider is asked for a
 * value on every injectMembers call, so what gets stored depends on that provider's own scoping.
 */
package com.rentanex.drivedroid.components.images.views;

import com.rentanex.drivedroid.components.logicalunit.LogicalUnitStateStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageHostStatusView_MembersInjector implements MembersInjector<ImageHostStatusView> {
  private final Provider<LogicalUnitStateStore> logicalUnitStateStoreProvider;

  public ImageHostStatusView_MembersInjector(Provider<LogicalUnitStateStore> logicalUnitStateStoreProvider) {  
    assert logicalUnitStateStoreProvider != null;
    this.logicalUnitStateStoreProvider = logicalUnitStateStoreProvider;
  }

  public static MembersInjector<ImageHostStatusView> create(Provider<LogicalUnitStateStore> logicalUnitStateStoreProvider) {  
    return new ImageHostStatusView_MembersInjector(logicalUnitStateStoreProvider);
  }

  @Override
  public void injectMembers(ImageHostStatusView instance) {  
    // Null targets are refused before any value is fetched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.logicalUnitStateStore = logicalUnitStateStoreProvider.get();
  }
}
