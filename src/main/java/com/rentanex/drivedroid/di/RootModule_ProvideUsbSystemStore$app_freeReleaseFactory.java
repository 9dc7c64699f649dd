/*
 * Creates the UsbSystemStore from an RxShell and a Preferences via
 * RootModule.provideUsbSystemStore. A call to get() resolves the RxShell provider first, then the
 * Preferences provider, hands both values to the module and null-checks what comes back. Both
 * providers are stored as given, so the actual shell and preferences objects are chosen by
 * whatever code built this factory.
 */
package com.rentanex.drivedroid.di;

import com.rentanex.common.root.RxShell;
import com.rentanex.drivedroid.common.Preferences;
import com.rentanex.drivedroid.components.usb.UsbSystemStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RootModule_ProvideUsbSystemStore$app_freeReleaseFactory implements Factory<UsbSystemStore> {
  private final RootModule module;

  /**
   * Looked up each time get() runs, before the Preferences provider.
   */
  private final Provider<RxShell> rxShellProvider;

  private final Provider<Preferences> preferencesProvider;

  public RootModule_ProvideUsbSystemStore$app_freeReleaseFactory(RootModule module,
      Provider<RxShell> provider, Provider<Preferences> provider2) {
    this.module = module;
    this.rxShellProvider = provider;
    this.preferencesProvider = provider2;
  }

  public UsbSystemStore provideInstance() {
    return provideFromProviders(module, rxShellProvider, preferencesProvider);
  }

  /**
   * Static path for callers holding a module and providers but no factory; it uses the same lookup
   * order as get().
   */
  public static UsbSystemStore provideFromProviders(RootModule module, Provider<RxShell> provider,
      Provider<Preferences> provider2) {
    return provideUsbSystemStore(module, provider.get(), provider2.get());
  }

  public static RootModule_ProvideUsbSystemStore$app_freeReleaseFactory create(RootModule module,
      Provider<RxShell> provider, Provider<Preferences> provider2) {
    return new RootModule_ProvideUsbSystemStore$app_freeReleaseFactory(module, provider, provider2);
  }

  /**
   * Throws NullPointerException with this message if the module returns null.
   */
  public static UsbSystemStore provideUsbSystemStore(RootModule instance, RxShell rxShell,
      Preferences preferences) {
    return Preconditions.checkNotNull(instance.provideUsbSystemStore(rxShell, preferences), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public UsbSystemStore get() {
    return provideInstance();
  }
}
