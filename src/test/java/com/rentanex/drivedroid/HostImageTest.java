/*
 * Drives the LUN picker under Robolectric, hands its result to UsbService and checks what lands in
 * the LUN nodes under target/device, in the USB system properties and in the local broadcasts the
 * service sends. setUp records every IMAGE_HOSTED and RESTORED action into broadcasts. resetDevice
 * runs before and after each test, so each LUN starts empty, writable and not a CD-ROM, with the
 * USB config at mtp,adb. choose clicks a picker button and returns its result, and host feeds that
 * result to UsbService.startHostImage and runs the queued service on the test thread through run.
 * The static helpers are shared with LogicalUnitTest and MainScreenTest.
 */
package com.rentanex.drivedroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentanex.drivedroid.components.logicalunit.LogicalUnitListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker opened for an image, a button pressed, and UsbService started with its choice, as the
 * image list does; all against the stand-in device.
 */
@RunWith(RobolectricTestRunner.class)
public class HostImageTest {
    /**
     * This path is only written into LUN nodes and compared back; no file is created there.
     */
    static final String IMAGE = "/sdcard/Download/images/boot.iso";
    /**
     * Actions are kept in arrival order, and tests compare the whole list, so an extra or a
     * missing broadcast fails them.
     */
    final List<String> broadcasts = new ArrayList<>();
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // Only these two actions reach the receiver; any other local broadcast is not recorded.
        IntentFilter filter = new IntentFilter("IMAGE_HOSTED");
        filter.addAction("RESTORED");
        // The receiver goes to the process-wide LocalBroadcastManager, so it hears what UsbService
        // sends through the same instance.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @Before
    @After
    public void resetDevice() throws Exception {
        setprop("sys.usb.config", "mtp,adb"); // also makes the stand-in device on first use
        // Two LUNs, lun0 and lun1, matching the two units LogicalUnitTest expects to list.
        for (int lun = 0; lun < 2; lun++) {
            // An empty file node means nothing is hosted; the restore test expects this empty
            // value again afterwards.
            Files.write(node("lun" + lun + "/file"), new byte[0]);
            Files.write(node("lun" + lun + "/ro"), "0\n".getBytes());
            Files.write(node("lun" + lun + "/cdrom"), "0\n".getBytes());
        }
    }

    /**
     * Resolves a LUN-relative name such as "lun1/ro" under LogicalUnitTest.LUNS.
     */
    public static java.nio.file.Path node(String name) {
        return new File(LogicalUnitTest.LUNS, name).toPath();
    }

    public static String read(String name) throws Exception {
        // Trimming drops the trailing newline that the nodes are written with, so "0\n" reads back
        // as "0".
        return new String(Files.readAllBytes(node(name)), StandardCharsets.UTF_8).trim();
    }

    public static String getprop(String name) throws Exception {
        Process p = new ProcessBuilder("getprop", name).start();
        // The output is read to the end before waitFor, so the process never waits on a full pipe.
        String value = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        p.waitFor();
        return value;
    }

    public static void setprop(String name, String value) throws Exception {
        // Waits for setprop to exit, so the property is in place before the next step reads it.
        new ProcessBuilder("setprop", name, value).start().waitFor();
    }

    /**
     * Like Runnable, but it may throw checked exceptions, so checks passed as lambdas can do file
     * IO and asserts directly.
     */
    public interface Check {
        void run() throws Exception;
    }

    /**
     * Runs the check while the stand-in su refuses, as on a device that denies root: the app's root
     * checks give up after their 20 s wait for an answer.
     */
    public static void withRefusingSu(Check check) throws Exception {
        getprop("sys.usb.config"); // makes the stand-in device on first use
        // a shell still open for earlier work would answer the check's root requests
        MainLooper.waitFor(() -> RootShell.instance.get() == null && com.rentanex.drivedroid.core.RootShell.instance.get() == null, 30_000);
        // The existence of this file is what makes su refuse; the path is relative to the working
        // directory.
        File denied = new File("target/device/denied");
        denied.createNewFile();
        try {
            check.run();
        } finally {
            // The file is removed in finally, so a failing check does not leave later tests
            // without root.
            denied.delete();
        }
    }

