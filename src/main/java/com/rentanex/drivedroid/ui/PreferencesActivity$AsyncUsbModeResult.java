package com.rentanex.drivedroid.ui;

import com.rentanex.drivedroid.usb.UsbMode;

import java.util.List;

/**
 * Hands results from the background load to the UI thread. A non-null error means no dialog is
 * shown.
 */
class PreferencesActivity$AsyncUsbModeResult {
    List<UsbMode> modes;
    UsbMode mode;
    Exception error;

    PreferencesActivity$AsyncUsbModeResult(
            PreferencesActivity activity) {
    }
}
