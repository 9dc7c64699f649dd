/*
 * Abstract base for the device-specific ways of switching USB modes, plus a table of the five
 * known back ends. Each table entry supplies an id, a title, a priority, a factory for its
 * UsbSystem subclass, and shell commands for a support report. createUsbSystem picks an entry by
 * id and builds a fresh instance. Subclasses supply the available modes and the get/set
 * operations. The protected helpers turn failed RootShell results into UsbModeException, and start
 * the adb daemon when a chosen mode includes adb.
 */
package com.rentanex.drivedroid.core.usb;

import android.util.Log;

import com.rentanex.drivedroid.core.AndroidService;
import com.rentanex.drivedroid.core.RootShell;
import com.rentanex.drivedroid.core.TextWriter;

public abstract class UsbSystem {

    public interface Definition {
        public String getId();
        public String getTitle();
        public String getDescription();
        public int getPriority();
        public UsbSystem create();
        public void writeSupportInfo(TextWriter writer);
    }

    /**
     * Entry order matters: index 0 ("setprop") is the fallback used by getDefinitionOrDefault.
     * Each priority is delegated to the matching subclass's static getPriority. Each
     * writeSupportInfo appends commands whose output shows that back end's current USB state.
     */
    public static final Definition[] definitions = new Definition[] {
            new Definition() {
                public String getId() { return "setprop"; }
                public String getTitle() { return "Standard Android"; }
                public String getDescription() { return ""; }
                public int getPriority() { return SetPropUsbSystem.getPriority(); }
                public UsbSystem create() { return new SetPropUsbSystem(); }
                public void writeSupportInfo(TextWriter writer) {
                    writer.appendCommand("getprop | grep usb");
                }
            },
            new Definition() {
                public String getId() { return "functions"; }
                public String getTitle() { return "Standard Android kernel"; }
                public String getDescription() { return ""; }
                public int getPriority() { return FunctionsUsbSystem.getPriority(); }
                public UsbSystem create() { return new FunctionsUsbSystem(); }
                public void writeSupportInfo(TextWriter writer) {
                    writer.appendCommand("cat /sys/class/android_usb/f_mass_storage/inquiry_string");
                    writer.appendCommand("grep . /sys/class/android_usb/android0/*");
                }
            },
            new Definition() {
                public String getId() { return "functionswitch"; }
                public String getTitle() { return "Function Switch in Android kernel"; }
                public String getDescription() { return ""; }
                public int getPriority() { return FunctionSwitchUsbSystem.getPriority(); }
                public UsbSystem create() { return new FunctionSwitchUsbSystem(); }
                public void writeSupportInfo(TextWriter writer) {
                    writer.appendCommand("grep . /sys/devices/platform/android_usb/*");
                    writer.appendCommand("cat /sys/class/android_usb/android0/f_adb/on");
                }
            },
            new Definition() {
                public String getId() { return "compositeoptions"; }
                public String getTitle() { return "Composite options in Android kernel"; }
                public String getDescription() { return ""; }
                public int getPriority() { return CompositeOptionsUsbSystem.getPriority(); }
                public UsbSystem create() { return new CompositeOptionsUsbSystem(); }
                public void writeSupportInfo(TextWriter writer) {
                    writer.appendCommand("grep . /sys/class/usb_composite/*");
                }
            },
            new Definition() {
                public String getId() { return "usbmenusel"; }
                public String getTitle() { return "Samsung UsbMenuSel in Android kernel"; }
                public String getDescription() { return ""; }
                public int getPriority() { return SamsungUsbSystem.getPriority(); }
                public UsbSystem create() { return new SamsungUsbSystem(); }
                public void writeSupportInfo(TextWriter writer) {
                    writer.appendCommand("cat /sys/devices/platform/android_usb/UsbMenuSel");
                }
            },
    };

    /**
     * Non-static inner class, so each exception is tied to an enclosing UsbSystem instance;
     * error() creates it from instance context.
     */
    public class UsbModeException extends Exception {
        public UsbModeException(String message) {
            super("Failed to handle USB mode: " + message);
        }
    }

    /**
     * Prefixes the runtime subclass name so warnings show which back end logged them.
     */
    protected void warn(String msg) {
        Log.w("drivedroid", this.getClass().getSimpleName() + ": " + msg);
    }

    /**
     * Unlike warn, the log line has no class prefix. Because it always throws, callers never
     * continue past a call to it.
     */
    protected void error(String msg) throws UsbModeException {
        Log.e("drivedroid", msg);
        throw new UsbModeException(msg);
    }

    protected RootShell.Result checkError(RootShell.Result result) throws UsbModeException {
        // Uses the trimmed command output as the failure message, e.g. an error text printed by
        // the shell command.
        return checkError(result, result.output.trim());
    }

    protected RootShell.Result checkError(RootShell.Result result, String message) throws UsbModeException {
        // Only a non-zero exit code fails. The result is returned unchanged so calls can be
        // chained.
        if (result.exitCode != 0) {
            error(message);
        }
        return result;
    }

    abstract public UsbMode[] getAvailableModes();

    abstract public void setUsbMode(UsbMode mode) throws UsbModeException;

    abstract public UsbMode getUsbMode() throws UsbModeException;

    /**
     * Looks up the full static mode list, then this system's own modes (such as Samsung's kies),
     * so it can return a mode this system does not offer. Returns null for an unknown string.
     */
    public UsbMode getUsbMode(String modeString) {
        UsbMode mode = UsbModes.getUsbMode(modeString);
        return mode != null ? mode : UsbModes.getUsbMode(modeString, getAvailableModes());
    }

    /**
     * Only the adb function causes a service start; other functions start nothing, and adbd is not
     * stopped here.
     */
    protected void startServicesForUsbMode(UsbMode mode) {
        if (mode.hasFunction(UsbFunctions.adb)) {
            AndroidService.adbd.start();
        }
    }

    public static Definition getDefinition(String usbSystem) {
        // Exact, case-sensitive id match. A null or unknown id returns null.
        for (Definition d : definitions) {
            if (d.getId().equals(usbSystem))
                return d;
        }
        return null;
    }

    public static Definition getDefinitionOrDefault(String usbSystem) {
        Definition definition = getDefinition(usbSystem);

        // For example, an id of "unknown" resolves to the "setprop" definition.
        if (definition == null) {
            definition = definitions[0];
        }

        return definition;
    }

    public static UsbSystem createUsbSystem(String usbSystem) {
        // Builds a new instance on every call; no instance is cached.
        return getDefinitionOrDefault(usbSystem).create();
    }
}
