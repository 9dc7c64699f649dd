/*
 * Declares UsbController, a class with no fields, constructors or methods.
 */
package com.rentanex.drivedroid.core.usb;

public class UsbController {
}
