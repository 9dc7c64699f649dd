/*
 * Shared single instances of each USB function. UsbMode compares functions by reference, so modes
 * must be built from these exact objects to match one another.
 */
package com.rentanex.drivedroid.usb;

public final class UsbFunctions {

    public static final UsbFunction none = new UsbFunction("None");
    public static final UsbFunction massStorage = new UsbFunction("Mass Storage");
    public static final UsbFunction androidDebugging = new UsbFunction("Android Debugging");
    public static final UsbFunction mediaTransferProtocol = new UsbFunction("Media Transfer Protocol");
    public static final UsbFunction tethering = new UsbFunction("Tethering");

}
