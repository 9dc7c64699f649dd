/*
 * Holds the shared UsbFunction constants. UsbMode compares functions by reference, so code must
 * use these instances rather than new objects with the same display name.
 */
package com.rentanex.drivedroid.core.usb;

import com.rentanex.drivedroid.usb.UsbFunction;

public final class UsbFunctions {
    public static final UsbFunction none = new UsbFunction("None");
    public static final UsbFunction mass_storage = new UsbFunction("Mass Storage");
    public static final UsbFunction adb = new UsbFunction("Android Debugging");
    public static final UsbFunction mtp = new UsbFunction("Media Transfer Protocol");
    public static final UsbFunction rndis = new UsbFunction("Tethering");
}
