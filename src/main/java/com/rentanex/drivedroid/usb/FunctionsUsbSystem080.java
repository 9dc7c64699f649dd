/*
 * Reuses the gadget reading and mode list of FunctionsUsbSystem090 but sets a mode with a single
 * write to the functions file, leaving the enable switch alone.
 */
package com.rentanex.drivedroid.usb;

import com.rentanex.drivedroid.Reference;
import com.rentanex.drivedroid.RootShell;

/**
 * Older kernels: the functions file is written directly, without an enable switch.
 */
public class FunctionsUsbSystem080 extends FunctionsUsbSystem090 {
    @Override
    public final void setMode(UsbMode mode) throws UsbModeException {
        Reference<RootShell> rootShell = RootShell.instance.acquire();
        try {
            writeFunctions(rootShell.get(), mode);
        } finally {
            rootShell.destroy();
        }
    }

    public static int probeSupport() {
        // Only the functions file is listed, so a gadget without an enable file still reports 9.
        // FunctionsUsbSystem090 reports 10 only when both files exist.
        return probe("ls " + GADGET + "functions", 9);
    }
}
