/*
 * Calls LogicalUnit and both RootShell classes directly against the device tree under
 * target/device, which they reach through su. One test lists the units and round-trips the image
 * path and the CD-ROM and read-only switches, then puts them back to empty, off and off. Others
 * check a unit whose CD-ROM switch is a shared cdrom_index, a large amount of error output in both
 * shells, and that a refused write or read raises CommandException instead of passing.
 */
package com.rentanex.drivedroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs against the stand-in device (stubs/bin/su and the device tree in target/device).
 */
@RunWith(RobolectricTestRunner.class)
public class LogicalUnitTest {
    /**
     * A relative path under the working directory; HostImageTest.node resolves LUN names against
     * it.
     */
    static final File LUNS = new File("target/device/sys/devices/virtual/android_usb/android0/f_mass_storage");

    @Test
    public void listsTheDeviceLunsAndHostsAnImage() throws Exception {
        LogicalUnit[] units = LogicalUnit.listAll(RootShell.instance);

        assertEquals(2, units.length);
        assertEquals("F Mass Storage 1", units[0].getTitle());
        assertNotNull(units[0].readOnlySupport);
        assertNotNull(units[0].cdromSupport);

        // The space and the apostrophe check that the path survives the trip through the shell
        // unchanged.
        units[0].setHostedImage("/sdcard/images/it's here.iso");
        assertEquals("/sdcard/images/it's here.iso",
                new String(Files.readAllBytes(new File(LUNS, "lun0/file").toPath()), StandardCharsets.UTF_8).trim());
        assertEquals("/sdcard/images/it's here.iso", units[0].readHostedImage());

        units[0].cdromSupport.setCdromActive(true);
        units[0].readOnlySupport.setReadOnly(true);
        assertEquals(true, units[0].cdromSupport.isCdromActive());
        assertEquals(true, units[0].readOnlySupport.isReadOnly());
        units[0].cdromSupport.setCdromActive(false);
        units[0].readOnlySupport.setReadOnly(false);
        // The switches and the file node are reset, so later tests find lun0 empty, writable and
        // not a CD-ROM.
        units[0].setHostedImage("");
    }

    @Test
    public void aUnitWithASharedCdromIndexBecomesTheCdromAndLetsGo() throws Exception {
        HostImageTest.withCdromIndexGadget(() -> {
            LogicalUnit unit = null;
            // Keeps the last unit whose path lies under platform/usb_mass_storage; if none is
            // listed, unit stays null and the next call throws NullPointerException.
            for (LogicalUnit each : LogicalUnit.listAll(RootShell.instance)) {
                unit = each.getPath().startsWith("/sys/devices/platform/usb_mass_storage/") ? each : unit;
            }
            File index = new File("target/device/sys/devices/platform/usb_mass_storage/cdrom_index");
            unit.cdromSupport.setCdromActive(true);
            // Turning the CD-ROM on writes this unit's index, 0 for lun0, into the shared
            // cdrom_index; turning it off writes -1 back.
            assertEquals("0", new String(Files.readAllBytes(index.toPath())).trim());
            unit.cdromSupport.setCdromActive(false);
            assertEquals("-1", new String(Files.readAllBytes(index.toPath())).trim());
        });
    }

    @Test
    public void muchErrorOutputDoesNotStopEitherRootShell() throws Exception {
        // Holding references keeps the shells alive across the calls; they are destroyed at the
        // end, and withRefusingSu waits for exactly that release.
        Reference<RootShell> root = RootShell.instance.acquire();
        Reference<com.rentanex.drivedroid.core.RootShell> core = com.rentanex.drivedroid.core.RootShell.instance.acquire();
        // more than a pipe holds; a shell whose error output nobody reads would block here
        String answers = Executors.newSingleThreadExecutor().submit(() -> {
            // 200000 zero bytes on standard error.
            root.get().runCommand("head -c 200000 /dev/zero >&2");
            core.get().execute("head -c 200000 /dev/zero >&2");
            return root.get().runCommand("echo done").output + core.get().execute("echo done").output;
        }).get(60, TimeUnit.SECONDS);
        // echo prints "done" with a newline, so this also shows the outputs come back without the
        // trailing newline.
        assertEquals("donedone", answers);
        root.destroy();
        core.destroy();
    }

    @Test
    public void aFailedWriteOfTheFileNodeThrows() throws Exception {
        // The unit points at paths that the device tree does not contain.
        LogicalUnit unit = new LogicalUnit("missing", "/sys/nowhere/", "/sys/nowhere/file", 0, RootShell.instance);
        try {
            unit.setHostedImage("/sdcard/a.img");
            fail("a write the shell refused was taken as done");
        } catch (CommandException expected) {
        }
        try {
            unit.readHostedImage();
            fail("the error of a failed read was taken as the image");
        } catch (CommandException expected) {
        }
    }
}
