/*
 * Sets and reads a three-choice USB menu file through a root shell; a mode's position in modes is
 * the number written to the file.
 */
package com.rentanex.drivedroid.usb;

import com.rentanex.drivedroid.Reference;
import com.rentanex.drivedroid.RootShell;

/**
 * Samsung's UsbMenuSel: 0 Kies, 1 MTP, 2 mass storage.
 */
public class SamsungUsbSystem extends UsbSystem {
    private static final String MENU = "/sys/devices/platform/android_usb/UsbMenuSel";
    /**
     * Its function is a fresh object found in no other mode.
     */
    private static final UsbMode kies = new UsbMode(new UsbFunction("KIES"));
    private static final UsbMode[] modes = {kies, UsbModes.mediaTransfer, UsbModes.massStorage};

    @Override
    public final UsbMode[] getModes() {
        return modes;
    }

    @Override
    public final UsbMode getCurrentMode() throws UsbModeException {
        Reference<RootShell> rootShell = RootShell.instance.acquire();
        try {
            String output = checkResult(rootShell.get().runCommand("cat " + MENU), "Could not read UsbMenuSel").output;
            // The checks run in this order, so output naming both UMS and MTP reads as mass
            // storage. Text naming none of the three gives UsbModes.none, which is not among
            // modes.
            if (output.contains("UMS"))
                return UsbModes.massStorage;
            if (output.contains("MTP"))
                return UsbModes.mediaTransfer;
            if (output.contains("KIES"))
                return kies;
            return UsbModes.none;
        } finally {
            rootShell.destroy();
        }
    }

    @Override
    public final void setMode(UsbMode mode) throws UsbModeException {
        int value = -1;
        // The loop keeps the last matching index: mediaTransfer gives 1, so "echo 1" is written. A
        // mode that matches nothing leaves -1 and goes to failWith.
        for (int i = 0; i < modes.length; i++) {
            if (modes[i].hasSameFunctions(mode))
                value = i;
        }
        if (value < 0)
            failWith("Incompatible USB mode");
        Reference<RootShell> rootShell = RootShell.instance.acquire();
        try {
            checkResult(rootShell.get().runCommand("echo " + value + " > " + MENU), "Could not set UsbMenuSel");
        } finally {
            rootShell.destroy();
        }
    }

    public static int probeSupport() {
        // Reports level 7 when the menu file can be read.
        return FunctionsUsbSystem090.probe("cat " + MENU, 7);
    }
}
