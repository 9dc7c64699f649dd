/*
 * Dagger members injector for BlacklistFragment. It runs the Fragment superclass injector first
 * and then fills the entries field with a fresh value from its provider. The constructor's
 * non-null checks are asserts, so they only run when assertions are enabled.
 */
package com.rentanex.drivedroid.ui.wizard;

import android.app.Fragment;

import com.rentanex.drivedroid.models.data.DeviceCompatibilityEntry;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.Observable;

public final class BlacklistFragment_MembersInjector implements MembersInjector<BlacklistFragment> {
  private final MembersInjector<Fragment> parentInjector;
  private final Provider<Observable<DeviceCompatibilityEntry>> entriesProvider;

  private BlacklistFragment_MembersInjector(MembersInjector<Fragment> parentInjector, Provider<Observable<DeviceCompatibilityEntry>> entriesProvider) {
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert entriesProvider != null;
    this.entriesProvider = entriesProvider;
  }

  @Override
  public void injectMembers(BlacklistFragment instance) {
    // A null instance is rejected here rather than failing inside the parent injector.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members go in first, then the fragment's own entries field.
    parentInjector.injectMembers(instance);
    instance.entries = entriesProvider.get();
  }

  public static MembersInjector<BlacklistFragment> create(MembersInjector<Fragment> parentInjector, Provider<Observable<DeviceCompatibilityEntry>> entriesProvider) {
    return new BlacklistFragment_MembersInjector(parentInjector, entriesProvider);
  }
}
