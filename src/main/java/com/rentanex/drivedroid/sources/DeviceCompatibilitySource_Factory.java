/*
 * Factory that builds a new DeviceCompatibilitySource on each get call, pulling a client and a
 * Gson from the two providers. Instances come only from the static create method, because the
 * constructor is private.
 */
package com.rentanex.drivedroid.sources;

import com.google.gson.Gson;
import com.koushikdutta.async.http.AsyncHttpClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceCompatibilitySource_Factory implements Factory<DeviceCompatibilitySource> {
    private final Provider<AsyncHttpClient> httpClientProvider;
    private final Provider<Gson> gsonProvider;

    @Override
    public final DeviceCompatibilitySource get() {
        return new DeviceCompatibilitySource(this.httpClientProvider.get(), this.gsonProvider.get());
    }

    private DeviceCompatibilitySource_Factory(Provider<AsyncHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
        // The asserts run only when assertions are enabled; otherwise a null provider surfaces
        // later, when get is called.
        assert httpClientProvider != null;
        this.httpClientProvider = httpClientProvider;
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
    }

    public static Factory<DeviceCompatibilitySource> create(Provider<AsyncHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
        return new DeviceCompatibilitySource_Factory(httpClientProvider, gsonProvider);
    }
}
