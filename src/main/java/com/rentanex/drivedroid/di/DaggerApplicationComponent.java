/*
 * Wires this application's object graph with Dagger: a Builder collects four modules, the private
 * constructor sets up one provider per dependency in initialize, and the inject methods and
 * getters then pull objects out of those providers. Providers wrapped in DoubleCheck build their
 * object on the first get() and return that same object afterwards, so stores such as ImageStore,
 * LogicalUnitStore and the RxShell are shared by everything this component injects. Bare factories
 * and the private create and get helpers add no caching and call through on each use.
 * ActivityComponentImpl is a child component made per call to createActivityComponent; it caches
 * activity-bound objects itself and reads the outer instance's providers for shared ones. Nothing
 * here is usable until Builder.build() has run the constructor, because every provider field is
 * assigned during that call.
 */
package com.rentanex.drivedroid.di;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.rentanex.common.activities.BaseActivity;
import com.rentanex.common.managers.ActivityResultManager;
import com.rentanex.common.root.DeferredRxShell;
import com.rentanex.common.root.DeferredRxShell_Factory;
import com.rentanex.common.root.RxShell;
import com.rentanex.common.rx.IO;
import com.rentanex.common.rx.IO_Factory;
import com.rentanex.common.rx.IdleTracker;
import com.rentanex.common.rx.IdleTracker_Factory;
import com.rentanex.common.rx.RootIO;
import com.rentanex.common.rx.RootIO_Factory;
import com.rentanex.common.rx.RxDb_Factory;
import com.rentanex.common.rx.RxEventBus;
import com.rentanex.common.rx.RxEventBus_Factory;
import com.rentanex.common.rx.RxHttp;
import com.rentanex.common.rx.RxHttp_Factory;
import com.rentanex.drivedroid.common.CrashlyticsExceptionLogger;
import com.rentanex.drivedroid.common.CrashlyticsExceptionLogger_Factory;
import com.rentanex.drivedroid.common.DPackage;
import com.rentanex.drivedroid.common.DPackage_Factory;
import com.rentanex.drivedroid.common.DriveDroidEnvironment;
import com.rentanex.drivedroid.common.DriveDroidEnvironment_Factory;
import com.rentanex.drivedroid.common.ExceptionLogger;
import com.rentanex.drivedroid.common.PersistentPreferences;
import com.rentanex.drivedroid.common.PersistentPreferences_Factory;
import com.rentanex.drivedroid.common.Preferences;
import com.rentanex.drivedroid.common.SQLiteHelper;
import com.rentanex.drivedroid.common.SQLiteHelper_Factory;
import com.rentanex.drivedroid.components.changelog.fragments.ChangeLogDialogFragment;
import com.rentanex.drivedroid.components.changelog.fragments.ChangeLogDialogFragment_MembersInjector;
import com.rentanex.drivedroid.components.changelog.fragments.ChangeLogFragment;
import com.rentanex.drivedroid.components.create.CreateImageService;
import com.rentanex.drivedroid.components.create.CreateImageService_MembersInjector;
import com.rentanex.drivedroid.components.create.ImageCreateActivity;
import com.rentanex.drivedroid.components.create.ImageCreateActivity_MembersInjector;
import com.rentanex.drivedroid.components.devices.DeviceStatusActivity;
import com.rentanex.drivedroid.components.devices.DeviceStatusActivity_MembersInjector;
import com.rentanex.drivedroid.components.devices.DeviceStatusFragment;
import com.rentanex.drivedroid.components.devices.DeviceStatusFragment_MembersInjector;
import com.rentanex.drivedroid.components.devices.DeviceStatusViewModelStore;
import com.rentanex.drivedroid.components.devices.DeviceStatusViewModelStore_Factory;
import com.rentanex.drivedroid.components.downloads.activities.DistributionImageListFragment;
import com.rentanex.drivedroid.components.downloads.activities.DistributionImageListFragment_MembersInjector;
import com.rentanex.drivedroid.components.downloads.activities.DistributionListActivity;
import com.rentanex.drivedroid.components.downloads.activities.DistributionListActivity_MembersInjector;
import com.rentanex.drivedroid.components.downloads.activities.DistributionListFragment;
import com.rentanex.drivedroid.components.downloads.activities.DistributionListFragment_MembersInjector;
import com.rentanex.drivedroid.components.downloads.activities.EditRepositoryActivity;
import com.rentanex.drivedroid.components.downloads.activities.EditRepositoryActivity_MembersInjector;
import com.rentanex.drivedroid.components.downloads.activities.RepositoryListActivity;
import com.rentanex.drivedroid.components.downloads.activities.RepositoryListFragment;
import com.rentanex.drivedroid.components.downloads.activities.RepositoryListFragment_MembersInjector;
import com.rentanex.drivedroid.components.downloads.receivers.DownloadReceiver;
import com.rentanex.drivedroid.components.downloads.receivers.DownloadReceiver_MembersInjector;
import com.rentanex.drivedroid.components.downloads.sources.RepositoryInfoStore;
import com.rentanex.drivedroid.components.downloads.sources.RepositoryInfoStore_Factory;
import com.rentanex.drivedroid.components.downloads.sources.RepositoryStore;
import com.rentanex.drivedroid.components.downloads.sources.RepositoryStore_Factory;
import com.rentanex.drivedroid.components.drivedroidimg.DriveDroidImgStore;
import com.rentanex.drivedroid.components.drivedroidimg.DriveDroidImgStore_Factory;
import com.rentanex.drivedroid.components.hosting.HostImageBottomSheetDialog;
import com.rentanex.drivedroid.components.hosting.HostImageBottomSheetDialog_MembersInjector;
import com.rentanex.drivedroid.components.hosting.HostOptionStore;
import com.rentanex.drivedroid.components.hosting.HostOptionStore_Factory;
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryDestinationChooser;
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryListFragment;
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryListFragment_MembersInjector;
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryPathHelper;
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryStore;
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryStore_Factory;
import com.rentanex.drivedroid.components.images.CreateImageStore;
import com.rentanex.drivedroid.components.images.CreateImageStore_Factory;
import com.rentanex.drivedroid.components.images.DatabaseImageStore;
import com.rentanex.drivedroid.components.images.DatabaseImageStore_Factory;
import com.rentanex.drivedroid.components.images.DownloadImageStore;
import com.rentanex.drivedroid.components.images.DownloadImageStore_Factory;
import com.rentanex.drivedroid.components.images.FileImageStore;
import com.rentanex.drivedroid.components.images.FileImageStore_Factory;
import com.rentanex.drivedroid.components.images.HostStatusView;
import com.rentanex.drivedroid.components.images.HostStatusView_MembersInjector;
import com.rentanex.drivedroid.components.images.ImageDirectoryStateStore;
import com.rentanex.drivedroid.components.images.ImageDirectoryStateStore_Factory;
import com.rentanex.drivedroid.components.images.ImageHostStatusView;
import com.rentanex.drivedroid.components.images.ImageHostStatusView_MembersInjector;
import com.rentanex.drivedroid.components.images.ImageListActivity;
import com.rentanex.drivedroid.components.images.ImageListActivity_MembersInjector;
import com.rentanex.drivedroid.components.images.ImageListFragment;
import com.rentanex.drivedroid.components.images.ImageListFragment_MembersInjector;
import com.rentanex.drivedroid.components.images.ImageStore;
import com.rentanex.drivedroid.components.images.ImageStore_Factory;
import com.rentanex.drivedroid.components.images.ImageViewModelStore;
import com.rentanex.drivedroid.components.images.ImageViewModelStore_Factory;
import com.rentanex.drivedroid.components.images.ResizeImageStore;
import com.rentanex.drivedroid.components.images.ResizeImageStore_Factory;
import com.rentanex.drivedroid.components.logcat.LogcatStore;
import com.rentanex.drivedroid.components.logcat.LogcatStore_Factory;
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitStateStore;
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitStateStore_Factory;
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitStore;
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitStore_Factory;
import com.rentanex.drivedroid.components.payment.BillingActivityHandler;
import com.rentanex.drivedroid.components.payment.DriveDroidBilling;
import com.rentanex.drivedroid.components.payment.DriveDroidBillingProcessor;
import com.rentanex.drivedroid.components.payment.DriveDroidBillingStore;
import com.rentanex.drivedroid.components.payment.DriveDroidBilling_Factory;
import com.rentanex.drivedroid.components.payment.PaymentModule;
import com.rentanex.drivedroid.components.payment.PaymentModule_ProvideBillingActivityHandler$app_freeReleaseFactory;
import com.rentanex.drivedroid.components.payment.PaymentModule_ProvideDriveDroidBillingProcessor$app_freeReleaseFactory;
import com.rentanex.drivedroid.components.payment.PaymentModule_ProvideDriveDroidBillingStore$app_freeReleaseFactory;
import com.rentanex.drivedroid.components.payment.activities.ImageHostCounter;
import com.rentanex.drivedroid.components.preferences.AutomaticUsbModePreference;
import com.rentanex.drivedroid.components.preferences.AutomaticUsbModePreference_MembersInjector;
import com.rentanex.drivedroid.components.preferences.ManualUsbModePreference;
import com.rentanex.drivedroid.components.preferences.ManualUsbModePreference_MembersInjector;
import com.rentanex.drivedroid.components.preferences.PersistentUsbModePreference;
import com.rentanex.drivedroid.components.preferences.PersistentUsbModePreference_MembersInjector;
import com.rentanex.drivedroid.components.preferences.SettingsActivity;
import com.rentanex.drivedroid.components.preferences.SettingsFragment;
import com.rentanex.drivedroid.components.preferences.SettingsFragment_MembersInjector;
import com.rentanex.drivedroid.components.preferences.UsbSystemPreference;
import com.rentanex.drivedroid.components.preferences.UsbSystemPreference_MembersInjector;
import com.rentanex.drivedroid.components.resize.activities.ImageResizeActivity;
import com.rentanex.drivedroid.components.resize.activities.ImageResizeActivity_MembersInjector;
import com.rentanex.drivedroid.components.resize.fragments.ImageResizeFragment;
import com.rentanex.drivedroid.components.resize.fragments.ImageResizeFragment_MembersInjector;
import com.rentanex.drivedroid.components.resize.services.ResizeImageService;
import com.rentanex.drivedroid.components.resize.services.ResizeImageService_MembersInjector;
import com.rentanex.drivedroid.components.support.ReportGenerator;
import com.rentanex.drivedroid.components.support.ReportService;
import com.rentanex.drivedroid.components.support.SupportActivity;
import com.rentanex.drivedroid.components.support.SupportActivity_MembersInjector;
import com.rentanex.drivedroid.components.upgrade.Upgrade101100Fragment;
import com.rentanex.drivedroid.components.upgrade.Upgrade101100Fragment_MembersInjector;
import com.rentanex.drivedroid.components.upgrade.Upgrade103800Fragment;
import com.rentanex.drivedroid.components.upgrade.Upgrade103800Fragment_MembersInjector;
import com.rentanex.drivedroid.components.upgrade.UpgradeWizardActivity;
import com.rentanex.drivedroid.components.upgrade.UpgradeWizardActivity_MembersInjector;
import com.rentanex.drivedroid.components.upgrade.UpgradedActivity;
import com.rentanex.drivedroid.components.upgrade.UpgradedActivity_MembersInjector;
import com.rentanex.drivedroid.components.usb.UsbConnectionStateStore;
import com.rentanex.drivedroid.components.usb.UsbConnectionStateStore_Factory;
import com.rentanex.drivedroid.components.usb.UsbHostStore;
import com.rentanex.drivedroid.components.usb.UsbHostStore_Factory;
import com.rentanex.drivedroid.components.usb.UsbSystemStore;
import com.rentanex.drivedroid.components.version.VersionStore;
import com.rentanex.drivedroid.components.version.VersionStore_Factory;
import com.rentanex.drivedroid.components.wizard.activities.UsbSetupWizardActivity;
import com.rentanex.drivedroid.components.wizard.activities.UsbSetupWizardActivity_MembersInjector;
import com.rentanex.drivedroid.components.wizard.data.DeviceCompatibilityEntry;
import com.rentanex.drivedroid.components.wizard.fragments.WizardBootFragment;
import com.rentanex.drivedroid.components.wizard.fragments.WizardBootFragment_MembersInjector;
import com.rentanex.drivedroid.components.wizard.fragments.WizardImageDirectoryFragment;
import com.rentanex.drivedroid.components.wizard.fragments.WizardImageDirectoryFragment_MembersInjector;
import com.rentanex.drivedroid.components.wizard.fragments.WizardMassStorageFragment;
import com.rentanex.drivedroid.components.wizard.fragments.WizardMassStorageFragment_MembersInjector;
import com.rentanex.drivedroid.components.wizard.fragments.WizardPluginUsbFragment;
import com.rentanex.drivedroid.components.wizard.fragments.WizardPluginUsbFragment_MembersInjector;
import com.rentanex.drivedroid.components.wizard.fragments.WizardRootFragment;
import com.rentanex.drivedroid.components.wizard.fragments.WizardRootFragment_MembersInjector;
import com.rentanex.drivedroid.components.wizard.fragments.WizardSummaryFragment;
import com.rentanex.drivedroid.components.wizard.fragments.WizardSummaryFragment_MembersInjector;
import com.rentanex.drivedroid.components.wizard.fragments.WizardUsbSystemFragment;
import com.rentanex.drivedroid.components.wizard.fragments.WizardUsbSystemFragment_MembersInjector;
import com.rentanex.drivedroid.components.wizard.sources.DeviceCompatibilityStore_Factory;
import com.rentanex.drivedroid.filesystem.FileSystemEntryMover;
import com.rentanex.drivedroid.filesystem.FileSystemEntryMover_Factory;
import com.rentanex.drivedroid.system.usb.AndroidLogicalUnitSavedStateStore;
import com.rentanex.drivedroid.system.usb.AndroidLogicalUnitSavedStateStore_Factory;
import com.rentanex.drivedroid.system.usb.HardcodedCdromDetector;
import com.rentanex.drivedroid.system.usb.ImageHoster;
import com.rentanex.drivedroid.system.usb.ImageHoster_Factory;
import com.rentanex.drivedroid.system.usb.LogicalUnitSavedStateStore;
import com.rentanex.drivedroid.system.usb.UsbService;
import com.rentanex.drivedroid.system.usb.UsbService_MembersInjector;
import com.rentanex.drivedroid.ui.BaseMainActivity;
import com.rentanex.drivedroid.ui.BaseMainActivity_MembersInjector;
import com.rentanex.shell.ShellFactory;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions.RxPermissions;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import rx.Observable;

