/*
 * Uses one Samsung file, UsbMenuSel. setUsbMode writes a numeric menu index from 0 to 3 for four
 * known modes and rejects every other mode. getUsbMode reads back a text label and maps it by
 * substring tests. Only kies, mtp and massstorage are offered, while SamsungModes adds modes built
 * from Samsung-only functions that getUsbMode can report.
 */
package com.rentanex.drivedroid.core.usb;

import com.rentanex.drivedroid.usb.UsbFunction;

import com.rentanex.drivedroid.Reference;
import com.rentanex.drivedroid.core.RootShell;

public class SamsungUsbSystem extends UsbSystem {
    static UsbMode[] modes = new UsbMode[] {
            SamsungModes.kies,
            UsbModes.mtp,
            UsbModes.massstorage,
    };

    @Override
    public UsbMode[] getAvailableModes() {
        return modes;
    }

    @Override
    public void setUsbMode(UsbMode mode) throws UsbModeException {
        int value;

        // mode.equals compares function lists by order and by object identity, so a match needs
        // the same UsbFunction objects in the same order. ask is accepted here even though
        // getAvailableModes does not offer it.
        if (mode.equals(SamsungModes.kies)) {
            value = 0;
        } else if (mode.equals(UsbModes.mtp)) {
            value = 1;
        } else if (mode.equals(UsbModes.massstorage)) {
            value = 2;
        } else if (mode.equals(SamsungModes.ask)) {
            value = 3;
        } else {
            throw new UsbModeException("Incompatible USB mode");
        }

        Reference<RootShell> ref = RootShell.instance.acquire();
        try {
            ref.get().execute("echo " + value + " > /sys/devices/platform/android_usb/UsbMenuSel");
        }
        finally {
            ref.destroy();
        }
    }

    @Override
    public UsbMode getUsbMode() throws UsbModeException {
        Reference<RootShell> ref = RootShell.instance.acquire();
        try {
            // The order of these tests matters because the checks are substring matches. "ACM_MTP"
            // must be tested before "MTP" and "ACM_ADB_UMS" before "UMS", since each contains the
            // other. Output that matches none of them maps to none.
            RootShell.Result res = ref.get().execute("cat /sys/devices/platform/android_usb/UsbMenuSel");
            if (res.output.contains("ACM_ADB_UMS")) {
                return SamsungModes.acm_adb_ums;
            } else if (res.output.contains("UMS")) {
                return UsbModes.massstorage;
            } else if (res.output.contains("ACM_MTP")) {
                return SamsungModes.acm_mtp;
            } else if (res.output.contains("MTP")) {
                return UsbModes.mtp;
            } else if (res.output.contains("ASK")) {
                return SamsungModes.ask;
            } else if (res.output.contains("VTP")) {
                return SamsungModes.vtp;
            }

            return UsbModes.none;
        }
        finally {
            ref.destroy();
        }
    }

    /**
     * Reading the file succeeds only on devices that have it. The result is 7 then and 0
     * otherwise.
     */
    public static int getPriority() {
        Reference<RootShell> ref = RootShell.instance.acquire();
        try {
            if (ref.get().execute("cat /sys/devices/platform/android_usb/UsbMenuSel")
                      .exitCode == 0)
                return 7;
            else
                return 0;
        }
        finally {
            ref.destroy();
        }
    }

    /**
     * acm_mtp, vtp and acm_adb_ums are only ever returned by getUsbMode. Passing any of them to
     * setUsbMode throws "Incompatible USB mode".
     */
    static class SamsungModes {
        static final UsbMode kies = new UsbMode(SamsungFunctions.kies);
        static final UsbMode acm_mtp = new UsbMode(SamsungFunctions.acm, UsbFunctions.mtp);
        static final UsbMode ask = new UsbMode(SamsungFunctions.ask);
        static final UsbMode vtp = new UsbMode(SamsungFunctions.vtp);
        static final UsbMode acm_adb_ums = new UsbMode(SamsungFunctions.acm, UsbFunctions.adb, UsbFunctions.mass_storage);
    }

    static class SamsungFunctions {
        static final UsbFunction kies = new UsbFunction("KIES");
        static final UsbFunction acm = new UsbFunction("ACM");
        static final UsbFunction ask = new UsbFunction("ASK");
        static final UsbFunction vtp = new UsbFunction("VTP");
    }
}
