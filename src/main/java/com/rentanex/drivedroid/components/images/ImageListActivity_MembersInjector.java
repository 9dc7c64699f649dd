/*
 * Dagger members injector for ImageListActivity. It holds one provider for Preferences and one for
 * ImageHostCounter. On each injection it reads both providers and writes the results straight into
 * the activity's preferences and hostCounter fields through the static setters.
 */
package com.rentanex.drivedroid.components.images;

import com.rentanex.drivedroid.common.Preferences;
import com.rentanex.drivedroid.components.payment.activities.ImageHostCounter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageListActivity_MembersInjector implements MembersInjector { 
    private Provider<Preferences> preferencesProvider;
    private Provider<ImageHostCounter> hostCounterProvider;

    public ImageListActivity_MembersInjector(Provider<Preferences> preferencesProvider, Provider<ImageHostCounter> hostCounterProvider) {
        this.preferencesProvider = preferencesProvider;
        this.hostCounterProvider = hostCounterProvider;
    }

    @Override
    public void injectMembers(Object obj) {
        // The cast throws ClassCastException if the object is not an ImageListActivity.
        injectFields((ImageListActivity) obj);
    }

    public void injectFields(ImageListActivity listActivity) {
        // Each injection calls get on both providers again, so whether an activity gets a shared
        // or a fresh object depends on how each provider is bound.
        setPreferences(listActivity, preferencesProvider.get());
        setHostCounter(listActivity, hostCounterProvider.get());
    }

    public static void setPreferences(ImageListActivity listActivity, Preferences obj) {
        listActivity.preferences = obj;
    }

    public static void setHostCounter(ImageListActivity listActivity, ImageHostCounter obj) {
        listActivity.hostCounter = obj;
    }
}
