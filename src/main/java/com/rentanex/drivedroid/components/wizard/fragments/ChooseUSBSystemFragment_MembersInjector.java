/*
 * Gives a ChooseUSBSystemFragment its four collaborators: the USB system store, image store, image
 * directory store and IO. Each is drawn from its own provider and written straight into the
 * fragment's matching field.
 */
package com.rentanex.drivedroid.components.wizard.fragments;

import com.rentanex.common.rx.IO;
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryStore;
import com.rentanex.drivedroid.components.images.sources.ImageStore;
import com.rentanex.drivedroid.components.usb.UsbSystemStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChooseUSBSystemFragment_MembersInjector implements MembersInjector<ChooseUSBSystemFragment> {
  private final Provider<UsbSystemStore> usbSystemStoreProvider;
  private final Provider<ImageStore> imageStoreProvider;
  private final Provider<ImageDirectoryStore> imageDirectoryStoreProvider;
  private final Provider<IO> ioProvider;

  /**
   * All four providers are expected to be non-null, but the asserts only check this when Java
   * assertions are enabled.
   */
  public ChooseUSBSystemFragment_MembersInjector(Provider<UsbSystemStore> usbSystemStoreProvider, Provider<ImageStore> imageStoreProvider, Provider<ImageDirectoryStore> imageDirectoryStoreProvider, Provider<IO> ioProvider) {  
    assert usbSystemStoreProvider != null;
    this.usbSystemStoreProvider = usbSystemStoreProvider;
    assert imageStoreProvider != null;
    this.imageStoreProvider = imageStoreProvider;
    assert imageDirectoryStoreProvider != null;
    this.imageDirectoryStoreProvider = imageDirectoryStoreProvider;
    assert ioProvider != null;
    this.ioProvider = ioProvider;
  }

  /**
   * The static factory takes the same argument order as the constructor; each parameter has a
   * distinct type, so the providers cannot be swapped by mistake.
   */
  public static MembersInjector<ChooseUSBSystemFragment> create(Provider<UsbSystemStore> usbSystemStoreProvider, Provider<ImageStore> imageStoreProvider, Provider<ImageDirectoryStore> imageDirectoryStoreProvider, Provider<IO> ioProvider) {  
    return new ChooseUSBSystemFragment_MembersInjector(usbSystemStoreProvider, imageStoreProvider, imageDirectoryStoreProvider, ioProvider);
  }

  @Override
  public void injectMembers(ChooseUSBSystemFragment instance) {  
    // A null fragment is rejected with NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in order with one get() each, so if one provider throws, the fields after it
    // stay unset.
    instance.usbSystemStore = usbSystemStoreProvider.get();
    instance.imageStore = imageStoreProvider.get();
    instance.imageDirectoryStore = imageDirectoryStoreProvider.get();
    instance.io = ioProvider.get();
  }
}
