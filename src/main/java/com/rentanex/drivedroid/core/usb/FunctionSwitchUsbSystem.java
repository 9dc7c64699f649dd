/*
 * Controls USB functions through one bitmask file, usb_function_switch, and also toggles adb
 * separately through f_adb/on. Static tables map each bit value (1, 2, 4 and 128) to a function
 * and back. switchToUsbMode and usbModeToSwitch translate between a mask and a mode. setUsbMode
 * writes the adb flag first, then the mask, then starts services. getUsbMode does not read a mask
 * back; it parses the file's text as "name:state" lines.
 */
package com.rentanex.drivedroid.core.usb;

import com.rentanex.drivedroid.usb.UsbFunction;

import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import com.rentanex.drivedroid.core.AndroidService;
import com.rentanex.drivedroid.Reference;
import com.rentanex.drivedroid.core.RootShell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionSwitchUsbSystem extends UsbSystem {
    private static final SparseArray<UsbFunction> switchToFunction = new SparseArray<UsbFunction>();
    private static final Map<UsbFunction, Integer> functionToSwitch = new HashMap<UsbFunction, Integer>();
    /**
     * Its insertion order is mass_storage, rndis, mtp, adb, and switchToUsbMode builds its result
     * in that order.
     */
    private static final List<SFPair> functions = new ArrayList<SFPair>();

    static {
        SFPair[] function_list = new SFPair[]{
                new SFPair(1, UsbFunctions.mass_storage),
                new SFPair(4, UsbFunctions.rndis),
                new SFPair(128, UsbFunctions.mtp),
                new SFPair(2, UsbFunctions.adb),
        };
        for (SFPair p : function_list) {
            switchToFunction.put(p.first, p.second);
            functionToSwitch.put(p.second, p.first);
            functions.add(p);
        }
    }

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
     * For example, s = 131 (128|2|1) gives [mass_storage, mtp, adb] in table order. Bits not in
     * the table are ignored, and 0 gives an empty mode.
     */
    public UsbMode switchToUsbMode(int s) {
        ArrayList<UsbFunction> modeFunctions = new ArrayList<UsbFunction>();
        for (SFPair p : functions) {
            if ((p.first & s) != 0)
                modeFunctions.add(p.second);
        }
        return new UsbMode(modeFunctions);
    }

    /**
     * ORs together the bits of the mode's functions, and functions with no bit add nothing.
     * [mass_storage, adb] gives 3, while [none] or an empty mode gives 0.
     */
    public int usbModeToSwitch(UsbMode m) {
        int result = 0;
        for (UsbFunction f : m.functions) {
            Integer v = functionToSwitch.get(f);
            if (v != null)
                result |= v;
        }
        return result;
    }

    /**
     * An unrecognised name yields a fresh UsbFunction on each call. Under UsbMode's reference
     * equality, such a function never matches a predefined mode.
     */
    public UsbFunction functionNameToFunction(String functionName) {
        if (functionName.equals("adb")) {
            return UsbFunctions.adb;
        } else if (functionName.equals("rndis")) {
            return UsbFunctions.rndis;
        } else if (functionName.equals("mtp")) {
            return UsbFunctions.mtp;
        } else if (functionName.equals("mass_storage")) {
            return UsbFunctions.mass_storage;
        }

        return new UsbFunction(functionName);
    }

    @Override
    public void setUsbMode(UsbMode mode) throws UsbModeException {
        Reference<RootShell> ref = RootShell.instance.acquire();
        try {
            // When the mode lacks adb, the adb daemon is stopped before f_adb/on is set to 0 and
            // before the mask is written.
            if (!mode.hasFunction(UsbFunctions.adb))
                AndroidService.adbd.stop();
            checkError(ref.get()
                               .execute("echo " + (mode.hasFunction(UsbFunctions.adb) ? "1" : "0") + " > /sys/class/android_usb/android0/f_adb/on"));
            // The mask is written as a decimal number, for example "echo 3 > ..." for mass storage
            // with adb.
            checkError(ref.get().execute("echo " + (usbModeToSwitch(mode))
                                                      + " > /sys/devices/platform/android_usb/usb_function_switch"));
            startServicesForUsbMode(mode);
        }
        finally {
            ref.destroy();
        }
    }

    @Override
    public UsbMode getUsbMode() throws UsbModeException {
        Reference<RootShell> ref = RootShell.instance.acquire();
        try {
            RootShell.Result result = checkError(ref.get().execute("cat /sys/devices/platform/android_usb/usb_function_switch"),
                                                 "Could not find usb_function_switch");
            List<UsbFunction> functions = new ArrayList<UsbFunction>();
            // Each nonblank line is split at ':'. Only a state of exactly "enable" adds the
            // function, so "mtp:enable" adds mtp and "adb:disable" adds nothing.
            String[] lines = result.output.trim().split("\\n");
            for (String line : lines) {
                if (line.length() == 0)
                    continue;
                Log.d("drivedroid", "Line: '" + line + "'");
                String[] s = line.split(":");

                String functionName = s[0];
                String state = s[1];
                Log.d("drivedroid", "Function: '" + functionName + "'; State: '" + state + "'");

                if (state.equals("enable")) {
                    functions.add(functionNameToFunction(functionName));
                }
            }
            UsbMode mode = new UsbMode(functions);
            Log.d("drivedroid", "Mode: " + mode.toString());
            return mode;
        }
        finally {
            ref.destroy();
        }
    }

    public static int getPriority() {
        Reference<RootShell> ref = RootShell.instance.acquire();
        try {
            // Uses the exit code of ls as a presence test. The result is 7 when the file exists
            // and 0 otherwise.
            if (ref.get().execute("ls /sys/devices/platform/android_usb/usb_function_switch")
                      .exitCode == 0)
                return 7;
            else
                return 0;
        }
        finally {
            ref.destroy();
        }
    }

    private static class SFPair extends Pair<Integer, UsbFunction> {
        public SFPair(int s, UsbFunction f) {
            super(s, f);
        }
    }
}
