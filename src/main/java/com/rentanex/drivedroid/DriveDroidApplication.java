package com.rentanex.drivedroid;

import android.app.Application;

import com.rentanex.drivedroid.core.SharedHelper;
import com.rentanex.drivedroid.di.ApplicationComponent;

/**
 * Builds the object graph at start and hands the core module the main activity.
 */
public class DriveDroidApplication extends Application {
	private ApplicationComponent component;

	@Override
	public void onCreate() {
		super.onCreate();
		SharedHelper.register(new Shared());
		component = new ApplicationComponent(this);
	}

	public final ApplicationComponent getComponent() {
		return component;
	}
}
