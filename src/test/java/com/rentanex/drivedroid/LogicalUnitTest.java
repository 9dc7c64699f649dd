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

/**
 * Runs against the stand-in device (stubs/bin/su and the device tree in target/device).
 */
@RunWith(RobolectricTestRunner.class)
public class LogicalUnitTest {
    static final File LUNS = new File("target/device/sys/devices/virtual/android_usb/android0/f_mass_storage");

    @Test
    public void listsTheDeviceLunsAndHostsAnImage() throws Exception {
        LogicalUnit[] units = LogicalUnit.listAll(RootShell.instance);

        assertEquals(2, units.length);
        assertEquals("F Mass Storage 1", units[0].getTitle());
        assertNotNull(units[0].readOnlySupport);
        assertNotNull(units[0].cdromSupport);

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
        units[0].setHostedImage("");
    }

    @Test
    public void aFailedWriteOfTheFileNodeThrows() throws Exception {
        LogicalUnit unit = new LogicalUnit("missing", "/sys/nowhere/", "/sys/nowhere/file", 0, RootShell.instance);
        try {
            unit.setHostedImage("/sdcard/a.img");
            fail("a write the shell refused was taken as done");
        } catch (CommandException expected) {
        }
    }
}
