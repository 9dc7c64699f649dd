/*
 * Sets an ImageAdapter's context field from a provider. create wraps the provider; each
 * injectMembers call fetches a Context again and overwrites the field.
 */
package com.rentanex.drivedroid.components.images.adapters;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageAdapter_MembersInjector implements MembersInjector<ImageAdapter> {
  private final Provider<Context> contextProvider;

  public ImageAdapter_MembersInjector(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<ImageAdapter> create(Provider<Context> contextProvider) {
    return new ImageAdapter_MembersInjector(contextProvider);
  }

  @Override
  public void injectMembers(ImageAdapter instance) {
    instance.context = contextProvider.get();
  }
}
