/*
 * Builds the app's object graph by hand and hands its parts to activities, fragments, views and
 * preferences. Stores sit in lazy properties, so each is made on first access and then shared.
 * Asking for one first builds what it needs: upgradeStore pulls in imageDirectoryStore, imageStore
 * and versionStore, and through them rxDb and preferences. The inject overloads either set fields
 * directly or give Provider lambdas to a MembersInjector, which evaluates them while injectMembers
 * runs. Some objects, such as UsbSystemStore or the device list fetch, are made anew on every
 * injection.
 */
package com.rentanex.drivedroid.di

import android.content.Context
import com.rentanex.common.rx.IO
import com.rentanex.common.rx.RootIO
import com.rentanex.common.rx.RxDb
import com.rentanex.drivedroid.common.Preferences
import com.rentanex.drivedroid.SQLiteHelper
import com.rentanex.drivedroid.components.changelog.fragments.ChangeLogDialogFragment
import com.rentanex.drivedroid.components.changelog.fragments.ChangeLogFragment
import com.rentanex.drivedroid.components.downloads.activities.DistributionImageListActivity
import com.rentanex.drivedroid.components.downloads.activities.DistributionImageListActivity_MembersInjector
import com.rentanex.drivedroid.components.downloads.activities.RepositoryListActivity
import com.rentanex.drivedroid.components.downloads.activities.RepositoryListActivity_MembersInjector
import com.rentanex.drivedroid.components.downloads.activities.RepositoryListFragment
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryListActivity
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryListFragment
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryStore
import com.rentanex.drivedroid.components.images.activities.ImageCreateActivity
import com.rentanex.drivedroid.components.images.activities.ImageCreateActivity_MembersInjector
import com.rentanex.drivedroid.components.images.activities.ImageListActivity
import com.rentanex.drivedroid.components.images.activities.ImageListActivity_MembersInjector
import com.rentanex.drivedroid.components.images.adapters.ImageAdapter
import com.rentanex.drivedroid.components.images.adapters.ImageAdapter_MembersInjector
import com.rentanex.drivedroid.components.images.fragments.ImageListFragment
import com.rentanex.drivedroid.components.images.fragments.ImageListFragment_MembersInjector
import com.rentanex.drivedroid.components.images.sources.ImageStore
import com.rentanex.drivedroid.components.images.views.HostStatusView
import com.rentanex.drivedroid.components.images.views.HostStatusView_MembersInjector
import com.rentanex.drivedroid.components.images.views.ImageHostStatusView
import com.rentanex.drivedroid.components.images.views.ImageHostStatusView_MembersInjector
import com.rentanex.common.activities.BaseActivity
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitListActivity
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitListActivity_MembersInjector
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitStateStore
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitStore
import com.rentanex.drivedroid.components.payment.DriveDroidBilling_Factory
import com.rentanex.drivedroid.components.payment.DriveDroidBillingProcessor
import com.rentanex.drivedroid.components.payment.DriveDroidBillingStore
import com.rentanex.drivedroid.components.payment.PaymentModule
import com.rentanex.drivedroid.components.version.VersionStore
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryPathHelper
import com.rentanex.drivedroid.components.upgrade.UpgradeProgressFragment
import com.rentanex.drivedroid.components.upgrade.UpgradeProgressFragment_MembersInjector
import com.rentanex.drivedroid.components.upgrade.UpgradeStore
import com.rentanex.drivedroid.components.usb.UsbSystemStore
import com.rentanex.drivedroid.components.preferences.DirectoryPreference
import com.rentanex.drivedroid.components.preferences.DirectoryPreference_MembersInjector
import com.rentanex.drivedroid.components.wizard.fragments.BlacklistFragment
import com.rentanex.drivedroid.components.wizard.fragments.BlacklistFragment_MembersInjector
import com.rentanex.drivedroid.components.wizard.fragments.CheckOSFragment
import com.rentanex.drivedroid.components.wizard.fragments.ChooseUSBSystemFragment
import com.rentanex.drivedroid.components.wizard.fragments.ChooseUSBSystemFragment_MembersInjector
import com.rentanex.drivedroid.components.wizard.fragments.FindImageDirectoriesFragment
import com.rentanex.drivedroid.components.wizard.fragments.FindImageDirectoriesFragment_MembersInjector
import com.rentanex.drivedroid.sources.DeviceCompatibilitySource
import com.google.gson.Gson
import com.koushikdutta.async.http.AsyncHttpClient
import dagger.internal.ScopedProvider
import javax.inject.Provider

/**
 * The application's object graph: each store is made once, on first use.
 */
class ApplicationComponent(private val context: Context) {
    private val paymentModule = PaymentModule()
    /**
     * ScopedProvider keeps the first object the factory returns, so billingStore() and
     * billingProcessor() are both built on one billing instance; the Provider hands the factory
     * this component's context.
     */
    private val billingProvider = ScopedProvider.create(DriveDroidBilling_Factory.create(Provider { context }))

    /**
     * Kotlin's lazy synchronizes initialization by default, so two threads asking at once still
     * get one instance.
     */
    private val preferences by lazy { Preferences(context) }
    /**
     * rxDb wraps the helper from SQLiteHelper.getInstance; the repository activity and fragment
     * call getInstance themselves instead of going through rxDb.
     */
    private val rxDb by lazy { RxDb(SQLiteHelper.getInstance(context)) }
    private val imageDirectoryStore by lazy { ImageDirectoryStore(rxDb, preferences) }
    /**
     * Fresh IO and RootIO objects are made here, but only once, as part of the single imageStore.
     */
    private val imageStore by lazy { ImageStore(context, rxDb, IO(), RootIO(), imageDirectoryStore) }
    private val logicalUnitStore by lazy { LogicalUnitStore() }
    private val logicalUnitStateStore by lazy { LogicalUnitStateStore(logicalUnitStore, context) }
    private val versionStore by lazy { VersionStore(context, preferences) }
    /**
     * The ImageDirectoryPathHelper is made for this store alone.
     */
    private val upgradeStore by lazy { UpgradeStore(imageDirectoryStore, ImageDirectoryPathHelper(), imageStore, versionStore) }

