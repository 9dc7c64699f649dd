/*
 * Fills the injected field of CheckOSFragment. injectMembers first runs the injector for the
 * Fragment base type, then sets preferences from its provider. Instances come only from the static
 * create method, because the constructor is private.
 */
package com.rentanex.drivedroid.ui.wizard;

import android.app.Fragment;

import com.rentanex.drivedroid.Preferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CheckOSFragment_MembersInjector
        implements MembersInjector<CheckOSFragment>
{
    private final MembersInjector<Fragment> fragmentInjector;
    private final Provider<Preferences> preferencesProvider;

  @Override
  public final void injectMembers(CheckOSFragment instance)
  {
      // A null target is rejected before any injector or provider is touched.
      if (instance == null) {
          throw new NullPointerException("Cannot inject members into a null reference");
      }
    // Base-class members are injected before this class's own field, matching the order of the
    // class hierarchy.
    this.fragmentInjector.injectMembers(instance);
    instance.preferences = this.preferencesProvider.get();
  }

  private CheckOSFragment_MembersInjector(MembersInjector<Fragment> fragmentInjector, Provider<Preferences> preferencesProvider)
  {
    // These asserts check only when assertions are enabled, so a null argument is otherwise stored
    // without complaint.
    assert fragmentInjector != null;
    this.fragmentInjector = fragmentInjector;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<CheckOSFragment> create(MembersInjector<Fragment> fragmentInjector, Provider<Preferences> preferencesProvider)
  {
        return new CheckOSFragment_MembersInjector(fragmentInjector, preferencesProvider);
    }
}
