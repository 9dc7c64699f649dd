/*
 * Gives an UpgradeProgressFragment its UpgradeStore by reading one value from the held provider
 * and assigning the fragment's field.
 */
package com.rentanex.drivedroid.components.upgrade;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpgradeProgressFragment_MembersInjector implements MembersInjector<UpgradeProgressFragment> {
  private final Provider<UpgradeStore> upgradeStoreProvider;

  public UpgradeProgressFragment_MembersInjector(Provider<UpgradeStore> upgradeStoreProvider) {  
    assert upgradeStoreProvider != null;
    this.upgradeStoreProvider = upgradeStoreProvider;
  }

  public static MembersInjector<UpgradeProgressFragment> create(Provider<UpgradeStore> upgradeStoreProvider) {  
    return new UpgradeProgressFragment_MembersInjector(upgradeStoreProvider);
  }

  @Override
  public void injectMembers(UpgradeProgressFragment instance) {  
    // A null target is rejected with NullPointerException instead of failing on the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call takes one value from the provider, and injecting the same fragment again
    // overwrites the field.
    instance.upgradeStore = upgradeStoreProvider.get();
  }
}
