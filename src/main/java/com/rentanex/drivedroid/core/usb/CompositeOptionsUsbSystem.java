/*
 * Drives the usb_composite sysfs interface through a root shell, which has one enable file per
 * function under /sys/class/usb_composite. setUsbMode writes 1 or 0 into the file of each of the
 * four known functions and always writes 0 for modem, nmea and diag. getUsbMode reads the same
 * seven files back and collects the functions whose file reads "1". Each public method acquires a
 * shell reference and destroys it in finally.
 */
package com.rentanex.drivedroid.core.usb;

import com.rentanex.drivedroid.usb.UsbFunction;

import com.rentanex.drivedroid.Reference;
import com.rentanex.drivedroid.core.RootShell;

import java.util.ArrayList;
import java.util.List;

public class CompositeOptionsUsbSystem extends UsbSystem {
    /**
     * getAvailableModes returns this array itself rather than a copy.
     */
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

    /**
     * Builds a command such as "echo 1 > /sys/class/usb_composite/rndis/enable" and returns the
     * shell result unchanged.
     */
    RootShell.Result setUsbComposite(Reference<RootShell> root, String function, boolean enabled) {
        return root.get().execute("echo " + (enabled ? "1" : "0") + " > " +
                                               "/sys/class/usb_composite/" + function + "/enable");
    }

    /**
     * A nonzero exit code counts as disabled. Otherwise the result is true only when the trimmed
     * output is exactly "1".
     */
    boolean getUsbComposite(Reference<RootShell> root, String function) {
        RootShell.Result result = root.get().execute("cat " +
                                                                  "/sys/class/usb_composite/" + function + "/enable");
        if (result.exitCode != 0)
            return false;
        return result.output.trim().equals("1");
    }

    @Override
    public void setUsbMode(UsbMode mode) throws UsbModeException {
        Reference<RootShell> ref = RootShell.instance.acquire();
        try {
            // Each known function is switched on or off to match the mode. The three extra
            // functions below are always written 0, so none of them stays on after a mode change.
            setUsbComposite(ref, "rndis", mode.hasFunction(UsbFunctions.rndis));
            setUsbComposite(ref, "usb_mass_storage", mode.hasFunction(UsbFunctions.mass_storage));
            setUsbComposite(ref, "mtp", mode.hasFunction(UsbFunctions.mtp));
            setUsbComposite(ref, "adb", mode.hasFunction(UsbFunctions.adb));
            setUsbComposite(ref, "modem", false);
            setUsbComposite(ref, "nmea", false);
            setUsbComposite(ref, "diag", false);
        }
        finally {
            ref.destroy();
        }
    }

    void addWhenUsbCompositeEnabled(Reference<RootShell> root, List<UsbFunction> list, String function, UsbFunction usbFunction) {
        if (getUsbComposite(root, function)) {
            list.add(usbFunction);
        }
    }

    @Override
    public UsbMode getUsbMode() throws UsbModeException {
        Reference<RootShell> ref = RootShell.instance.acquire();
        try {
            ArrayList<UsbFunction> functions = new ArrayList<>();

            addWhenUsbCompositeEnabled(ref, functions, "rndis", UsbFunctions.rndis);
            addWhenUsbCompositeEnabled(ref, functions, "usb_mass_storage", UsbFunctions.mass_storage);
            addWhenUsbCompositeEnabled(ref, functions, "mtp", UsbFunctions.mtp);
            addWhenUsbCompositeEnabled(ref, functions, "adb", UsbFunctions.adb);
            // These functions are new objects on every call. Because UsbMode.equals compares
            // elements with ==, any mode that contains one of them never equals a predefined mode.
            addWhenUsbCompositeEnabled(ref, functions, "modem", new UsbFunction("modem"));
            addWhenUsbCompositeEnabled(ref, functions, "nmea", new UsbFunction("nmea"));
            addWhenUsbCompositeEnabled(ref, functions, "diag", new UsbFunction("diag"));
            return new UsbMode(functions);
        }
        finally {
            ref.destroy();
        }
    }

    public static int getPriority() {
        Reference<RootShell> ref = RootShell.instance.acquire();
        try {
            // Uses the exit code of cat as a presence test. The result is 7 when the mass storage
            // file is readable and 0 otherwise.
            if (ref.get().execute("cat /sys/class/usb_composite/usb_mass_storage/enable").exitCode == 0) {
                return 7;
            } else {
                return 0;
            }
        }
        finally {
            ref.destroy();
        }
    }
}
