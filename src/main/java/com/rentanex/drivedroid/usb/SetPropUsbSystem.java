/*
 * Reads and changes the USB mode through Android system properties using a root shell. The current
 * mode comes from sys.usb.state, with sys.usb.config as a fallback. A new mode is written to
 * sys.usb.config, or to persist.sys.usb.config for the persistent setting. Every method acquires
 * the shared root shell reference and releases it in a finally block, so a failing command or a
 * thrown UsbModeException still frees it. Conversion between modes and property strings goes
 * through the inherited modeFromNames and modeToFunctionNames.
 */
package com.rentanex.drivedroid.usb;

import com.rentanex.drivedroid.Reference;
import com.rentanex.drivedroid.RootShell;
import com.rentanex.drivedroid.RootShell.Result;
import com.rentanex.drivedroid.usb.UsbSystem.UsbModeException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetPropUsbSystem extends BaseFunctionsUsbSystem {

    /**
     * The six modes this system offers. getModes returns this same array on every call, so a
     * caller that changes an element changes it for every caller.
     */
    private static UsbMode[] modes = new UsbMode[]{
            UsbModes.none,
            UsbModes.massStorage,
            UsbModes.massStorageAndAdb,
            UsbModes.mediaTransfer,
            UsbModes.mediaTransferAndAdb,
            UsbModes.massStorageAndTethering
    };

    @Override
    public final UsbMode[] getModes() {
        return modes;
    }

    @Override
    public final UsbMode getCurrentMode() throws UsbModeException {
        Reference<RootShell> rootShell = RootShell.instance.acquire();
        try {
            Result result;

            // sys.usb.state is tried first. If its getprop exits nonzero, checkResult throws and
            // sys.usb.config is read instead. A second failure propagates out of the method.
            try {
                result = checkResult(rootShell.get().runCommand("getprop sys.usb.state"), "Could not retrieve USB state");
            } catch (UsbModeException e) {
                result = checkResult(rootShell.get().runCommand("getprop sys.usb.config"), "Could not retrieve USB state nor config");
            }

            // failWith always throws, so modeFromNames is reached only with non-null output.
            if (result == null || result.output == null)
                failWith("Could not retrieve USB state nor config");

            // trim removes the trailing newline that getprop prints.
            return modeFromNames(result.output.trim());
        } finally {
            rootShell.destroy();
        }
    }

    @Override
    public final void setMode(UsbMode mode) throws UsbModeException {
        String names;
        Reference<RootShell> rootShell = RootShell.instance.acquire();

        try
        {
            names = modeToFunctionNames(mode);
            // The function names are appended to the shell command unquoted, exactly as
            // modeToFunctionNames returns them.
            checkResult(rootShell.get().runCommand("setprop sys.usb.config " + names), "Could not set sys.usb.config");
        } finally
        {
            rootShell.destroy();
        }
    }

    public final UsbMode getPersistentMode() throws UsbModeException {
        Reference<RootShell> rootShell = RootShell.instance.acquire();

        try
        {
            Result result = checkResult(rootShell.get().runCommand("getprop persist.sys.usb.config"),
                    "Could not retrieve persistent USB state");

            if (result == null || result.output == null)
                failWith("Could not retrieve persistent USB configuration. This might not be available on your device.");

            return modeFromNames(result.output.trim());

        } finally {
            rootShell.destroy();
        }
    }

    public final void setPersistentMode(UsbMode mode) throws UsbModeException
    {
        Reference<RootShell> rootShell = RootShell.instance.acquire();

        try
        {
            String names = modeToFunctionNames(mode);
            checkResult(rootShell.get().runCommand("setprop persist.sys.usb.config " + names), "Could not set sys.usb.config");

        } finally {
            rootShell.destroy();
        }
    }

    /**
     * Returns 0 when the shell reports exit code 127 for setprop. Returns 15 when some init rc
     * trigger value is exactly mass_storage. Otherwise returns 5. List.contains needs an exact
     * element, so a trigger such as mass_storage,adb alone still gives 5.
     */
    public static int getSupportLevel() {
        Reference<RootShell> rootShell = RootShell.instance.acquire();

        try
        {
            // 127: the setprop command was not found
            if (rootShell.get().runCommand("setprop").exitCode == 127)
                return 0;

            return readInitConfigs().contains("mass_storage") ? 15 : 5;

        } finally {
            rootShell.destroy();
        }
    }

    private static List<String> readInitConfigs() {
        List<String> initConfigs = new ArrayList<String>();
        // MULTILINE lets ^ and $ match each line. For a line "on
        // property:sys.usb.config=mass_storage,adb", group 1 is "mass_storage,adb". The greedy
        // (.*) can keep trailing spaces, which is why each match is trimmed before it is stored.
        Pattern pattern = Pattern.compile("^on property:\\s*sys\\.usb\\.config\\s*=\\s*(.*)\\s*$", Pattern.MULTILINE);

        Reference<RootShell> rootShell = RootShell.instance.acquire();

        try {
            // The glob covers every init*.rc file in the root directory. The exit code of cat is
            // not checked, so whatever output it returns is scanned.
            Matcher matcher = pattern.matcher(rootShell.get().runCommand("cat /init*.rc").output);
            while (matcher.find()) {
                initConfigs.add(matcher.group(1).trim());
            }

            return initConfigs;

        } finally {
            rootShell.destroy();
        }
    }


}