    /**
     * Runs the check with one more gadget in the stand-in device: a LUN under
     * /sys/devices/platform/usb_mass_storage whose CD-ROM switch is the shared cdrom_index (-1: none).
     */
    public static void withCdromIndexGadget(Check check) throws Exception {
        // This sits beside the LUNS tree under target/device, so LogicalUnit.listAll finds one
        // extra unit there.
        File gadget = new File("target/device/sys/devices/platform/usb_mass_storage");
        new File(gadget, "lun0").mkdirs();
        Files.write(new File(gadget, "lun0/file").toPath(), new byte[0]);
        Files.write(new File(gadget, "lun0/ro").toPath(), "0\n".getBytes());
        Files.write(new File(gadget, "cdrom_index").toPath(), "-1\n".getBytes());
        try {
            check.run();
        } finally {
            // Children are deleted before their directory because File.delete fails on a non-empty
            // directory; the empty name resolves to the gadget directory itself.
            for (String node : new String[]{"lun0/file", "lun0/ro", "lun0", "cdrom_index", ""}) {
                new File(gadget, node).delete();
            }
            // The platform directory is removed too; the delete only succeeds if nothing else was
            // left in it.
            gadget.getParentFile().delete();
        }
    }

    /** Opens the picker, presses the button of the given row and column, and returns its result. */
    Intent choose(int row, int column) throws Exception {
        ActivityController<LogicalUnitListActivity> controller = Robolectric.buildActivity(LogicalUnitListActivity.class).setup();
        List<ImageView> buttons = new ArrayList<>();
        // The picker fills in its buttons after setup, so this polls up to 100 rounds of 50 ms (5
        // s); if no button appears, the get below throws IndexOutOfBoundsException.
        for (int i = 0; i < 100 && buttons.isEmpty(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            collectButtons(controller.get().getWindow().getDecorView(), buttons);
        }
        // Buttons are collected depth-first in layout order, three per LUN row. For example, row 1
        // and column 1 give index 1×3+1 = 4, which is lun1's second column (read-only).
        buttons.get(row * 3 + column).performClick();
        // The click must finish the picker with RESULT_OK; its result carries the logicalunit,
        // readonly and cdrom extras that host reads.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(controller.get()).getResultCode());
        return Shadows.shadowOf(controller.get()).getResultIntent();
    }

    /**
     * Only ImageViews with a tag count as buttons; untagged images are skipped, and groups are
     * searched recursively.
     */
    public static void collectButtons(View view, List<ImageView> buttons) {
        if (view instanceof ImageView && view.getTag() != null) {
            buttons.add((ImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    /** Starts UsbService with the picker's choice, as the image list does, and runs it. */
    void host(Intent choice) {
        // Settings are read fresh for each hosting, so a preference changed between two host calls
        // applies to the second one.
        Preferences preferences = new Preferences(context);
        // When auto-switch is off, null is passed instead of a USB mode.
        UsbService.startHostImage(context, preferences.getUsbSystem(),
                preferences.isAutoSwitchUsbMode() ? preferences.getAutoUsbMode() : null,
                choice.getIntExtra("logicalunit", 0), choice.getBooleanExtra("readonly", false),
                choice.getBooleanExtra("cdrom", false), IMAGE);
        // getNextStartedService takes the intent that startHostImage queued, and run handles it at
        // once, so its effects are visible when host returns.
        run(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** Runs the next count services that the app starts, as the system would, as they come. */
    public static void runStarted(int count) throws InterruptedException {
        // started only counts intents that were actually run; while none is queued yet, the loop
        // idles the main looper and retries every 20 ms, so work posted there can start the
        // service.
        for (int started = 0; started < count; ) {
            Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent == null) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                continue;
            }
            run(intent);
            started++;
        }
    }

    public static void run(Intent intent) {
        // onHandleIntent is called directly on the calling thread instead of through the service's
        // own dispatch; the idle afterwards delivers what the service posted to the main looper,
        // such as local broadcasts, before the caller asserts.
        Robolectric.buildService(UsbService.class, intent).create().get().onHandleIntent(intent);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hostsWritableAndSwitchesToMassStorage() throws Exception {
        // Row 0, column 0: lun0, writable.
        host(choose(0, 0));
        assertEquals(IMAGE, read("lun0/file"));
        assertEquals("0", read("lun0/ro"));
        assertEquals("0", read("lun0/cdrom"));
        assertEquals("mass_storage", getprop("sys.usb.state"));
        assertEquals(List.of("IMAGE_HOSTED"), broadcasts);
    }

    @Test
    public void thePickersHeaderNamesItsColumnsAndItsHelpButtonIsAsWideAsOne() throws Exception {
        LogicalUnitListActivity picker = Robolectric.buildActivity(LogicalUnitListActivity.class).setup().get();
        ArrayList<View> labels = new ArrayList<>();
        // The three column labels appear only after the picker has loaded, so the search is
        // cleared and repeated until exactly three views match.
        MainLooper.waitFor(() -> {
            labels.clear();
            for (String column : new String[]{"Writable USB", "Read-only USB", "CD-ROM"}) {
                picker.getWindow().getDecorView().findViewsWithText(labels, column, View.FIND_VIEWS_WITH_TEXT);
            }
            return labels.size() == 3;
        });
        // The comment gives the child order, so child 2 is the help button.
        ViewGroup titleRow = (ViewGroup) picker.findViewById(R.id.title).getParent(); // title, separator, help button
        assertEquals(picker.getResources().getDimensionPixelSize(R.dimen.lun_list_column_width), titleRow.getChildAt(2).getMinimumWidth());
    }

    @Test
    public void hostsReadOnly() throws Exception {
        // Row 1, column 1: lun1, read-only.
        host(choose(1, 1));
        assertEquals(IMAGE, read("lun1/file"));
        assertEquals("1", read("lun1/ro"));
        assertEquals("0", read("lun1/cdrom"));
        assertEquals(List.of("IMAGE_HOSTED"), broadcasts);
    }

    @Test
    public void hostsCdrom() throws Exception {
        // Row 0, column 2: lun0 as a CD-ROM.
        host(choose(0, 2));
        assertEquals(IMAGE, read("lun0/file"));
        assertEquals("1", read("lun0/cdrom"));
        assertEquals(List.of("IMAGE_HOSTED"), broadcasts);
    }

    @Test
    public void restoreEjectsAndPutsTheUsbModeBack() throws Exception {
        host(choose(0, 2));
        run(new Intent(context, UsbService.class).setAction("RESTORE").putExtra("logicalunit", 0));

        // Restoring ejects the image (empty node), clears the CD-ROM switch and puts back the
        // config that was saved at hosting.
        assertEquals("", read("lun0/file"));
        assertEquals("0", read("lun0/cdrom"));
        assertEquals("mtp,adb", getprop("sys.usb.config"));
        assertEquals(List.of("IMAGE_HOSTED", "RESTORED"), broadcasts);
    }

    @Test
    public void aSecondHostingInAnotherModeKeepsTheModeSavedFirst() throws Exception {
        host(choose(0, 0)); // mtp,adb is saved, mass storage set
        // The saved preferred mode changes between the two hostings, so the second hosting
        // switches to mass_storage,adb.
        new Preferences(context).setAutoUsbMode(com.rentanex.drivedroid.usb.UsbModes.massStorageAndAdb.toString());
        host(choose(1, 0));
        assertEquals("mass_storage,adb", getprop("sys.usb.config"));
        // Both LUNs are restored; afterwards the config must be mtp,adb, the mode saved by the
        // first hosting, and not the mass-storage mode the second hosting found.
        for (int lun = 0; lun < 2; lun++) {
            run(new Intent(context, UsbService.class).setAction("RESTORE").putExtra("logicalunit", lun));
        }
        assertEquals("mtp,adb", getprop("sys.usb.config"));
    }

    @Test
    public void aFailingLunWriteShowsItsErrorAndHostsNothing() throws Exception {
        // The choice is made before the node is broken, so only the hosting write meets the
        // failure.
        Intent choice = choose(1, 0);
        Files.delete(node("lun1/file"));
        // lun1/file becomes a symlink to /proc/version, so writing the image path through it
        // fails.
        Files.createSymbolicLink(node("lun1/file"), new File("/proc/version").toPath());
        try {
            host(choice);
        } finally {
            // The link is removed even if host throws; the @After resetDevice then writes a
            // regular file there again.
            Files.delete(node("lun1/file"));
        }
        Notification notification = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(501);
        assertTrue(Shadows.shadowOf(notification).getContentText().toString().startsWith("Failed"));
        // No IMAGE_HOSTED broadcast may be sent when the write failed.
        assertEquals(List.of(), broadcasts);
    }
}
