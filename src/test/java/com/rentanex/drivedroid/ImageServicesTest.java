/*
 * Runs the image creation and resize services and the resize screen on real files in a temporary
 * folder. The MBR of a created image is checked byte by byte, and its partition must read back as
 * FAT16. Background work is awaited by polling the services' static tasks tables while the main
 * looper idles. Two starts on one service instance must each get a notification that cancels its
 * own task. After each test the process LocalBroadcastManager is dropped, so screens left behind
 * stop receiving later tests' broadcasts.
 */
package com.rentanex.drivedroid;

import static org.junit.Assert.assertEquals;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rentanex.drivedroid.disk.FileBlockDisk;

import de.waldheinz.fs.fat.FatFileSystem;
import de.waldheinz.fs.fat.FatType;

import android.widget.TextView;

import com.rentanex.drivedroid.components.resize.activities.ImageResizeActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ImageServicesTest {
    /**
     * 1024×1024 = 1,048,576 bytes; the int product fits, and it is widened to long wherever it is
     * used.
     */
    static final long MIB = 1024 * 1024;

    @After
    public void freshBroadcasts() throws Exception {
        MainScreenTest.freshBroadcasts();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Allows 30 s instead of MainLooper's 10 s default, for work that writes whole image files.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        MainLooper.waitFor(done, 30_000);
    }

    @Test
    public void createsAnImageWithAnMbrAndFat16() throws Exception {
        File image = new File(folder.getRoot(), "images/boot.img");
        image.getParentFile().mkdirs();
        try (RandomAccessFile older = new RandomAccessFile(image, "rw")) {
            older.setLength(MIB); // a smaller file of that name is filled up to the size
        }
        Robolectric.buildService(CreateImageService.class, new Intent("create")
                .putExtra("filename", image.getPath())
                .putExtra("filesystem", "FAT")
                .putExtra("partitiontable", true)
                .putExtra("size", 10 * MIB)).create().startCommand(0, 1);
        waitFor(() -> CreateImageService.tasks.size() == 0);

        assertEquals(10 * MIB, image.length());
        try (RandomAccessFile file = new RandomAccessFile(image, "r")) {
            byte[] mbr = new byte[512];
            file.readFully(mbr);
            // Offsets 510 and 511 hold the MBR boot signature bytes; & 0xFF turns the signed bytes
            // into 0–255 before comparing.
            assertEquals(0x55, mbr[510] & 0xFF);
            assertEquals(0xAA, mbr[511] & 0xFF);
            // The first partition entry starts at 446; its status byte 0x80 marks it active.
            // Offset 4 within the entry is its type byte.
            assertEquals(0x80, mbr[446] & 0xFF);
            assertEquals(0x0B, mbr[446 + 4] & 0xFF);
            assertEquals(2, mbr[446 + 2] & 0x3F); // CHS sector of LBA 1 counts from 1
            // The entry's starting LBA (offset 8) must be 1, right after the MBR; only its low
            // byte is checked.
            assertEquals(1, mbr[446 + 8]);
            // Offsets 12–14 are the low three bytes of the sector count: 10 MiB / 512 = 20480
            // sectors, minus the MBR sector, gives 20479, which fits in three bytes.
            assertEquals(10 * MIB / 512 - 1, (mbr[446 + 12] & 0xFF) | (mbr[446 + 13] & 0xFF) << 8 | (mbr[446 + 14] & 0xFF) << 16);

            // Reads the file system of the partition that follows the first 512 bytes, over the
            // image's remaining 10 MiB − 512 bytes.
            FatFileSystem fs = FatFileSystem.read(new FileBlockDisk(file, 512, 10 * MIB - 512), true);
            assertEquals(FatType.FAT16, fs.getFatType());
        }
    }

    @Test
    public void resizeScreenGrowsAndShrinks() throws Exception {
        File image = folder.newFile("disk.img");
        try (RandomAccessFile file = new RandomAccessFile(image, "rw")) {
            file.setLength(MIB);
            file.seek(0);
            // A marker byte at offset 0 is read back after both resizes, to show the content
            // survives growing and shrinking.
            file.write(42);
        }
        // Grows 1 → 3 MiB, then shrinks to 2 MiB. A new screen each round shows the size at that
        // time: "disk.img: 1 MiB", then "disk.img: 3 MiB".
        for (long size : new long[]{3 * MIB, 2 * MIB}) {
            ImageResizeActivity activity = Robolectric.buildActivity(ImageResizeActivity.class,
                    ImageResizeActivity.createIntent(RuntimeEnvironment.getApplication(), image.getPath())).setup().get();
            assertEquals("disk.img: " + (image.length() / MIB) + " MiB", ((TextView) activity.findViewById(R.id.currentSize)).getText().toString());
            ((TextView) activity.findViewById(R.id.size)).setText(Long.toString(size / MIB));
            activity.findViewById(R.id.resize).performClick();
            // The click only queues the service start; the service is built here from that queued
            // intent and started.
            Robolectric.buildService(ResizeImageService.class, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                    .create().startCommand(0, 1);
            // Waiting for both the new length and an empty task table makes sure the next round's
            // screen reads the final size.
            waitFor(() -> image.length() == size && ResizeImageService.tasks.size() == 0);
        }
        try (RandomAccessFile file = new RandomAccessFile(image, "r")) {
            assertEquals(42, file.read());
        }
    }

    @Test
    public void twoCreationsAtOnceEachCancelTheirOwnTask() throws Exception {
        CreateImageService service = Robolectric.buildService(CreateImageService.class).create().get();
        // Both requests go to the same service instance with the same startId, so the two tasks
        // must be told apart by their own keys.
        for (String name : new String[]{"a.img", "b.img"}) { // both started before either ends
            service.onStartCommand(new Intent("create").putExtra("filename", new File(folder.getRoot(), name).getPath())
                    .putExtra("filesystem", "None").putExtra("size", MIB), 0, 1);
        }
        assertEachOfTwoCancelsItsOwnTask(CreateImageService.tasks);
        waitFor(() -> CreateImageService.tasks.size() == 0);
    }

    @Test
    public void twoResizesAtOnceEachCancelTheirOwnTask() throws Exception {
        ResizeImageService service = Robolectric.buildService(ResizeImageService.class).create().get();
        for (String name : new String[]{"a.img", "b.img"}) { // both started before either ends
            service.onStartCommand(new Intent("resize").putExtra("filename", folder.newFile(name).getPath()).putExtra("size", MIB), 0, 1);
        }
        assertEachOfTwoCancelsItsOwnTask(ResizeImageService.tasks);
        waitFor(() -> ResizeImageService.tasks.size() == 0);
    }

    /** Two tasks run, and each one's notification opens the cancel screen for that task. */
    static void assertEachOfTwoCancelsItsOwnTask(android.util.SparseArray<?> tasks) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, tasks.size());
        for (int i = 0; i < 2; i++) {
            int task = tasks.keyAt(i);
            PendingIntent cancel = Shadows.shadowOf(manager).getNotification(task).contentIntent;
            assertEquals(task, Shadows.shadowOf(cancel).getSavedIntent().getIntExtra("task", -1));
        }
    }

    @Test
    public void resizeRefusesAnEmptySize() throws Exception {
        File image = folder.newFile("keep.img");
        try (RandomAccessFile file = new RandomAccessFile(image, "rw")) {
            file.setLength(MIB);
        }
        ImageResizeActivity activity = Robolectric.buildActivity(ImageResizeActivity.class,
                ImageResizeActivity.createIntent(RuntimeEnvironment.getApplication(), image.getPath())).setup().get();
        TextView size = activity.findViewById(R.id.size);
        // An empty size must be refused on the field itself: no service is queued and the file
        // keeps its 1 MiB.
        size.setText("");
        activity.findViewById(R.id.resize).performClick();
        assertEquals("Invalid size", size.getError().toString());
        assertEquals(null, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(MIB, image.length());
    }

    @Test
    public void mainActivityShowsAnErrorReport() {
        // The "report" action with a "message" extra must make MainActivity show that text as the
        // message of a dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction("report").putExtra("message", "it failed")).setup().get();
        // Runs the posted work, so the dialog is showing before it is looked up.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("it failed", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