    fun settings() = preferences

    /**
     * Each call goes through paymentModule again; only the billing object underneath is reused.
     */
    fun billingStore(): DriveDroidBillingStore = paymentModule.provideBillingStore(billingProvider.get())

    fun billingProcessor(): DriveDroidBillingProcessor = paymentModule.provideBillingProcessor(billingProvider.get())

    fun imageDirectoryStore() = imageDirectoryStore

    fun imageStore() = imageStore

    fun logicalUnitStore() = logicalUnitStore

    fun logicalUnitStateStore() = logicalUnitStateStore

    /**
     * The Provider lambdas read their values when injectMembers asks for them, so
     * activity.activityResultManager is taken at that moment.
     */
    fun inject(activity: LogicalUnitListActivity) = LogicalUnitListActivity_MembersInjector.create(
            Provider { activity.activityResultManager }, Provider { logicalUnitStore }, Provider { preferences }).injectMembers(activity)

    fun inject(fragment: ChangeLogDialogFragment) {
        fragment.versionStore = versionStore
        // billingStore() is called here, so the first change-log dialog creates the billing
        // instance if nothing needed it earlier.
        fragment.driveDroidBillingStore = billingStore()
    }

    fun inject(fragment: ChangeLogFragment) {
    }

    /**
     * Each get() on this Provider builds a new DeviceCompatibilitySource with AsyncHttpClient's
     * default instance and a new Gson, then calls fetchDevices again; its return value is what the
     * fragment receives.
     */
    fun inject(fragment: BlacklistFragment) = BlacklistFragment_MembersInjector.create(
            Provider { DeviceCompatibilitySource(AsyncHttpClient.getDefaultInstance(), Gson()).fetchDevices(context) }).injectMembers(fragment)

    fun inject(fragment: CheckOSFragment) {
        fragment.preferences = preferences
    }

    /**
     * UsbSystemStore and IO are created on each get(), so each fragment gets its own, while
     * imageStore and imageDirectoryStore are the shared lazy instances.
     */
    fun inject(fragment: ChooseUSBSystemFragment) = ChooseUSBSystemFragment_MembersInjector.create(Provider { UsbSystemStore() },
            Provider { imageStore }, Provider { imageDirectoryStore }, Provider { IO() }).injectMembers(fragment)

    fun inject(fragment: FindImageDirectoriesFragment) = FindImageDirectoriesFragment_MembersInjector.create(Provider { upgradeStore }).injectMembers(fragment)

    /**
     * The preference's context must be a BaseActivity; any other context makes the cast throw
     * ClassCastException when the injector reads the Provider.
     */
    fun inject(preference: DirectoryPreference) = DirectoryPreference_MembersInjector.create(
            Provider { (preference.context as BaseActivity).activityResultManager }).injectMembers(preference)

    fun inject(fragment: UpgradeProgressFragment) = UpgradeProgressFragment_MembersInjector.create(Provider { upgradeStore }).injectMembers(fragment)

    fun inject(activity: ImageListActivity) = ImageListActivity_MembersInjector.create(Provider { activity.activityResultManager }).injectMembers(activity)

    /**
     * fragment.activity must be a BaseActivity when this runs; a detached fragment gives null, and
     * the non-null cast then throws.
     */
    fun inject(fragment: ImageListFragment) = ImageListFragment_MembersInjector.create(Provider { imageStore },
            Provider { (fragment.activity as BaseActivity).activityResultManager }, Provider { preferences },
            Provider { logicalUnitStateStore }, Provider { imageDirectoryStore }).injectMembers(fragment)

    /**
     * The adapter receives the context given to this component's constructor.
     */
    fun inject(adapter: ImageAdapter) = ImageAdapter_MembersInjector.create(Provider { context }).injectMembers(adapter)

    /**
     * Both host status views and the image list observe the same logicalUnitStateStore, which is
     * built on the shared logicalUnitStore.
     */
    fun inject(view: HostStatusView) = HostStatusView_MembersInjector.create(Provider { logicalUnitStateStore }).injectMembers(view)

    fun inject(view: ImageHostStatusView) = ImageHostStatusView_MembersInjector.create(Provider { logicalUnitStateStore }).injectMembers(view)

    fun inject(activity: DistributionImageListActivity) = DistributionImageListActivity_MembersInjector.create(
            Provider { imageStore }, Provider { imageDirectoryStore }).injectMembers(activity)

    fun inject(activity: RepositoryListActivity) = RepositoryListActivity_MembersInjector.create(
            Provider { activity.activityResultManager }, Provider { SQLiteHelper.getInstance(context) }).injectMembers(activity)

    fun inject(fragment: RepositoryListFragment) {
        fragment.sqliteHelper = SQLiteHelper.getInstance(context)
    }

    fun inject(activity: ImageDirectoryListActivity) {
        activity.preferences = preferences
    }

    fun inject(fragment: ImageDirectoryListFragment) {
        fragment.imageDirectoryStore = imageDirectoryStore
    }

    fun inject(activity: ImageCreateActivity) = ImageCreateActivity_MembersInjector.create(
            Provider { activity.activityResultManager }, Provider { imageDirectoryStore }).injectMembers(activity)
}
