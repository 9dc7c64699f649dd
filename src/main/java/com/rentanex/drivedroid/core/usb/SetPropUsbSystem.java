/*
 * Switches USB functions through Android system properties using getprop and setprop in a root
 * shell, and reuses the base class string conversions. getUsbMode reads sys.usb.state and falls
 * back to sys.usb.config when checkError rejects the first read. setUsbMode writes sys.usb.config,
 * and the persistent pair of methods does the same with persist.sys.usb.config. getPriority probes
 * for setprop and scans the init*.rc files for the configs the device declares.
 */
package com.rentanex.drivedroid.core.usb;

import com.rentanex.drivedroid.Reference;
import com.rentanex.drivedroid.core.RootShell;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetPropUsbSystem extends BaseFunctionsUsbSystem {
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
            RootShell.Result result;
            try {
                // The fallback runs only when checkError throws. An empty but successful answer is
                // not retried and parses to [none].
                result = checkError(ref.get().execute("getprop sys.usb.state"),
                                    "Could not retrieve USB state");
            }
            catch (UsbModeException e) {
                result = checkError(ref.get().execute("getprop sys.usb.config"),
                                    "Could not retrieve USB state nor config");
            }
            // Checks for a null result or null output before trimming.
            if (result == null || result.output == null)
                error("Could not retrieve USB state nor config");
            String functions = result.output.trim();
            return parseUsbMode(functions);
        }
        finally {
            ref.destroy();
        }
    }

    @Override
    public void setUsbMode(UsbMode usbMode) throws UsbModeException {
        Reference<RootShell> ref = RootShell.instance.acquire();
        try {
            String functions = stringifyUsbMode(usbMode);
            // For [mass_storage, adb] the command is "setprop sys.usb.config mass_storage,adb".
            // For [none] no value follows the property name.
            checkError(ref.get().execute("setprop sys.usb.config " + functions),
                       "Could not set sys.usb.config");
        }
        finally {
            ref.destroy();
        }
    }

    public UsbMode getPersistentUsbMode() throws UsbModeException {
        Reference<RootShell> ref = RootShell.instance.acquire();
        try {
            RootShell.Result result = checkError(ref.get().execute("getprop persist.sys.usb.config"),
                                                 "Could not retrieve persistent USB state");
            if (result == null || result.output == null)
                error("Could not retrieve persistent USB configuration. This might not be available on your device.");
            String functions = result.output.trim();
            return parseUsbMode(functions);
        }
        finally {
            ref.destroy();
        }
    }

    public void setPersistentUsbMode(UsbMode usbMode) throws UsbModeException {
        Reference<RootShell> ref = RootShell.instance.acquire();
        try {
            String functions = stringifyUsbMode(usbMode);
            checkError(ref.get().execute("setprop persist.sys.usb.config " + functions),
                       "Could not set persist.sys.usb.config");
        }
        finally {
            ref.destroy();
        }
    }

    public static int getPriority() {
        Reference<RootShell> ref = RootShell.instance.acquire();
        try {
            // Exit status 127 is the shell's "command not found" code. List.contains needs an
            // entry exactly equal to "mass_storage", so a declared "mass_storage,adb" alone gives
            // 5, not 11.
            if (ref.get().execute("setprop").exitCode != 127) {
                if (getAvailableUsbConfigs().contains("mass_storage")) {
                    return 11;
                } else return 5;
            } else return 0;
        }
        finally {
            ref.destroy();
        }
    }

    public static List<String> getAvailableUsbConfigs() {
        List<String> configValues = new ArrayList<String>();
        // MULTILINE makes ^ and $ match at each line. For example, "on
        // property:sys.usb.config=mass_storage,adb" captures "mass_storage,adb". The greedy group
        // keeps any trailing spaces, which the trim below removes.
        Pattern pattern = Pattern.compile("^on property:\\s*sys\\.usb\\.config\\s*=\\s*(.*)\\s*$", Pattern.MULTILINE);

        Reference<RootShell> root = RootShell.instance.acquire();
        try {
            // The shell expands the glob. The exit status is not checked, and whatever output
            // comes back is scanned.
            RootShell.Result result = root.get().execute("cat /init*.rc");
            Matcher matcher = pattern.matcher(result.output);

            while (matcher.find()) {
                String sysusbconfigValue = matcher.group(1).trim();

                configValues.add(sysusbconfigValue);
            }
        }
        finally {
            root.destroy();
        }

        return configValues;
    }
}
