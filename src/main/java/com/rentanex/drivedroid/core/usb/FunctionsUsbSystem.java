/*
 * Uses the android0 gadget in sysfs, whose functions file holds a comma list of function names
 * that is read and written with the base class helpers. setUsbMode disables the gadget, writes the
 * new list, re-enables it and then starts services for the mode. getPriority gives 10 when the
 * functions file exists and 0 otherwise.
 */
package com.rentanex.drivedroid.core.usb;

import com.rentanex.drivedroid.Reference;
import com.rentanex.drivedroid.core.RootShell;
import com.rentanex.drivedroid.core.Utils;

public class FunctionsUsbSystem extends BaseFunctionsUsbSystem {
    static UsbMode[] modes = new UsbMode[] {
            UsbModes.none,
            UsbModes.massstorage,
            UsbModes.massstorage_adb,
            UsbModes.mtp,
            UsbModes.mtp_adb,
            UsbModes.massstorage_rndis,
    };

    @Override
    public UsbMode[] getAvailableModes() {
        return modes;
    }

    @Override
    public UsbMode getUsbMode() throws UsbModeException {
        Reference<RootShell> ref = RootShell.instance.acquire();
        try {
            RootShell.Result result = checkError(ref.get().execute("cat /sys/class/android_usb/android0/functions"),
                                                 "Could not retrieve USB functions");
            // For example, "mtp,adb" parses to [mtp, adb] and empty output to [none].
            return parseUsbMode(result.output.trim());
        }
        finally {
            ref.destroy();
        }
    }

    @Override
    public void setUsbMode(UsbMode usbMode) throws UsbModeException {
        Utils.Assert(usbMode != null);
        Reference<RootShell> ref = RootShell.instance.acquire();
        try {
            checkError(ref.get().execute("echo 0 > /sys/class/android_usb/android0/enable"),
                       "Could not disable USB");
            // The re-enable step sits in finally, so it is tried even if writing the functions
            // fails. If the re-enable fails as well, its exception replaces the earlier one, and
            // startServicesForUsbMode is skipped on any failure.
            try {
                checkError(ref.get()
                                   .execute("echo " + stringifyUsbMode(usbMode)
                                            + " > /sys/class/android_usb/android0/functions"), "Could not set USB functions");
            }
            finally {
                checkError(ref.get().execute("echo 1 > /sys/class/android_usb/android0/enable"), "Could not enable USB");
            }
            startServicesForUsbMode(usbMode);
        }
        finally {
            ref.destroy();
        }
    }

    public static int getPriority() {
        Reference<RootShell> ref = RootShell.instance.acquire();
        try {
            if (ref.get().execute("ls /sys/class/android_usb/android0/functions")
                      .exitCode == 0)
                return 10;
            else
                return 0;
        }
        finally {
            ref.destroy();
        }
    }
}