/**
 * The single ApplicationComponent implementation; its state is the provider and module fields, all
 * written once during construction and only read afterwards.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Each Provider field below holds either a DoubleCheck-wrapped factory, which caches its object
   * after the first get() and returns it to every later caller, or a bare factory whose get() runs
   * again on every call; which one a field holds is decided in initialize.
   */
  private Provider<ResizeImageStore> resizeImageStoreProvider;

  private Provider<ImageStore> imageStoreProvider;

  private Provider<DriveDroidImgStore> driveDroidImgStoreProvider;

  private Provider<VersionStore> versionStoreProvider;

  private Provider<AndroidLogicalUnitSavedStateStore> androidLogicalUnitSavedStateStoreProvider;

  private Provider<UsbSystemStore> provideUsbSystemStoreProvider;

  /**
   * Typed as the concrete factory, not Provider; it wraps the cached
   * AndroidLogicalUnitSavedStateStore and is handed to the ImageHoster factory, while
   * injectUsbService gets its LogicalUnitSavedStateStore through createLogicalUnitSavedStateStore
   * instead.
   */
  private ApplicationModule_ProvideLogicalUnitSavedStateStore$app_freeReleaseFactory provideLogicalUnitSavedStateStoreProvider;

  private Provider<ImageHoster> imageHosterProvider;

  private Provider<IdleTracker> idleTrackerProvider;

  private Provider<CrashlyticsExceptionLogger> crashlyticsExceptionLoggerProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Picasso> providePicassoProvider;

  private Provider<Gson> gsonProvider;

  private Provider<LogcatStore> logcatStoreProvider;

  private Provider<DriveDroidEnvironment> driveDroidEnvironmentProvider;

  private Provider<RxEventBus> rxEventBusProvider;

  private Provider<DriveDroidBilling> driveDroidBillingProvider;

  private Provider<RxHttp> rxHttpProvider;

  /**
   * Left without DoubleCheck; its only reader in this class is the factory for
   * provideAndroidDeviceEntriesProvider, which caches the Observable it produces, so this factory
   * runs at most once through that path.
   */
  private DeviceCompatibilityStore_Factory deviceCompatibilityStoreProvider;

  private Provider<Observable<DeviceCompatibilityEntry>> provideAndroidDeviceEntriesProvider;

  private Provider<ImageViewModelStore> imageViewModelStoreProvider;

  private Provider<UsbHostStore> usbHostStoreProvider;

  private Provider<DeviceStatusViewModelStore> deviceStatusViewModelStoreProvider;

  private Provider<RootIO> rootIOProvider;

  private Provider<UsbConnectionStateStore> usbConnectionStateStoreProvider;

  private ApplicationModule_ProvidePackageManager$app_freeReleaseFactory providePackageManagerProvider;

  /**
   * Module fields are copied from the Builder partway through initialize; the create and get
   * helpers pass them to static proxy methods, so those helpers rely on construction having
   * finished.
   */
  private ApplicationModule applicationModule;

  private ApplicationModule_ProvideRandom$app_freeReleaseFactory provideRandomProvider;

  private ApplicationModule_ProvideExceptionLogger$app_freeReleaseFactory provideExceptionLoggerProvider;

  private RootModule_ProvideImageDirectoryPathHelper$app_freeReleaseFactory imageDirectoryPathHelperProvider;

  private Provider<RepositoryInfoStore> repositoryInfoStoreProvider;

  private Provider<DPackage> dPackageProvider;

  private Provider<HostOptionStore> hostOptionStoreProvider;

  private IOModule iOModule;

  private PaymentModule paymentModule;

  private RootModule rootModule;

  /**
   * Bare factory over the ApplicationModule; most store factories take it as their first argument,
   * which is why initialize creates it before anything else.
   */
  private ApplicationModule_ProvideContext$app_freeReleaseFactory contextProvider;

  private Provider<SQLiteHelper> sQLiteHelperProvider;

  private IOModule_ProvideSQLiteOpenHelper$app_freeReleaseFactory provideSQLiteOpenHelperProvider;

  /**
   * RxDb has no DoubleCheck, so every store that asks this provider for an RxDb gets whatever
   * RxDb_Factory returns on that call, built over the same SQLite open-helper provider.
   */
  private RxDb_Factory rxDbProvider;

  private Provider<DatabaseImageStore> databaseImageStoreProvider;

  private ApplicationModule_ProvideRxPermissions$app_freeReleaseFactory provideRxPermissionsProvider;

  /**
   * IO is also uncached: each get() goes through IO_Factory with an RxPermissions taken from
   * provideRxPermissionsProvider at that moment.
   */
  private IO_Factory ioProvider;

  private Provider<FileSystemEntryMover> fileSystemEntryMoverProvider;

  private Provider<ImageDirectoryStore> imageDirectoryStoreProvider;

  private Provider<ImageDirectoryStateStore> imageDirectoryStateStoreProvider;

  private Provider<FileImageStore> fileImageStoreProvider;

  private ApplicationModule_ProvideDownloadManager$app_freeReleaseFactory provideDownloadManagerProvider;

  private Provider<DownloadImageStore> downloadImageStoreProvider;

  private Provider<ShellFactory> provideShellProvider;

  private Provider<DeferredRxShell> deferredRxShellProvider;

  /**
   * Cached RxShell that sits on top of the cached DeferredRxShell and ShellFactory;
   * LogicalUnitStore, LogicalUnitStateStore, UsbSystemStore, RootIO and several injected members
   * all receive this one shell object.
   */
  private Provider<RxShell> provideRxShellProvider;

  private ApplicationModule_ProvideSharedPreferences$app_freeReleaseFactory provideSharedPreferencesProvider;

  private Provider<PersistentPreferences> persistentPreferencesProvider;

  /**
   * Bare IOModule factory over the cached PersistentPreferences; any consumer given this provider
   * sees one PersistentPreferences object, though the module call runs on each get().
   */
  private IOModule_ProvidePersistentPreferences$app_freeReleaseFactory providePreferencesProvider;

  private Provider<LogicalUnitStore> logicalUnitStoreProvider;

  private Provider<LogicalUnitStateStore> logicalUnitStateStoreProvider;

  private Provider<CreateImageStore> createImageStoreProvider;

  /**
   * Private so that instances come only from Builder.build(), which has already filled in the
   * optional modules and checked the required one before this runs.
   */
  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Returns a fresh Builder each time; builders share no state with each other or with built
   * components.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Calls the module's static proxy directly with the cached AndroidLogicalUnitSavedStateStore, so
   * each call runs the module method again while the wrapped store stays the same object.
   */
  private LogicalUnitSavedStateStore createLogicalUnitSavedStateStore() {
    return ApplicationModule_ProvideLogicalUnitSavedStateStore$app_freeReleaseFactory.proxyProvideLogicalUnitSavedStateStore(
        applicationModule, androidLogicalUnitSavedStateStoreProvider.get());
  }

  /**
   * Gets a Context from the ApplicationModule through its proxy and passes it to the RxPermissions
   * provision, so each call makes a new module call rather than reusing a cached result.
   */
  private RxPermissions createRxPermissions() {
    return ApplicationModule_ProvideRxPermissions$app_freeReleaseFactory.proxyProvideRxPermissions(
        applicationModule, ApplicationModule_ProvideContext$app_freeReleaseFactory.proxyProvideContext(applicationModule));
  }

  /**
   * Builds a new IO on every call around a new RxPermissions from createRxPermissions;
   * WizardUsbSystemFragment and createImageDirectoryPathHelper each receive their own IO this way.
   */
  private IO createIO() {
    return new IO(createRxPermissions());
  }

  /**
   * Assembles the path helper from five inputs: context and Random from the ApplicationModule, a
   * new IO, the cached RootIO and the ExceptionLogger; nothing is cached, so each
   * ImageDirectoryListFragment injection receives its own helper.
   */
  private ImageDirectoryPathHelper createImageDirectoryPathHelper() {
    return RootModule_ProvideImageDirectoryPathHelper$app_freeReleaseFactory.proxyProvideImageDirectoryPathHelper(
        rootModule,
        ApplicationModule_ProvideContext$app_freeReleaseFactory.proxyProvideContext(applicationModule),
        ApplicationModule_ProvideRandom$app_freeReleaseFactory.proxyProvideRandom(applicationModule),
        createIO(),
        rootIOProvider.get(),
        getExceptionLogger());
  }

  /**
   * Uncached SharedPreferences from the ApplicationModule; used here to give ReportGenerator a
   * SharedPreferences object built on each report-generator request.
   */
  private SharedPreferences createSharedPreferences() {
    return ApplicationModule_ProvideSharedPreferences$app_freeReleaseFactory.proxyProvideSharedPreferences(
        applicationModule, ApplicationModule_ProvideContext$app_freeReleaseFactory.proxyProvideContext(applicationModule));
  }

  /**
   * Order matters: each factory receives the provider objects it depends on as constructor
   * arguments, so a provider must be assigned before any line that passes it. Reordering a
   * dependent line above its dependency would hand that factory a null field.
   */
  private void initialize(Builder builder) {
    // Created first because the SQLite, RxPermissions, download-manager, shared-preference and
    // most store factories below take it.
    this.contextProvider = ApplicationModule_ProvideContext$app_freeReleaseFactory.create(builder.applicationModule);
    // The SQLiteHelper is cached so a single helper backs the open-helper provider that RxDb and
    // DatabaseImageStore read from.
    this.sQLiteHelperProvider = DoubleCheck.provider(SQLiteHelper_Factory.create(contextProvider));
    this.provideSQLiteOpenHelperProvider = IOModule_ProvideSQLiteOpenHelper$app_freeReleaseFactory.create(builder.iOModule, sQLiteHelperProvider);
    this.rxDbProvider = RxDb_Factory.create(provideSQLiteOpenHelperProvider);
    // DatabaseImageStore takes both the open helper and RxDb, so both must already exist; the
    // store itself is cached and later shared with DownloadImageStore and ImageStore.
    this.databaseImageStoreProvider = DoubleCheck.provider(DatabaseImageStore_Factory.create(provideSQLiteOpenHelperProvider, rxDbProvider));
    this.provideRxPermissionsProvider = ApplicationModule_ProvideRxPermissions$app_freeReleaseFactory.create(builder.applicationModule, contextProvider);
    this.ioProvider = IO_Factory.create(provideRxPermissionsProvider);
    // FileSystemEntryMover has no inputs; it is cached, so FileImageStore and anything else given
    // this provider share one mover.
    this.fileSystemEntryMoverProvider = DoubleCheck.provider(FileSystemEntryMover_Factory.create());
    this.imageDirectoryStoreProvider = DoubleCheck.provider(ImageDirectoryStore_Factory.create(rxDbProvider));
    // Depends on the cached ImageDirectoryStore set up just above, so the state store and
    // directory consumers elsewhere observe the same directory store.
    this.imageDirectoryStateStoreProvider = DoubleCheck.provider(ImageDirectoryStateStore_Factory.create(contextProvider, ioProvider, imageDirectoryStoreProvider));
    // FileImageStore needs four providers, including the directory state store from the previous
    // line, which is why these two steps cannot swap.
    this.fileImageStoreProvider = DoubleCheck.provider(FileImageStore_Factory.create(contextProvider, ioProvider, fileSystemEntryMoverProvider, imageDirectoryStateStoreProvider));
    this.provideDownloadManagerProvider = ApplicationModule_ProvideDownloadManager$app_freeReleaseFactory.create(builder.applicationModule, contextProvider);
    // DownloadImageStore is cached and is also injected directly into ImageListFragment and
    // DistributionListActivity, so those screens and ImageStore share it.
    this.downloadImageStoreProvider = DoubleCheck.provider(DownloadImageStore_Factory.create(contextProvider, provideDownloadManagerProvider, databaseImageStoreProvider, imageDirectoryStoreProvider));
    // Root of the shell chain: ShellFactory from the RootModule, then DeferredRxShell over it,
    // then the ApplicationModule's RxShell over that; all three are cached, so exactly one of each
    // exists per component.
    this.provideShellProvider = DoubleCheck.provider(RootModule_ProvideShellFactory$app_freeReleaseFactory.create(builder.rootModule));
    this.deferredRxShellProvider = DoubleCheck.provider(DeferredRxShell_Factory.create(provideShellProvider));
    this.provideRxShellProvider = DoubleCheck.provider(ApplicationModule_ProvideRxShell$app_freeReleaseFactory.create(builder.applicationModule, deferredRxShellProvider));
    this.provideSharedPreferencesProvider = ApplicationModule_ProvideSharedPreferences$app_freeReleaseFactory.create(builder.applicationModule, contextProvider);
    // The SharedPreferences provider itself is uncached, but PersistentPreferences asks it once,
    // on its own first creation, and keeps the result.
    this.persistentPreferencesProvider = DoubleCheck.provider(PersistentPreferences_Factory.create(provideSharedPreferencesProvider));
    this.providePreferencesProvider = IOModule_ProvidePersistentPreferences$app_freeReleaseFactory.create(builder.iOModule, persistentPreferencesProvider);
    // LogicalUnitStore needs the shell and preferences chains above; its provider is passed on to
    // the state store, ImageHoster, UsbSystemStore consumers, DeviceStatusViewModelStore and
    // HostOptionStore.
    this.logicalUnitStoreProvider = DoubleCheck.provider(LogicalUnitStore_Factory.create(provideRxShellProvider, providePreferencesProvider));
    this.logicalUnitStateStoreProvider = DoubleCheck.provider(LogicalUnitStateStore_Factory.create(contextProvider, provideRxShellProvider, logicalUnitStoreProvider));
    this.createImageStoreProvider = DoubleCheck.provider(CreateImageStore_Factory.create(contextProvider));
    this.resizeImageStoreProvider = DoubleCheck.provider(ResizeImageStore_Factory.create(contextProvider));
    // ImageStore takes eight providers, all created above. Example: the first
    // imageStoreProvider.get() triggers creation of DatabaseImageStore, FileImageStore,
    // DownloadImageStore and the others through their cached providers, so an ImageListFragment
    // later injected with downloadImageStoreProvider.get() receives the same DownloadImageStore
    // that ImageStore holds.
    this.imageStoreProvider = DoubleCheck.provider(ImageStore_Factory.create(contextProvider, databaseImageStoreProvider, fileImageStoreProvider, imageDirectoryStoreProvider, downloadImageStoreProvider, logicalUnitStateStoreProvider, createImageStoreProvider, resizeImageStoreProvider));
    this.driveDroidImgStoreProvider = DoubleCheck.provider(DriveDroidImgStore_Factory.create(contextProvider, ioProvider, imageStoreProvider, imageDirectoryStoreProvider));
    this.versionStoreProvider = DoubleCheck.provider(VersionStore_Factory.create(providePreferencesProvider));
    // Stored only now, after the earlier factories received builder.applicationModule directly;
    // the proxy-based helpers read this field later.
    this.applicationModule = builder.applicationModule;
    this.androidLogicalUnitSavedStateStoreProvider = DoubleCheck.provider(AndroidLogicalUnitSavedStateStore_Factory.create(provideSharedPreferencesProvider));
    // UsbSystemStore comes from the RootModule over the shared RxShell and preferences, and is
    // cached so services, preferences screens and wizard fragments all see one store.
    this.provideUsbSystemStoreProvider = DoubleCheck.provider(RootModule_ProvideUsbSystemStore$app_freeReleaseFactory.create(builder.rootModule, provideRxShellProvider, providePreferencesProvider));
    this.provideLogicalUnitSavedStateStoreProvider = ApplicationModule_ProvideLogicalUnitSavedStateStore$app_freeReleaseFactory.create(builder.applicationModule, androidLogicalUnitSavedStateStoreProvider);
    // ImageHoster takes the factory-typed saved-state provider assigned on the line above, so this
    // line must follow it.
    this.imageHosterProvider = DoubleCheck.provider(ImageHoster_Factory.create(providePreferencesProvider, provideLogicalUnitSavedStateStoreProvider, logicalUnitStoreProvider));
    this.idleTrackerProvider = DoubleCheck.provider(IdleTracker_Factory.create());
    // Like the ApplicationModule, the IOModule is kept for getPreferences, which calls its proxy
    // directly.
    this.iOModule = builder.iOModule;
    this.crashlyticsExceptionLoggerProvider = DoubleCheck.provider(CrashlyticsExceptionLogger_Factory.create(provideSharedPreferencesProvider));
    // The OkHttpClient is cached and then shared by Picasso and RxHttp, so both use one client.
    this.provideOkHttpClientProvider = DoubleCheck.provider(ApplicationModule_ProvideOkHttpClient$app_freeReleaseFactory.create(builder.applicationModule, contextProvider));
    this.providePicassoProvider = DoubleCheck.provider(ApplicationModule_ProvidePicasso$app_freeReleaseFactory.create(builder.applicationModule, contextProvider, provideOkHttpClientProvider));
    this.gsonProvider = DoubleCheck.provider(ApplicationModule_ProvidesGsonFactory.create(builder.applicationModule));
    this.logcatStoreProvider = DoubleCheck.provider(LogcatStore_Factory.create());
    this.driveDroidEnvironmentProvider = DoubleCheck.provider(DriveDroidEnvironment_Factory.create());
    this.rxEventBusProvider = DoubleCheck.provider(RxEventBus_Factory.create());
    // Stored for the billing getters; the billing object itself comes from the cached
    // DriveDroidBilling provider on the next line.
    this.paymentModule = builder.paymentModule;
    this.driveDroidBillingProvider = DoubleCheck.provider(DriveDroidBilling_Factory.create(contextProvider));
    // RxHttp combines the cached OkHttpClient and Gson; it is cached and later read by
    // DeviceCompatibilityStore, RepositoryStore and ReportService.
    this.rxHttpProvider = DoubleCheck.provider(RxHttp_Factory.create(provideOkHttpClientProvider, gsonProvider));
    this.deviceCompatibilityStoreProvider = DeviceCompatibilityStore_Factory.create(rxHttpProvider);
    // The Observable of device entries is cached, so every consumer of this provider shares one
    // Observable object.
    this.provideAndroidDeviceEntriesProvider = DoubleCheck.provider(ApplicationModule_ProvideAndroidDeviceEntries$app_freeReleaseFactory.create(builder.applicationModule, deviceCompatibilityStoreProvider));
    this.imageViewModelStoreProvider = DoubleCheck.provider(ImageViewModelStore_Factory.create(imageStoreProvider, logicalUnitStateStoreProvider));
    this.usbHostStoreProvider = DoubleCheck.provider(UsbHostStore_Factory.create(contextProvider, providePreferencesProvider, ioProvider));
    // DeviceStatusViewModelStore needs the ImageViewModelStore created two lines above, plus the
    // logical unit stores.
    this.deviceStatusViewModelStoreProvider = DoubleCheck.provider(DeviceStatusViewModelStore_Factory.create(logicalUnitStoreProvider, logicalUnitStateStoreProvider, imageViewModelStoreProvider));
    // RootIO is built over the shared RxShell and must exist before the connection-state store and
    // the path-helper factory that take it.
    this.rootIOProvider = DoubleCheck.provider(RootIO_Factory.create(provideRxShellProvider));
    this.usbConnectionStateStoreProvider = DoubleCheck.provider(UsbConnectionStateStore_Factory.create(contextProvider, rootIOProvider));
    // Stored for createImageDirectoryPathHelper, which calls the RootModule proxy directly.
    this.rootModule = builder.rootModule;
    this.providePackageManagerProvider = ApplicationModule_ProvidePackageManager$app_freeReleaseFactory.create(builder.applicationModule, contextProvider);
    this.provideRandomProvider = ApplicationModule_ProvideRandom$app_freeReleaseFactory.create(builder.applicationModule);
    // Bare factory that runs the module's provision each time over the cached
    // CrashlyticsExceptionLogger; getExceptionLogger does the same through the proxy.
    this.provideExceptionLoggerProvider = ApplicationModule_ProvideExceptionLogger$app_freeReleaseFactory.create(builder.applicationModule, crashlyticsExceptionLoggerProvider);
    // Uncached path-helper factory; the child component's directory add helper takes this
    // provider, while fragments injected here use createImageDirectoryPathHelper.
    this.imageDirectoryPathHelperProvider = RootModule_ProvideImageDirectoryPathHelper$app_freeReleaseFactory.create(builder.rootModule, contextProvider, provideRandomProvider, ioProvider, rootIOProvider, provideExceptionLoggerProvider);
    // RepositoryInfoStore is cached over context and RxDb, and is shared by RepositoryStore,
    // EditRepositoryActivity and RepositoryListFragment.
    this.repositoryInfoStoreProvider = DoubleCheck.provider(RepositoryInfoStore_Factory.create(contextProvider, rxDbProvider));
    this.dPackageProvider = DoubleCheck.provider(DPackage_Factory.create(contextProvider));
    // HostOptionStore takes LogicalUnitStore, so it is assigned after that provider.
    this.hostOptionStoreProvider = DoubleCheck.provider(HostOptionStore_Factory.create(logicalUnitStoreProvider));
  }

  /**
   * Each application-level inject method forwards to a private injector and ignores the returned
   * instance; the fields are written into the object the caller passed in.
   */
  @Override
  public void inject(DownloadReceiver downloadReceiver) {
    injectDownloadReceiver(downloadReceiver);
  }

  @Override
  public void inject(CreateImageService createImageService) {
    injectCreateImageService(createImageService);
  }

  @Override
  public void inject(ResizeImageService resizeImageService) {
    injectResizeImageService(resizeImageService);
  }

  @Override
  public void inject(UsbService usbService) {
    injectUsbService(usbService);
  }

  @Override
  public void inject(UsbSystemPreference usbSystemPreference) {
    injectUsbSystemPreference(usbSystemPreference);
  }

  @Override
  public void inject(AutomaticUsbModePreference automaticUsbModePreference) {
    injectAutomaticUsbModePreference(automaticUsbModePreference);
  }

  @Override
  public void inject(ManualUsbModePreference manualUsbModePreference) {
    injectManualUsbModePreference(manualUsbModePreference);
  }

  @Override
  public void inject(PersistentUsbModePreference persistentUsbModePreference) {
    injectPersistentUsbModePreference(persistentUsbModePreference);
  }

  /**
   * Cached tracker, so the same IdleTracker is seen by this getter, ImageListFragment and
   * WizardUsbSystemFragment.
   */
  @Override
  public IdleTracker getIdleTracker() {
    return idleTrackerProvider.get();
  }

  /**
   * Runs the IOModule's provision each time over the cached PersistentPreferences, so callers all
   * reach one underlying preferences object even though the module method is called again.
   */
  public Preferences getPreferences() {
    return IOModule_ProvidePersistentPreferences$app_freeReleaseFactory.proxyProvidePersistentPreferences(iOModule, persistentPreferencesProvider.get());
  }

  /**
   * Runs the ApplicationModule's provision each call with the cached CrashlyticsExceptionLogger;
   * createImageDirectoryPathHelper and several injectors call this.
   */
  @Override
  public ExceptionLogger getExceptionLogger() {
    return ApplicationModule_ProvideExceptionLogger$app_freeReleaseFactory.proxyProvideExceptionLogger(applicationModule, crashlyticsExceptionLoggerProvider.get());
  }

  /**
   * Cached Gson; the same instance also goes to RxHttp, ReportService and
   * DistributionImageListFragment.
   */
  @Override
  public Gson getGson() {
    return gsonProvider.get();
  }

  @Override
  public LogcatStore getLogcatStore() {
    return logcatStoreProvider.get();
  }

  @Override
  public DriveDroidEnvironment getDriveDroidEnvironment() {
    return driveDroidEnvironmentProvider.get();
  }

  /**
   * Not marked as an interface override; the child component's getBillingActivityHandler reaches
   * the handler through this method.
   */
  public BillingActivityHandler providesBillingActivityHandler() {
    // The handler, the billing store and the billing processor below are all derived by
    // PaymentModule from one cached DriveDroidBilling, so they act on the same billing object.
    return PaymentModule_ProvideBillingActivityHandler$app_freeReleaseFactory.proxyProvideBillingActivityHandler(paymentModule, driveDroidBillingProvider.get());
  }

  @Override
  public DriveDroidBillingStore getDriveDroidBillingStore() {
    // Called from many injectors; each call runs the PaymentModule provision again over the shared
    // DriveDroidBilling.
    return PaymentModule_ProvideDriveDroidBillingStore$app_freeReleaseFactory.proxyProvideDriveDroidBillingStore(paymentModule, driveDroidBillingProvider.get());
  }

  @Override
  public DriveDroidBillingProcessor getDriveDroidBillingProcessor() {
    return PaymentModule_ProvideDriveDroidBillingProcessor$app_freeReleaseFactory.proxyProvideDriveDroidBillingProcessor(paymentModule, driveDroidBillingProvider.get());
  }

  /**
   * Each call returns a new child component with its own cached activity-level providers, so two
   * activities never share an Activity, BaseActivity or ActivityResultManager through this method,
   * while application-level objects stay shared.
   */
  @Override
  public ActivityComponent createActivityComponent(ActivityModule activityModule, DirectoryPickerModule directoryPickerModule) {
    return new ActivityComponentImpl(activityModule, directoryPickerModule);
  }

  /**
   * The receiver gets preferences first and then the shared ImageStore; the first
   * imageStoreProvider.get() in the process builds the whole store chain described in initialize.
   */
  private DownloadReceiver injectDownloadReceiver(DownloadReceiver instance) {
    DownloadReceiver_MembersInjector.injectPreferences(instance, getPreferences());
    DownloadReceiver_MembersInjector.injectImageStore(instance, imageStoreProvider.get());
    return instance;
  }

  /**
   * CreateImageService and ResizeImageService receive the same three members: the cached directory
   * store, the cached ImageStore and an ExceptionLogger.
   */
  private CreateImageService injectCreateImageService(CreateImageService instance) {
    CreateImageService_MembersInjector.injectDirectoryStore(instance, imageDirectoryStoreProvider.get());
    CreateImageService_MembersInjector.injectStore(instance, imageStoreProvider.get());
    CreateImageService_MembersInjector.injectExceptionLogger(instance, getExceptionLogger());
    return instance;
  }

  private ResizeImageService injectResizeImageService(ResizeImageService instance) {
    ResizeImageService_MembersInjector.injectDirectoryStore(instance, imageDirectoryStoreProvider.get());
    ResizeImageService_MembersInjector.injectStore(instance, imageStoreProvider.get());
    ResizeImageService_MembersInjector.injectExceptionLogger(instance, getExceptionLogger());
    return instance;
  }

  /**
   * UsbService receives seven members; all but the saved-state store and the preferences and
   * logger wrappers are cached objects, so the service drives the same LogicalUnitStore,
   * UsbSystemStore and ImageHoster the screens use.
   */
  private UsbService injectUsbService(UsbService instance) {
    UsbService_MembersInjector.injectPreferences(instance, getPreferences());
    UsbService_MembersInjector.injectShellFactory(instance, provideShellProvider.get());
    UsbService_MembersInjector.injectLogicalUnitStore(instance, logicalUnitStoreProvider.get());
    // Uses the direct proxy helper rather than the factory-typed field, so the module provision
    // runs once more here over the same cached AndroidLogicalUnitSavedStateStore.
    UsbService_MembersInjector.injectSavedStateStore(instance, createLogicalUnitSavedStateStore());
    UsbService_MembersInjector.injectUsbSystemStore(instance, provideUsbSystemStoreProvider.get());
    UsbService_MembersInjector.injectImageHoster(instance, imageHosterProvider.get());
    UsbService_MembersInjector.injectExceptionLogger(instance, getExceptionLogger());
    return instance;
  }

  /**
   * The four USB preference injectors all set the shared UsbSystemStore and preferences; only the
   * manual and persistent variants also receive the RxShell.
   */
  private UsbSystemPreference injectUsbSystemPreference(UsbSystemPreference instance) {
    UsbSystemPreference_MembersInjector.injectUsbSystemStore(instance, provideUsbSystemStoreProvider.get());
    UsbSystemPreference_MembersInjector.injectPreferences(instance, getPreferences());
    return instance;
  }

  private AutomaticUsbModePreference injectAutomaticUsbModePreference(AutomaticUsbModePreference instance) {
    AutomaticUsbModePreference_MembersInjector.injectUsbSystemStore(instance, provideUsbSystemStoreProvider.get());
    AutomaticUsbModePreference_MembersInjector.injectPreferences(instance, getPreferences());
    return instance;
  }

  private ManualUsbModePreference injectManualUsbModePreference(ManualUsbModePreference instance) {
    ManualUsbModePreference_MembersInjector.injectUsbSystemStore(instance, provideUsbSystemStoreProvider.get());
    ManualUsbModePreference_MembersInjector.injectPreferences(instance, getPreferences());
    // Passes the shared RxShell, the same one LogicalUnitStore and UsbSystemStore were built with.
    ManualUsbModePreference_MembersInjector.injectShell(instance, provideRxShellProvider.get());
    return instance;
  }

  private PersistentUsbModePreference injectPersistentUsbModePreference(PersistentUsbModePreference instance) {
    PersistentUsbModePreference_MembersInjector.injectUsbSystemStore(instance, provideUsbSystemStoreProvider.get());
    PersistentUsbModePreference_MembersInjector.injectPreferences(instance, getPreferences());
    PersistentUsbModePreference_MembersInjector.injectShell(instance, provideRxShellProvider.get());
    return instance;
  }

  /**
   * Per-activity child component; as an inner class it reads the outer instance's provider fields,
   * so application-level objects are reused, while its own DoubleCheck providers cache
   * activity-bound objects for this child's lifetime only.
   */
  private final class ActivityComponentImpl implements ActivityComponent {
    /**
     * Set in initialize after a null check; together with the directory-picker module these are
     * the two inputs each child needs.
     */
    private ActivityModule activityModule;

    private DirectoryPickerModule directoryPickerModule;

    private Provider<Activity> activityProvider;

    private Provider<ActivityResultManager> activityResultManagerProvider;

    private Provider<BaseActivity> baseActivityProvider;

    /**
     * Cached per child; it mixes this child's BaseActivity with several application-level
     * providers, and is handed to both the directory list and wizard directory fragments.
     */
    private Provider<ImageDirectoryDestinationChooser> imageDirectoryAddHelperProvider;

    private Provider<RepositoryStore> repositoryStoreProvider;

    /**
     * Modules are checked for null inside initialize, so passing null to createActivityComponent
     * fails during construction.
     */
    private ActivityComponentImpl(ActivityModule activityModule, DirectoryPickerModule directoryPickerModule) {
      initialize(activityModule, directoryPickerModule);
    }

    /**
     * Builds a new ImageHostCounter each call from the current preferences wrapper and billing
     * store; ImageListActivity and BaseMainActivity each get their own counter.
     */
    private ImageHostCounter getImageHostCounter() {
      return new ImageHostCounter(DaggerApplicationComponent.this.getPreferences(), DaggerApplicationComponent.this.getDriveDroidBillingStore());
    }

    /**
     * New detector per call over the shared RxShell, LogicalUnitStore and preferences;
     * WizardUsbSystemFragment and Upgrade103800Fragment each receive one.
     */
    private HardcodedCdromDetector getHardcodedCdromDetector() {
      return new HardcodedCdromDetector(DaggerApplicationComponent.this.provideRxShellProvider.get(),
          DaggerApplicationComponent.this.logicalUnitStoreProvider.get(), DaggerApplicationComponent.this.getPreferences());
    }

    /**
     * Collects six inputs from the outer component, including an uncached SharedPreferences from
     * createSharedPreferences; a new generator is made for every injection that asks for it.
     */
    private ReportGenerator getReportGenerator() {
      return new ReportGenerator(DaggerApplicationComponent.this.dPackageProvider.get(),
          DaggerApplicationComponent.this.createSharedPreferences(), DaggerApplicationComponent.this.imageDirectoryStoreProvider.get(),
          DaggerApplicationComponent.this.provideUsbSystemStoreProvider.get(),
          DaggerApplicationComponent.this.logicalUnitStoreProvider.get(),
          DaggerApplicationComponent.this.provideRxShellProvider.get());
    }

    /**
     * New ReportService per call, but built over the shared RxHttp and Gson.
     */
    private ReportService getReportService() {
      return new ReportService(DaggerApplicationComponent.this.rxHttpProvider.get(), DaggerApplicationComponent.this.gsonProvider.get());
    }

    /**
     * Module fields are null-checked and stored before the providers that read them are built; the
     * add-helper provider needs baseActivityProvider, so it follows that line.
     */
    private void initialize(ActivityModule activityModule, DirectoryPickerModule directoryPickerModule) {
      // Preconditions.checkNotNull throws a NullPointerException on null, so a missing
      // ActivityModule is caught here rather than on first use.
      this.activityModule = Preconditions.checkNotNull(activityModule);
      this.activityProvider = DoubleCheck.provider(ActivityModule_Activity$app_freeReleaseFactory.create(activityModule));
      // The result manager is built from the cached Activity provider, so it is tied to the one
      // Activity this child was created for.
      this.activityResultManagerProvider = DoubleCheck.provider(ActivityModule_ActivityResultManager$app_freeReleaseFactory.create(activityModule, activityProvider));
      this.directoryPickerModule = Preconditions.checkNotNull(directoryPickerModule);
      this.baseActivityProvider = DoubleCheck.provider(ActivityModule_BaseActivity$app_freeReleaseFactory.create(activityModule));
      // Combines seven providers: the directory-picker module, the package manager, this child's
      // BaseActivity and outer providers for the path helper, directory store, exception logger
      // and IO; the helper is cached for this child.
      this.imageDirectoryAddHelperProvider = DoubleCheck.provider(DirectoryPickerModule_ImageDirectoryAddHelperFactory.create(directoryPickerModule,
          DaggerApplicationComponent.this.providePackageManagerProvider, baseActivityProvider, DaggerApplicationComponent.this.imageDirectoryPathHelperProvider,
          DaggerApplicationComponent.this.imageDirectoryStoreProvider, DaggerApplicationComponent.this.provideExceptionLoggerProvider,
          DaggerApplicationComponent.this.ioProvider));
      // RepositoryStore is cached per child, not per application, so each activity component
      // builds its own over the shared RepositoryInfoStore and RxHttp.
      this.repositoryStoreProvider = DoubleCheck.provider(RepositoryStore_Factory.create(DaggerApplicationComponent.this.contextProvider,
          DaggerApplicationComponent.this.repositoryInfoStoreProvider, DaggerApplicationComponent.this.rxHttpProvider));
    }

    /**
     * Like the outer component, each inject method here forwards to a private injector and
     * discards the returned instance.
     */
    @Override
    public void inject(ImageListActivity imageListActivity) {
      injectImageListActivity(imageListActivity);
    }

    @Override
    public void inject(ImageListFragment imageListFragment) {
      injectImageListFragment(imageListFragment);
    }

    @Override
    public void inject(ImageHostStatusView imageHostStatusView) {
      injectImageHostStatusView(imageHostStatusView);
    }

    @Override
    public void inject(HostStatusView hostStatusView) {
      injectHostStatusView(hostStatusView);
    }

    @Override
    public void inject(WizardMassStorageFragment wizardMassStorageFragment) {
      injectWizardMassStorageFragment(wizardMassStorageFragment);
    }

    @Override
    public void inject(BaseMainActivity baseMainActivity) {
      injectBaseMainActivity(baseMainActivity);
    }

    @Override
    public void inject(WizardUsbSystemFragment wizardUsbSystemFragment) {
      injectWizardUsbSystemFragment(wizardUsbSystemFragment);
    }

    @Override
    public void inject(DistributionListActivity distributionListActivity) {
      injectDistributionListActivity(distributionListActivity);
    }

    @Override
    public void inject(DeviceStatusFragment deviceStatusFragment) {
      injectDeviceStatusFragment(deviceStatusFragment);
    }

    @Override
    public void inject(DeviceStatusActivity deviceStatusActivity) {
      injectDeviceStatusActivity(deviceStatusActivity);
    }

    @Override
    public void inject(ImageCreateActivity imageCreateActivity) {
      injectImageCreateActivity(imageCreateActivity);
    }

    @Override
    public void inject(ImageDirectoryListFragment imageDirectoryListFragment) {
      injectImageDirectoryListFragment(imageDirectoryListFragment);
    }

    @Override
    public void inject(EditRepositoryActivity editRepositoryActivity) {
      injectEditRepositoryActivity(editRepositoryActivity);
    }

    @Override
    public void inject(UpgradedActivity upgradedActivity) {
      injectUpgradedActivity(upgradedActivity);
    }

    @Override
    public void inject(ChangeLogDialogFragment changeLogDialogFragment) {
      injectChangeLogDialogFragment(changeLogDialogFragment);
    }

    @Override
    public void inject(UsbSetupWizardActivity usbSetupWizardActivity) {
      injectUsbSetupWizardActivity(usbSetupWizardActivity);
    }

    @Override
    public void inject(WizardImageDirectoryFragment wizardImageDirectoryFragment) {
      injectWizardImageDirectoryFragment(wizardImageDirectoryFragment);
    }

    @Override
    public void inject(WizardPluginUsbFragment wizardPluginUsbFragment) {
      injectWizardPluginUsbFragment(wizardPluginUsbFragment);
    }

    @Override
    public void inject(WizardBootFragment wizardBootFragment) {
      injectWizardBootFragment(wizardBootFragment);
    }

    @Override
    public void inject(WizardSummaryFragment wizardSummaryFragment) {
      injectWizardSummaryFragment(wizardSummaryFragment);
    }

    @Override
    public void inject(WizardRootFragment wizardRootFragment) {
      injectWizardRootFragment(wizardRootFragment);
    }

    @Override
    public void inject(RepositoryListFragment repositoryListFragment) {
      injectRepositoryListFragment(repositoryListFragment);
    }

    @Override
    public void inject(ImageResizeFragment imageResizeFragment) {
      injectImageResizeFragment(imageResizeFragment);
    }

    @Override
    public void inject(SupportActivity supportActivity) {
      injectSupportActivity(supportActivity);
    }

    @Override
    public void inject(DistributionListFragment distributionListFragment) {
      injectDistributionListFragment(distributionListFragment);
    }

    @Override
    public void inject(DistributionImageListFragment distributionImageListFragment) {
      injectDistributionImageListFragment(distributionImageListFragment);
    }

    @Override
    public void inject(HostImageBottomSheetDialog hostImageBottomSheetDialog) {
      injectHostImageBottomSheetDialog(hostImageBottomSheetDialog);
    }

    @Override
    public void inject(UpgradeWizardActivity upgradeWizardActivity) {
      injectUpgradeWizardActivity(upgradeWizardActivity);
    }

    @Override
    public void inject(Upgrade101100Fragment upgrade101100Fragment) {
      injectUpgrade101100Fragment(upgrade101100Fragment);
    }

    @Override
    public void inject(Upgrade103800Fragment upgrade103800Fragment) {
      injectUpgrade103800Fragment(upgrade103800Fragment);
    }

    @Override
    public void inject(SettingsFragment settingsFragment) {
      injectSettingsFragment(settingsFragment);
    }

    @Override
    public void inject(ImageResizeActivity imageResizeActivity) {
      injectImageResizeActivity(imageResizeActivity);
    }

    /**
     * Returns the outer component's cached Picasso, so every activity shares one Picasso built
     * over the shared OkHttpClient.
     */
    @Override
    public Picasso getPicasso() {
      return DaggerApplicationComponent.this.providePicassoProvider.get();
    }

    /**
     * Returns this child's cached ActivityResultManager; ImageListFragment receives the same
     * object through its injector.
     */
    @Override
    public ActivityResultManager getActivityResultManager() {
      return activityResultManagerProvider.get();
    }

    /**
     * Shared event bus from the outer component; HostImageBottomSheetDialog gets this same bus, so
     * events posted anywhere through it reach that dialog's subscribers.
     */
    @Override
    public RxEventBus getRxEventBus() {
      return DaggerApplicationComponent.this.rxEventBusProvider.get();
    }

    /**
     * Delegates to the outer method, which builds the handler over the shared DriveDroidBilling on
     * every call.
     */
    @Override
    public BillingActivityHandler getBillingActivityHandler() {
      return DaggerApplicationComponent.this.providesBillingActivityHandler();
    }

    /**
     * Sets preferences, then a new ImageHostCounter from getImageHostCounter.
     */
    private ImageListActivity injectImageListActivity(ImageListActivity instance) {
      ImageListActivity_MembersInjector.injectPreferences(instance, DaggerApplicationComponent.this.getPreferences());
      ImageListActivity_MembersInjector.injectImageHostCounter(instance, getImageHostCounter());
      return instance;
    }

    /**
     * Sets eleven members; all are cached outer or child objects except the preferences-style
     * wrappers, so the fragment shares ImageStore and its component stores with services and other
     * screens.
     */
    private ImageListFragment injectImageListFragment(ImageListFragment instance) {
      ImageListFragment_MembersInjector.injectStore(instance, DaggerApplicationComponent.this.imageStoreProvider.get());
      ImageListFragment_MembersInjector.injectImageViewModelStore(instance, DaggerApplicationComponent.this.imageViewModelStoreProvider.get());
      // Uses this child's result manager, so it is bound to the Activity this component was
      // created with.
      ImageListFragment_MembersInjector.injectActivityResultManager(instance, activityResultManagerProvider.get());
      ImageListFragment_MembersInjector.injectLogicalUnitStateStore(instance, DaggerApplicationComponent.this.logicalUnitStateStoreProvider.get());
      ImageListFragment_MembersInjector.injectImageDirectoryStore(instance, DaggerApplicationComponent.this.imageDirectoryStoreProvider.get());
      ImageListFragment_MembersInjector.injectDownloadImageStore(instance, DaggerApplicationComponent.this.downloadImageStoreProvider.get());
      ImageListFragment_MembersInjector.injectCreateImageStore(instance, DaggerApplicationComponent.this.createImageStoreProvider.get());
      ImageListFragment_MembersInjector.injectResizeImageStore(instance, DaggerApplicationComponent.this.resizeImageStoreProvider.get());
      ImageListFragment_MembersInjector.injectHostStore(instance, DaggerApplicationComponent.this.usbHostStoreProvider.get());
      ImageListFragment_MembersInjector.injectIdleTracker(instance, DaggerApplicationComponent.this.idleTrackerProvider.get());
      // Each call runs the PaymentModule provision again, but over the same DriveDroidBilling the
      // other billing consumers use.
      ImageListFragment_MembersInjector.injectBillingStore(instance, DaggerApplicationComponent.this.getDriveDroidBillingStore());
      return instance;
    }

    /**
     * The image view source is the shared LogicalUnitStateStore, the same one HostStatusView
     * receives below.
     */
    private ImageHostStatusView injectImageHostStatusView(ImageHostStatusView instance) {
      ImageHostStatusView_MembersInjector.injectImageViewSource(instance, DaggerApplicationComponent.this.logicalUnitStateStoreProvider.get());
      return instance;
    }

    private HostStatusView injectHostStatusView(HostStatusView instance) {
      HostStatusView_MembersInjector.injectLogicalUnitStateStore(instance, DaggerApplicationComponent.this.logicalUnitStateStoreProvider.get());
      return instance;
    }

    private WizardMassStorageFragment injectWizardMassStorageFragment(WizardMassStorageFragment instance) {
      WizardMassStorageFragment_MembersInjector.injectPreferences(instance, DaggerApplicationComponent.this.getPreferences());
      return instance;
    }

    /**
     * Calls ImageListActivity's injector methods with this instance first, so BaseMainActivity
     * receives the preferences and host counter that ImageListActivity gets, then its own version,
     * image and directory stores.
     */
    private BaseMainActivity injectBaseMainActivity(BaseMainActivity instance) {
      ImageListActivity_MembersInjector.injectPreferences(instance, DaggerApplicationComponent.this.getPreferences());
      ImageListActivity_MembersInjector.injectImageHostCounter(instance, getImageHostCounter());
      BaseMainActivity_MembersInjector.injectStore(instance, DaggerApplicationComponent.this.versionStoreProvider.get());
      BaseMainActivity_MembersInjector.injectImageStore(instance, DaggerApplicationComponent.this.imageStoreProvider.get());
      BaseMainActivity_MembersInjector.injectImageDirectoryStore(instance, DaggerApplicationComponent.this.imageDirectoryStoreProvider.get());
      return instance;
    }

    /**
     * Nine members; IO and the CD-ROM detector are created fresh for this injection, while the
     * rest are shared objects from the outer component.
     */
    private WizardUsbSystemFragment injectWizardUsbSystemFragment(WizardUsbSystemFragment instance) {
      WizardUsbSystemFragment_MembersInjector.injectSystemStore(instance, DaggerApplicationComponent.this.provideUsbSystemStoreProvider.get());
      WizardUsbSystemFragment_MembersInjector.injectDirectoryStore(instance, DaggerApplicationComponent.this.imageDirectoryStoreProvider.get());
      WizardUsbSystemFragment_MembersInjector.injectPreferences(instance, DaggerApplicationComponent.this.getPreferences());
      // createIO builds a new IO each time, so this fragment does not share an IO with other
      // consumers.
      WizardUsbSystemFragment_MembersInjector.injectIo(instance, DaggerApplicationComponent.this.createIO());
      WizardUsbSystemFragment_MembersInjector.injectImgStore(instance, DaggerApplicationComponent.this.driveDroidImgStoreProvider.get());
      WizardUsbSystemFragment_MembersInjector.injectStore(instance, DaggerApplicationComponent.this.logicalUnitStoreProvider.get());
      WizardUsbSystemFragment_MembersInjector.injectUsbHostStore(instance, DaggerApplicationComponent.this.usbHostStoreProvider.get());
      WizardUsbSystemFragment_MembersInjector.injectTracker(instance, DaggerApplicationComponent.this.idleTrackerProvider.get());
      WizardUsbSystemFragment_MembersInjector.injectHardcodedCdromDetector(instance, getHardcodedCdromDetector());
      return instance;
    }

    private DistributionListActivity injectDistributionListActivity(DistributionListActivity instance) {
      DistributionListActivity_MembersInjector.injectImageStore(instance, DaggerApplicationComponent.this.downloadImageStoreProvider.get());
      return instance;
    }

    /**
     * Receives the cached view-model store, which already wraps the LogicalUnitStore,
     * LogicalUnitStateStore and ImageViewModelStore used elsewhere, plus the shared
     * connection-state store.
     */
    private DeviceStatusFragment injectDeviceStatusFragment(DeviceStatusFragment instance) {
      DeviceStatusFragment_MembersInjector.injectStore(instance, DaggerApplicationComponent.this.deviceStatusViewModelStoreProvider.get());
      DeviceStatusFragment_MembersInjector.injectUsbStore(instance, DaggerApplicationComponent.this.usbConnectionStateStoreProvider.get());
      return instance;
    }

    private DeviceStatusActivity injectDeviceStatusActivity(DeviceStatusActivity instance) {
      DeviceStatusActivity_MembersInjector.injectPreferences(instance, DaggerApplicationComponent.this.getPreferences());
      return instance;
    }

    private ImageCreateActivity injectImageCreateActivity(ImageCreateActivity instance) {
      ImageCreateActivity_MembersInjector.injectIDirectoryStore(instance, DaggerApplicationComponent.this.imageDirectoryStoreProvider.get());
      ImageCreateActivity_MembersInjector.injectPreferences(instance, DaggerApplicationComponent.this.getPreferences());
      return instance;
    }

    /**
     * The path helper comes from createImageDirectoryPathHelper and is new per injection, while
     * the add helper is the cached one owned by this child component.
     */
    private ImageDirectoryListFragment injectImageDirectoryListFragment(ImageDirectoryListFragment instance) {
      ImageDirectoryListFragment_MembersInjector.injectDirectoryStore(instance, DaggerApplicationComponent.this.imageDirectoryStoreProvider.get());
      ImageDirectoryListFragment_MembersInjector.injectPathHelper(instance, DaggerApplicationComponent.this.createImageDirectoryPathHelper());
      ImageDirectoryListFragment_MembersInjector.injectAddHelper(instance, imageDirectoryAddHelperProvider.get());
      ImageDirectoryListFragment_MembersInjector.injectExceptionLogger(instance, DaggerApplicationComponent.this.getExceptionLogger());
      return instance;
    }

    private EditRepositoryActivity injectEditRepositoryActivity(EditRepositoryActivity instance) {
      EditRepositoryActivity_MembersInjector.injectStore(instance, DaggerApplicationComponent.this.repositoryInfoStoreProvider.get());
      return instance;
    }

    /**
     * Gets the shared VersionStore, an ExceptionLogger and a billing processor derived from the
     * shared DriveDroidBilling.
     */
    private UpgradedActivity injectUpgradedActivity(UpgradedActivity instance) {
      UpgradedActivity_MembersInjector.injectStore(instance, DaggerApplicationComponent.this.versionStoreProvider.get());
      UpgradedActivity_MembersInjector.injectExceptionLogger(instance, DaggerApplicationComponent.this.getExceptionLogger());
      UpgradedActivity_MembersInjector.injectProcessor(instance, DaggerApplicationComponent.this.getDriveDroidBillingProcessor());
      return instance;
    }

    private ChangeLogDialogFragment injectChangeLogDialogFragment(ChangeLogDialogFragment instance) {
      ChangeLogDialogFragment_MembersInjector.injectStore(instance, DaggerApplicationComponent.this.versionStoreProvider.get());
      ChangeLogDialogFragment_MembersInjector.injectBillingStore(instance, DaggerApplicationComponent.this.getDriveDroidBillingStore());
      return instance;
    }

    /**
     * The report generator and report service are both built new for this injection, alongside the
     * shared VersionStore and an ExceptionLogger.
     */
    private UsbSetupWizardActivity injectUsbSetupWizardActivity(UsbSetupWizardActivity instance) {
      UsbSetupWizardActivity_MembersInjector.injectStore(instance, DaggerApplicationComponent.this.versionStoreProvider.get());
      UsbSetupWizardActivity_MembersInjector.injectGenerator(instance, getReportGenerator());
      UsbSetupWizardActivity_MembersInjector.injectService(instance, getReportService());
      UsbSetupWizardActivity_MembersInjector.injectExceptionLogger(instance, DaggerApplicationComponent.this.getExceptionLogger());
      return instance;
    }

    /**
     * Shares the cached add helper with ImageDirectoryListFragment when both are injected by the
     * same child component.
     */
    private WizardImageDirectoryFragment injectWizardImageDirectoryFragment(WizardImageDirectoryFragment instance) {
      WizardImageDirectoryFragment_MembersInjector.injectStore(instance, DaggerApplicationComponent.this.imageDirectoryStoreProvider.get());
      WizardImageDirectoryFragment_MembersInjector.injectHelper(instance, imageDirectoryAddHelperProvider.get());
      return instance;
    }

    private WizardPluginUsbFragment injectWizardPluginUsbFragment(WizardPluginUsbFragment instance) {
      WizardPluginUsbFragment_MembersInjector.injectStore(instance, DaggerApplicationComponent.this.usbConnectionStateStoreProvider.get());
      return instance;
    }

    private WizardBootFragment injectWizardBootFragment(WizardBootFragment instance) {
      WizardBootFragment_MembersInjector.injectStore(instance, DaggerApplicationComponent.this.usbHostStoreProvider.get());
      return instance;
    }

    /**
     * The Activity comes from this child's cached provider, so it is the Activity this component
     * was created for.
     */
    private WizardSummaryFragment injectWizardSummaryFragment(WizardSummaryFragment instance) {
      WizardSummaryFragment_MembersInjector.injectSystemStore(instance, DaggerApplicationComponent.this.provideUsbSystemStoreProvider.get());
      WizardSummaryFragment_MembersInjector.injectStore(instance, DaggerApplicationComponent.this.logicalUnitStoreProvider.get());
      WizardSummaryFragment_MembersInjector.injectActivity(instance, activityProvider.get());
      WizardSummaryFragment_MembersInjector.injectPreferences(instance, DaggerApplicationComponent.this.getPreferences());
      return instance;
    }

    /**
     * Receives the shared RootIO, which runs over the same RxShell as the logical unit stores.
     */
    private WizardRootFragment injectWizardRootFragment(WizardRootFragment instance) {
      WizardRootFragment_MembersInjector.injectIo(instance, DaggerApplicationComponent.this.rootIOProvider.get());
      return instance;
    }

    private RepositoryListFragment injectRepositoryListFragment(RepositoryListFragment instance) {
      RepositoryListFragment_MembersInjector.injectStore(instance, DaggerApplicationComponent.this.repositoryInfoStoreProvider.get());
      RepositoryListFragment_MembersInjector.injectBillingStore(instance, DaggerApplicationComponent.this.getDriveDroidBillingStore());
      return instance;
    }

    private ImageResizeFragment injectImageResizeFragment(ImageResizeFragment instance) {
      ImageResizeFragment_MembersInjector.injectDirectoryStore(instance, DaggerApplicationComponent.this.imageDirectoryStoreProvider.get());
      return instance;
    }

    /**
     * Same generator, service and logger trio as the setup wizard activity, each generator and
     * service freshly built.
     */
    private SupportActivity injectSupportActivity(SupportActivity instance) {
      SupportActivity_MembersInjector.injectGenerator(instance, getReportGenerator());
      SupportActivity_MembersInjector.injectService(instance, getReportService());
      SupportActivity_MembersInjector.injectExceptionLogger(instance, DaggerApplicationComponent.this.getExceptionLogger());
      return instance;
    }

    /**
     * RepositoryStore is cached per child, so fragments injected by one activity component share
     * it, while another activity's component has its own.
     */
    private DistributionListFragment injectDistributionListFragment(DistributionListFragment instance) {
      DistributionListFragment_MembersInjector.injectRepositoryStore(instance, repositoryStoreProvider.get());
      return instance;
    }

    private DistributionImageListFragment injectDistributionImageListFragment(DistributionImageListFragment instance) {
      DistributionImageListFragment_MembersInjector.injectGson(instance, DaggerApplicationComponent.this.gsonProvider.get());
      return instance;
    }

    /**
     * Receives the shared RxEventBus and HostOptionStore.
     */
    private HostImageBottomSheetDialog injectHostImageBottomSheetDialog(HostImageBottomSheetDialog instance) {
      HostImageBottomSheetDialog_MembersInjector.injectEventBus(instance, DaggerApplicationComponent.this.rxEventBusProvider.get());
      HostImageBottomSheetDialog_MembersInjector.injectHostOptionStore(instance, DaggerApplicationComponent.this.hostOptionStoreProvider.get());
      return instance;
    }

    private UpgradeWizardActivity injectUpgradeWizardActivity(UpgradeWizardActivity instance) {
      UpgradeWizardActivity_MembersInjector.injectStore(instance, DaggerApplicationComponent.this.versionStoreProvider.get());
      return instance;
    }

    private Upgrade101100Fragment injectUpgrade101100Fragment(Upgrade101100Fragment instance) {
      Upgrade101100Fragment_MembersInjector.injectPreferences(instance, DaggerApplicationComponent.this.getPreferences());
      return instance;
    }

    /**
     * Gets a new HardcodedCdromDetector built over the shared shell, LogicalUnitStore and
     * preferences.
     */
    private Upgrade103800Fragment injectUpgrade103800Fragment(Upgrade103800Fragment instance) {
      Upgrade103800Fragment_MembersInjector.injectDetector(instance, getHardcodedCdromDetector());
      return instance;
    }

    /**
     * Receives preferences, the shared ShellFactory and both billing views over one
     * DriveDroidBilling.
     */
    private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
      SettingsFragment_MembersInjector.injectPreferences(instance, DaggerApplicationComponent.this.getPreferences());
      SettingsFragment_MembersInjector.injectShellFactory(instance, DaggerApplicationComponent.this.provideShellProvider.get());
      SettingsFragment_MembersInjector.injectDriveDroidBillingStore(instance, DaggerApplicationComponent.this.getDriveDroidBillingStore());
      SettingsFragment_MembersInjector.injectDriveDroidBillingProcessor(instance, DaggerApplicationComponent.this.getDriveDroidBillingProcessor());
      return instance;
    }

    private ImageResizeActivity injectImageResizeActivity(ImageResizeActivity instance) {
      ImageResizeActivity_MembersInjector.injectStore(instance, DaggerApplicationComponent.this.resizeImageStoreProvider.get());
      return instance;
    }

    /**
     * These four inject methods set nothing; calling them leaves the instance unchanged.
     */
    @Override
    public void inject(BaseActivity baseActivity) {
    }

    @Override
    public void inject(ChangeLogFragment changeLogFragment) {
    }

    @Override
    public void inject(RepositoryListActivity repositoryListActivity) {
    }

    @Override
    public void inject(SettingsActivity settingsActivity) {
    }
  }

  /**
   * Collects the modules before building; only the ApplicationModule has no default, and IOModule
   * and RootModule can be replaced through the setmodule overloads.
   */
  public static final class Builder {
    private IOModule iOModule;

    private ApplicationModule applicationModule;

    private RootModule rootModule;

    private PaymentModule paymentModule;

    private Builder() {
    }

    /**
     * Fills in defaults for the optional modules and then constructs the component, which runs
     * initialize with these module values.
     */
    public ApplicationComponent build() {
      // An IOModule that was never set is replaced by a new default instance.
      if (iOModule == null) {
        this.iOModule = new IOModule();
      }
      // The ApplicationModule has no default; building without calling
      // setmodule(ApplicationModule) throws an IllegalStateException naming that class.
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (rootModule == null) {
        this.rootModule = new RootModule();
      }
      // There is no setter for PaymentModule here, so this branch supplies the PaymentModule every
      // time build() runs.
      if (paymentModule == null) {
        this.paymentModule = new PaymentModule();
      }
      return new DaggerApplicationComponent(this);
    }

    /**
     * Overloads are picked by argument type; each rejects null through Preconditions.checkNotNull,
     * which throws a NullPointerException, and a later call for the same module type replaces the
     * earlier value.
     */
    public Builder setmodule(ApplicationModule module) {
      this.applicationModule = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder setmodule(RootModule module) {
      this.rootModule = Preconditions.checkNotNull(module);
      return this;
    }

    /**
     * Optional; if this is never called, build() creates a default IOModule.
     */
    public Builder setmodule(IOModule module) {
      this.iOModule = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
