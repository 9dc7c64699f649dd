/*
 * Reads and sets the android0 gadget's functions file through a root shell, using
 * BaseFunctionsUsbSystem to turn its comma-separated names into modes and back. Its probe helper
 * also serves the other systems' probeSupport methods.
 */
package com.rentanex.drivedroid.usb;

import com.rentanex.drivedroid.Reference;
import com.rentanex.drivedroid.RootShell;

/**
 * Writes the function names to the android0 gadget's functions file, with the gadget disabled
 * while they change.
 */
public class FunctionsUsbSystem090 extends BaseFunctionsUsbSystem {
    protected static final String GADGET = "/sys/class/android_usb/android0/";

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
            // Trimming drops cat's trailing new line, so "mtp,adb\n" parses as mtp and adb; an
            // empty file gives a mode of none.
            return modeFromNames(checkResult(rootShell.get().runCommand("cat " + GADGET + "functions"),
                    "Could not retrieve USB functions").output.trim());
        } finally {
            rootShell.destroy();
        }
    }

    @Override
    public void setMode(UsbMode mode) throws UsbModeException {
        Reference<RootShell> rootShell = RootShell.instance.acquire();
        try {
            checkResult(rootShell.get().runCommand("echo 0 > " + GADGET + "enable"), "Could not disable USB");
            // The inner finally writes 1 to enable even when writing the functions throws, so the
            // gadget is not left off. If disabling throws, neither the write nor the re-enable
            // runs.
            try {
                writeFunctions(rootShell.get(), mode);
            } finally {
                checkResult(rootShell.get().runCommand("echo 1 > " + GADGET + "enable"), "Could not enable USB");
            }
        } finally {
            rootShell.destroy();
        }
    }

    protected final void writeFunctions(RootShell shell, UsbMode mode) throws UsbModeException {
        // A mode of none alone becomes an empty name list, so the command is "echo  >
        // .../functions".
        checkResult(shell.runCommand("echo " + modeToFunctionNames(mode) + " > " + GADGET + "functions"),
                "Could not set USB functions");
    }

    public static int probeSupport() {
        // ls exits nonzero when either path is missing, so level 10 needs both the functions file
        // and the enable file.
        return probe("ls " + GADGET + "functions " + GADGET + "enable", 10);
    }

    /**
     * The given level when the command succeeds as root, else 0.
     */
    static int probe(String command, int level) {
        Reference<RootShell> rootShell = RootShell.instance.acquire();
        try {
            // Any nonzero exit code gives 0, whatever the cause.
            return rootShell.get().runCommand(command).exitCode == 0 ? level : 0;
        } finally {
            rootShell.destroy();
        }
    }
}
