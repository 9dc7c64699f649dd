/*
 * Each package-private provider is called by a matching Factory in this package, and all of them
 * share the context given at construction.
 */
package com.rentanex.drivedroid;

import android.content.Context;

import com.google.gson.Gson;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.rentanex.drivedroid.models.data.DeviceCompatibilityEntry;
import com.rentanex.drivedroid.sources.DeviceCompatibilitySource;

import rx.Observable;

/**
 * Provides the application context, the HTTP client, Gson and the device compatibility entries.
 */
public class DriveDroidModule {
	private final Context context;

	public DriveDroidModule(Context context) {
		this.context = context;
	}

	AsyncHttpClient providesAsyncHttpClient() {
		// Returns the library's shared default client, not a new one.
		return AsyncHttpClient.getDefaultInstance();
	}

	Gson providesGson() {
		return new Gson();
	}

	Context provideApplicationContext() {
		return context;
	}

	Observable<DeviceCompatibilityEntry> provideAndroidDeviceEntries(DeviceCompatibilitySource source) {
		// The stream comes from source.fetchDevices with the stored context.
		return source.fetchDevices(context);
	}
}
