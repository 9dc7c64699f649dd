/*
 * Dagger factory for ActivityResultManager. It keeps the ActivityModule and a Provider of
 * Activity. Each get passes through provide and provideWithProvider, which reads one Activity from
 * the provider and hands it with the module to provideActivityResultManager. That method calls the
 * module's activityResultManager and checks the result for null.
 */
package com.rentanex.drivedroid.di;

import android.app.Activity;

import com.rentanex.common.managers.ActivityResultManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityModule_ActivityResultManager$app_freeReleaseFactory implements Factory<ActivityResultManager> {
    private final ActivityModule module;
    private final Provider<Activity> activityProvider;

    /**
     * Only stores the two references; no provider is read until get is called.
     */
    public ActivityModule_ActivityResultManager$app_freeReleaseFactory(ActivityModule activityModule, Provider<Activity> activityProvider) {
        module = activityModule;
        this.activityProvider = activityProvider;
    }

    public ActivityResultManager provide() {
        return provideWithProvider(module, activityProvider);
    }

    @Override
    public ActivityResultManager get() {
        return provide();
    }

    public static ActivityResultManager provideWithProvider(ActivityModule activityModule, Provider<Activity> activityProvider) {
        // The Activity is read at each call, so every get uses whatever the provider returns at
        // that moment.
        return provideActivityResultManager(activityModule, activityProvider.get());
    }

    public static ActivityModule_ActivityResultManager$app_freeReleaseFactory create(ActivityModule module, Provider<Activity> activityProvider) {
        return new ActivityModule_ActivityResultManager$app_freeReleaseFactory(module, activityProvider);
    }

    public static ActivityResultManager provideActivityResultManager(ActivityModule module, Activity activity) {
        // A null from activityResultManager makes this throw NullPointerException with this
        // message rather than return null.
        return Preconditions.checkNotNull(module.activityResultManager(activity), "Cannot return null from a non-@Nullable @Provides method");
    }
}
