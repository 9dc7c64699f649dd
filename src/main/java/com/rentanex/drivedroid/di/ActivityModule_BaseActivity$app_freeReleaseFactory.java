/*
 * Dagger factory that supplies the BaseActivity held by an ActivityModule. get calls provide,
 * which calls provideBaseActivity, which forwards to provideNonNullBaseActivity to read the
 * module's baseActivity method. create wraps a module in a new factory.
 */
package com.rentanex.drivedroid.di;

import com.rentanex.common.activities.BaseActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_BaseActivity$app_freeReleaseFactory implements Factory<BaseActivity> {
    private final ActivityModule activityModule;

    public ActivityModule_BaseActivity$app_freeReleaseFactory(ActivityModule activityModule) {
        this.activityModule = activityModule;
    }

    public BaseActivity provide() {
        return provideBaseActivity(activityModule);
    }

    @Override
    public BaseActivity get() {
        return provide();
    }

    public static BaseActivity provideBaseActivity(ActivityModule activityModule) {
        return provideNonNullBaseActivity(activityModule);
    }

    public static ActivityModule_BaseActivity$app_freeReleaseFactory create(ActivityModule activityModule) {
        return new ActivityModule_BaseActivity$app_freeReleaseFactory(activityModule);
    }

    public static BaseActivity provideNonNullBaseActivity(ActivityModule activityModule) {
        // checkNotNull throws NullPointerException with this message when baseActivity() returns
        // null, so get either returns an activity or throws.
        return Preconditions.checkNotNull(activityModule.baseActivity(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
