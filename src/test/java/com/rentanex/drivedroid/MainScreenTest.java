/*
 * Tests MainActivity's image list over a temporary image directory holding alpha.img (3 MiB) and
 * beta.iso (1 MiB): listing and refresh, hosting through the picker result and UsbService, the
 * header and toolbar, directory changes, the upgrade notice, and the long-press options. Each test
 * clears the database singleton before starting the activity and waits for two rows. Afterwards it
 * drops LocalBroadcastManager and resets the USB config and the LUN file nodes. Rows are read
 * after forcing a layout, and options are chosen by their position in the long-press dialog, so
 * the indexes follow that dialog's item order.
 */
package com.rentanex.drivedroid;

import static com.rentanex.drivedroid.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rentanex.drivedroid.components.devices.DeviceStatusActivity;
import com.rentanex.drivedroid.components.images.fragments.ImageListFragment;
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitListActivity;
import com.rentanex.drivedroid.di.Components;
import com.rentanex.drivedroid.ui.SettingsTest;
import com.rentanex.drivedroid.ui.UpgradedActivity;

import org.junit.After;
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
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen (MainActivity's image list) and the actions on its images.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File images;
    Context context;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    RecyclerView list;

    /** The app keeps one database helper per process; each test gets a fresh database. */
    public static void freshDatabase() throws Exception {
        // Sets SQLiteHelper's static "instance" field to null through reflection, so the next
        // getInstance builds a new helper.
        java.lang.reflect.Field helper = SQLiteHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /**
     * The support library keeps one LocalBroadcastManager per process. A test that leaves a main
     * screen behind drops it, so the screen's stores stop following later tests' broadcasts.
     */
    public static void freshBroadcasts() throws Exception {
        // "mInstance" is the support library's static LocalBroadcastManager; once it is null, the
        // next getInstance makes a new manager with no receivers.
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        // This must run before the activity is built, so the activity opens the new helper.
        freshDatabase();
        context = RuntimeEnvironment.getApplication();
        images = folder.newFolder("images");
        write(new File(images, "alpha.img"), 3 * 1024 * 1024);
        write(new File(images, "beta.iso"), 1024 * 1024);
        // commit is synchronous, so the directory is stored before the activity starts and lists
        // it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("image_directory", images.getPath()).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recyclerView);
        // The list loads asynchronously, so the test waits until both images show.
        waitFor(() -> rows().size() == 2);
    }

    @After
    public void resetDevice() throws Exception {
        freshBroadcasts();
        HostImageTest.setprop("sys.usb.config", "mtp,adb");
        for (int lun = 0; lun < 2; lun++) {
            // Only the file nodes are emptied here; HostImageTest's resetDevice also resets ro and
            // cdrom.
            java.nio.file.Files.write(HostImageTest.node("lun" + lun + "/file"), new byte[0]);
        }
    }

    static void write(File file, long size) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // setLength fixes the size first; the marker text then goes at offset 0 without
            // growing a file that is already larger than it.
            f.setLength(size);
            f.write("DriveDroid test image".getBytes(StandardCharsets.UTF_8));
        }
    }

    List<View> rows() {
        View root = activity.getWindow().getDecorView();
        // RecyclerView only creates children during layout, so the window is measured and laid out
        // at exactly 480×1600 px; only rows that fit in that area exist as children.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        List<View> rows = new ArrayList<>();
        // Children are collected in on-screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Long-presses the row and picks the option with that position in the options dialog. */
    void option(int row, int position) throws Exception {
        // The options dialog appears asynchronously, so the test waits until it shows before
        // clicking.
        rows().get(row).performLongClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheImagesWithTheirSizesAndRefreshPicksUpANewFile() throws Exception {
        List<View> rows = rows();
        assertEquals("alpha.img", text(rows.get(0), R.id.title));
        // 3×1024×1024 bytes shows as "3 MiB"; later, 4096 bytes shows as "4 KiB".
        assertEquals("3 MiB", text(rows.get(0), R.id.size));
        assertEquals("beta.iso", text(rows.get(1), R.id.fileName));

        write(new File(images, "gamma.img"), 4096);
        ImageListFragment fragment = (ImageListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.imagelist_fragment);
        // After the refresh, gamma.img sorts after alpha and beta and becomes the third row.
        fragment.refresh();
        waitFor(() -> rows().size() == 3);
        assertEquals("4 KiB", text(rows().get(2), R.id.size));
    }

    @Test
    public void tappingAnImageAndChoosingALunHostsItAndTheHeaderSaysSo() throws Exception {
        rows().get(0).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent picker = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LogicalUnitListActivity.class.getName(), picker.getComponent().getClassName());
        // Answers the picker as it would for lun0, writable, as a CD-ROM, with the same extras
        // HostImageTest.choose returns.
        Shadows.shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent("chooselunresult").putExtra("logicalunit", 0).putExtra("readonly", false).putExtra("cdrom", true));
        // The result makes the activity queue UsbService, which runs here on the test thread.
        HostImageTest.run(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        String path = new File(images, "alpha.img").getAbsolutePath();
        assertEquals(path, HostImageTest.read("lun0/file"));
        // the header and the row follow UsbService's broadcasts, hosting and then restoring
        waitFor(() -> headerText().equals("Hosting " + path));
        // The row's logical-unit area gains one child once it shows its hosting.
        waitFor(() -> ((ViewGroup) rows().get(0).findViewById(R.id.logicalUnitState)).getChildCount() == 1);
        HostImageTest.run(new Intent(context, UsbService.class).setAction("RESTORE").putExtra("logicalunit", 0));
        waitFor(() -> headerText().equals("No image is hosted."));
    }

    String headerText() {
        return text(activity.findViewById(R.id.hoststatus), R.id.hosting_text);
    }

    @Test
    public void theHeaderSaysWhenRootIsRefused() throws Exception {
        // With su refusing, refreshing the LUN state asks for root again; the 30 s wait covers the
        // app's 20 s root timeout.
        HostImageTest.withRefusingSu(() -> {
            Components.from(context).logicalUnitStateStore().refresh();
            waitFor(() -> headerText().equals("Error: Could not acquire root"), 30_000);
        });
    }

    @Test
    public void theHeaderAndToolbarTextsStandOutFromTheirBars() {
        View header = activity.findViewById(R.id.hoststatus);
        // 4.5:1 is the WCAG minimum contrast for normal text; both backgrounds must be
        // ColorDrawables, or the casts fail.
        assertTrue(ColorUtils.calculateContrast(((TextView) header.findViewById(R.id.hosting_text)).getCurrentTextColor(),
                ((ColorDrawable) header.getBackground()).getColor()) >= 4.5);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's first TextView is its title, which must match the activity title.
        TextView title = (TextView) SettingsTest.find(toolbar, TextView.class);
        assertEquals(activity.getTitle(), title.getText());
        assertTrue(ColorUtils.calculateContrast(title.getCurrentTextColor(), ((ColorDrawable) toolbar.getBackground()).getColor()) >= 4.5);
    }

    @Test
    public void theListFollowsAnImageDirectoryChangedMeanwhile() throws Exception {
        File other = folder.newFolder("other");
        write(new File(other, "other.img"), 4096);
        // The directory changes while the activity exists; pause and resume make it read the
        // preference again. The list ends with three rows, the two earlier images plus other.img
        // in third place.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("image_directory", other.getPath()).commit();
        controller.pause().resume();
        waitFor(() -> rows().size() == 3 && text(rows().get(2), R.id.title).equals("other.img"));
    }

    @Test
    public void anUpgradeShowsWhatIsNewAndAFirstStartOnlyStoresTheVersion() {
        Preferences preferences = new Preferences(context);
        // A first start stores the running version without starting any activity.
        assertEquals(100500, preferences.getLastVersion());
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());

        // An older stored version makes the next resume open UpgradedActivity with the old value
        // as "last_version" and then store the running version.
        preferences.setLastVersion(100400);
        controller.pause().resume();
        Intent upgraded = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(UpgradedActivity.class.getName(), upgraded.getComponent().getClassName());
        assertEquals(100400, upgraded.getIntExtra("last_version", 0));
        assertEquals(100500, preferences.getLastVersion());
    }

    @Test
    public void theChecksumMatchesSha1sum() throws Exception {
        // Row 1 is beta.iso; option 1 opens the checksum dialog.
        option(1, 1);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // SHA-1
        // sha1sum prints the hash, then spaces and the file name, so the first field is the hash.
        String expected = new String(new ProcessBuilder("sha1sum", new File(images, "beta.iso").getPath()).start()
                .getInputStream().readAllBytes(), StandardCharsets.UTF_8).split(" ")[0];
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && expected.equals(Shadows.shadowOf(dialog).getMessage().toString());
        });
        // The positive button shares the result; the chooser wraps an intent whose text is
        // "beta.iso: " followed by the hash.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("beta.iso: " + expected, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aProgressDialogLeftByItsSubscriberStopsItsWorkAndGoes() {
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        rx.subjects.PublishSubject<Object> work = rx.subjects.PublishSubject.create();
        // The dialog shows while the work is subscribed.
        rx.Subscription subscription = com.rentanex.common.rx.operators.IndeterminateProgressDialogOperatorKt.showProgressDialog(work, dialog).subscribe();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        subscription.unsubscribe(); // as the delete's screen does when it goes
        // Unsubscribing must also unsubscribe from the upstream subject and dismiss the dialog.
        assertFalse(work.hasObservers());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moveAndDeleteChangeTheFilesAndTheList() throws Exception {
        File other = folder.newFolder("other");
        ShadowStatFs.registerStats(other, 100000, 50000, 50000); // 4 KiB blocks: about 200 MB free
        Components.from(context).imageDirectoryStore(); // the picker offers the directories the store holds
        // The other directory is inserted straight into the table, so the move picker can offer
        // it.
        SQLiteHelper.getInstance(context).getWritableDatabase().execSQL("insert into imagedirectories (path) values (?)", new Object[]{other.getPath()});
        // Option 3 on alpha.img moves it; the test waits for a picker holding exactly one
        // directory and picks it.
        option(0, 3);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null
                && Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length == 1);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> new File(other, "alpha.img").exists());
        assertFalse(new File(images, "alpha.img").exists());
        // The image store's first emission must list alpha.img at its new path.
        waitFor(() -> Components.from(context).imageStore().getImages().toBlocking().first().get(0).getPhysicalPath()
                .equals(new File(other, "alpha.img").getAbsolutePath()));

        // Option 4 on beta.iso deletes it once the positive button confirms.
        option(1, 4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !new File(images, "beta.iso").exists());
        // Only the moved alpha.img is left in the list.
        waitFor(() -> rows().size() == 1);
    }

    @Test
    public void isohybridRunsAndReports() throws Exception {
        // beta.iso holds only the marker text, so isohybrid reports "not an ISO image".
        option(1, 0);
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && "Isohybrid".equals(Shadows.shadowOf(dialog).getTitle().toString());
        });
        assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("not an ISO image"));
    }

    @Test
    public void theDeviceStatusScreenListsTheLuns() throws Exception {
        // A tap on the header starts the device status screen; the test builds it from the
        // recorded intent.
        activity.findViewById(R.id.hoststatus).performClick();
        Intent status = Shadows.shadowOf(activity).getNextStartedActivity();
        DeviceStatusActivity screen = Robolectric.buildActivity(DeviceStatusActivity.class, status).setup().get();
        waitFor(() -> {
            // The content view's first child is the screen's ListView.
            ListView view = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            return view.getAdapter() != null && view.getAdapter().getCount() == 2;
        });
        ListView view = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // lun0 is empty after the reset, so its entry reads "no image".
        assertEquals("F Mass Storage 1: no image", view.getAdapter().getItem(0));
    }
}
