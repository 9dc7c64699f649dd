/*
 * Produces a plain-text diagnostic report on a background thread, then on the UI thread stores it
 * in the activity's supportInformation and calls onGenerated. generateInformation writes named
 * sections into one TextWriter: app details, Build fields, every shared preference, then root-only
 * probes, then the app log. The root probes share one acquired RootShell reference, released in a
 * finally block. Without root, a short "Root" section stands in for them. Any other exception cuts
 * the report short and appends the exception text.
 */
package com.rentanex.drivedroid.ui;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import com.rentanex.drivedroid.CommandException;
import com.rentanex.drivedroid.DLog;
import com.rentanex.drivedroid.DPackage;
import com.rentanex.drivedroid.LogicalUnit;
import com.rentanex.drivedroid.Reference;
import com.rentanex.drivedroid.RootNotAvailableException;
import com.rentanex.drivedroid.RootShell;
import com.rentanex.drivedroid.TextWriter;
import com.rentanex.drivedroid.usb.UsbMode;
import com.rentanex.drivedroid.usb.UsbSystem;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Map;
import java.util.Scanner;

class SupportInfoTask extends AsyncTask<PlaceholderParams, PlaceholderParams, String> {

	private SupportActivity activity;

	SupportInfoTask(SupportActivity supportActivity) {
		this.activity = supportActivity;
	}

	@Override
	protected String doInBackground(PlaceholderParams... params) {
		return generateInformation();
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread, so the activity's fields can be written here; the string must be
		// set before onGenerated, which may send at once.
		activity.supportInformation = result;
		activity.onGenerated();
	}

