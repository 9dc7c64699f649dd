/*
 * Defines the fixed set of USB modes, each a combination of USB functions, and resolves a mode
 * string back to one of them. Lookups compare the given string with each mode's toString() in turn
 * and return the first match.
 */
package com.rentanex.drivedroid.core.usb;

public class UsbModes {

    public static final UsbMode none = new UsbMode(UsbFunctions.none);
    public static final UsbMode massstorage = new UsbMode(UsbFunctions.mass_storage);
    public static final UsbMode massstorage_adb = new UsbMode(UsbFunctions.mass_storage, UsbFunctions.adb);
    public static final UsbMode mtp = new UsbMode(UsbFunctions.mtp);
    public static final UsbMode mtp_adb = new UsbMode(UsbFunctions.mtp, UsbFunctions.adb);
    public static final UsbMode massstorage_rndis = new UsbMode(UsbFunctions.mass_storage, UsbFunctions.rndis);

    /**
     * Search order for getUsbMode(String), so if two modes printed the same string, the earlier
     * one would win.
     */
    public static final UsbMode[] modes =
            new UsbMode[]{
                    none,
                    massstorage,
                    massstorage_adb,
                    mtp,
                    mtp_adb,
                    massstorage_rndis
            };

    public static UsbMode getUsbMode(String mode){
        // The empty string maps straight to none. A null string matches no mode and yields null.
        if ("".equals(mode)) {
            return none;
        }

        return getUsbMode(mode, modes);
    }

    /**
     * Callers can pass a system-specific list so modes outside the static set can be found.
     * Returns null when nothing matches.
     */
    public static UsbMode getUsbMode(String mode, UsbMode[] availableModes){
        for(UsbMode m:availableModes) {
            if (m.toString().equals(mode)) return m;
        }
        return null;
    }
}
