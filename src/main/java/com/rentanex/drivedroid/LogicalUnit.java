/*
 * Finds USB mass-storage logical units by probing sysfs paths through a root shell, and lets
 * callers read and change each unit's served image, read-only flag and CD-ROM mode. listAll and
 * observeAll run every entry of DEFINITIONS. Each entry's discover walks LUN indexes until a file
 * node can't be read, builds a LogicalUnit for each new path and attaches whichever read-only and
 * CD-ROM helpers the device's files allow. Each helper and unit method acquires a Reference from
 * the shared Instance<RootShell>, runs cat or echo through runWithRetry, and destroys the
 * Reference in a finally block. A nonzero exit code after retries becomes a CommandException,
 * except in the Motorola read path, which reports inactive instead.
 */
package com.rentanex.drivedroid;

import com.rentanex.drivedroid.RootShell.Result;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;

/**
 * A unit keeps its sysfs directory path, the path of its file node, its index within its
 * definition and a cached copy of the hosted image path. discover builds directory paths that end
 * with a slash, so node names such as ro or cdrom are appended directly.
 */
public class LogicalUnit {
    /**
     * Reads and writes the unit's ro node, where the text "1" makes isReadOnly return true.
     */
    public static class ReadOnlySupport {
        private LogicalUnit unit;
        private String roPath;

        private ReadOnlySupport(LogicalUnit unit, String roPath) {
            this.unit = unit;
            this.roPath = roPath;
        }

        /**
         * Returns null when the ro node is absent; for example, path ".../lun0/" probes
         * ".../lun0/ro". fileExists retries up to 10 times, so a missing node costs about a
         * second.
         */
        public static ReadOnlySupport create(LogicalUnit unit) {
            String test = unit.path + "ro";
            if (fileExists(unit.shell, test)) {
                return new ReadOnlySupport(unit, test);
            } else {
                return null;
            }
        }

        public final boolean isReadOnly() throws CommandException {
            Reference<RootShell> shell = unit.shell.acquire();
            try {
                Result result = runWithRetry(shell, "cat \"" + roPath + "\"");
                if (result.exitCode != 0) {
                    DLog.error("Failed to get read-only status. Result " + result.exitCode + ": " + result.output);
                    throw new CommandException("Failed to get read-only status.", result);
                }
                // Only output exactly equal to "1" counts as read-only; "0", empty or any other
                // text reads as writable.
                return "1".equals(result.output);
            } finally {
                shell.destroy();
            }
        }

        /**
         * Writes 1 or 0 to the ro node, retried up to 10 times before a nonzero exit code becomes
         * a CommandException.
         */
        public final void setReadOnly(boolean active) throws CommandException {
            Reference<RootShell> shell = unit.shell.acquire();
            try {
                Result result = runWithRetry(shell, "echo " + (active ? "1" : "0") + " > \"" + roPath + "\"");
                if (result.exitCode != 0) {
                    DLog.error("Failed to set read-only status to " + (active ? "1" : "0") + ". Result " + result.exitCode + ": " + result.output);
                    throw new CommandException("Failed to set read-only status.", result);
                }
            } finally {
                shell.destroy();
            }
        }
    }

    /**
     * Common interface for the three ways a device can expose CD-ROM mode. discover gives each
     * unit at most one, trying the per-LUN file first, then the shared index file, then the fixed
     * path.
     */
    public abstract static class CdromSupport {
        public abstract boolean isCdromActive() throws CommandException;
        public abstract void setCdromActive(boolean active) throws CommandException;
    }

    /**
     * Uses a cdrom node inside the LUN directory that holds 1 or 0 for this LUN alone.
     */
    private static class CdromLunSupport extends CdromSupport {
        private LogicalUnit unit;
        private String lunPath;

        private CdromLunSupport(LogicalUnit unit, String lunPath) {
            this.unit = unit;
            this.lunPath = lunPath;
        }

        public static CdromLunSupport create(LogicalUnit unit) {
            String test = unit.path + "cdrom";
            if (fileExists(unit.shell, test)) {
                return new CdromLunSupport(unit, test);
            } else {
                return null;
            }
        }

