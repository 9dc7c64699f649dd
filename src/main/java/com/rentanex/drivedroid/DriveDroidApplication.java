/*
 * onCreate registers Shared with SharedHelper first, then builds both object graphs and injects
 * the application. The static getComponent lets framework Fragments reach the DriveDroidComponent
 * through their activity.
 */
package com.rentanex.drivedroid;

import android.app.Application;
import android.app.Fragment;

import com.rentanex.drivedroid.core.SharedHelper;
import com.rentanex.drivedroid.di.ApplicationComponent;

/**
 * Builds the object graph at start and hands the core module the main activity.
 */
public class DriveDroidApplication extends Application {
	private ApplicationComponent component;
	private DriveDroidComponent driveDroidComponent;

	@Override
	public void onCreate() {
		super.onCreate();
		SharedHelper.register(new Shared());
		component = new ApplicationComponent(this);
		driveDroidComponent = DaggerDriveDroidComponent.builder().setDriveDroidModule(new DriveDroidModule(this)).build();
		driveDroidComponent.inject(this);
	}

	public final ApplicationComponent getComponent() {
		return component;
	}

	public static DriveDroidComponent getComponent(Fragment fragment) {
		// The fragment must be attached, because getActivity() is null otherwise.
		return ((DriveDroidApplication) fragment.getActivity().getApplication()).driveDroidComponent;
	}
}
