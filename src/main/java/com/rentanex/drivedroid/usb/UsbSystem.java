/*
 * Base class for USB mode back ends, plus a registry of them. Each Definition names a back end,
 * probes the device for a support level, builds the UsbSystem and prints diagnostic commands.
 * findDefinition picks an entry by name and falls back to the first entry, and createSystem builds
 * the system from it. Subclasses list their modes, read and set the current mode, and report
 * failures through failWith, which logs the message and throws UsbModeException.
 */
package com.rentanex.drivedroid.usb;

import com.rentanex.drivedroid.AndroidService;
import com.rentanex.drivedroid.DLog;
import com.rentanex.drivedroid.RootShell.Result;
import com.rentanex.drivedroid.TextWriter;

public abstract class UsbSystem {

    /**
     * Order matters here, because findDefinition returns entry 0 (setprop) for any unknown name.
     */
    public static final Definition[] definitions = {
        new Definition() {
            public final String getName() { return "setprop"; }
            public final String getDescription() { return "Standard Android"; }
            public final String getParameter() { return ""; }
            // Each support level comes from that back end's static probe. For setprop the probe
            // returns 0, 5 or 15, as computed in SetPropUsbSystem.getSupportLevel.
            public final int getSupportLevel() { return SetPropUsbSystem.getSupportLevel(); }
            public final UsbSystem createSystem() { return new SetPropUsbSystem(); }
            // Each definition passes the shell commands that show its back end's USB state to
            // tw.printCommand.
            public final void printDiagnostics(TextWriter tw) {
                tw.printCommand("getprop | grep usb");
            }
        },
        new Definition() {
            public final String getName() { return "functions090"; }
            public final String getDescription() { return "Standard Android kernel"; }
            public final String getParameter() { return ""; }
            public final int getSupportLevel() { return FunctionsUsbSystem090.probeSupport(); }
            public final UsbSystem createSystem() { return new FunctionsUsbSystem090(); }
            public final void printDiagnostics(TextWriter tw) {
                tw.printCommand("cat /sys/class/android_usb/f_mass_storage/inquiry_string");
                tw.printCommand("grep . /sys/class/android_usb/android0/*");
            }
        },
        new Definition() {
            public final String getName() { return "functions"; }
            public final String getDescription() { return "Standard Android kernel (legacy)"; }
            public final String getParameter() { return ""; }
            public final int getSupportLevel() { return FunctionsUsbSystem080.probeSupport(); }
            public final UsbSystem createSystem() { return new FunctionsUsbSystem080(); }
            public final void printDiagnostics(TextWriter tw) {
                tw.printCommand("cat /sys/class/android_usb/f_mass_storage/inquiry_string");
                tw.printCommand("grep . /sys/class/android_usb/android0/*");
            }
        },
        new Definition() {
            public final String getName() { return "functionswitch"; }
            public final String getDescription() { return "Function Switch in Android kernel"; }
            public final String getParameter() { return ""; }
            public final int getSupportLevel() { return FunctionSwitchUsbSystem.probeSupport(); }
            public final UsbSystem createSystem() { return new FunctionSwitchUsbSystem(); }
            public final void printDiagnostics(TextWriter tw) {
                tw.printCommand("grep . /sys/devices/platform/android_usb/*");
                tw.printCommand("cat /sys/class/android_usb/android0/f_adb/on");
            }
        },
        new Definition() {
            public final String getName() { return "compositeoptions"; }
            public final String getDescription() { return "Composite options in Android kernel"; }
            public final String getParameter() { return ""; }
            public final int getSupportLevel() { return CompositeOptionsUsbSystem.probeSupport(); }
            public final UsbSystem createSystem() { return new CompositeOptionsUsbSystem(); }
            public final void printDiagnostics(TextWriter tw) {
                tw.printCommand("grep . /sys/class/usb_composite/*");
            }
        },
        new Definition() {
            public final String getName() { return "usbmenusel"; }
            public final String getDescription() { return "Samsung UsbMenuSel in Android kernel"; }
            public final String getParameter() { return ""; }
            public final int getSupportLevel() { return SamsungUsbSystem.probeSupport(); }
            public final UsbSystem createSystem() { return new SamsungUsbSystem(); }
            public final void printDiagnostics(TextWriter tw) {
                tw.printCommand("cat /sys/devices/platform/android_usb/UsbMenuSel");
            }
        },
    };

    public abstract UsbMode[] getModes();

    public abstract UsbMode getCurrentMode() throws UsbModeException;

    public abstract void setMode(UsbMode newMode) throws UsbModeException;

    /**
     * Stops the adbd service only when the mode includes Android Debugging. For any other mode
     * adbd is left as it is.
     */
    protected static void stopAdbServiceIfEnabled(UsbMode mode) {
        if (mode.contains(UsbFunctions.androidDebugging))
            AndroidService.adbdService.stop();
    }


    /**
     * Logs the message, then always throws. The compiler cannot see that it always throws, so
     * callers still need a return or value after the call.
     */
    protected final void failWith(String message) throws UsbModeException {
        DLog.error(message);
        throw new UsbModeException(this, message);
    }

    /**
     * Uses the command's own trimmed output as the failure message. The output is trimmed before
     * the exit code is checked.
     */
    protected final Result checkResultOutput(Result result) throws UsbModeException {
        return checkResult(result, result.output.trim());
    }

    /**
     * Only exit code 0 passes. The same Result is returned, so the check can wrap a runCommand
     * call inline.
     */
    protected final Result checkResult(Result result, String errorMessage) throws UsbModeException {
        if (result.exitCode != 0) {
            failWith(errorMessage);
        }
        return result;
    }

    /**
     * Default parsing matches the bracketed UsbMode string form. The method is not final, so
     * subclasses can override it.
     */
    public UsbMode parseMode(String configString) {
        return UsbModes.fromConfigString(configString);
    }

    /**
     * Matching is exact and case-sensitive, and the first match wins. A null or unknown name
     * yields definitions[0], the setprop back end.
     */
    public static Definition findDefinition(String name) {
        Definition definition = null;
        for (int i = 0; i < definitions.length; i++) {
            if (definitions[i].getName().equals(name)) {
                definition = definitions[i];
                break;
            }
        }

        return definition != null ? definition : definitions[0];
    }

    /**
     * Builds a new back-end instance on every call.
     */
    public static UsbSystem createSystem(String name) {
        return findDefinition(name).createSystem();
    }

    public interface Definition {

        public String getName();
        public String getDescription();
        public String getParameter();
        public int getSupportLevel();
        public UsbSystem createSystem();
        public void printDiagnostics(TextWriter tw);

    }

    /**
     * The message is prefixed with "Failed to handle USB mode: ". The system argument is not
     * stored.
     */
    public static class UsbModeException extends Exception {

        public UsbModeException(UsbSystem system, String message) {
            super("Failed to handle USB mode: " + message);
        }

    }

}
