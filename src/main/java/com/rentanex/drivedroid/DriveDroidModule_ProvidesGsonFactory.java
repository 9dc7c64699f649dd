/*
 * get() delegates to providesGson and caches nothing, so every call yields a new Gson.
 */
package com.rentanex.drivedroid;

import com.google.gson.Gson;

import dagger.internal.Factory;

public final class DriveDroidModule_ProvidesGsonFactory implements Factory<Gson> {
	private final DriveDroidModule module;

	/**
	 * Private; build with create.
	 */
	private DriveDroidModule_ProvidesGsonFactory(DriveDroidModule module) {
		this.module = module;
	}

	@Override
	public Gson get() {
		return module.providesGson();
	}

	public static Factory<Gson> create(DriveDroidModule module) {
		return new DriveDroidModule_ProvidesGsonFactory(module);
	}
}
