/*
 * Hosts disk images on the device's USB logical units and later restores them, as queued intent
 * work started by startHostImage or by a RESTORE intent. hostImage saves the prior USB system and
 * mode, plus a per-LUN marker, in the default shared preferences. It then switches the mode if
 * needed and configures and mounts the image. restoreLun undoes one LUN, and once no other LUN
 * keeps saved state, restoreUsbState switches back to the saved mode. Progress and errors show in
 * one notification per LUN, and success is announced by the local IMAGE_HOSTED and RESTORED
 * broadcasts.
 */
package com.rentanex.drivedroid;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.rentanex.drivedroid.usb.UsbMode;
import com.rentanex.drivedroid.usb.UsbModes;
import com.rentanex.drivedroid.usb.UsbSystem;
import com.rentanex.drivedroid.usb.UsbSystem.UsbModeException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UsbService extends IntentService {
	
	/**
	 * Because it is static, a lock acquired during hosting can still be released by the instance
	 * that later handles RESTORE, even though IntentService stops itself between requests.
	 */
	private static PowerManager.WakeLock wakeLock;
	private LocalBroadcastManager localBroadcastManager;
	private PowerManager powerManager;
	
	public UsbService() { 
		super("UsbService");
	}

	/**
	 * Queues a HOST_IMAGE request. The extra keys must match the ones read in onHandleIntent,
	 * where a missing logicalunit defaults to LUN 0 and missing flags default to false.
	 */
	public static final void startHostImage(Context context, String system, String mode, int logicalUnit, boolean readOnly, boolean cdrom, String file) {
		context.startService(new Intent(context, UsbService.class).setAction("HOST_IMAGE")
				.putExtra("system", system)
				.putExtra("mode", mode)
				.putExtra("logicalunit", logicalUnit)
				.putExtra("readonly", readOnly)
				.putExtra("cdrom", cdrom)
				.putExtra("file", file));
	}
	
	private NotificationManager getNotificationManager() {
		return (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	}
	
	/**
	 * Interruption is swallowed. This runs after each handled request, so the next queued intent
	 * waits half a second.
	 */
	private static void pauseHalfSecond() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			// do nothing
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// The lock is created once per process and reused by later service instances. A partial
		// lock keeps the CPU running while the screen may be off.
		if (wakeLock == null)
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "drivedroid_usb");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		DLog.log("UsbService received intent: " + intent.toString());
		// Actions other than HOST_IMAGE and RESTORE are logged and otherwise ignored.
		if ("HOST_IMAGE".equals(intent.getAction())) {
			hostImage(intent.getStringExtra("system"), intent.getStringExtra("mode"), intent.getIntExtra("logicalunit", 0), intent.getBooleanExtra("readonly", false), intent.getBooleanExtra("cdrom", false), intent.getStringExtra("file"));
			pauseHalfSecond();
		} else if ("RESTORE".equals(intent.getAction())) {
			int lunNumber = intent.getIntExtra("logicalunit", 0);
			DLog.info("UsbService received request to restore LUN " + lunNumber + "...");
			// Restoring ends a hosting session, so the lock from hostImage is released first,
			// before the restore itself can fail.
			if (wakeLock != null && wakeLock.isHeld()) {
				DLog.info("Releasing wakelock...");
				wakeLock.release();
			}
			
			Notification.Builder builder = new Notification.Builder(this);
			builder.setOngoing(true).setTicker("Restoring USB state...").setProgress(0, 0, true);
			// Adding the LUN number to the current time gives each PendingIntent its own request
			// code, even when several are created in the same millisecond.
			builder.setContentTitle("Hosting image on USB").setContentText("Restoring USB state...")
					.setContentIntent(PendingIntent.getActivity(this, (int) System.currentTimeMillis() + lunNumber, new Intent(this, MainActivity.class), 0))
					.setSmallIcon(R.drawable.ic_notify_host);
			showLunNotification(lunNumber, builder);
			
			// The reference is released in the finally below, even when a catch breaks out of the
			// labeled block.
			Reference<RootShell> rootShellRef = RootShell.instance.acquire();
			// Breaking out of this block on failure skips cancelling the notification and the
			// RESTORED broadcast. That leaves a failure notification whose tap sends RESTORE for
			// the same LUN again.
			restore: {
				try {
					restoreLun(lunNumber);
				} catch (LogicalUnitException e) {
					DLog.logException("Error restoring USB", e);
					builder.setProgress(0, 0, false);
					builder.setContentTitle("Hosting image on USB").setContentText("Drive is in use by the PC.")
							.setTicker("Failed to restore USB state: the drive is in use by the PC")
							.setContentIntent(PendingIntent.getService(this, (int) System.currentTimeMillis() + lunNumber, new Intent(this, UsbService.class).setAction("RESTORE").putExtra("logicalunit", lunNumber), 0));
					showLunNotification(lunNumber, builder);
					break restore;
				} catch (UsbModeException e) {
					DLog.logException("Error restoring USB", e);
					builder.setProgress(0, 0, false);
					builder.setContentTitle("Hosting image on USB").setContentText("Could not switch USB mode.")
							.setTicker("Failed to restore USB state.")
							.setContentIntent(PendingIntent.getService(this, (int) System.currentTimeMillis() + lunNumber, new Intent(this, UsbService.class).setAction("RESTORE").putExtra("logicalunit", lunNumber), 0));
					showLunNotification(lunNumber, builder);
					break restore;
				} finally {
					rootShellRef.destroy();
				}
				
				DLog.debug("Cancel notification for LUN " + lunNumber + ".");
				// Uses the same id as showLunNotification, so only this LUN's notification is
				// removed.
				getNotificationManager().cancel(lunNumber + 500);
				DLog.info("UsbService handled request to restore LUN " + lunNumber + ".");
				localBroadcastManager.sendBroadcast(new Intent().setAction("RESTORED"));
			}
			
			pauseHalfSecond();
		}
	}
	
	/**
	 * The notification id is the LUN number plus 500, so LUN 2 uses 502. Host and restore updates
	 * for one LUN therefore replace each other, while different LUNs get separate notifications.
	 */
	private void showLunNotification(int lunNumber, Notification.Builder builder) {
		Notification notification = builder.getNotification();
		DLog.debug("Notification for LUN " + lunNumber + ": " + notification);
		getNotificationManager().notify(lunNumber + 500, notification);
	}

	/**
	 * Every failure path releases the wake lock and either returns or rethrows without sending
	 * IMAGE_HOSTED. Only a completed mount reaches the broadcast at the end.
	 */
	private void hostImage(String system, String mode, final int lunNumber, boolean readOnly, boolean cdrom, String image) {
		Preferences sharedPreferences = new Preferences(this);
		UsbSystem.Definition definition = UsbSystem.findDefinition(system);
		UsbMode usbMode = UsbModes.fromConfigString(mode);
		
		DLog.info("UsbSystem received request to host image: " + system + "; " + mode + "; " + lunNumber + "; " + readOnly + "; " + cdrom + "; " + image);
		
		Notification.Builder builder = new Notification.Builder(this);

		builder.setOngoing(true).setTicker("Hosting image on USB...").setProgress(0, 0, true);
		// Tapping the ongoing notification sends RESTORE for this LUN, which is how a hosted image
		// is later undone.
		builder.setContentTitle("Hosting image on USB").setContentText("Hosting " + (new File(image)).getName() + "...")
				.setContentIntent(PendingIntent.getService(this, (int) System.currentTimeMillis() + lunNumber, new Intent(this, UsbService.class).setAction("RESTORE").putExtra("logicalunit", lunNumber), 0))
				.setSmallIcon(R.drawable.ic_notify_host);	
		
		showLunNotification(lunNumber, builder);

		// Clearing the ticker stops the later progress updates from showing the status-bar text
		// again.
		builder.setTicker(null);
		Reference<RootShell> rootShellReference = RootShell.instance.acquire();
		List<Exception> warnings = new ArrayList<Exception>();
		// The lock is taken only when the keep-wakelock preference is on and it is not already
		// held. The 60,000 ms timeout lets it lapse by itself if no restore or failure releases
		// it.
		if (sharedPreferences.isKeepWakelock() && wakeLock != null && !wakeLock.isHeld()) {
			DLog.info("Acquiring wakelock...");
			wakeLock.acquire(60 * 1000);
		} else
			DLog.info("Not acquiring wakelock.");
		try {
			LogicalUnit[] logicalUnits = LogicalUnit.listAll(RootShell.instance);
			// lunNumber indexes the listed units directly. An out-of-range number throws, and the
			// general catch below releases the wake lock and rethrows.
			LogicalUnit logicalUnit = logicalUnits[lunNumber];

			UsbSystem usbSystem = definition.createSystem();

			showLunNotification(lunNumber, builder.setContentText("Saving previous state..."));

			// Check if we need to switch mode
			UsbMode currentMode = usbSystem.getCurrentMode();
			// A null mode from fromConfigString means the current mode is kept. The switch is also
			// skipped when both modes already have the same functions.
			boolean switchMode = usbMode != null && !usbMode.hasSameFunctions(currentMode);

			if (switchMode) {
				SharedPreferences sharedPreferencesOld = PreferenceManager.getDefaultSharedPreferences(this);
				// Save current state to sharedPreferences if it doesn't exist yet for this UsbSystem/UsbMode
				DLog.log("Saving state of USB...");
				// If a save exists but names a different system, or a mode other than the current
				// one, it is first rolled back by restoreUsbState. That call removes the saved
				// keys, so the check below then saves the current state again.
				if (sharedPreferencesOld.getString("savedUsbSystem", null) != null) {
					if (!definition.getName().equals(sharedPreferencesOld.getString("savedUsbSystem", null)) ||
							!usbSystem.getCurrentMode().toString().equals(sharedPreferencesOld.getString("savedUsbMode", null))) {

						DLog.log("UsbSystem/UsbMode changes since last state-save. Restoring state before saving.");
						restoreUsbState();
					}
				}

				// Read again because restoreUsbState may just have removed the saved keys.
				sharedPreferencesOld = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor sharedPreferencesEditor = sharedPreferencesOld.edit();
				// Only save UsbSystem/UsbMode if we didn't previously save it (else we might lose the correct state)
				if (sharedPreferencesOld.getString("savedUsbSystem", null) == null) {
					DLog.log("Saving state of UsbSystem/UsbMode.");
					sharedPreferencesEditor.putString("savedUsbSystem", definition.getName());
					sharedPreferencesEditor.putString("savedUsbMode", usbSystem.getCurrentMode().toString());
				}
				sharedPreferencesEditor.commit();
			}
			SharedPreferences sharedPreferencesOld = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferencesOld.edit();

			// Only save the current LUN state if it wasn't already saved before
			// Because we don't know anything about the LUN, we will just save dummy data
			if (!sharedPreferencesOld.getBoolean("savedLun" + lunNumber, false)) {
				DLog.log("Saving state of LUN" + lunNumber + ".");
				sharedPreferencesEditor.putString("savedLun" + lunNumber + "File", "");
				sharedPreferencesEditor.putBoolean("savedLun" + lunNumber + "Cdrom", false);
				sharedPreferencesEditor.putBoolean("savedLun" + lunNumber + "ReadOnly", false);
				sharedPreferencesEditor.putBoolean("savedLun" + lunNumber, true);
			}
			sharedPreferencesEditor.commit();
			logSavedState();
			DLog.log("Saved state of USB.");
			
			showLunNotification(lunNumber, builder.setContentText("Attempting to change image..."));
			// Unlock the current image for write access, so we can change settings
			try {
				// If this eject fails, the method stops before any mode switch, but the state
				// saved above stays in the preferences.
				logicalUnit.setHostedImage("");
			} catch (CommandException e) {
				builder.setAutoCancel(true).setOngoing(false).setProgress(0, 0, false).setContentText("Failed to unlock current image. It might be in use.");
				showLunNotification(lunNumber, builder);
				if (wakeLock != null && wakeLock.isHeld())
					wakeLock.release();
				return;
			}


			// Switch to the desired system and mode
			if (switchMode)
				usbSystem.setMode(usbMode);

			// Mount the cdrom parameter if it is supported
			if (logicalUnit.cdromSupport != null) {
				// Records in the app preferences whether this LUN supports cdrom switching.
				sharedPreferences.setCdromSwitching(true);
				try {
					logicalUnit.cdromSupport.setCdromActive(cdrom);
				} catch (CommandException e) {
					// Failures setting cdrom or read-only do not stop hosting. They are collected
					// and shown as a toast only after the image mounts.
					warnings.add(e);
				}
			} else
				sharedPreferences.setCdromSwitching(false);
			// Mount in read-only mode or not if supported
			if (logicalUnit.readOnlySupport != null) {
				try {
					logicalUnit.readOnlySupport.setReadOnly(readOnly);
				} catch (CommandException e) {
					warnings.add(e);
				}
			}

			// Mount the image
			File file = new File(image);
			// A path under the emulated storage target is mapped to its source path before being
			// handed to the logical unit.
			file = Utils.rewriteEmulatedPath(file);
			try {
				logicalUnit.setHostedImage(file.getAbsolutePath());
			} catch (CommandException e) {
				// Known exit codes get their own messages, and any other code is shown as a
				// number. For example, exit code 5 gives "Failed to host image. (Error 5)".
				int result = e.result.exitCode;
				String msg;
				if (result == -16)
					msg = "Failed to eject currently hosting image.";
				else if (result == -525)
					msg = "Image is too small to host. Try to resize the image to at least 600KB.";
				else if (result == -22)
					msg = "Image is not readable by kernel.";
				else
					msg = "Failed to host image. (Error " + result + ")";
				builder.setAutoCancel(true).setOngoing(false).setProgress(0, 0, false).setContentText(msg);
				showLunNotification(lunNumber, builder);
				if (wakeLock != null && wakeLock.isHeld())
					wakeLock.release();
				return;
			}

			// Show any warnings
			if (warnings.size() > 0) {
				StringBuilder warningBuilder = new StringBuilder();
				for (Exception ex : warnings)
					warningBuilder.append("Warning: " + ex.getMessage() + "\n");
				Toast.makeText(this, warningBuilder.toString(), Toast.LENGTH_LONG).show();
			}

			// On success the notification stays ongoing, keeps its RESTORE tap action and drops
			// its progress bar.
			showLunNotification(lunNumber, builder.setProgress(0, 0, false).setContentText("Hosting " + (new File(image)).getName() + " on " + logicalUnit.getTitle() + "."));	
		} catch (UsbModeException e) {
			showLunNotification(lunNumber, builder.setAutoCancel(true).setOngoing(false).setProgress(0, 0, false).setContentText("Failed to change USB mode."));
			e.printStackTrace();
			if (wakeLock != null && wakeLock.isHeld())
				wakeLock.release();
			// Nothing was hosted, so IMAGE_HOSTED is not sent.
			return;
		} catch (Exception e) {
			// Any other exception, such as an out-of-range LUN index, releases the wake lock and
			// propagates. The finally still releases the root shell reference.
			if (wakeLock != null && wakeLock.isHeld())
				wakeLock.release();
			throw e;
		} finally {
			rootShellReference.destroy();
		}

		DLog.info("UsbSystem handled request to host image.");
		localBroadcastManager.sendBroadcast(new Intent().setAction("IMAGE_HOSTED"));

	}

	/**
	 * Throws LogicalUnitException only when ejecting fails. Failures restoring cdrom, read-only or
	 * the saved file become toast warnings, and the LUN's saved keys are still removed.
	 */
	private void restoreLun(int number) throws LogicalUnitException, UsbModeException {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		logSavedState();
		
		List<Exception> warnings = new ArrayList<Exception>();
		LogicalUnit[] luns = LogicalUnit.listAll(RootShell.instance);
		LogicalUnit thisLun= luns[number];
		// A LUN without the saved flag is left as it is, but the USB mode may still be restored
		// below.
		if (sharedPreferences.getBoolean("savedLun" + number, false)) {
			DLog.log("Restoring state of LUN " + number + "...");
			try {
				thisLun.setHostedImage("");
			} catch (CommandException e) {
				throw new LogicalUnitException("Failed to unlock current image.");
			}
			if (thisLun.cdromSupport != null) {
				try {
					thisLun.cdromSupport.setCdromActive(sharedPreferences.getBoolean("savedLun" + number + "Cdrom", false));
				} catch (CommandException e) {
					warnings.add(e);
				}
			}
			if (thisLun.readOnlySupport != null) {
				try {
					thisLun.readOnlySupport.setReadOnly(sharedPreferences.getBoolean("savedLun" + number + "ReadOnly", false));
				} catch (CommandException e) {
					warnings.add(e);
				}
			}
			try {
				thisLun.setHostedImage(sharedPreferences.getString("savedLun" + number + "File", null));
			} catch (CommandException e) {
				warnings.add(e);
			}
			editor.remove("savedLun" + number);
			editor.remove("savedLun" + number + "File");
			editor.remove("savedLun" + number + "Cdrom");
			editor.remove("savedLun" + number + "ReadOnly");
			if (warnings.size() > 0) {
				StringBuilder warningBuilder = new StringBuilder();
				for (Exception ex : warnings) {
					DLog.logException("Warning while restoring usb state", ex);
					warningBuilder.append("Warning: " + ex.getMessage() + "\n");
				}
				Toast.makeText(this, warningBuilder.toString(), Toast.LENGTH_LONG).show();
			}
			DLog.log("Restored state of LUN " + number + ".");
		} else
			DLog.log("Not restoring state of LUN " +  number + ": it has not saved state.");
		// Committed before the other LUNs are checked, so removing this LUN's keys is persisted
		// even if restoreUsbState then throws.
		editor.commit();
		logSavedState();
        
		// If no other LUN has saved state, restore the USB mode
		boolean noLunsInUse = true;
		// For example, restoring LUN 0 while savedLun1 is true leaves the USB mode alone.
		// Restoring LUN 1 afterwards finds no other flag and restores the mode. Only indexes of
		// listed units are checked.
		for (int i = 0; i < luns.length; i++) {
			if (i == number) continue;
			if (sharedPreferences.getBoolean("savedLun" + i, false)) {
				noLunsInUse = false;
				break;
			}
		}
		if (noLunsInUse) {
			DLog.log("No other LUN is being used. Restore USB state...");
			restoreUsbState();
		} else
			DLog.log("Another LUN is still being used. Not restoring USB state.");
		logSavedState();
	}

	/**
	 * The saved system and mode keys are removed and committed before switching, so each saved
	 * state is used at most once, whether or not setMode succeeds.
	 */
	private void restoreUsbState() throws UsbModeException {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String defSystem = sharedPreferences.getString("savedUsbSystem", null);
        String defMode = sharedPreferences.getString("savedUsbMode", null);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("savedUsbSystem");
        editor.remove("savedUsbMode");
        editor.commit();
        // Both keys must be present; if either one is missing, no mode is switched.
        if (defSystem != null && defMode != null) {
			DLog.log("Restoring state of USB...");
			DLog.log("Using USB system '" + defSystem + "' to restore.");
        	UsbSystem usbSystem = UsbSystem.createSystem(defSystem);
        	UsbMode originalUsbMode = usbSystem.parseMode(defMode);
			if (originalUsbMode == null) {
				DLog.warn("savedUsbMode was not recognized. Assuming it is mtp.");
				originalUsbMode = UsbModes.mediaTransfer;
			}
        	try {
				DLog.log("Restoring USB mode to " + defMode + " (" + originalUsbMode + ")...");
        		usbSystem.setMode(originalUsbMode);
        	} catch (UsbModeException ex) {
				DLog.error("Error restoring USB state");
        		// A failed switch is rethrown unless the saved mode has the same functions as
        		// UsbModes.none, in which case it is logged and ignored.
        		if (!originalUsbMode.hasSameFunctions(UsbModes.none))
        			throw ex;

				DLog.log("Failed to restore USB mode to '" + originalUsbMode + "' (" + originalUsbMode + "), but it's None and it's usually not possible to change to None, so just ignore it.");
        	}
        	DLog.log("Restored state of USB.");
        } else {
			DLog.log("Not restoring USB state, because saved state was not available.");
		}
	}

	private void logSavedState() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        DLog.log("Current saved state:");
        DLog.log("  UsbSystem: " + sharedPreferences.getString("savedUsbSystem", null));
        DLog.log("  UsbMode: " + sharedPreferences.getString("savedUsbMode", null));

		// Checks the fixed LUN slots 0 to 7, whatever the actual number of logical units.
		for (int i = 0; i < 8; i++) {
			if (sharedPreferences.getBoolean("savedLun" + i, false)) {
				DLog.log("  LUN" + i + ": " + sharedPreferences.getString("savedLun" + i + "File", null)
						+ "; " + sharedPreferences.getBoolean("savedLun" + i + "Cdrom", false)
						+ "; " + sharedPreferences.getBoolean("savedLun" + i + "ReadOnly", false));
			}
		}
	}

}
