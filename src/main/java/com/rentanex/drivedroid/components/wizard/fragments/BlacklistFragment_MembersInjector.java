/*
 * Sets a BlacklistFragment's androidDeviceEntries field to the Observable of
 * DeviceCompatibilityEntry values obtained from the held provider.
 */
package com.rentanex.drivedroid.components.wizard.fragments;

import com.rentanex.drivedroid.models.data.DeviceCompatibilityEntry;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.Observable;

public final class BlacklistFragment_MembersInjector implements MembersInjector<BlacklistFragment> {
  private final Provider<Observable<DeviceCompatibilityEntry>> deviceEntriesProvider;

  /**
   * The parameter name differs from the field name, but both refer to the same provider.
   */
  public BlacklistFragment_MembersInjector(Provider<Observable<DeviceCompatibilityEntry>> androidDeviceEntriesProvider) {  
    assert androidDeviceEntriesProvider != null;
    this.deviceEntriesProvider = androidDeviceEntriesProvider;
  }

  public static MembersInjector<BlacklistFragment> create(Provider<Observable<DeviceCompatibilityEntry>> androidDeviceEntriesProvider) {  
    return new BlacklistFragment_MembersInjector(androidDeviceEntriesProvider);
  }

  @Override
  public void injectMembers(BlacklistFragment instance) {  
    // A null fragment throws NullPointerException before the provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The Observable is only stored here; nothing subscribes to it during injection.
    instance.androidDeviceEntries = deviceEntriesProvider.get();
  }
}
