/*
 * Robolectric tests that start the setup, preferences, image creation, download, logical-unit
 * chooser, help, support and cancel screens and the USB and image services with the extras their
 * callers pass. Each test works against the device files under target/device/sys, the system
 * properties read through HostImageTest, and the HTTP server that LocalServer points the app at.
 * setUp gives every test a fresh image directory, stores it as the image_directory preference and
 * resets the device first. Screens only queue the services they start, so tests hand each queued
 * intent to runStartedService, which runs it and then polls a condition. find, sys, prop and
 * lunFile are used as polling predicates.
 */
package com.rentanex.drivedroid.core.ui;

import static com.rentanex.drivedroid.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentanex.drivedroid.HostImageTest;
import com.rentanex.drivedroid.LocalServer;
import com.rentanex.drivedroid.core.CreateImageService;
import com.rentanex.drivedroid.core.Preferences;
import com.rentanex.drivedroid.core.UsbService;
import com.rentanex.drivedroid.core.usb.CompositeOptionsUsbSystem;
import com.rentanex.drivedroid.core.usb.UsbModes;
import com.rentanex.drivedroid.core.ui.views.UsbSystemViewModel;
import com.rentanex.drivedroid.ui.Support;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The oldest release's screens and services, each started with the extras its callers pass, on the
 * stand-in device and server.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreScreensTest {
    /**
     * A new directory per test, deleted afterwards, so images written by one test never reach the
     * next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Context context;
    File images;

    /**
     * LocalServer.use comes before any screen is built because the screens load their lists and
     * help pages from that server.
     */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        LocalServer.use(context);
        images = folder.newFolder("images");
        // commit writes synchronously, so the image directory is in place before any screen or
        // service reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("image_directory", images.getPath()).commit();
        // Ends the setup so each test starts from the same device files and properties.
        new HostImageTest().resetDevice();
    }

    /**
     * Depth-first search that collects visible views of the given type, filtered by exact text
     * when text is not null. When text is given the type must be a TextView kind, because of the
     * cast. A match is not searched further. A view that is not visible is still descended into,
     * so its visible children can match. Returns found, so callers can chain get(0) or isEmpty().
     */
    static <T extends View> List<T> find(View view, Class<T> type, String text, List<T> found) {
        if (view.getVisibility() == View.VISIBLE && type.isInstance(view)
                && (text == null || text.equals(((TextView) view).getText().toString()))) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, text, found);
            }
        }
        return found;
    }

    /** Presses the button with the text on the setup's current page, once it shows. */
    static void press(SetupActivity setup, String text) throws InterruptedException {
        // Only the poll that succeeds adds anything, because every earlier poll found nothing.
        // get(0) is therefore the first match in tree order.
        List<Button> buttons = new ArrayList<>();
        // Only the current page's view is searched, so a label such as "Proceed", which also
        // appears on a later page, matches only the button now shown.
        waitFor(() -> !find(setup.pageAdapter.views.get(setup.getCurrentPageIndex()), Button.class, text, buttons).isEmpty());
        buttons.get(0).performClick();
    }

    /** Runs the next started service as the system would, waiting for its work to end. */
    static void runStartedService(BooleanSupplier done) throws InterruptedException {
        // A one-element array lets the lambda hand the intent out, because a lambda can only
        // capture effectively final locals.
        Intent[] intent = new Intent[1];
        // getNextStartedService removes the intent from the queue, so each call takes the next
        // service the app started.
        waitFor(() -> (intent[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        // Only UsbService is told apart by class name. Every other started intent is run as
        // CreateImageService.
        Class<? extends android.app.Service> type = intent[0].getComponent().getClassName().equals(UsbService.class.getName())
                ? UsbService.class : CreateImageService.class;
        // Starts the service with flags 0 and start id 1. The work then carries on off the test
        // thread, so the result has to be polled.
        Robolectric.buildService(type, intent[0]).create().startCommand(0, 1);
        waitFor(done);
    }

    /** A node of the stand-in device's /sys. */
    static String sys(String path) {
        try {
            // Paths are relative to the working directory. trim drops the trailing newline a node
            // file holds, so "1\n" reads as "1".
            return new String(Files.readAllBytes(new File("target/device/sys", path).toPath()), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            // Wrapped unchecked so the helper can be called inside BooleanSupplier lambdas, which
            // cannot throw checked exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * Unchecked for the same reason as sys, so it can be polled from waitFor.
     */
    static String prop(String name) {
        try {
            return HostImageTest.getprop(name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * For lun 1 this reads devices/virtual/android_usb/android0/f_mass_storage/lun1/file, the path
     * of the image that unit hosts.
     */
    static String lunFile(int lun) {
        return sys("devices/virtual/android_usb/android0/f_mass_storage/lun" + lun + "/file");
    }

    @Test
    public void setupWalksThroughItsPagesAndSavesTheChosenUsbSystem() throws Exception {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        press(setup, "Proceed"); // the stand-in server does not list this device
        press(setup, "Acquire root");
        press(setup, "I plugged in the USB cable");
        press(setup, "Proceed");
        // Page 4 holds the list of USB systems to choose from.
        ListView systems = find(setup.pageAdapter.views.get(4), ListView.class, null, new ArrayList<>()).get(0);
        waitFor(() -> systems.getAdapter() != null && systems.getAdapter().getCount() > 0);
        // Searches for the row whose id is "functions" rather than assuming a position, since the
        // list's order is not fixed here.
        int functions = 0;
        while (!"functions".equals(((UsbSystemViewModel) systems.getAdapter().getItem(functions)).id)) {
            functions++;
        }
        // Choosing a system saves it and starts hosting drivedroid.img from the image directory on
        // the units.
        systems.performItemClick(null, functions, 0);
        String image = new File(images, "drivedroid.img").getCanonicalPath();
        // The first run only has to be started. The second waits until both lun0 and lun1 name the
        // image's canonical path.
        runStartedService(() -> true); // one start per LUN
        runStartedService(() -> image.equals(lunFile(0)) && image.equals(lunFile(1)));
        // The setup moves to page 5 only after hosting has finished.
        waitFor(() -> setup.getCurrentPageIndex() == 5);
        assertEquals("functions", new Preferences(context).getUsbSystem());
        press(setup, "I see an USB drive, proceed");
        press(setup, "The PC booted from my phone/tablet");
        press(setup, "Close setup");
        assertTrue(setup.isFinishing());
    }

    @Test
    public void setupEndsOnItsRootFailurePageWithARefusingSu() throws Exception {
        HostImageTest.withRefusingSu(() -> {
            SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
            press(setup, "Proceed");
            press(setup, "Acquire root");
            // The retry button lives on page 1, the root page, and stays hidden until the root
            // request has failed.
            Button retry = find(setup.pageAdapter.views.get(1), Button.class, "Retry to acquire root", new ArrayList<>()).get(0);
            // Up to 30 seconds, because the refused root request has to fail before the button
            // shows.
            waitFor(retry::isShown, 30_000);
            // Still on page 1 means the refusal kept the setup from moving on.
            assertEquals(1, setup.getCurrentPageIndex());
        });
    }

    @Test
    public void aListedDeviceWithoutAMessageIsShownAsSupported() throws Exception {
        ShadowBuild.setModel("Quiet Phone"); // listed by the stand-in server with no message
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // Page 0 is the device-support page. The text only shows once the server's device list has
        // been read.
        TextView supported = find(setup.pageAdapter.views.get(0), TextView.class,
                "Your device has been tested by others and should work.", new ArrayList<>()).get(0);
        waitFor(supported::isShown);
    }

    @Test
    public void supportMailsTheGatheredReportWhenRootIsRefused() throws Exception {
        HostImageTest.withRefusingSu(() -> {
            SupportActivity support = Robolectric.buildActivity(SupportActivity.class,
                    new Intent(context, SupportActivity.class).putExtras(Support.createSupportEmailIntent(context, List.of(Support.editText("Problem"))))).setup().get();
            support.onMenuItemSelected(0, support.okItem);
            Intent[] chooser = new Intent[1];
            // Allows 30 seconds, since the device report is gathered while su refuses every
            // command.
            waitFor(() -> (chooser[0] = Shadows.shadowOf(support).getNextStartedActivity()) != null, 30_000);
            // The started activity is a chooser, which wraps the mail intent in EXTRA_INTENT. The
            // mail body is that intent's EXTRA_TEXT.
            String body = chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(body, body.contains("System information"));
        });
    }

    /** Clicks the preference as the screen does, then picks the row with the text (none: nothing) in the dialog it opens. */
    static void choose(PreferencesActivity preferences, String key, String row) throws InterruptedException {
        // The dialog open before the click is remembered so the wait can tell when a new one has
        // opened.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Preference preference = preferences.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        // A ProgressDialog is also an AlertDialog and can appear while the choices load. It is
        // skipped so the wait ends only on the list dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = find(dialog.getWindow().getDecorView(), CheckableListView.class, null, new ArrayList<>()).get(0);
        // Measuring and laying out at 480 by 2000 makes the ListView create its rows as child
        // views. Without this, find would see no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        if (row != null) {
            View text = find(list, TextView.class, row, new ArrayList<>()).get(0);
            // The row text may be the row view itself or sit inside a wrapper view. Either way,
            // the row's child index equals its adapter position, because the layout starts at the
            // first row and every row fits.
            View item = (View) text.getParent() == list ? text : (View) text.getParent();
            list.performItemClick(item, list.indexOfChild(item), 0);
        }
        // The positive button confirms the choice, or confirms the current checks unchanged when
        // row is null.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm posted to the main looper, so the saved preference and any
        // mode switch have begun before the test reads them.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void preferencesSetTheUsbSystemAndSwitchTheMode() throws Exception {
        PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        choose(screen, "persistent_usb_mode", "Mass Storage"); // only while the system is setprop
        // The persistent mode is written to the property persist.sys.usb.config.
        waitFor(() -> "mass_storage".equals(prop("persist.sys.usb.config")));
        choose(screen, "usb_system", "Standard Android kernel");
        assertEquals("functions", new Preferences(context).getUsbSystem());
        choose(screen, "usb_mode", "Mass Storage");
        // After the usb_system preference is changed, the mode switch is seen in the functions
        // node instead.
        waitFor(() -> "mass_storage".equals(sys("class/android_usb/android0/functions")));
        // The row's label holds a newline, and the two checked modes are stored together as "[Mass
        // Storage,Android Debugging]".
        choose(screen, "auto_usb_mode", "Mass Storage\nAndroid Debugging");
        assertEquals("[Mass Storage,Android Debugging]", new Preferences(context).getAutomaticUsbMode());
        new Preferences(context).setAutomaticUsbMode("[Printer]"); // not a mode of this system: nothing checked
        choose(screen, "auto_usb_mode", null);
        // Confirming with no row checked keeps the stored value, even one that matches no row of
        // this system.
        assertEquals("[Printer]", new Preferences(context).getAutomaticUsbMode());
    }

    @Test
    public void compositeOptionsSwitchesAndReadsAdbWithMassStorage() throws Exception {
        // Builds a usb_composite tree with one directory per function, each with an enable node
        // set to 0.
        File composite = new File("target/device/sys/class/usb_composite");
        String[] functions = {"rndis", "usb_mass_storage", "mtp", "adb", "modem", "nmea", "diag"};
        for (String function : functions) {
            new File(composite, function).mkdirs();
            Files.write(new File(composite, function + "/enable").toPath(), "0\n".getBytes());
        }
        try {
            CompositeOptionsUsbSystem system = new CompositeOptionsUsbSystem();
            // Switching to massstorage_adb has to set adb's enable to 1, and reading the mode back
            // has to give the same mode.
            system.setUsbMode(UsbModes.massstorage_adb);
            assertEquals("1", sys("class/usb_composite/adb/enable"));
            assertEquals(UsbModes.massstorage_adb, system.getUsbMode());
        } finally {
            // Files go first, then their directories, then the root, because File.delete only
            // removes empty directories. This leaves no usb_composite tree for later tests.
            for (String function : functions) {
                new File(composite, function + "/enable").delete();
                new File(composite, function).delete();
            }
            composite.delete();
        }
    }

    @Test
    public void listAdaptersKeepTheirRowsApartAndUnavailableSystemsKeepTheirTaps() {
        ArrayAdapter<String> a = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>(List.of("a")));
        ArrayAdapter<String> b = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>(List.of("b")));
        MergeAdapter merged = new MergeAdapter(a, b);
        // Each simple adapter has one view type, so the merged adapter reports 1 + 1 = 2.
        assertEquals(2, merged.getViewTypeCount());
        // Item 1 is b's first row, so its type is b's type 0 moved past a's one type, giving 1.
        assertEquals(1, merged.getItemViewType(1)); // b's rows are not recycled for a's
        boolean[] changed = {false};
        merged.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        // A change in a part adapter has to reach observers registered on the merged one.
        b.add("c");
        assertTrue(changed[0]);

        UsbSystemViewModel unavailable = new UsbSystemViewModel();
        unavailable.title = "Unavailable";
        unavailable.priority = -1;
        // A system with priority -1 is built with the third argument true.
        UsbSystemAdapter systems = new UsbSystemAdapter(context, new ArrayList<>(List.of(unavailable)), true);
        // A clickable row view takes the tap itself, so the ListView's item click never fires for
        // the unavailable system.
        assertTrue(systems.getView(0, null, new ListView(context)).isClickable()); // no item click selects it
    }

    @Test
    public void createImageMakesAPartitionedFatImageInTheImageDirectory() throws Exception {
        CreateImageActivity screen = Robolectric.buildActivity(CreateImageActivity.class).setup().get();
        screen.filenameBox.setText("blank");
        screen.sizeBox.setText("5");
        // Asks for a partition table, which the check on the image's first sector below depends
        // on.
        screen.partitiontableBox.setChecked(true);
        File image = new File(images, "blank.img");
        try (java.io.RandomAccessFile older = new java.io.RandomAccessFile(image, "rw")) {
            // 6 MiB = 6291456 bytes. After creation the file has to be 5 MiB = 5242880 bytes.
            older.setLength(6 * 1024 * 1024); // an older, larger file of that name is cut to the size
        }
        screen.onMenuItemSelected(0, screen.okItem);
        // The screen finishes as soon as creation is handed to the service.
        assertTrue(screen.isFinishing());
        // Creation is done when the file has the requested length and a notification titled "Blank
        // image created" has been posted.
        runStartedService(() -> image.length() == 5 * 1024 * 1024 && Shadows.shadowOf((NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .anyMatch(n -> "Blank image created".equals(n.extras.getString(Notification.EXTRA_TITLE))));
        byte[] mbr = new byte[512];
        try (java.io.FileInputStream in = new java.io.FileInputStream(image)) {
            in.read(mbr);
        }
        // Bytes 510 and 511 of the first sector hold the 0x55 0xAA boot signature of an MBR
        // partition table. The & 0xff turns the signed bytes into 85 and 170.
        assertEquals(0x55, mbr[510] & 0xff);
        assertEquals(0xaa, mbr[511] & 0xff);
    }

    @Test
    public void theCoreServiceFillsUpASmallerFileAndGivesEachCreationItsOwnCancel() throws Exception {
        File smaller = new File(images, "small.img");
        try (java.io.RandomAccessFile older = new java.io.RandomAccessFile(smaller, "rw")) {
            older.setLength(1024 * 1024);
        }
        // The service is created directly and onStartCommand is called by hand, so both requests
        // are queued before either runs.
        CreateImageService service = Robolectric.buildService(CreateImageService.class).create().get();
        for (File image : new File[]{smaller, new File(images, "other.img")}) { // both started before either ends
            // Each request asks for 2L * 1024 * 1024 = 2097152 bytes. The long literal matches the
            // size extra's type.
            service.onStartCommand(new Intent("create").putExtra("filename", image.getPath()).putExtra("size", 2L * 1024 * 1024), 0, 1);
        }
        java.util.Set<Integer> tasks = new java.util.HashSet<>();
        for (Notification notification : Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Each progress notification's content intent carries the task id its cancel screen
            // sends back. A notification without one counts as -1.
            tasks.add(Shadows.shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("task", -1));
        }
        // Two distinct ids for the two creations means each has its own cancel.
        assertEquals(2, tasks.size());
        // The 1 MiB file has to be filled up to 2 MiB, and the new file created at 2 MiB.
        waitFor(() -> smaller.length() == 2 * 1024 * 1024 && new File(images, "other.img").length() == 2 * 1024 * 1024);
    }

    @Test
    public void downloadScreensListTheServersDistributionsAndQueueARelease() throws Exception {
        DownloadDistributionActivity distributions = Robolectric.buildActivity(DownloadDistributionActivity.class).setup().get();
        // The list loads from the server in the background, so the adapter is null until the data
        // arrives.
        waitFor(() -> distributions.getListAdapter() != null);
        assertEquals(2, distributions.getListAdapter().getCount());
        // Tapping the first distribution starts the release list with the intent checked out next.
        distributions.onListItemClick(distributions.getListView(), null, 0, 0);
        Intent started = Shadows.shadowOf(distributions).getNextStartedActivity();

        // The release list is started with that intent, so it receives the distribution its caller
        // picked.
        DownloadDistributionFileActivity releases = Robolectric.buildActivity(DownloadDistributionFileActivity.class, started).setup().get();
        List<String> files = new ArrayList<>();
        for (int i = 0; i < releases.getListAdapter().getCount(); i++) {
            // Each row of the release list is the release's JSON object, whose filename field is
            // collected.
            files.add(((org.json.JSONObject) releases.getListAdapter().getItem(i)).getString("filename"));
        }
        assertEquals(List.of("tinycore-11.1-x86_64.iso", "tinycore-11.1-x86.iso", "tinycore-9.0-x86.iso"), files);
        // Tapping the first release queues one download in the system DownloadManager.
        releases.onListItemClick(releases.getListView(), null, 0, 0);
        android.database.Cursor queued = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        assertEquals(1, queued.getCount());
        queued.moveToFirst();
        assertEquals("http://downloads.example/tinycore/tinycore-11.1-x86_64.iso", queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        // The download's local file has to be placed in the image directory under the release's
        // filename.
        assertEquals(Uri.fromFile(new File(images, "tinycore-11.1-x86_64.iso")).toString(), queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
    }

    @Test
    public void theChosenLunHostsTheImageAndItsNotificationRestoresTheUsbMode() throws Exception {
        HostImageTest.setprop("sys.usb.config", "mtp,adb,diag"); // a mode that no release predefines
        String older = new File(images, "older.iso").getPath(); // what the unit hosted before
        Files.write(new File("target/device/sys/devices/virtual/android_usb/android0/f_mass_storage/lun1/file").toPath(), older.getBytes());
        // The dialog lists the logical units and their buttons once the units have been read.
        ChooseLogicalUnitDialog chooser = Robolectric.buildActivity(ChooseLogicalUnitDialog.class).setup().get();
        List<ImageView> buttons = new ArrayList<>();
        waitFor(() -> {
            buttons.clear();
            HostImageTest.collectButtons(chooser.getWindow().getDecorView(), buttons); // the row buttons carry a tag
            // Three buttons per unit and two units give six.
            return buttons.size() == 6;
        });
        // Index unit * 3 + column, so 1 * 3 + 1 = 4 picks unit 1's second button.
        buttons.get(1 * 3 + 1).performClick(); // second unit, read-only
        // The dialog returns its choice as the extras logicalunit, readonly and cdrom.
        Intent choice = Shadows.shadowOf(chooser).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(chooser).getResultCode());

        // as the main screen hands the choice on
        Preferences preferences = new Preferences(context);
        String image = new File(images, "boot.iso").getPath();
        // Passes the saved USB system and automatic mode with the unit, the read-only flag, the
        // cdrom flag and the image path.
        UsbService.callHostImage(context, preferences.getUsbSystem(), preferences.getAutomaticUsbMode(),
                choice.getIntExtra("logicalunit", 0), choice.getBooleanExtra("readonly", false), choice.getBooleanExtra("cdrom", false), image);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Hosting is done once a notification with a content intent exists and lun1 names the new
        // image.
        runStartedService(() -> !Shadows.shadowOf(notifications).getAllNotifications().isEmpty()
                && Shadows.shadowOf(notifications).getAllNotifications().get(0).contentIntent != null
                && image.equals(lunFile(1)));
        // The read-only choice shows as 1 in lun1's ro node. The config switches to mass_storage
        // while hosting.
        assertEquals("1", sys("devices/virtual/android_usb/android0/f_mass_storage/lun1/ro"));
        assertEquals("mass_storage", HostImageTest.getprop("sys.usb.config"));

        // tapping the notification puts the earlier image and mode back
        Intent restore = Shadows.shadowOf(Shadows.shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        context.startService(restore);
        // Restoring puts the earlier image path back on lun1, clears read-only and brings back the
        // earlier config.
        runStartedService(() -> older.equals(lunFile(1)));
        assertEquals("0", sys("devices/virtual/android_usb/android0/f_mass_storage/lun1/ro"));
        waitFor(() -> "mtp,adb,diag".equals(prop("sys.usb.config")));
    }

    @Test
    public void helpOpensTheServersPageAndSupportMailsTheFieldsWithTheDeviceReport() throws Exception {
        // The section extra becomes the fragment of the help page's address on the server.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                new Intent(context, HelpActivity.class).putExtra("section", "host_image")).setup().get();
        WebView web = find(help.getWindow().getDecorView(), WebView.class, null, new ArrayList<>()).get(0);
        assertEquals(LocalServer.url() + "apps/drivedroid/help.html#host_image", Shadows.shadowOf(web).getLastLoadedUrl());

        Intent fields = Support.createSupportEmailIntent(context, List.of(Support.editText("Problem description")));
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class,
                new Intent(context, SupportActivity.class).putExtras(fields)).setup().get();
        // The only EditText is the "Problem description" field. Its text has to reach the mail
        // body.
        find(support.getWindow().getDecorView(), EditText.class, null, new ArrayList<>()).get(0).setText("No drive shows");
        support.onMenuItemSelected(0, support.okItem);
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = Shadows.shadowOf(support).getNextStartedActivity()) != null);
        String body = chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("No drive shows"));
        // Besides the typed text, the body has to carry the app's information section and the
        // output of the getprop command.
        assertTrue(body, body.contains("DriveDroid information"));
        assertTrue(body, body.contains("getprop ro.build.host"));

        // no entries, so no extras; then a second report, which runs a task of its own
        ActivityController<SupportActivity> bare = Robolectric.buildActivity(SupportActivity.class, new Intent(context, SupportActivity.class)).setup();
        // The second report arrives through newIntent on the screen already running.
        bare.newIntent(new Intent(context, SupportActivity.class).putExtras(fields));
    }

    @Test
    public void aCdromIndexDeviceGetsTheLunsIndexAndLosesItOnRestore() throws Exception {
        HostImageTest.withCdromIndexGadget(() -> {
            String image = new File(images, "boot.iso").getPath();
            // Hosts on unit 0 as a CD-ROM with the setprop system and no automatic mode.
            UsbService.callHostImage(context, "setprop", null, 0, false, true, image);
            runStartedService(() -> image.equals(sys("devices/platform/usb_mass_storage/lun0/file")));
            // On this gadget, CD-ROM hosting writes the unit's index, 0, to cdrom_index.
            assertEquals("0", sys("devices/platform/usb_mass_storage/cdrom_index"));

            // A RESTORE for unit 0, as the notification would send.
            context.startService(new Intent(context, UsbService.class).setAction(UsbService.RESTORE).putExtra("logicalunit", 0));
            // Restoring writes -1 to cdrom_index. The removal of the savedLun0 preference marks
            // the end of the restore.
            runStartedService(() -> "-1".equals(sys("devices/platform/usb_mass_storage/cdrom_index"))
                    && !PreferenceManager.getDefaultSharedPreferences(context).contains("savedLun0")); // the restore is done
        });
    }

    @Test
    public void samsungReadsAcmAdbUmsAsItsOwnModeNotAsMassStorage() throws Exception {
        // The menu node is created under devices/platform/android_usb, with its parent
        // directories.
        File menu = new File("target/device/sys/devices/platform/android_usb/UsbMenuSel");
        menu.getParentFile().mkdirs();
        // The node holds one name joining three functions with underscores.
        Files.write(menu.toPath(), "ACM_ADB_UMS\n".getBytes());
        try {
            // The name has to be read as a mode of three functions rather than matched to the
            // mass-storage mode.
            assertEquals(3, new com.rentanex.drivedroid.core.usb.SamsungUsbSystem().getUsbMode().functions.size());
        } finally {
            // Deletes the file, then android_usb, then platform. Each delete only succeeds on an
            // empty directory.
            menu.delete();
            menu.getParentFile().delete();
            menu.getParentFile().getParentFile().delete();
        }
    }

    @Test
    public void theCancelScreenAsksTheCoreServiceToCancelItsTask() throws Exception {
        // The screen is started with a task id of 101 and the question it shows.
        CancelImageCreationActivity screen = Robolectric.buildActivity(CancelImageCreationActivity.class,
                new Intent(context, CancelImageCreationActivity.class).putExtra("task", 101)
                        .putExtra("text", "Do you want to cancel image creation?")).setup().get();
        // Confirming has to start CreateImageService with action "cancel" and the same task id,
        // and close the screen.
        screen.findViewById(com.rentanex.drivedroid.R.id.ok).performClick();
        Intent cancel = Shadows.shadowOf(screen).getNextStartedService();
        assertEquals(CreateImageService.class.getName(), cancel.getComponent().getClassName());
        assertEquals("cancel", cancel.getAction());
        assertEquals(101, cancel.getIntExtra("task", 0));
        assertTrue(screen.isFinishing());
    }
}
