/*
 * Drives USB functions through per-function enable files under /sys/class/usb_composite, using a
 * root shell for each read or write. names and functions are parallel arrays, where position i
 * pairs a directory name with the function it switches.
 */
package com.rentanex.drivedroid.usb;

import com.rentanex.drivedroid.Reference;
import com.rentanex.drivedroid.RootShell;

import java.util.ArrayList;
import java.util.List;

/**
 * Each function has its own /sys/class/usb_composite/<name>/enable switch.
 */
public class CompositeOptionsUsbSystem extends UsbSystem {
    private static final String[] names = {"rndis", "usb_mass_storage", "mtp"};
    private static final UsbFunction[] functions = {UsbFunctions.tethering, UsbFunctions.massStorage,
            UsbFunctions.mediaTransferProtocol};
    private static final UsbMode[] modes = {UsbModes.none, UsbModes.massStorage, UsbModes.mediaTransfer,
            UsbModes.massStorageAndTethering};

    @Override
    public final UsbMode[] getModes() {
        return modes;
    }

    @Override
    public final UsbMode getCurrentMode() throws UsbModeException {
        // Every acquire is matched by destroy in finally, so the shell reference is given up
        // whether the commands succeed or throw.
        Reference<RootShell> rootShell = RootShell.instance.acquire();
        try {
            List<UsbFunction> enabled = new ArrayList<UsbFunction>();
            for (int i = 0; i < names.length; i++) {
                // Only output of exactly "1" counts as on, so a failed cat or any other text
                // leaves the function off. When nothing is on, the result is UsbModes.none rather
                // than an empty mode.
                if ("1".equals(rootShell.get().runCommand("cat /sys/class/usb_composite/" + names[i] + "/enable").output))
                    enabled.add(functions[i]);
            }
            return enabled.isEmpty() ? UsbModes.none : new UsbMode(enabled);
        } finally {
            rootShell.destroy();
        }
    }

    @Override
    public final void setMode(UsbMode mode) throws UsbModeException {
        Reference<RootShell> rootShell = RootShell.instance.acquire();
        try {
            for (int i = 0; i < names.length; i++) {
                // All three switches are written, each set to 1 when the mode contains its
                // function and to 0 otherwise; functions outside the list, such as adb, are not
                // touched. If checkResult throws, switches written before keep their new value.
                checkResult(rootShell.get().runCommand("echo " + (mode.contains(functions[i]) ? "1" : "0")
                        + " > /sys/class/usb_composite/" + names[i] + "/enable"), "Could not switch " + names[i]);
            }
        } finally {
            rootShell.destroy();
        }
    }

    public static int probeSupport() {
        // Reports level 7 when the mass storage switch can be read.
        return FunctionsUsbSystem090.probe("cat /sys/class/usb_composite/usb_mass_storage/enable", 7);
    }
}
