/*
 * Finds the USB mass-storage logical units exposed under sysfs, and reads or changes them through
 * a shared root shell. getLogicalUnits walks a fixed table of path patterns, probing numbered
 * directories until one has no readable file entry. It then attaches optional read-only and CD-ROM
 * controls to each unit. Each operation acquires a shell reference, runs cat or echo on a sysfs
 * entry and releases the reference in a finally block.
 */
package com.rentanex.drivedroid.core;

import com.rentanex.drivedroid.Instance;
import com.rentanex.drivedroid.Reference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class LogicalUnit {

	/**
	 * Each # becomes the probe index in the path and the index plus one in the title. For example,
	 * /sys/devices/gadget/lun#/ at index 0 gives /sys/devices/gadget/lun0/, titled Gadget 1. Order
	 * matters, because a directory already found by an earlier pattern ends a later pattern's
	 * scan.
	 */
	static LogicalUnitDefinition[] definitions = new LogicalUnitDefinition[] {
			new LogicalUnitDefinition("/sys/devices/platform/s3c-usbgadget/gadget/lun#/", "S3C #"),
			new LogicalUnitDefinition("/sys/devices/platform/s3c-hsotg/gadget/lun#/", "S3C HSOTG #"),
			new LogicalUnitDefinition("/sys/devices/platform/usb_mass_storage/lun#/", "USB Mass Storage #"),
			new LogicalUnitDefinition("/sys/devices/platform/omap/musb-omap2430/musb-hdrc/gadget/lun#/",
					"MUSB-OMAP #"),
			new LogicalUnitDefinition("/sys/devices/platform/fsl-tegra-udc/gadget/lun#/", "FSL Tegra UDC #"),
			new LogicalUnitDefinition("/sys/devices/platform/msm_hsusb/gadget/lun#/", "MSM HSUSB #"),
			new LogicalUnitDefinition("/sys/devices/platform/msm_otg/msm_hsusb/gadget/lun#/", "MSM HSUSB #"),
			new LogicalUnitDefinition("/sys/devices/platform/mt_usb/gadget/lun#/", "MT USB #"),
			new LogicalUnitDefinition("/sys/devices/lm-2/gadget/lun#/", "LM-2 #"),
			new LogicalUnitDefinition("/sys/devices/platform/tegra-udc.0/gadget/lun#/", "Terga-UDC #"),
			new LogicalUnitDefinition("/sys/devices/platform/sw_usb_udc/gadget/lun#/", "SW USB UDC #"),
			new LogicalUnitDefinition("/sys/devices/platform/usb20_otg/gadget/lun#/", "USB20 OTG #"),
			new LogicalUnitDefinition("/sys/devices/platform/musb-ux500.0/musb-hdrc/gadget/lun#/", "UX500 #"),
			new LogicalUnitDefinition("/sys/devices/platform/sw_usb_udc/gadget/lun#/", "SW USB UDC #"),
			new LogicalUnitDefinition("/sys/devices/platform/mali_dev.#/", "MALI DEV #"),
			new LogicalUnitDefinition("/sys/devices/hisik3-usb-otg/gadget/lun#/", "hisek3 #"),
			new LogicalUnitDefinition("/sys/devices/pci0000:00/0000:00:02.3/gadget/lun#/", "PCI USB #"),
			new LogicalUnitDefinition("/sys/devices/gadget/<NULL>-lun#/", "<NULL> #"),
			new LogicalUnitDefinition("/sys/devices/gadget/lun#/", "Gadget #"),

			new LogicalUnitDefinition("/sys/class/android_usb/android#/f_mass_storage/lun/", "Mass Storage #"),
			new LogicalUnitDefinition("/sys/devices/virtual/android_usb/android#/f_mass_storage/lun_ex/",
					"F Mass Storage EX #"),
			new LogicalUnitDefinition("/sys/devices/virtual/android_usb/android#/f_mass_storage/lun/",
					"F Mass Storage #"),
			new LogicalUnitDefinition("/sys/devices/virtual/android_usb/android0/f_mass_storage/lun#/",
					"F Mass Storage #"), };

	private String title;
	/**
	 * Directory path ending in a slash; the file, ro and cdrom entries are formed by appending to
	 * it.
	 */
	private String lunPath;
	private String filePath;
	/**
	 * Zero-based probe index, compared with the shared cdrom_index entry.
	 */
	private int index;
	public Instance<RootShell> root;
	/**
	 * Output of the last successful getFile; null until the first read.
	 */
	private String cachedFile;

	public LogicalUnit(String title, String lunPath, String filePath, int index, Instance<RootShell> root) {
		this.title = title;
		this.lunPath = lunPath;
		this.filePath = filePath;
		this.index = index;
		this.root = root;
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return lunPath;
	}

	// Retries the command up to 10 times until it exits with code 0
	private static RootShell.Result tryExecute(Reference<RootShell> root, String command) {
		// Sleeps 100 ms after each failure and returns the last result even if all ten attempts
		// failed, so callers must still check exitCode. An interrupt only cuts that sleep short.
		RootShell.Result result = null;
		for (int i = 0; i < 10; ++i) {
			result = root.get().execute(command);
			if (result.exitCode == 0)
				break;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		return result;
	}

	// Single-quotes a value for the root shell so it is passed literally
	private static String shellQuote(String value) {
		// Each embedded quote closes the quoting, adds an escaped quote and reopens it: it's
		// becomes 'it'\''s'.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	private static boolean fileExists(Instance<RootShell> root, String filePath) {
		Reference<RootShell> ref = root.acquire();
		try {
			// Only the exit code decides. Through tryExecute, a missing path is tried ten times
			// before false is returned.
			RootShell.Result result = tryExecute(ref, "ls \"" + filePath + "\" 2>&1");
			if (result.exitCode == 0)
				return true;
			else
				return false;
		} finally {
			ref.destroy();
		}
	}

	public String getFile() {
		Reference<RootShell> ref = root.acquire();
		try {
			// A failed read throws instead of returning partial output; a success also refreshes
			// the cache used by getCachedFile.
			RootShell.Result result = tryExecute(ref, "cat \"" + filePath + "\"");
			if (result.exitCode != 0)
				throw new RuntimeException("LogicalUnit.getFile failed to cat '" + filePath + "'");
			cachedFile = result.output;
			return result.output;
		} finally {
			ref.destroy();
		}
	}

	public String getCachedFile() {
		return cachedFile == null ? getFile() : cachedFile;
	}

	public void setFile(String path) throws LogicalUnitException {
		Reference<RootShell> ref = root.acquire();
		try {
			boolean success = false;
			// Up to five rounds, each of up to ten tryExecute attempts, so a busy unit may be
			// written up to fifty times before the method gives up.
			for (int i = 0; i < 5 && !success; ++i) {
				RootShell.Result result = tryExecute(ref, "echo " + shellQuote(path) + " > \"" + filePath + "\"");

				if (result.exitCode == 0)
					success = true;
				else
					success = false;
			}

			// Rereads only when a cache exists, so getCachedFile cannot return the old path;
			// without a cache, the next call reads fresh anyway.
			if (success && cachedFile != null)
				getFile();

			if (!success)
				throw new LogicalUnitException("Failed to change LUN. It might be in use.");
		} finally {
			ref.destroy();
		}
	}

	public static LogicalUnit[] getLogicalUnits(Instance<RootShell> root) {
		Reference<RootShell> ref = root.acquire();

		try {
			ArrayList<LogicalUnit> luns = new ArrayList<LogicalUnit>();

			// All definitions fill one list, so each definition sees the units found earlier when
			// it checks for duplicates.
			for (LogicalUnitDefinition definition : definitions)
				definition.findLogicalUnits(root, luns);

			return luns.toArray(new LogicalUnit[luns.size()]);
		} finally {
			ref.destroy();
		}
	}

	static class LogicalUnitDefinition {
		public String filePathPattern;
		public String titlePattern;

		public LogicalUnitDefinition(String filePathPattern, String titlePattern) {
			this.filePathPattern = filePathPattern;
			this.titlePattern = titlePattern;
		}

		public void findLogicalUnits(Instance<RootShell> root, ArrayList<LogicalUnit> luns) {
			Reference<RootShell> ref = root.acquire();

			try {
				// Probes index 0, 1, 2 and so on until a file entry cannot be read. A plain
				// execute is used, so a missing entry fails once rather than ten times.
				for (int i = 0;; ++i) {
					String lunPath = filePathPattern.replace("#", Integer.toString(i));
					String filePath = lunPath + "file";

					RootShell.Result r = ref.get().execute("cat \"" + filePath + "\"");

					if (r.exitCode != 0)
						break;

					boolean isFound = false;
					try {
						// Comparing canonical paths spots one sysfs directory reached through two
						// patterns. If canonicalising fails, the duplicate check is skipped and
						// the unit is added.
						String canonicalPath = new File(lunPath).getCanonicalPath();

						for (LogicalUnit unit : luns) {
							if (new File(unit.getPath()).getCanonicalPath().equals(canonicalPath)) {
								isFound = true;
								break;
							}
						}

						if (isFound)
							break;
					} catch (IOException e) {
					}

					String title = titlePattern.replace("#", Integer.toString(i + 1));

					LogicalUnit logicalUnit = new LogicalUnit(title, lunPath, filePath, i, root);
					// A per-unit cdrom entry is preferred over the shared ../cdrom_index; either
					// support field may stay null.
					logicalUnit.readOnlySupport = ReadOnlySupport.detect(logicalUnit);
					logicalUnit.cdromSupport = CdromLunSupport.detect(logicalUnit);
					if (logicalUnit.cdromSupport == null)
						logicalUnit.cdromSupport = CdromIndexSupport.detect(logicalUnit);

					luns.add(logicalUnit);

				}
			} finally {
				ref.destroy();
			}
		}
	}

	public static abstract class CdromSupport {
		public abstract boolean isCdrom();

		public abstract void setCdrom(boolean isCdrom);
	}

	static class CdromLunSupport extends CdromSupport {
		private LogicalUnit logicalUnit;
		private String cdromPath;

		public CdromLunSupport(LogicalUnit logicalUnit, String cdromPath) {
			this.logicalUnit = logicalUnit;
			this.cdromPath = cdromPath;
		}

		public static CdromLunSupport detect(LogicalUnit logicalUnit) {
			String cdromPath = logicalUnit.lunPath + "cdrom";

			if (fileExists(logicalUnit.root, cdromPath))
				return new CdromLunSupport(logicalUnit, cdromPath);
			else
				return null;
		}

		@Override
		public boolean isCdrom() {
			Reference<RootShell> ref = logicalUnit.root.acquire();

			try {
				RootShell.Result result = tryExecute(ref, "cat \"" + cdromPath + "\"");
				if (result.exitCode != 0)
					throw new RuntimeException("Failed to get cdrom state.");
				return "1".equals(result.output);
			} finally {
				ref.destroy();
			}
		}

		@Override
		public void setCdrom(boolean cdrom) {
			Reference<RootShell> ref = logicalUnit.root.acquire();

			try {
				RootShell.Result result = tryExecute(ref, "echo " + (cdrom ? "1" : "0") + " > \"" + cdromPath + "\"");

				if (result.exitCode != 0)
					throw new RuntimeException("Failed to set cdrom status.");
			} finally {
				ref.destroy();
			}
		}
	}

	static class CdromIndexSupport extends CdromSupport {
		private LogicalUnit logicalUnit;
		private String cdromIndexPath;

		public CdromIndexSupport(LogicalUnit logicalUnit, String cdromIndexPath) {
			this.logicalUnit = logicalUnit;
			this.cdromIndexPath = cdromIndexPath;
		}

		public static CdromIndexSupport detect(LogicalUnit logicalUnit) {
			// This entry lives in the parent directory and is shared by the units there. It holds
			// the index of the single unit presented as CD-ROM; for example, unit 2 is a CD-ROM
			// only when the entry reads 2.
			String cdromIndexPath = logicalUnit.lunPath + "../cdrom_index";

			if (fileExists(logicalUnit.root, cdromIndexPath))
				return new CdromIndexSupport(logicalUnit, cdromIndexPath);
			else
				return null;
		}

		@Override
		public boolean isCdrom() {
			Reference<RootShell> ref = logicalUnit.root.acquire();

			try {
				RootShell.Result result = tryExecute(ref, "cat \"" + cdromIndexPath + "\"");
				if (result.exitCode != 0)
					throw new RuntimeException("Failed to get cdrom state.");

				return Integer.toString(logicalUnit.index).equals(result.output);

			} finally {
				ref.destroy();
			}
		}

		@Override
		public void setCdrom(boolean cdrom) {
			Reference<RootShell> ref = logicalUnit.root.acquire();

			try {
				// Enabling writes this unit's index. Disabling writes -1 only if this unit
				// currently holds the index, so clearing one unit never unsets another: with index
				// 2 and the entry at 0, setCdrom(false) writes nothing.
				if (cdrom || isCdrom()) {
					RootShell.Result result = tryExecute(ref, "echo " + (cdrom ? logicalUnit.index : -1) + " > \"" + cdromIndexPath + "\"");

					if (result.exitCode != 0)
						throw new RuntimeException("Failed to set cdrom status.");
				}
			} finally {
				ref.destroy();
			}
		}
	}

	public static class ReadOnlySupport {
		private LogicalUnit logicalUnit;
		private String roPath;

		public ReadOnlySupport(LogicalUnit logicalUnit, String roPath) {
			this.logicalUnit = logicalUnit;
			this.roPath = roPath;
		}

		public static ReadOnlySupport detect(LogicalUnit logicalUnit) {
			String roPath = logicalUnit.lunPath + "ro";

			if (fileExists(logicalUnit.root, roPath))
				return new ReadOnlySupport(logicalUnit, roPath);
			else
				return null;
		}

		public boolean isReadOnly() {
			Reference<RootShell> ref = logicalUnit.root.acquire();
			try {
				RootShell.Result result = tryExecute(ref, "cat \"" + roPath + "\"");
				if (result.exitCode != 0)
					throw new RuntimeException("Failed to get read-only status.");

				return "1".equals(result.output);
			} finally {
				ref.destroy();
			}
		}

		public void setReadOnly(boolean readOnly) {
			Reference<RootShell> ref = logicalUnit.root.acquire();
			try {
				RootShell.Result result = tryExecute(ref,
						"echo " + (readOnly ? "1" : "0") + " > \"" + roPath + "\"");

				if (result.exitCode != 0)
					throw new RuntimeException("Failed to set read-only status.");
			} finally {
				ref.destroy();
			}
		}
	}

	/**
	 * Null when the unit lacks the matching sysfs entry, so callers must check before use.
	 */
	public CdromSupport cdromSupport;
	public ReadOnlySupport readOnlySupport;
}
