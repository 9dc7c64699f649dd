/*
 * Drives the blank image creation flow. ImageCreateActivity's form is filled through its fields,
 * its create menu item is invoked, and the service intent it starts is handed to
 * CreateImageService by hand. Results are checked on disk in a temporary image directory and
 * through the notifications the service posts; because the service finishes in the background,
 * tests poll with waitFor until a notification appears or goes away. create keeps the activity in
 * lastActivity so a test can read the form's errors afterward. run builds a fresh service for each
 * intent, and that is also how the cancel intent reaches the task that is still running.
 */
package com.rentanex.drivedroid.components.images.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.rentanex.drivedroid.MainLooper;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.components.images.services.CreateImageService;
import com.rentanex.drivedroid.disk.FileBlockDisk;

import de.waldheinz.fs.fat.FatFileSystem;
import de.waldheinz.fs.fat.FatType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.function.BooleanSupplier;

/**
 * The create form filled and "Create" pressed, then the service it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCreateActivityTest {
    /**
     * 1024 * 1024 = 1,048,576 bytes. The field is a long, so products such as 4096 * MIB =
     * 4,294,967,296 don't overflow int.
     */
    static final long MIB = 1024 * 1024;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File directory;
    Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        directory = folder.newFolder("images");
        // Set before any activity is built, so the form and the service both use this temporary
        // folder.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("image_directory", directory.getPath()).commit();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        MainLooper.waitFor(done, 12000);
    }

    /** Fills the form, presses Create and returns the service intent it started (or null). */
    Intent create(String name, String size, boolean partitionTable, String fileSystem) throws Exception {
        ImageCreateActivity activity = Robolectric.buildActivity(ImageCreateActivity.class).setup().get();
        // The form is touched only once the activity has its image directory and its create menu
        // item.
        waitFor(() -> activity.imageDirectory != null && activity.createMenuItem != null);
        activity.filenameView.setText(name);
        activity.sizeView.setText(size);
        activity.partitionTableCheckBox.setChecked(partitionTable);
        // Items are matched by equals against the given name, so the spinner must hold the plain
        // strings used here, such as "FAT" and "None".
        for (int i = 0; i < activity.filesystemSpinner.getCount(); i++) {
            if (fileSystem.equals(activity.filesystemSpinner.getItemAtPosition(i))) {
                activity.filesystemSpinner.setSelection(i);
            }
        }
        activity.onOptionsItemSelected(activity.createMenuItem);
        lastActivity = activity;
        // Null means the form rejected the input and no service was started. Reading the started
        // intent also removes it, so each call sees only its own.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    ImageCreateActivity lastActivity;

    /**
     * Returns the first posted notification whose content title matches exactly, or null if there
     * is none.
     */
    static Notification notificationTitled(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : Shadows.shadowOf(manager).getAllNotifications()) {
            if (title.equals(Shadows.shadowOf(n).getContentTitle())) {
                return n;
            }
        }
        return null;
    }

    static void run(Intent intent) {
        // Runs one command with flags 0 and start id 1 on a newly created service instance.
        Robolectric.buildService(CreateImageService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void createsAPartitionedFatImageInTheImageDirectory() throws Exception {
        try (RandomAccessFile older = new RandomAccessFile(new File(directory, "boot.img"), "rw")) {
            // The existing file is 1 MiB; the test then expects the same file at the full 10 MiB.
            older.setLength(MIB); // a smaller file of that name is filled up to the size
        }
        run(create("boot", "10", true, "FAT"));
        waitFor(() -> notificationTitled("Blank image created") != null);

        File image = new File(directory, "boot.img");
        // 10 * MIB = 10,485,760 bytes.
        assertEquals(10 * MIB, image.length());
        try (RandomAccessFile file = new RandomAccessFile(image, "r")) {
            byte[] mbr = new byte[512];
            file.readFully(mbr);
            // The last two bytes of the first sector are read little-endian: 0x55 at byte 510 and
            // 0xAA at byte 511 give 0xAA55, the MBR boot signature.
            assertEquals(0xAA55, (mbr[510] & 0xFF) | (mbr[511] & 0xFF) << 8);
            // The first partition entry starts at byte 446. Its first byte 0x80 marks it bootable,
            // and the entry's byte 4 holds the partition type.
            assertEquals(0x80, mbr[446] & 0xFF);
            assertEquals(0x0B, mbr[446 + 4] & 0xFF);
            // The file system is read from the bytes after the 512-byte MBR sector: 10,485,760 -
            // 512 = 10,485,248 bytes.
            FatFileSystem fs = FatFileSystem.read(new FileBlockDisk(file, 512, 10 * MIB - 512), true);
            assertEquals(FatType.FAT16, fs.getFatType());
        }
    }

    @Test
    public void createsAPlainImageWithNone() throws Exception {
        run(create("plain", "4", false, "None"));
        waitFor(() -> notificationTitled("Blank image created") != null);

        File image = new File(directory, "plain.img");
        assertEquals(4 * MIB, image.length());
        byte[] start = new byte[4096];
        try (RandomAccessFile file = new RandomAccessFile(image, "r")) {
            file.readFully(start);
        }
        // Comparing the bytes as strings checks that the first 4096 bytes of a "None" image with
        // no partition table are all zero.
        assertEquals(new String(new byte[4096]), new String(start));
    }

    @Test
    public void refusesAnEmptyNameASlashAndLessThan4MiB() throws Exception {
        // Each rejected case starts no service and leaves an error on the field at fault; here,
        // and for "a/b", that field is the file name.
        assertNull(create("", "10", true, "FAT"));
        assertNotNull(lastActivity.filenameView.getError());
        assertNull(create("a/b", "10", true, "FAT"));
        assertNotNull(lastActivity.filenameView.getError());
        // 3 MiB is below the 4 MiB minimum, so the error is set on the size field.
        assertNull(create("small", "3", true, "FAT"));
        assertEquals("DriveDroid requires a minimum of 4MB", lastActivity.sizeView.getError().toString());
        assertFalse(lastActivity.isFinishing());
        // No rejected attempt leaves any file in the directory.
        assertEquals(0, directory.list().length);
        assertEquals("Free space: ", lastActivity.getString(R.string.free_space));
    }

    @Test
    public void aCancelledTaskStopsWritingAndItsNotificationGoes() throws Exception {
        // The extra replaces the form's 4 with 4 GiB, so writing is still in progress when the
        // cancel arrives.
        run(create("big", "4", false, "None").putExtra("size", 4096 * MIB));
        // Checked without waiting, so the progress notification must already be posted by the time
        // startCommand returns.
        Notification progress = notificationTitled("Creating blank image...");
        assertNotNull(progress);

        // the notification's tap opens the cancel screen, whose OK sends "cancel" with the task
        Intent cancelScreen = Shadows.shadowOf(progress.contentIntent).getSavedIntent();
        // The cancel screen is opened from the exact intent saved in the notification's content
        // intent.
        CreateImageCancelActivity cancel = Robolectric.buildActivity(CreateImageCancelActivity.class, cancelScreen).setup().get();
        ((Button) cancel.findViewById(R.id.ok)).performClick();
        // The "cancel" intent sent by the OK button runs through a new service instance.
        run(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        waitFor(() -> notificationTitled("Creating blank image...") == null);
        // The length is sampled once the progress notification is gone, then again 200 ms later;
        // equal values show writing has stopped, and a length under 4 GiB shows it stopped early.
        long length = new File(directory, "big.img").length();
        Thread.sleep(200);
        assertEquals(length, new File(directory, "big.img").length());
        assertTrue(length < 4096 * MIB);
        assertNull(notificationTitled("Blank image created"));
    }
}
