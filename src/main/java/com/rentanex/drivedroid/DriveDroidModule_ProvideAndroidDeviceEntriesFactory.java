/*
 * get() asks sourceProvider for a DeviceCompatibilitySource and passes it to
 * provideAndroidDeviceEntries. Nothing is cached, so each get() builds a fresh stream.
 */
package com.rentanex.drivedroid;

import com.rentanex.drivedroid.models.data.DeviceCompatibilityEntry;
import com.rentanex.drivedroid.sources.DeviceCompatibilitySource;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Observable;

public final class DriveDroidModule_ProvideAndroidDeviceEntriesFactory implements Factory<Observable<DeviceCompatibilityEntry>> {
	private final DriveDroidModule module;
	private final Provider<DeviceCompatibilitySource> sourceProvider;

	/**
	 * Private, so instances come only from create.
	 */
	private DriveDroidModule_ProvideAndroidDeviceEntriesFactory(DriveDroidModule module, Provider<DeviceCompatibilitySource> sourceProvider) {
		this.module = module;
		this.sourceProvider = sourceProvider;
	}

	@Override
	public Observable<DeviceCompatibilityEntry> get() {
		// Resolves the source on every call, not once at construction.
		return module.provideAndroidDeviceEntries(sourceProvider.get());
	}

	public static Factory<Observable<DeviceCompatibilityEntry>> create(DriveDroidModule module, Provider<DeviceCompatibilitySource> sourceProvider) {
		return new DriveDroidModule_ProvideAndroidDeviceEntriesFactory(module, sourceProvider);
	}
}
