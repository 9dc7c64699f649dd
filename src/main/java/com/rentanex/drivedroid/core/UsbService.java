/*
 * Runs requests on an IntentService worker thread to attach a disk image file to a USB
 * mass-storage logical unit and later put that unit back as it was. Callers send HOST_IMAGE
 * intents (through callHostImage) or RESTORE intents; onHandleIntent hands them to hostImage or
 * restore, and each shows progress in a per-LUN notification and ends with a local broadcast.
 * Before changing a unit, hostImage stores its previous file, CD-ROM and read-only flags in
 * default SharedPreferences, plus the previous USB system and mode when it switches mode. restore
 * reads those keys back, removes them, and puts the USB mode back once no other unit still has
 * saved state.
 */
package com.rentanex.drivedroid.core;

import com.rentanex.drivedroid.Reference;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.rentanex.drivedroid.core.usb.UsbMode;
import com.rentanex.drivedroid.core.usb.UsbModes;
import com.rentanex.drivedroid.core.usb.UsbSystem;

import java.io.File;

public class UsbService extends IntentService {
    /**
     * Intent action handled by hostImage; IMAGE_HOSTED is the local broadcast sent when that
     * handling ends, whether or not it succeeded.
     */
    public static final String HOST_IMAGE = "HOST_IMAGE";
    public static final String IMAGE_HOSTED = "IMAGE_HOSTED";

    /**
     * Intent action handled by restore; RESTORED is broadcast only after a restore that threw
     * nothing.
     */
    public static final String RESTORE = "RESTORE";
    public static final String RESTORED = "RESTORED";
    /**
     * Base of the per-LUN notification ids: LUN n uses 500 + n, so LUN 3 gets id 503.
     */
    public static final int USB_NOTIFICATION_ID = 500;

    /**
     * Set at the start of each handled intent, so hostImage and restore need onHandleIntent to
     * have run before they broadcast.
     */
    LocalBroadcastManager localBroadcastManager;

