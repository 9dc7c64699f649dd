/*
 * Predefined modes built from the shared UsbFunctions instances, plus lookup of a mode from a
 * config string. A string matches a mode when it equals that mode's bracketed toString form.
 */
package com.rentanex.drivedroid.usb;

public class UsbModes {

    public static final UsbMode none =
        new UsbMode(UsbFunctions.none);
    public static final UsbMode massStorage =
        new UsbMode(UsbFunctions.massStorage);
    public static final UsbMode massStorageAndAdb =
        new UsbMode(UsbFunctions.massStorage, UsbFunctions.androidDebugging);
    public static final UsbMode mediaTransfer =
        new UsbMode(UsbFunctions.mediaTransferProtocol);
    public static final UsbMode mediaTransferAndAdb =
        new UsbMode(UsbFunctions.mediaTransferProtocol, UsbFunctions.androidDebugging);
    public static final UsbMode massStorageAndTethering =
        new UsbMode(UsbFunctions.massStorage, UsbFunctions.tethering);
    private static UsbMode[] allModes = new UsbMode[]{
            none,
            massStorage,
            massStorageAndAdb,
            mediaTransfer,
            mediaTransferAndAdb,
            massStorageAndTethering
    };

    public static UsbMode fromConfigString(String usbConfig) {
        // An empty string maps to none. A null string falls through to findMode, where no equals
        // call matches it, so the result is null.
        if ("".equals(usbConfig))
            return none;

        return findMode(usbConfig, allModes);
    }

    /**
     * Linear search that returns the first mode whose toString equals the string, or null when
     * none matches. Callers must therefore handle a null result.
     */
    public static UsbMode findMode(String usbConfig, UsbMode[] modes) {
        for (UsbMode mode : modes) {
            if (mode.toString().equals(usbConfig))
                return mode;
        }

        return null;
    }
}