        @Override
        public final boolean isCdromActive() throws CommandException {
            Reference<RootShell> shell = unit.shell.acquire();
            try {
                Result result = runWithRetry(shell, "cat \"" + lunPath + "\"");
                if (result.exitCode != 0) {
                    throw new CommandException("Failed to get cdrom state.", result);
                }
                return "1".equals(result.output);
            } finally {
                shell.destroy();
            }
        }

        @Override
        public final void setCdromActive(boolean active) throws CommandException {
            final Reference<RootShell> shell = unit.shell.acquire();
            try {
                Result result = runWithRetry(shell, "echo " + (active ? "1" : "0") + " > \"" + lunPath + "\"");
                if (result.exitCode != 0) {
                    throw new CommandException("Failed to set cdrom status.", result);
                }
            } finally {
                shell.destroy();
            }
        }
    }

    /**
     * Uses one cdrom_index file in the parent directory, shared by the LUNs under it and holding
     * the index of the single LUN in CD-ROM mode; deactivation writes -1.
     */
    private static class CdromIndexSupport extends CdromSupport {
        private LogicalUnit unit;
        private String indexPath;

        private CdromIndexSupport(LogicalUnit unit, String indexPath) {
            this.unit = unit;
            this.indexPath = indexPath;
        }

        /**
         * java.io.File joins the path without collapsing the .. segment; the shell resolves it
         * when ls runs.
         */
        public static CdromIndexSupport create(LogicalUnit unit) {
            // cdrom_index lives in the parent directory of the LUN directory
            String test = new File(unit.path, "../cdrom_index").getPath();
            if (fileExists(unit.shell, test)) {
                return new CdromIndexSupport(unit, test);
            } else {
                return null;
            }
        }

        @Override
        public final boolean isCdromActive() throws CommandException {
            Reference<RootShell> shell = unit.shell.acquire();
            try {
                Result result = runWithRetry(shell, "cat \"" + indexPath + "\"");
                if (result.exitCode != 0) {
                    DLog.error("Failed to get cdrom status. Result " + result.exitCode + ": " + result.output);
                    throw new CommandException("Failed to get cdrom state.", result);
                }
                // Active only when the file holds this unit's index: for lunIndex 2, output "2" is
                // true and "-1" or "0" is false.
                return Integer.toString(unit.lunIndex).equals(result.output);
            } finally {
                shell.destroy();
            }
        }

        @Override
        public final void setCdromActive(boolean active) throws CommandException {
            Reference<RootShell> shell = unit.shell.acquire();
            try {
                // isCdromActive acquires a second Reference while this one is held. Reference
                // counting keeps the same shell alive for both. Activating writes this LUN's index;
                // -1 is written only when this LUN holds the index, so another LUN's selection is
                // left alone.
                if (active || isCdromActive()) {
                    Result result = runWithRetry(shell, "echo " + (active ? unit.lunIndex : -1) + " > \"" + indexPath + "\"");
                    if (result.exitCode != 0) {
                        DLog.error("Failed to set cdrom status to " + (active ? "1" : "0") + ". Result " + result.exitCode + ": " + result.output);
                        throw new CommandException("Failed to set cdrom status.", result);
                    }
                }
            } finally {
                shell.destroy();
            }
        }
    }

    /**
     * Uses one fixed path that isn't tied to any LUN directory, so create offers it only to the
     * unit with index 0.
     */
    private static class CdromMotorolaSupport extends CdromSupport {
        private LogicalUnit unit;
        private String cdromPath;

        private CdromMotorolaSupport(LogicalUnit unit, String cdromPath) {
            this.unit = unit;
            this.cdromPath = cdromPath;
        }

        public static CdromMotorolaSupport create(LogicalUnit unit) {
            if (unit.lunIndex != 0) {
                return null;
            }
            String test = "/sys/class/android_usb/android0/f_mass_storage/cdrom";
            if (fileExists(unit.shell, test)) {
                return new CdromMotorolaSupport(unit, test);
            } else {
                return null;
            }
        }

        @Override
        public final boolean isCdromActive() {
            Reference<RootShell> shell = unit.shell.acquire();
            try {
                Result result = runWithRetry(shell, "cat \"" + cdromPath + "\"");
                if (result.exitCode != 0) {
                    return false;
                }
                return "1".equals(result.output);
            } finally {
                shell.destroy();
            }
        }