    /**
     * Packs the request into extras whose keys onHandleIntent reads back; an extra left out there
     * falls back to LUN 0 or false.
     */
    public static final void callHostImage(final Context c, final String usbSystemId, final String usbModeId,
                                           final int lun, final boolean ro, final boolean cdrom, final String path) {
        c.startService(new Intent(c, UsbService.class)
                .setAction(HOST_IMAGE)
                .putExtra("system", usbSystemId)
                .putExtra("mode", usbModeId)
                .putExtra("logicalunit", lun)
                .putExtra("readonly", ro)
                .putExtra("cdrom", cdrom)
                .putExtra("file", path));
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public UsbService() {
        super("UsbService");
    }

    /**
     * Holds the worker thread for 500 ms; IntentService handles queued intents one at a time, so
     * the next request starts no sooner.
     */
    public void sleep() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            // ignored
        }
    }

    /**
     * Dispatches on the action; an intent with any other action is logged and dropped without a
     * delay.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        this.localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        Log.d("drivedroid", "UsbService received intent: " + intent.toString());
        if (HOST_IMAGE.equals(intent.getAction())) {
            hostImage(intent.getStringExtra("system"), intent.getStringExtra("mode"),
                    intent.getIntExtra("logicalunit", 0), intent.getBooleanExtra("readonly", false),
                    intent.getBooleanExtra("cdrom", false), intent.getStringExtra("file"));
            sleep();
        } else if (RESTORE.equals(intent.getAction())) {
            restore(intent.getIntExtra("logicalunit", 0));
            sleep();
        }
    }

    /**
     * Posting again with the same LUN id replaces that unit's notification, so each step of one
     * request updates a single entry.
     */
    public void setLogicalUnitNotification(final int unit, final NotificationCompat.Builder notif) {
        final Notification n = notif.build();
        Log.v("drivedroid", "Notification for LUN "+unit+": "+n);
        getNotificationManager().notify(500 + unit, n);
    }

    public void cancelLogicalUnitNotification(final int unit) {
        Log.v("drivedroid", "Cancel notification for LUN "+unit+".");
        getNotificationManager().cancel(500 + unit);
    }

    /**
     * Precondition: logicalUnitIndex must lie within the array from LogicalUnit.getLogicalUnits.
     * An unknown usbModeId gives a null mode, which leaves the USB mode as it is.
     */
    public void hostImage(final String usbSystemId, final String usbModeId, final int logicalUnitIndex,
                          final boolean readOnly, final boolean cdrom, final String file) {
        final UsbSystem.Definition usbSystemDefinition = UsbSystem.getDefinitionOrDefault(usbSystemId);
        final UsbMode usbMode = UsbModes.getUsbMode(usbModeId);
        Log.i("drivedroid", "UsbSystem received request to host image: " + usbSystemId + "; " + usbModeId + "; " +
                logicalUnitIndex + "; " + readOnly + "; " +
                cdrom + "; " +
                file);
        // The tap action sends RESTORE for this LUN. The request code is the truncated clock plus
        // the index so that PendingIntents for different units stay distinct, since extras are not
        // part of Intent equality.
        final NotificationCompat.Builder notif = new NotificationCompat.Builder(UsbService.this);
        setLogicalUnitNotification(logicalUnitIndex, notif
                .setOngoing(true)
                .setTicker("Hosting image on USB...")
                .setProgress(0, 0, true)
                .setContentTitle("Hosting image on USB")
                .setContentText("Hosting " + new File(file).getName() + "...")
                .setContentIntent(PendingIntent.getService(UsbService.this,
                        (int) System.currentTimeMillis()+logicalUnitIndex,
                        new Intent(UsbService.this, UsbService.class)
                                .setAction(RESTORE)
                                .putExtra("logicalunit", logicalUnitIndex), 0))
                .setSmallIcon(R.drawable.ic_launcher));
        // Cleared after the first post so that later updates to the same builder do not show the
        // ticker again.
        notif.setTicker(null);
        // Held for the whole sequence and released in the finally block, even when a step throws.
        final Reference<RootShell> r = RootShell.instance.acquire();
        try {
            final LogicalUnit[] logicalUnits = LogicalUnit.getLogicalUnits(RootShell.instance);
            LogicalUnit logicalUnit = logicalUnits[logicalUnitIndex];
            final UsbSystem usbSystem = usbSystemDefinition.create();
            setLogicalUnitNotification(logicalUnitIndex, notif.setContentText("Saving previous state..."));
            final UsbMode usbSystemMode = usbSystem.getUsbMode();
            // A mode is saved and switched only when one was asked for and it differs from the
            // current one; for example, asking for the mode that is already active skips
            // saveUsbState and setUsbMode.
            final boolean hasUsbModeChanged = (usbMode != null && !usbMode.equals(usbSystemMode));
            if (hasUsbModeChanged)
                saveUsbState(usbSystem, usbSystemDefinition);
            // Only the first save for a LUN counts. It records the unit's file, CD-ROM and
            // read-only state, and that is what restore puts back.
            saveLunState(logicalUnitIndex, logicalUnit);
            setLogicalUnitNotification(logicalUnitIndex, notif.setContentText("Attempting to change image..."));
            // The unit is emptied before the mode switch and flag changes, so those run while no
            // file is attached; the new file is set last.
            logicalUnit.setFile("");
            if (hasUsbModeChanged)
                usbSystem.setUsbMode(usbMode);
            if (logicalUnit.cdromSupport != null) {
                logicalUnit.cdromSupport.setCdrom(cdrom);
            }
            if (logicalUnit.readOnlySupport != null) {
                logicalUnit.readOnlySupport.setReadOnly(readOnly);
            }
            logicalUnit.setFile(file);
            setLogicalUnitNotification(logicalUnitIndex, notif.setProgress(0, 0, false).setContentText("Hosting " + new File(file).getName() + " on " + logicalUnit.getTitle() + "."));
        } catch (final LogicalUnitException ex) {
            ex.printStackTrace();
            setLogicalUnitNotification(logicalUnitIndex, notif.setAutoCancel(true)
                    .setOngoing(false)
                    .setProgress(0, 0, false)
                    .setContentText("Failed to host image correctly. The current image might be in use."));
        } catch (final UsbSystem.UsbModeException ex) {
            setLogicalUnitNotification(logicalUnitIndex, notif.setAutoCancel(true)
                    .setOngoing(false)
                    .setProgress(0, 0, false)
                    .setContentText("Failed to change USB mode."));
            ex.printStackTrace();
        } finally {
            r.destroy();
        }
        Log.i("drivedroid", "UsbSystem handled request to host image.");
        // Sent after success and after a caught failure alike; listeners must not read it as
        // success.
        localBroadcastManager.sendBroadcast(new Intent().setAction(IMAGE_HOSTED));
    }

    public void restore(final int logicalUnitIndex) {
        Log.i("drivedroid", "UsbService received request to restore LUN "+logicalUnitIndex+"...");
        // While restoring, a tap opens the main activity; if the restore fails, the tap is changed
        // to send RESTORE again.
        final NotificationCompat.Builder notif = new NotificationCompat.Builder(UsbService.this);
        setLogicalUnitNotification(logicalUnitIndex, notif
                .setOngoing(true)
                .setTicker("Restoring USB state...")
                .setProgress(0, 0, true)
                .setContentTitle("Hosting image on USB")
                .setContentText("Restoring USB state...")
                .setContentIntent(PendingIntent.getActivity(UsbService.this,
                        (int) System.currentTimeMillis()+logicalUnitIndex,
                        new Intent(UsbService.this, SharedHelper.instance().getMainActivityClass()), 0))
                .setSmallIcon(R.drawable.ic_launcher));
        final Reference<RootShell> r = RootShell.instance.acquire();
        try {
            restoreState(logicalUnitIndex);
        } catch (LogicalUnitException ex) {
            setLogicalUnitNotification(logicalUnitIndex, notif
                    .setProgress(0, 0, false)
                    .setContentTitle("Hosting image on USB")
                    .setContentText("Drive is in use by the PC.")
                    .setTicker("Failed to restore USB state: the drive is in use by the PC")
                    .setContentIntent(PendingIntent.getService(UsbService.this,
                            (int) System.currentTimeMillis()+logicalUnitIndex,
                            new Intent(UsbService.this, UsbService.class).
                                    setAction(RESTORE).
                                    putExtra("logicalunit", logicalUnitIndex), 0)));
            return;
        } catch (final UsbSystem.UsbModeException ex) {
            setLogicalUnitNotification(logicalUnitIndex, notif
                    .setProgress(0, 0, false)
                    .setContentTitle("Hosting image on USB")
                    .setContentText("Could not switch USB mode.")
                    .setTicker("Failed to restore USB state.")
                    .setContentIntent(PendingIntent.getService(UsbService.this,
                            (int) System.currentTimeMillis()+logicalUnitIndex,
                            new Intent(UsbService.this, UsbService.class).
                                    setAction(RESTORE).
                                    putExtra("logicalunit", logicalUnitIndex), 0)));
            return;
        } finally {
            r.destroy();
        }
        cancelLogicalUnitNotification(logicalUnitIndex);
        Log.i("drivedroid", "UsbService handled request to restore LUN "+logicalUnitIndex+".");
        localBroadcastManager.sendBroadcast(new Intent().setAction(RESTORED));
    }

    /**
     * If a saved system or mode exists that differs from the current one, that older state is put
     * back first, which also removes its keys. The current pair is then recorded, and a matching
     * saved pair is left untouched.
     */
    public void saveUsbState(final UsbSystem usbSystem, final UsbSystem.Definition usbSystemDefinition) throws UsbSystem.UsbModeException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UsbService.this);
        Log.d("drivedroid", "Saving state of USB...");
        if (preferences.getString("savedUsbSystem", null) != null &&
                (!usbSystemDefinition.getId().equals(preferences.getString("savedUsbSystem", null)) ||
                        !usbSystem.getUsbMode().toString().equals(preferences.getString("savedUsbMode", null)))) {
            Log.d("drivedroid", "UsbSystem/UsbMode changes since last state-save. Restoring state before saving.");
            restoreUsbState();
        }
        // The pair recorded below is read after any restore above, so it is whatever mode
        // usbSystem reports at that point.
        preferences = PreferenceManager.getDefaultSharedPreferences(UsbService.this);
        final SharedPreferences.Editor editor = preferences.edit();
        if (preferences.getString("savedUsbSystem", null) == null) {
            Log.d("drivedroid", "Saving state of UsbSystem/UsbMode.");
            editor.putString("savedUsbSystem", usbSystemDefinition.getId());
            editor.putString("savedUsbMode", usbSystem.getUsbMode().toString());
        }
        editor.commit();
    }

    /**
     * Key layout for LUN i: a flag "savedLun"+i, plus "File", "Cdrom" and "ReadOnly" suffixed to
     * it. A unit without CD-ROM or read-only support is stored as false.
     */
    public void saveLunState(final int logicalUnitIndex, final LogicalUnit logicalUnit) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UsbService.this);
        final SharedPreferences.Editor editor = preferences.edit();
        if (preferences.getBoolean("savedLun" + logicalUnitIndex, false) == false) {
            Log.d("drivedroid", "Saving state of LUN" + logicalUnitIndex + ".");
            editor.putString("savedLun" + logicalUnitIndex + "File", logicalUnit.getFile());
            editor.putBoolean("savedLun" + logicalUnitIndex + "Cdrom", logicalUnit.cdromSupport != null && logicalUnit.cdromSupport.isCdrom());
            editor.putBoolean("savedLun" + logicalUnitIndex + "ReadOnly", logicalUnit.readOnlySupport != null && logicalUnit.readOnlySupport.isReadOnly());
            editor.putBoolean("savedLun" + logicalUnitIndex, true);
        }
        editor.commit();
        printSaveState();
        Log.d("drivedroid", "Saved state of USB.");
    }

    /**
     * Throws before removing any keys if a unit step fails, so the saved state stays for a retry.
     */
    public void restoreState(final int logicalUnitIndex) throws UsbSystem.UsbModeException, LogicalUnitException {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UsbService.this);
        final SharedPreferences.Editor editor = preferences.edit();
        printSaveState();
        final LogicalUnit[] logicalUnits = LogicalUnit.getLogicalUnits(RootShell.instance);
        LogicalUnit logicalUnit = logicalUnits[logicalUnitIndex];
        if (preferences.getBoolean("savedLun" + logicalUnitIndex, false) == true) {
            Log.d("drivedroid", "Restoring state of LUN " + logicalUnitIndex + "...");
            logicalUnit.setFile("");
            if (logicalUnit.cdromSupport != null) {
                logicalUnit.cdromSupport.setCdrom(preferences.getBoolean("savedLun" + logicalUnitIndex + "Cdrom", false));
            }
            if (logicalUnit.readOnlySupport != null) {
                logicalUnit.readOnlySupport.setReadOnly(preferences.getBoolean("savedLun" + logicalUnitIndex + "ReadOnly", false));
            }
            // A missing File key yields null here, so the unit is given whatever setFile does with
            // null.
            logicalUnit.setFile(preferences.getString("savedLun" + logicalUnitIndex + "File", null));
            // The four keys are removed only after every unit change succeeded; commit below
            // writes them out.
            editor.remove("savedLun" + logicalUnitIndex);
            editor.remove("savedLun" + logicalUnitIndex + "File");
            editor.remove("savedLun" + logicalUnitIndex + "Cdrom");
            editor.remove("savedLun" + logicalUnitIndex + "ReadOnly");
            Log.d("drivedroid", "Restored state of LUN " + logicalUnitIndex + ".");
        } else {
            Log.d("drivedroid", "Not restoring state of LUN " + logicalUnitIndex + ": it has not saved state.");
        }
        editor.commit();
        printSaveState();
        // Example: LUN 0 and LUN 2 both have saved state. Restoring 0 finds LUN 2's flag and keeps
        // the USB mode; a later restore of 2 finds none and restores it.
        boolean usbIsUsed = false;
        for (int i = 0; i < logicalUnits.length; i++) {
            if (i != logicalUnitIndex && preferences.getBoolean("savedLun" + i, false) == true) {
                usbIsUsed = true;
                break;
            }
        }
        if (usbIsUsed == false) {
            Log.d("drivedroid", "No other LUN is being used. Restore USB state...");
            restoreUsbState();
        } else {
            Log.d("drivedroid", "Another LUN is still being used. Not restoring USB state.");
        }
        printSaveState();
    }

    /**
     * The saved keys are removed and committed before any switch is tried, so after a failure or
     * an unknown mode the USB state is not saved any more and will not be retried.
     */
    public void restoreUsbState() throws UsbSystem.UsbModeException {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String savedUsbSystemString = preferences.getString("savedUsbSystem", null);
        final String savedUsbModeString = preferences.getString("savedUsbMode", null);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove("savedUsbSystem");
        editor.remove("savedUsbMode");
        editor.commit();
        if (savedUsbSystemString != null && savedUsbModeString != null) {
            Log.d("drivedroid", "Restoring state of USB...");
            Log.d("drivedroid", "Using USB system '"+savedUsbSystemString+"' to restore.");
            final UsbSystem usbSystem = UsbSystem.createUsbSystem(savedUsbSystemString);
            final UsbMode savedUsbMode = usbSystem.getUsbMode(savedUsbModeString);
            // The saved name is looked up in the system that was recreated; a name that system
            // does not know is skipped without an error.
            if (savedUsbMode == null) {
                Log.d("drivedroid", "Not restoring unknown USB mode '" + savedUsbModeString + "'.");
                return;
            }
            try {
                Log.d("drivedroid", "Restoring USB mode to "+savedUsbModeString+" ("+savedUsbMode+")...");
                usbSystem.setUsbMode(savedUsbMode);
            } catch (final UsbSystem.UsbModeException ex) {
                if (!savedUsbMode.equals(UsbModes.none)) {
                    throw ex;
                } else {
                    Log.d("drivedroid", "Failed to restore USB mode to '" + savedUsbMode + "' (" + savedUsbMode + "), but it's None and it's usually not possible to change to None, so just ignore it.");
                }
            }
            Log.d("drivedroid", "Restored state of USB.");
        } else {
            Log.d("drivedroid", "Not restoring USB state, because saved state was not available.");
        }
    }

    /**
     * Logs the saved system, the mode and LUNs 0 to 7; state saved for a higher index is kept but
     * not shown here.
     */
    public void printSaveState() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UsbService.this);
        Log.d("drivedroid", "Current saved state:");
        Log.d("drivedroid", "  UsbSystem: " + preferences.getString("savedUsbSystem", null));
        Log.d("drivedroid", "  UsbMode: " + preferences.getString("savedUsbMode", null));
        for (int i = 0; i < 8; i++) {
            if (preferences.getBoolean("savedLun" + i, false)) {
                Log.d("drivedroid", "  LUN" + i + ": " + preferences.getString("savedLun" + i + "File", null) + "; " +
                        preferences.getBoolean("savedLun" + i + "Cdrom", false) + "; " +
                        preferences.getBoolean("savedLun" + i + "ReadOnly", false));
            }
        }
    }
}
