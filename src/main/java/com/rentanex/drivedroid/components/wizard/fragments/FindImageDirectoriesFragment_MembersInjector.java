/*
 * Assigns a FindImageDirectoriesFragment its UpgradeStore, taking one value from the held provider
 * on each injectMembers call.
 */
package com.rentanex.drivedroid.components.wizard.fragments;

import com.rentanex.drivedroid.components.upgrade.UpgradeStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FindImageDirectoriesFragment_MembersInjector implements MembersInjector<FindImageDirectoriesFragment> {
  private final Provider<UpgradeStore> upgradeStoreProvider;

  public FindImageDirectoriesFragment_MembersInjector(Provider<UpgradeStore> upgradeStoreProvider) {  
    // This is checked only when Java assertions are enabled; otherwise a null provider surfaces as
    // a NullPointerException at injection time.
    assert upgradeStoreProvider != null;
    this.upgradeStoreProvider = upgradeStoreProvider;
  }

  public static MembersInjector<FindImageDirectoriesFragment> create(Provider<UpgradeStore> upgradeStoreProvider) {  
    return new FindImageDirectoriesFragment_MembersInjector(upgradeStoreProvider);
  }

  @Override
  public void injectMembers(FindImageDirectoriesFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Injecting the same fragment twice calls get() twice and overwrites the field.
    instance.upgradeStore = upgradeStoreProvider.get();
  }
}