        @Override
        public final void setCdromActive(boolean active) throws CommandException {
            Reference<RootShell> shell = unit.shell.acquire();
            try {
                Result result = runWithRetry(shell, "echo " + (active ? "1" : "0") + " > \"" + cdromPath + "\"");
                if (result.exitCode != 0) {
                    throw new CommandException("Failed to set cdrom status.", result);
                }
            } finally {
                shell.destroy();
            }
        }
    }

    /**
     * Set by discover after construction; null when the device has none of the probed control
     * files.
     */
    public CdromSupport cdromSupport;
    public ReadOnlySupport readOnlySupport;
    String path;
    public Instance<RootShell> shell;
    /**
     * Position within its definition's numbering; CdromIndexSupport uses it as the value to write
     * and compare.
     */
    int lunIndex;
    private String title;
    private String hostedFile;
    /**
     * Cached contents of the file node. It is null until first read and refreshed only by
     * readHostedImage, or by setHostedImage when a cache already exists.
     */
    private String hostedImage;

    public LogicalUnit(String title, String path, String hostedFile, int lunIndex, Instance<RootShell> shell) {
        this.title = title;
        this.path = path;
        this.hostedFile = hostedFile;
        this.lunIndex = lunIndex;
        this.shell = shell;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getPath() {
        return this.path;
    }

    /**
     * Up to 10 attempts, 100 ms apart, stopping at the first zero exit code. A failure sleeps even
     * after the last attempt, so an always-failing command costs about 1 s. The last result is
     * returned even when every attempt failed, so callers must check exitCode. An interrupt ends
     * the retries and is kept on the thread for the caller.
     */
    private static Result runWithRetry(Reference<RootShell> shell, String command) {
        Result result = null;
        for (int i = 0; i < 10; i++) {
            result = shell.get().runCommand(command);
            if (result.exitCode == 0) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return result;
    }

    /**
     * Wraps the value in single quotes for the shell and rewrites each embedded quote, so a'b
     * becomes 'a'\''b' and spaces and other characters reach echo unchanged.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Probes with ls in the root shell and looks only at the exit code; 2>&1 sends error text into
     * the returned output rather than to stderr.
     */
    private static boolean fileExists(Instance<RootShell> hostedShell, String filePath) {
        Reference<RootShell> shell = hostedShell.acquire();
        try {
            Result result = runWithRetry(shell, "ls \"" + filePath + "\" 2>&1");
            return result.exitCode == 0;
        } finally {
            shell.destroy();
        }
    }

    /**
     * Reads the file node and overwrites the cache with the result, which refreshes what
     * getHostedImage returns.
     */
    public final String readHostedImage() throws CommandException {
        Reference<RootShell> shell = this.shell.acquire();
        try {
            Result result = runWithRetry(shell, "cat \"" + this.hostedFile + "\"");
            if (result.exitCode != 0) {
                throw new CommandException("Failed to read currently hosted image.", result);
            }
            hostedImage = result.output;

            return hostedImage;
        } finally {
            shell.destroy();
        }
    }

    /**
     * Reads from the device only while the cache is null. Later calls return the cached value even
     * if the device's file has changed since.
     */
    public final String getHostedImage() throws CommandException {
        if (hostedImage == null) {
            return readHostedImage();
        }
        return hostedImage;
    }

    /**
     * Writes the new image path into the file node. If the write fails, the cache keeps its
     * previous value.
     */
    public final void setHostedImage(String hostedImage) throws CommandException {
        Reference<RootShell> shell = this.shell.acquire();
        boolean succeeded = false;
        Result result = null;
        try {
            // Up to 5 rounds of runWithRetry, each up to 10 attempts, so a write that keeps
            // failing runs the command up to 50 times and sleeps about 5 s.
            for (int i = 0; i < 5 && !succeeded; i++) {
                result = runWithRetry(shell, "echo " + shellQuote(hostedImage) + " > \"" + this.hostedFile + "\"");
                succeeded = result.exitCode == 0;
            }
            // Re-reading only when a cache exists keeps it in step with what the device now
            // reports; with no cache, the next getHostedImage reads the value fresh.
            if (succeeded && this.hostedImage != null) {
                readHostedImage();
            }
            if (!succeeded) {
                if (result != null) {
                    DLog.error("Failed to set file status to '" + hostedImage + "'. " +
                            "Result " + result.exitCode + ": " + result.output);
                }
                throw new CommandException("Failed to change hosted image.", result);
            }
        } finally {
            shell.destroy();
        }
    }

    /**
     * One sysfs layout: '#' in pathTemplate and nameTemplate is replaced by a number to form a LUN
     * directory and its title.
     */
    private static class LogicalUnitDefinition {
        private String pathTemplate;
        private String nameTemplate;

        public LogicalUnitDefinition(String pathTemplate, String nameTemplate) {
            this.pathTemplate = pathTemplate;
            this.nameTemplate = nameTemplate;
        }

        /**
         * Appends to luns each new LUN of this layout, trying index 0, 1, 2 and so on.
         */
        public final void discover(Instance<RootShell> hostedShell, ArrayList<LogicalUnit> luns) {
            Reference<RootShell> shell = hostedShell.acquire();
            try {
                int lunIndex = 0;
                while (true) {
                    String lunPath = pathTemplate.replace("#", Integer.toString(lunIndex));
                    String fileNode = lunPath + "file";

                    // The first index whose file node can't be read ends the scan, so only LUNs
                    // numbered contiguously from 0 are found. This read is not retried.
                    Result result = shell.get().runCommand("cat \"" + fileNode + "\"");
                    if (result.exitCode != 0) {
                        break;
                    }

                    // Skip LUNs that resolve to a path that was already discovered
                    boolean hasLun = false;
                    try {
                        // Canonical paths make symlinked or repeated templates map to the same
                        // directory, so a LUN found by an earlier definition is not added twice.
                        // If resolving fails, the LUN is treated as new.
                        String canonicalLunPath = new File(lunPath).getCanonicalPath();
                        for (LogicalUnit unit : luns) {
                            if (new File(unit.getPath()).getCanonicalPath().equals(canonicalLunPath)) {
                                hasLun = true;
                                break;
                            }
                        }
                    } catch (IOException ignored) {
                    }

                    if (!hasLun) {
                        // Titles count from 1 while the path counts from 0: index 0 of "S3C #"
                        // gets the title "S3C 1".
                        String title = nameTemplate.replace("#", Integer.toString(lunIndex + 1));
                        LogicalUnit unit = new LogicalUnit(title, lunPath, fileNode, lunIndex, hostedShell);
                        unit.readOnlySupport = ReadOnlySupport.create(unit);
                        // Helpers are tried in order and the first non-null one is kept, so a
                        // per-LUN cdrom node wins over cdrom_index, which wins over the fixed
                        // path.
                        unit.cdromSupport = CdromLunSupport.create(unit);
                        if (unit.cdromSupport == null) {
                            unit.cdromSupport = CdromIndexSupport.create(unit);
                        }
                        if (unit.cdromSupport == null) {
                            unit.cdromSupport = CdromMotorolaSupport.create(unit);
                        }
                        luns.add(unit);
                    }

                    lunIndex++;
                }
            } finally {
                shell.destroy();
            }
        }
    }

    // '#' in the templates is replaced by the LUN index
    static final LogicalUnitDefinition[] DEFINITIONS = new LogicalUnitDefinition[]{
            new LogicalUnitDefinition(
                    "/sys/devices/platform/s3c-usbgadget/gadget/lun#/", "S3C #"
            ), new LogicalUnitDefinition(
            "/sys/devices/platform/s3c-hsotg/gadget/lun#/", "S3C HSOTG #"
    ), new LogicalUnitDefinition(
            "/sys/devices/platform/usb_mass_storage/lun#/",
            "USB Mass Storage #"
    ), new LogicalUnitDefinition(
            "/sys/devices/platform/omap/musb-omap2430/musb-hdrc/gadget/lun#/",
            "MUSB-OMAP #"), new LogicalUnitDefinition(
            "/sys/devices/platform/fsl-tegra-udc/gadget/lun#/",
            "FSL Tegra UDC #"), new LogicalUnitDefinition(
            "/sys/devices/platform/msm_hsusb/gadget/lun#/", "MSM HSUSB #"
    ), new LogicalUnitDefinition(
            "/sys/devices/platform/msm_otg/msm_hsusb/gadget/lun#/",
            "MSM HSUSB #"), new LogicalUnitDefinition(
            "/sys/devices/platform/mt_usb/gadget/lun#/", "MT USB #"
    ), new LogicalUnitDefinition(
            "/sys/devices/lm-2/gadget/lun#/", "LM-2 #"
    ), new LogicalUnitDefinition(
            "/sys/devices/platform/tegra-udc.0/gadget/lun#/",
            "Terga-UDC #"), new LogicalUnitDefinition(
            "/sys/devices/platform/sw_usb_udc/gadget/lun#/",
            "SW USB UDC #"), new LogicalUnitDefinition(
            "/sys/devices/platform/usb20_otg/gadget/lun#/", "USB20 OTG #"
    ), new LogicalUnitDefinition(
            "/sys/devices/platform/musb-ux500.0/musb-hdrc/gadget/lun#/",
            "UX500 #"), new LogicalUnitDefinition(
            "/sys/devices/platform/sw_usb_udc/gadget/lun#/",
            "SW USB UDC #"), new LogicalUnitDefinition(
            "/sys/devices/platform/mali_dev.#/", "MALI DEV #"
    ), new LogicalUnitDefinition(
            "/sys/devices/platform/dwc_otg.0/gadget/lun#/", "DWC OTG #"
    ), new LogicalUnitDefinition(
            "/sys/devices/platform/mv-udc/gadget/lun#/", "MV UDC #"
    ), new LogicalUnitDefinition(
            "/sys/devices/hisik3-usb-otg/gadget/lun#/", "hisek3 #"
    ), new LogicalUnitDefinition(
            "/sys/devices/pci0000:00/0000:00:02.3/gadget/lun#/",
            "PCI USB #"), new LogicalUnitDefinition(
            "/sys/devices/soc.0/f9200000.ssusb/f9200000.dwc3/gadget/lun#/",
            "DWC3 #"), new LogicalUnitDefinition(
            "/sys/devices/gadget/<NULL>-lun#/", "<NULL> #"
    ), new LogicalUnitDefinition(
            "/sys/devices/gadget/lun#/", "Gadget #"
    ), new LogicalUnitDefinition(
            "/sys/class/android_usb/android#/f_mass_storage/lun/",
            "Mass Storage #"), new LogicalUnitDefinition(
            "/sys/devices/virtual/android_usb/android#/f_mass_storage/lun_ex/",
            "F Mass Storage EX #"), new LogicalUnitDefinition(
            "/sys/devices/virtual/android_usb/android#/f_mass_storage/lun/",
            "F Mass Storage #"), new LogicalUnitDefinition(
            "/sys/devices/virtual/android_usb/android0/f_mass_storage/lun#/",
            "F Mass Storage #")
    };

    /**
     * Holds one Reference across all discover calls so the shell's count stays above zero. With a
     * reference-counted Instance such as RecreatableInstance, the probes then share one shell
     * instead of creating and destroying one per definition.
     */
    public static LogicalUnit[] listAll(Instance<RootShell> hostedShell) {
        Reference<RootShell> shell = hostedShell.acquire();
        try {
            ArrayList<LogicalUnit> luns = new ArrayList<>();

            for (LogicalUnitDefinition definition : DEFINITIONS) {
                definition.discover(hostedShell, luns);
            }

            return luns.toArray(new LogicalUnit[luns.size()]);
        } finally {
            shell.destroy();
        }
    }

    /**
     * Each subscription reruns the whole discovery on the subscribing thread against
     * RootShell.instance, then emits each unit in discovery order and completes.
     */
    public static Observable<LogicalUnit> observeAll() {
        return Observable.create(new Observable.OnSubscribe<LogicalUnit>() {
            @Override
            public final void call(Subscriber<? super LogicalUnit> subscriber) {
                Reference<RootShell> shell = RootShell.instance.acquire();
                try {
                    ArrayList<LogicalUnit> luns = new ArrayList<>();

                    for (LogicalUnitDefinition definition : DEFINITIONS) {
                        definition.discover(RootShell.instance, luns);
                    }

                    for (LogicalUnit lun : luns) {
                        subscriber.onNext(lun);
                    }

                    subscriber.onCompleted();
                } finally {
                    shell.destroy();
                }

            }
        });
    }
}
