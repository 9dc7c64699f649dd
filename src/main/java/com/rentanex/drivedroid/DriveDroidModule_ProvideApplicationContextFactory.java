/*
 * get() returns whatever provideApplicationContext gives, on each call; create is the only way to
 * build one.
 */
package com.rentanex.drivedroid;

import android.content.Context;

import dagger.internal.Factory;

public final class DriveDroidModule_ProvideApplicationContextFactory implements Factory<Context> {
	private final DriveDroidModule module;

	private DriveDroidModule_ProvideApplicationContextFactory(DriveDroidModule module) {
		this.module = module;
	}

	@Override
	public Context get() {
		// The module returns the context it was constructed with.
		return module.provideApplicationContext();
	}

	public static Factory<Context> create(DriveDroidModule module) {
		return new DriveDroidModule_ProvideApplicationContextFactory(module);
	}
}
