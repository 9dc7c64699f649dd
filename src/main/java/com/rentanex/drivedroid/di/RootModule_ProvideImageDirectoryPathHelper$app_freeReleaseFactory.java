/*
 * Builds the ImageDirectoryPathHelper through RootModule.provideImageDirectoryPathHelper, giving
 * it a Context, a Random, an IO, a RootIO and an ExceptionLogger. Each of the five dependencies
 * arrives as its own Provider. A call to get() resolves all five before the module call, then
 * rejects a null result. Nothing is cached in this class, so repeated get() calls run the module
 * method again.
 */
package com.rentanex.drivedroid.di;

import android.content.Context;

import com.rentanex.common.rx.IO;
import com.rentanex.common.rx.RootIO;
import com.rentanex.drivedroid.common.ExceptionLogger;
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryPathHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Random;

import javax.inject.Provider;

public final class RootModule_ProvideImageDirectoryPathHelper$app_freeReleaseFactory implements Factory<ImageDirectoryPathHelper> {
  private final RootModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Random> randomProvider;

  private final Provider<IO> ioProvider;

  private final Provider<RootIO> rootIOProvider;

  private final Provider<ExceptionLogger> exceptionLoggerProvider;

  /**
   * Parameters are positional: provider through provider5 map to the context, random, IO, root IO
   * and exception logger. Because each Provider has a different type argument, passing them in the
   * wrong order does not compile.
   */
  public RootModule_ProvideImageDirectoryPathHelper$app_freeReleaseFactory(RootModule module,
      Provider<Context> provider, Provider<Random> provider2, Provider<IO> provider3,
      Provider<RootIO> provider4, Provider<ExceptionLogger> provider5) {
    this.module = module;
    this.contextProvider = provider;
    this.randomProvider = provider2;
    this.ioProvider = provider3;
    this.rootIOProvider = provider4;
    this.exceptionLoggerProvider = provider5;
  }

  public ImageDirectoryPathHelper provideInstance() {
    return provideFromProviders(module, contextProvider, randomProvider, ioProvider, rootIOProvider, exceptionLoggerProvider);
  }

  /**
   * Java evaluates arguments left to right, so provider.get() runs first and provider5.get() last.
   * An exception from one lookup skips the later lookups and the module call.
   */
  public static ImageDirectoryPathHelper provideFromProviders(RootModule module,
      Provider<Context> provider, Provider<Random> provider2, Provider<IO> provider3,
      Provider<RootIO> provider4, Provider<ExceptionLogger> provider5) {
    return provideImageDirectoryPathHelper(module, provider.get(), provider2.get(), provider3.get(), provider4.get(), provider5.get());
  }

  public static RootModule_ProvideImageDirectoryPathHelper$app_freeReleaseFactory create(RootModule module,
      Provider<Context> provider, Provider<Random> provider2, Provider<IO> provider3,
      Provider<RootIO> provider4, Provider<ExceptionLogger> provider5) {
    return new RootModule_ProvideImageDirectoryPathHelper$app_freeReleaseFactory(module, provider, provider2, provider3, provider4, provider5);
  }

  /**
   * The module method receives resolved values, not providers. It throws NullPointerException with
   * this message if the method returns null.
   */
  public static ImageDirectoryPathHelper provideImageDirectoryPathHelper(RootModule instance,
      Context context, Random random, IO io, RootIO rootIO, ExceptionLogger exceptionLogger) {
    return Preconditions.checkNotNull(instance.provideImageDirectoryPathHelper(context, random, io, rootIO, exceptionLogger), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ImageDirectoryPathHelper get() {
    return provideInstance();
  }
}
