/*
 * Holds a function's name and prints as it; without an equals override, two instances with one
 * name stay different.
 */
package com.rentanex.drivedroid.usb;

/**
 * One USB gadget function. Instances are compared by identity (see UsbFunctions).
 */
public class UsbFunction {
    public final String name;

    public UsbFunction(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
