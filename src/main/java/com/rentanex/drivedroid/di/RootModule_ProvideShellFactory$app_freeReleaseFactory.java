/*
 * Supplies a ShellFactory straight from RootModule.provideShellFactory, which takes no arguments,
 * so the factory holds only the module. A call to get() passes through provideInstance and
 * provideFromModule to the static null check.
 */
package com.rentanex.drivedroid.di;

import com.rentanex.shell.ShellFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RootModule_ProvideShellFactory$app_freeReleaseFactory implements Factory<ShellFactory> {
  private final RootModule module;

  public RootModule_ProvideShellFactory$app_freeReleaseFactory(RootModule module) {
    this.module = module;
  }

  public ShellFactory provideInstance() {
    return provideFromModule(module);
  }

  public static ShellFactory provideFromModule(RootModule module) {
    return provideShellFactory(module);
  }

  public static RootModule_ProvideShellFactory$app_freeReleaseFactory create(RootModule module) {
    return new RootModule_ProvideShellFactory$app_freeReleaseFactory(module);
  }

  /**
   * A null return from the module becomes a NullPointerException with this message.
   */
  public static ShellFactory provideShellFactory(RootModule instance) {
    return Preconditions.checkNotNull(instance.provideShellFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ShellFactory get() {
    return provideInstance();
  }
}
