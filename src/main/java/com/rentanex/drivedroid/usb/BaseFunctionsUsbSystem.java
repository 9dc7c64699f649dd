/*
 * Translates between comma-separated function names and UsbMode objects for subclasses that read
 * and write such strings. Known names match by position in two parallel arrays, so names and
 * knownFunctions must keep the same order. Unknown names go into a shared list, so the same name
 * always yields the same object; this matters because functions compare by identity.
 */
package com.rentanex.drivedroid.usb;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the function names of kernel and property strings ("mass_storage,adb") to the shared
 * UsbFunction instances and back. Unknown names become functions of their own.
 */
public abstract class BaseFunctionsUsbSystem extends UsbSystem {
    private static final String[] names = {"", "mass_storage", "rndis", "mtp", "adb"};
    private static final UsbFunction[] knownFunctions = {UsbFunctions.none, UsbFunctions.massStorage,
            UsbFunctions.tethering, UsbFunctions.mediaTransferProtocol, UsbFunctions.androidDebugging};
    private static final List<UsbFunction> unknownFunctions = new ArrayList<UsbFunction>();

    /**
     * Synchronized because the list of unknown functions is static and shared by all subclasses.
     */
    private static synchronized UsbFunction functionFromName(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name))
                return knownFunctions[i];
        }
        for (UsbFunction f : unknownFunctions) {
            if (f.name.equals(name))
                return f;
        }
        UsbFunction f = new UsbFunction(name);
        unknownFunctions.add(f);
        return f;
    }

    /**
     * String.split keeps inner empty pieces and drops trailing ones. "mass_storage,adb" gives
     * massStorage and androidDebugging, while "" gives one empty name, which maps to
     * UsbFunctions.none.
     */
    protected static UsbMode modeFromNames(String names) {
        List<UsbFunction> functions = new ArrayList<UsbFunction>();
        for (String name : names.split(",")) {
            functions.add(functionFromName(name.trim()));
        }
        return new UsbMode(functions);
    }

    protected static String modeToFunctionNames(UsbMode mode) {
        StringBuilder builder = new StringBuilder();
        for (UsbFunction f : mode.functions) {
            String name = f.name;
            for (int i = 0; i < knownFunctions.length; i++) {
                if (knownFunctions[i] == f)
                    name = names[i];
            }
            // none maps to the empty name and is left out, so a mode of massStorage, none and adb
            // writes "mass_storage,adb", and a mode of none alone writes "".
            if (name.length() == 0)
                continue;
            if (builder.length() > 0)
                builder.append(",");
            builder.append(name);
        }
        return builder.toString();
    }
}
