/*
 * Switches USB functions by writing a bit mask to usb_function_switch and reads the state back
 * from that file's text lines, all through a root shell. names, bits and functions are parallel
 * arrays with one position per function. adb also has its own switch file and a daemon, which
 * setMode turns on or off around the mask write.
 */
package com.rentanex.drivedroid.usb;

import com.rentanex.drivedroid.AndroidService;
import com.rentanex.drivedroid.Reference;
import com.rentanex.drivedroid.RootShell;

import java.util.ArrayList;
import java.util.List;

/**
 * usb_function_switch takes a bit mask of functions and lists them as "name:enable" lines; adb
 * has its own switch.
 */
public class FunctionSwitchUsbSystem extends UsbSystem {
    private static final String SWITCH = "/sys/devices/platform/android_usb/usb_function_switch";
    private static final String[] names = {"mass_storage", "adb", "rndis", "mtp"};
    private static final int[] bits = {1, 2, 4, 128};
    private static final UsbFunction[] functions = {UsbFunctions.massStorage, UsbFunctions.androidDebugging,
            UsbFunctions.tethering, UsbFunctions.mediaTransferProtocol};
    private static final UsbMode[] modes = {UsbModes.none, UsbModes.massStorage, UsbModes.massStorageAndAdb,
            UsbModes.mediaTransfer, UsbModes.mediaTransferAndAdb, UsbModes.massStorageAndTethering};

    @Override
    public final UsbMode[] getModes() {
        return modes;
    }

    @Override
    public final UsbMode getCurrentMode() throws UsbModeException {
        Reference<RootShell> rootShell = RootShell.instance.acquire();
        try {
            // Lines are read as "name:enable" or "name:disable". Lines without a colon, other
            // states and unknown names are skipped, so "mass_storage:enable\nadb:disable" yields
            // massStorage alone.
            String output = checkResult(rootShell.get().runCommand("cat " + SWITCH), "Could not find usb_function_switch").output;
            List<UsbFunction> enabled = new ArrayList<UsbFunction>();
            for (String line : output.trim().split("\n")) {
                String[] parts = line.split(":");
                if (parts.length < 2 || !parts[1].trim().equals("enable"))
                    continue;
                for (int i = 0; i < names.length; i++) {
                    if (names[i].equals(parts[0].trim()))
                        enabled.add(functions[i]);
                }
            }
            return enabled.isEmpty() ? UsbModes.none : new UsbMode(enabled);
        } finally {
            rootShell.destroy();
        }
    }

    @Override
    public final void setMode(UsbMode mode) throws UsbModeException {
        int mask = 0;
        // The mask ORs one bit per contained function: massStorageAndAdb gives 1|2 = 3,
        // massStorageAndTethering gives 1|4 = 5, mediaTransfer gives 128 and none gives 0.
        for (int i = 0; i < functions.length; i++) {
            if (mode.contains(functions[i]))
                mask |= bits[i];
        }
        boolean adb = mode.contains(UsbFunctions.androidDebugging);
        Reference<RootShell> rootShell = RootShell.instance.acquire();
        try {
            // adbd is stopped before adb is switched off and started only after both writes, so
            // the daemon runs only once its function is on.
            if (!adb)
                AndroidService.adbdService.stop();
            // The adb switch is written before the mask, and the mask still carries the adb bit.
            checkResult(rootShell.get().runCommand("echo " + (adb ? "1" : "0") + " > /sys/class/android_usb/android0/f_adb/on"), "Could not switch adb");
            checkResult(rootShell.get().runCommand("echo " + mask + " > " + SWITCH), "Could not set usb_function_switch");
            if (adb)
                AndroidService.adbdService.start();
        } finally {
            rootShell.destroy();
        }
    }

    public static int probeSupport() {
        // Reports level 7 when ls finds the switch file.
        return FunctionsUsbSystem090.probe("ls " + SWITCH, 7);
    }
}
