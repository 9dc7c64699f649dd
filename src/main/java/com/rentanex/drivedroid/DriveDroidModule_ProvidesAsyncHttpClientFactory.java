/*
 * get() delegates to providesAsyncHttpClient each time; create is the only way to build one.
 */
package com.rentanex.drivedroid;

import com.koushikdutta.async.http.AsyncHttpClient;

import dagger.internal.Factory;

public final class DriveDroidModule_ProvidesAsyncHttpClientFactory implements Factory<AsyncHttpClient> {
	private final DriveDroidModule module;

	private DriveDroidModule_ProvidesAsyncHttpClientFactory(DriveDroidModule module) {
		this.module = module;
	}

	@Override
	public AsyncHttpClient get() {
		// Each call yields the library's shared default client.
		return module.providesAsyncHttpClient();
	}

	public static Factory<AsyncHttpClient> create(DriveDroidModule module) {
		return new DriveDroidModule_ProvidesAsyncHttpClientFactory(module);
	}
}
