package com.rentanex.drivedroid;

import android.app.Application;

import com.rentanex.drivedroid.di.ApplicationComponent;

/**
 * Builds the object graph at start.
 */
public class DriveDroidApplication extends Application {
	private ApplicationComponent component;

	@Override
	public void onCreate() {
		super.onCreate();
		component = new ApplicationComponent(this);
	}

	public final ApplicationComponent getComponent() {
		return component;
	}
}
