/*
 * Dependency-injection component that wires the DriveDroidModule providers. It injects
 * BlacklistFragment with an observable of device compatibility entries and CheckOSFragment with
 * Preferences. A Builder must be given the module before build, and build runs initialize once to
 * create every provider. The inject methods then only hand objects to the prepared members
 * injectors, and injecting the application does nothing.
 */
package com.rentanex.drivedroid;

import android.content.Context;

import com.google.gson.Gson;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.rentanex.drivedroid.models.data.DeviceCompatibilityEntry;
import com.rentanex.drivedroid.sources.DeviceCompatibilitySource;
import com.rentanex.drivedroid.sources.DeviceCompatibilitySource_Factory;
import com.rentanex.drivedroid.ui.wizard.BlacklistFragment;
import com.rentanex.drivedroid.ui.wizard.BlacklistFragment_MembersInjector;
import com.rentanex.drivedroid.ui.wizard.CheckOSFragment;
import com.rentanex.drivedroid.ui.wizard.CheckOSFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import rx.Observable;

public final class DaggerDriveDroidComponent implements DriveDroidComponent {
  private Provider<AsyncHttpClient> asyncHttpClientProvider;

  private Provider<Gson> gsonProvider;

  private Provider<DeviceCompatibilitySource> deviceCompatibilitySourceProvider;

  private Provider<Observable<DeviceCompatibilityEntry>> compatibilityEntriesProvider;

  private MembersInjector<BlacklistFragment> blacklistMembersInjector;

  private Provider<Context> contextProvider;

  private Provider<Preferences> preferencesProvider;

  private MembersInjector<CheckOSFragment> checkOSMembersInjector;

  private DaggerDriveDroidComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  

    // Providers are created in dependency order because each factory receives the providers it
    // needs as arguments; AsyncHttpClient, Gson and Context are wrapped in ScopedProvider, so each
    // is created once per component and reused.
    this.asyncHttpClientProvider = ScopedProvider.create(DriveDroidModule_ProvidesAsyncHttpClientFactory.create(builder.driveDroidModule));

    this.gsonProvider = ScopedProvider.create(DriveDroidModule_ProvidesGsonFactory.create(builder.driveDroidModule));

    // DeviceCompatibilitySource and Preferences are unscoped, so their factories build a new
    // instance on each request.
    this.deviceCompatibilitySourceProvider = DeviceCompatibilitySource_Factory.create(asyncHttpClientProvider, gsonProvider);

    // The compatibility entries provider is also unscoped and asks the module for a fresh
    // observable on each request.
    this.compatibilityEntriesProvider = DriveDroidModule_ProvideAndroidDeviceEntriesFactory.create(builder.driveDroidModule, deviceCompatibilitySourceProvider);

    // noOp is passed as the supertype injector, so only the fragment's own fields are injected.
    this.blacklistMembersInjector = BlacklistFragment_MembersInjector.create(MembersInjectors.noOp(), compatibilityEntriesProvider);

    this.contextProvider = ScopedProvider.create(DriveDroidModule_ProvideApplicationContextFactory.create(builder.driveDroidModule));

    this.preferencesProvider = Preferences_Factory.create(contextProvider);

    this.checkOSMembersInjector = CheckOSFragment_MembersInjector.create(MembersInjectors.noOp(), preferencesProvider);
  }

  @Override
  public void inject(DriveDroidApplication driveDroidApplication) {  
    MembersInjectors.noOp().injectMembers(driveDroidApplication);
  }

  @Override
  public void inject(BlacklistFragment blacklistFragment) {  
    blacklistMembersInjector.injectMembers(blacklistFragment);
  }

  @Override
  public void inject(CheckOSFragment checkOSFragment) {  
    checkOSMembersInjector.injectMembers(checkOSFragment);
  }

  public static final class Builder {
    DriveDroidModule driveDroidModule;

    private Builder() {
    }

    /**
     * build fails with IllegalStateException when no module was set, since every provider is
     * created from it.
     */
    public final DriveDroidComponent build() {
      if (this.driveDroidModule == null) {
        throw new IllegalStateException("driveDroidModule must be set");
      }
      return new DaggerDriveDroidComponent(this);
    }

    public final Builder setDriveDroidModule(DriveDroidModule driveDroidModule) {
      this.driveDroidModule = driveDroidModule;
      return this;
    }
  }
}
