/*
 * Dagger factory that supplies the Activity held by an ActivityModule. get calls provide, which
 * calls provideActivity. provideActivity forwards to provideNonNullActivity, and that method reads
 * the module's activity method. create builds a factory around a module.
 */
package com.rentanex.drivedroid.di;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_Activity$app_freeReleaseFactory implements Factory<Activity> {
    private final ActivityModule activityModule;

    public ActivityModule_Activity$app_freeReleaseFactory(ActivityModule activityModule) {
        this.activityModule = activityModule;
    }

    public Activity provide() {
        return provideActivity(activityModule);
    }

    @Override
    public Activity get() {
        return provide();
    }

    public static Activity provideActivity(ActivityModule activityModule) {
        return provideNonNullActivity(activityModule);
    }

    public static ActivityModule_Activity$app_freeReleaseFactory create(ActivityModule activityModule) {
        return new ActivityModule_Activity$app_freeReleaseFactory(activityModule);
    }

    public static Activity provideNonNullActivity(ActivityModule activityModule) {
        // A null from activity() causes a NullPointerException with this message here rather than
        // later at a use site.
        return Preconditions.checkNotNull(activityModule.activity(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