    private String generateInformation() {
        final TextWriter writer = new TextWriter();

        try {
            // The log string is taken before any step below runs, so messages logged while
            // building the report do not appear in the Log section.
            String log = DLog.getLog();

            writer.openSection("DriveDroid information");
            writer.printLabeled("Namespace", activity.getApplicationContext().getPackageName());
            writer.printLabeled("Version", new DPackage(activity).getVersionName());
            writer.closeSection();

            writer.openSection("System information");

            writer.printLabeled("ID", Build.ID);
            writer.printLabeled("Type", Build.TYPE);
            writer.printLabeled("Board", Build.BOARD);
            writer.printLabeled("Bootloader", Build.BOOTLOADER);
            writer.printLabeled("Hardware", Build.HARDWARE);
            writer.printLabeled("Brand", Build.BRAND);
            writer.printLabeled("Manufacturer", Build.MANUFACTURER);
            writer.printLabeled("Device", Build.DEVICE);
            writer.printLabeled("Model", Build.MODEL);
            writer.printLabeled("Product", Build.PRODUCT);
            writer.printLabeled("Display", Build.DISPLAY);
            writer.printLabeled("Version codename", Build.VERSION.CODENAME);
            writer.printLabeled("Version incremental", Build.VERSION.INCREMENTAL);
            writer.printLabeled("Version release", Build.VERSION.RELEASE);
            writer.printLabeled("Version SDK_INT", Build.VERSION.SDK_INT);

            writer.closeSection();

            writer.openSection("Preferences");
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // Writes every stored preference with its key, in whatever order the map returns them.
            for (Map.Entry<String, ?> pref : prefs.getAll().entrySet()) {
                writer.printLabeled(pref.getKey(), pref.getValue());
            }
            writer.closeSection();

            try {
                Reference<RootShell> ref = RootShell.instance.acquire();
                try {
                    // Hands the acquired shell to the writer ahead of the printCommand calls that
                    // follow.
                    writer.shellRef = ref;

                    writer.printCommand("getprop ro.build.host");
                    writer.printCommand("getprop ro.modversion");

                    final String[] commands = {
                            "cat", "grep", "readlink", "find", "getprop", "setprop", "zcat", "fdisk", "dd",
                            "mkfs.ext2", "mkfs.vfat"
                    };

                    StringBuilder found = new StringBuilder();
                    StringBuilder notfound = new StringBuilder();

                    for (int i = 0; i < commands.length; ++i) {
                        String cmd = commands[i];
                        // "command -v" exits with 0 only when the name resolves; each name goes to
                        // found or notfound with a leading space, giving for example " cat grep
                        // readlink".
                        if (ref.get().runCommand("command -v " + cmd).exitCode == 0)
                            found.append(" " + cmd);
                        else
                            notfound.append(" " + cmd);
                    }

                    writer.openSection("Commands");

                    writer.printLabeled("Found", found);
                    writer.printLabeled("Not found", notfound);

                    writer.closeSection();

                    writer.openSection("Rom information");
                    writer.printCommand("cat /proc/version");
                    writer.printCommand("cat /sys/class/android_usb/f_mass_storage/inquiry_string");
                    writer.closeSection();

                    writer.openSection("USB Systems");

                    UsbSystem.Definition[] definitions = UsbSystem.definitions;
                    for (int i = 0; i < definitions.length; ++i) {
                        UsbSystem.Definition d = definitions[i];
                        writer.openSection(d.getName());

                        int prio = d.getSupportLevel();
                        writer.printLabeled("Priority", prio);
                        // Only definitions with a positive support level get a system created,
                        // their modes listed and diagnostics printed; others show just their
                        // priority.
                        if (prio > 0) {
                            UsbSystem system = d.createSystem();

                            writer.openSection("Modes");
                            UsbMode[] modes = system.getModes();
                            for (UsbMode mode : modes)
                                writer.line(mode.toString());
                            writer.closeSection();
                            d.printDiagnostics(writer);
                        }

                        writer.closeSection();
                    }

                    writer.closeSection();

                    writer.openSection("Detected LUNs");
                    for (LogicalUnit lun : LogicalUnit.listAll(RootShell.instance)) {
                        writer.openSection("LUN " + lun.getTitle());
                        writer.printLabeled("Path", lun.getPath());
                        // Each LUN property is read in its own try block, so a failing command
                        // records "(failed: ...)" for that property and the rest are still
                        // printed; a null support object prints "(not supported)".
                        try {
                            writer.printLabeled("File", lun.readHostedImage());
                        } catch (CommandException e) {
                            writer.printLabeled("File", "(failed: " + e.getMessage() + ")");
                        }
                        try {
                            writer.printLabeled("Cdrom", lun.cdromSupport != null ? Boolean.toString(lun.cdromSupport.isCdromActive()) : "(not supported)");
                        } catch (CommandException e) {
                            writer.printLabeled("Cdrom", "(failed: " + e.getMessage() + ")");
                        }
                        try {
                            writer.printLabeled("ReadOnly", lun.readOnlySupport != null ? Boolean.toString(lun.readOnlySupport.isReadOnly()) : "(not supported)");
                        } catch (CommandException e) {
                            writer.printLabeled("ReadOnly", "(failed: " + e.getMessage() + ")");
                        }
                        File f = new File(lun.getPath());
                        // grep with the pattern "." prints every non-empty line of each file in
                        // the LUN directory; with several files given, each line is prefixed by
                        // its file name.
                        writer.printCommand("grep . " + f.getAbsolutePath() + "/*");
                        writer.closeSection();
                    }
                    writer.closeSection();

                    writer.openSection("Possible luns in /sys");
                    // PathCollectingFilter accepts everything, so every directory under /sys that
                    // is not a link is entered, and each file named "file" is written with its
                    // resolved path.
                    walkFiles(new File("/sys"), new PathCollectingFilter(writer));
                    writer.closeSection();

                    writer.openSection("USB related init properties");
                    // The combined output of all matching init rc files is scanned line by line
                    // below.
                    final RootShell.Result fullFile = ref.get().runCommand("cat /init*.rc");
                    final Scanner sc = new Scanner(fullFile.output);
                    // Copies each "on property:" line mentioning usb together with its indented
                    // body. The body ends at the first line that starts with neither a space nor a
                    // tab.
                    // The line that ends a body is looked at again, as it may start the next block.
                    String next = null;
                    // Example: for "on property:sys.usb.config=mtp", "    write x 1", "on boot",
                    // the first two lines are copied and a line break is written; "on boot" is
                    // kept in next, fails the test and is dropped.
                    while (next != null || sc.hasNextLine()) {
                        String s = next != null ? next : sc.nextLine();
                        next = null;
                        if (s.startsWith("on property:") && s.contains("usb")) {
                            writer.line(s);
                            inner:
                            while (sc.hasNextLine()) {
                                s = sc.nextLine();
                                if (!s.startsWith(" ") && !s.startsWith("\t")) {
                                    writer.newline();
                                    next = s;
                                    break inner;
                                }
                                writer.line(s);
                            }
                        }
                    }
                    writer.closeSection();
                } finally {
                    // Released even when a step above throws, so the shell reference is not left
                    // held.
                    ref.destroy();
                }
            } catch (RootNotAvailableException e) {
                // Reached when no root shell can be acquired; only the root-dependent sections are
                // skipped, and the Log section below is still written.
                writer.openSection("Root");
                writer.line("Root is not available");
                writer.closeSection();
            }
            writer.openSection("Log");
            writer.line(log);
            writer.closeSection();
        } catch (Exception e) {
            // Resets indentation and line-start state, so the exception text starts on a fresh
            // line at column zero instead of inside whichever section was open when the failure
            // happened.
            writer.indent = 0;
            writer.atLineStart = true;
            writer.newline();
            writer.line(e.toString());
        }
        // After a failure the returned text keeps everything written before the exception,
        // followed by the exception line.
        return writer.toString();
    }

    /**
     * Returns true if the file's canonical path differs from its absolute path,
     * or if the canonical path cannot be determined.
     */
    private static boolean isSymlink(File f) {
        try {
            return !f.getCanonicalPath().equals(f.getAbsolutePath());
        } catch (IOException io) {
            // Unresolvable paths are treated as links so they are not descended into.
            return true;
        }
    }

    /**
     * Walks the tree of files starting from root, passing each file to the filter.
     * Directories are only entered when the filter accepts them and they are not links.
     */
    private void walkFiles(File root, FileFilter fileFilter) {
        // The filter sees every file, links included, before these checks; a directory is entered
        // only when accept returns true and it is not a link, so links are never followed.
        if (fileFilter.accept(root) && root.isDirectory() && !isSymlink(root)) {
            File[] listing = root.listFiles();
            // An exception from one entry's subtree is swallowed, so the walk goes on with the
            // remaining siblings.
            for (File f : listing)
                try { walkFiles(f, fileFilter); } catch (Exception swallow) { }
        }
    }
}
