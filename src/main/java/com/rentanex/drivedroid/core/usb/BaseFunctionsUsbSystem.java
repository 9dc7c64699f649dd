/*
 * Converts between the text names the system uses for USB functions, such as "mass_storage" or
 * "adb", and UsbFunction objects, and turns whole modes into comma lists and back for subclasses.
 * The static block fills three shared tables: two maps, one for each direction, and an ordered
 * list. parseUsbFunction adds to all three whenever it meets an unknown name, so later lookups of
 * that name return the same object. getUsbMode(String) tries the predefined modes first and only
 * then parses the text itself.
 */
package com.rentanex.drivedroid.core.usb;

import com.rentanex.drivedroid.usb.UsbFunction;

import android.util.Pair;

import com.rentanex.drivedroid.core.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseFunctionsUsbSystem extends UsbSystem {
    /**
     * Keyed by the system-side name. The empty string maps to none, so blank system output parses
     * to a mode holding only none.
     */
    private static final Map<String, UsbFunction> stringToFunction = new HashMap<String, UsbFunction>();

    protected static final Map<UsbFunction, String> functionToString = new HashMap<UsbFunction, String>();
    /**
     * Keeps registration order. The scan in getUsbMode(String) does not break, so if two entries
     * share a display name, the later one wins.
     */
    protected static final List<SFPair> functions = new ArrayList<SFPair>();

    static {
        SFPair[] function_list = new SFPair[] {
                new SFPair("", UsbFunctions.none),
                new SFPair("mass_storage", UsbFunctions.mass_storage),
                new SFPair("rndis", UsbFunctions.rndis),
                new SFPair("mtp", UsbFunctions.mtp),
                new SFPair("adb", UsbFunctions.adb),
        };
        for (SFPair p : function_list) {
            stringToFunction.put(p.first, p.second);
            functionToString.put(p.second, p.first);
            functions.add(p);
        }
    }

    @Override
    public UsbMode getUsbMode(String serialized) {
        UsbMode usbMode = UsbModes.getUsbMode(serialized);
        if (usbMode == null) {
            // This is not a predefined mode, so the string is read as a comma list, e.g. "mtp,adb"
            // or UsbMode.toString's "[Media Transfer Protocol,Android Debugging]" gives [mtp, adb].
            // An empty string splits into one empty name, which is none.
            String[] functionStrings = serialized.replaceAll("^\\[|\\]$", "").split(",");
            UsbFunction[] functions = new UsbFunction[functionStrings.length];
            for (int i = 0; i < functionStrings.length; i++) {
                // Matches the display name held in each UsbFunction, such as "Media Transfer
                // Protocol". Names with no match fall through to parseUsbFunction, which resolves
                // system names like "mtp".
                for (SFPair pair : BaseFunctionsUsbSystem.functions) {
                    if (pair.second.name.equals(functionStrings[i]))
                        functions[i] = pair.second;
                }
                if (functions[i] == null)
                    functions[i] = parseUsbFunction(functionStrings[i]);
            }

            usbMode = new UsbMode(functions);
        }

        return usbMode;
    }

    /**
     * Returns the registered function for s, or creates a new UsbFunction named s and registers it
     * in all three tables. Repeated unknown names therefore yield the same object, which UsbMode's
     * reference equality depends on. This method never returns null, so the null check in
     * parseUsbMode never drops an entry.
     */
    protected static UsbFunction parseUsbFunction(String s) {
        UsbFunction function = stringToFunction.get(s);
        if (function != null) {
            return function;
        } else {
            function = new UsbFunction(s);
            stringToFunction.put(s, function);
            functionToString.put(function, s);
            functions.add(new SFPair(s, function));
        }
        return function;
    }

    /**
     * Returns null for any function that was never registered or parsed here. stringifyUsbMode
     * skips such functions.
     */
    protected static String stringifyUsbFunction(UsbFunction f) {
        return functionToString.get(f);
    }

    /**
     * Splits on commas with no trimming. "mass_storage,adb" gives [mass_storage, adb], but
     * "mass_storage, adb" registers an unknown function named " adb". An empty string gives
     * [none].
     */
    protected static UsbMode parseUsbMode(String s) {
        List<UsbFunction> modeFunctions = new ArrayList<UsbFunction>();
        for (String functionString : s.split(",")) {
            UsbFunction f = parseUsbFunction(functionString);
            if (f != null)
                modeFunctions.add(f);
        }

        return new UsbMode(modeFunctions);
    }

    /**
     * Joins the registered names with commas and skips unknown functions. [mass_storage, adb]
     * gives "mass_storage,adb", and [none] gives "" because none's name is empty.
     */
    protected static String stringifyUsbMode(UsbMode m) {
        Utils.Assert(m != null);
        Utils.Assert(m.functions != null);

        StringBuilder sb = new StringBuilder();
        for (UsbFunction f : m.functions) {
            String functionString = stringifyUsbFunction(f);
            if (functionString != null) {
                if (sb.length() > 0)
                    sb.append(",");
                sb.append(functionString);
            }
        }
        return sb.toString();
    }

    /**
     * Gives Pair<String, UsbFunction> a short name. first is the system name and second is the
     * function.
     */
    private static class SFPair extends Pair<String, UsbFunction> {
        public SFPair(String s, UsbFunction f) {
            super(s, f);
        }
    }
}
